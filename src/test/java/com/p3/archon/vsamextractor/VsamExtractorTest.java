package com.p3.archon.vsamextractor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.p3.archon.vsamextractor.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Runs the program once with -mc and -dx on the sample copybook and data file, by relative paths
 * as a user in the project folder gives them, and reads back what it wrote.
 */
public class VsamExtractorTest
{
    private static final String OUTPUT = "target/job-test";
    private static XPath xpath = XPathFactory.newInstance().newXPath();

    @BeforeClass
    public static void runBothJobs() throws Exception
    {
	FileUtils.deleteDirectory(OUTPUT);
	FileUtils.checkCreateDirectory(OUTPUT);
	VsamExtractor.main(new String[] { "-c", "src/test/resources/customer.cpy", "-d", "src/test/resources/customer.dat",
		"-op", OUTPUT, "-mc", "-dx" });
    }

    /** The one job folder; Temp is gone. */
    private static File jobFolder()
    {
	File[] folders = new File(OUTPUT).listFiles();
	assertEquals(1, folders.length);
	return folders[0];
    }

    private static Document parse(File file) throws Exception
    {
	return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
    }

    @Test
    public void metadataDescribesTheCopybookAsOneTable() throws Exception
    {
	File[] files = new File(jobFolder(), "Metadata").listFiles();
	assertEquals(1, files.length);
	Node table = (Node) xpath.evaluate("/metadata/schemaMetadataList/schemaMetadata/tableMetadataList/tableMetadata",
		parse(files[0]), XPathConstants.NODE);
	assertEquals("CUSTOMER-RECORD", xpath.evaluate("name", table));
	assertEquals("3", xpath.evaluate("recordCount", table));
	NodeList columns = (NodeList) xpath.evaluate("columnList/column", table, XPathConstants.NODESET);
	List<String> found = new ArrayList<String>();
	for (int i = 0; i < columns.getLength(); i++) {
	    found.add(xpath.evaluate("concat(name, ' ', ordinal, ' ', type, ' ', typeLength, ' ', category)", columns.item(i)));
	}
	assertEquals(Arrays.asList("CUST_ID 1 INTEGER 5 ", "FIRST_NAME 2 STRING 10 CUST-NAME", "LAST_NAME 3 STRING 12 CUST-NAME",
		"BALANCE 4 DECIMAL 7 ", "STATUS_CODE 5 STRING 1 ", "EMAIL 6 STRING 30 CONTACT"), found);
    }

    @Test
    public void extractionWritesEveryNonBlankRecordInItsOwnFile() throws Exception
    {
	String[] expected = {
		"CUST_ID=00001 FIRST_NAME=JOHN LAST_NAME=SMITH & CO BALANCE=0012345 STATUS_CODE=A EMAIL=john@example.com",
		"CUST_ID=00002 FIRST_NAME=MARY LAST_NAME=JONES BALANCE=0000100 STATUS_CODE=I EMAIL=mary.jones@example.org",
		"CUST_ID=00003 FIRST_NAME=ANN LAST_NAME=LEE <ESQ> BALANCE=9999999 STATUS_CODE=A EMAIL=ann@example.net" };
	File extraction = new File(jobFolder(), "Extraction");
	String[] found = new String[extraction.list().length];
	for (int i = 0; i < found.length; i++) {
	    Document file = parse(new File(extraction, "CUSTOMER-RECORD-" + (i + 1) + ".xml"));
	    NodeList fields = (NodeList) xpath.evaluate("/CUSTOMER-RECORD/ROW/*", file, XPathConstants.NODESET);
	    StringBuilder row = new StringBuilder();
	    for (int j = 0; j < fields.getLength(); j++) {
		row.append(j == 0 ? "" : " ").append(fields.item(j).getNodeName()).append('=').append(fields.item(j).getTextContent());
	    }
	    found[i] = row.toString();
	}
	assertArrayEquals(expected, found);
	assertFalse(new File(OUTPUT, "Temp").exists());
    }
}
