/*
 * Runs one full job in this JVM before any test, then checks its metadata and extraction output; a
 * third test runs a failing job in a child JVM and checks only the exit code and that no XML was
 * written. All paths are relative, so the tests must run from the project folder.
 */
package com.p3.archon.vsamextractor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.p3.archon.vsamextractor.utils.FileUtils;

import java.io.File;
import java.nio.file.Files;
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
 * as a user in the project folder gives them, and reads back what it wrote. The copybook has two
 * FILLER fields; the data file a blank line, a whitespace-only line and a line cut short after
 * LAST-NAME; the output folder a space in its name.
 */
public class VsamExtractorTest
{
    private static final String OUTPUT = "target/job test";
    private static XPath xpath = XPathFactory.newInstance().newXPath();

    @BeforeClass
    public static void runBothJobs() throws Exception
    {
	// Emptying the shared folder first keeps folders from earlier runs from breaking jobFolder's
	// count of one.
	FileUtils.deleteDirectory(OUTPUT);
	FileUtils.checkCreateDirectory(OUTPUT);
	// Both -mc and -dx are given, so this single run writes the metadata and the extraction files.
	VsamExtractor.main(new String[] { "-c", "src/test/resources/customer.cpy", "-d", "src/test/resources/customer.dat",
		"-op", OUTPUT, "-mc", "-dx" });
    }

    /** The one job folder; Temp is gone. */
    private static File jobFolder()
    {
	File[] folders = new File(OUTPUT).listFiles();
	// Exactly one entry may remain: the job folder. A leftover Temp folder or any other file fails
	// the test here.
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
	// Four counts the three full records plus the short one; the blank and whitespace-only lines
	// are not records.
	assertEquals("4", xpath.evaluate("recordCount", table));
	NodeList columns = (NodeList) xpath.evaluate("columnList/column", table, XPathConstants.NODESET);
	List<String> found = new ArrayList<String>();
	for (int i = 0; i < columns.getLength(); i++) {
	    // concat yields an empty category for a column outside any group, hence the trailing space
	    // in most expected strings.
	    found.add(xpath.evaluate("concat(name, ' ', ordinal, ' ', type, ' ', typeLength, ' ', category)", columns.item(i)));
	}
	// Names use underscores while the category keeps the hyphenated group name; ordinals count
	// both FILLER fields, and the lengths sum to 5+1+10+12+7+2+1+30 = 68.
	assertEquals(Arrays.asList("CUST_ID 1 INTEGER 5 ", "FILLER 2 STRING 1 ", "FIRST_NAME 3 STRING 10 CUST-NAME",
		"LAST_NAME 4 STRING 12 CUST-NAME", "BALANCE 5 DECIMAL 7 ", "FILLER 6 STRING 2 ", "STATUS_CODE 7 STRING 1 ",
		"EMAIL 8 STRING 30 CONTACT"), found);
    }

    @Test
    public void extractionWritesEveryNonBlankRecordInItsOwnFile() throws Exception
    {
	// The & and < > in the names must survive writeValue's escaping; the fourth record, cut short
	// after LAST-NAME, leaves the later fields empty.
	String[] expected = {
		"CUST_ID=00001 FILLER= FIRST_NAME=JOHN LAST_NAME=SMITH & CO BALANCE=0012345 FILLER= STATUS_CODE=A EMAIL=john@example.com",
		"CUST_ID=00002 FILLER= FIRST_NAME=MARY LAST_NAME=JONES BALANCE=0000100 FILLER= STATUS_CODE=I EMAIL=mary.jones@example.org",
		"CUST_ID=00003 FILLER= FIRST_NAME=ANN LAST_NAME=LEE <ESQ> BALANCE=9999999 FILLER= STATUS_CODE=A EMAIL=ann@example.net",
		"CUST_ID=00004 FILLER= FIRST_NAME=BOB LAST_NAME=KING BALANCE= FILLER= STATUS_CODE= EMAIL=" };
	File extraction = new File(jobFolder(), "Extraction");
	// The file count sets the array size, so four records must give exactly four files.
	String[] found = new String[extraction.list().length];
	for (int i = 0; i < found.length; i++) {
	    Document file = parse(new File(extraction, "CUSTOMER-RECORD-" + (i + 1) + ".xml"));
	    // The root keeps the hyphenated table name, unlike the column elements below it.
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

    /** A copybook that the converter cannot read stops the run before metadata and extraction, with exit code 2. */
    @Test
    public void converterFailureStopsTheRunWithExitCode2() throws Exception
    {
	// A separate, freshly emptied folder, so the .xml check below sees only this run.
	File output = new File("target/job-failed");
	FileUtils.deleteDirectory(output.getPath());
	FileUtils.checkCreateDirectory(output.getPath());
	File copybook = new File("target/no-period.cpy");
	// The second entry ends without a period, which the converter rejects.
	Files.write(copybook.toPath(), "       01  REC.\n           05  A   PIC X(3)\n".getBytes());
	// A child JVM on the same classpath, so the run's exit code can be read from its process.
	Process run = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
		VsamExtractor.class.getName(), "-c", copybook.getPath(), "-d", "src/test/resources/customer.dat", "-op", output.getPath(),
		"-mc", "-dx").inheritIO().start();
	assertEquals(2, run.waitFor());
	assertTrue(Files.walk(output.toPath()).noneMatch(path -> path.toString().endsWith(".xml")));
    }
}
