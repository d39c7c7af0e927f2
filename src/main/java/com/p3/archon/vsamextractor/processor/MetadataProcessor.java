/*
 * Writes one metadata XML file that describes a single schema, DBO, with one table. The table is
 * named after the copybook's first-level item, carries a record count taken from the data file,
 * and has one column entry for each leaf item in the copybook JSON. startMetaDataProcess calls
 * startXML, handleTables and endXML in that order, because MetadataXMLFormattingHelper writes
 * elements to the stream in sequence. The count field numbers the columns across the whole walk
 * and is shared by every nested call.
 */
package com.p3.archon.vsamextractor.processor;

import com.p3.archon.vsamextractor.bean.InputBean;
import com.p3.archon.vsamextractor.core.MetadataXMLFormattingHelper;
import com.p3.archon.vsamextractor.enums.UtilEnums;
import com.p3.archon.vsamextractor.utils.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.sql.Timestamp;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MetadataProcessor extends SharedProcessor
{

    MetadataXMLFormattingHelper formattingHelper;
    /**
     * This is a running 1-based column ordinal that is never reset, so a second run on the same
     * object continues the numbering.
     */
    int count = 0;
    private Logger LOGGER = LoggerFactory.getLogger(getClass().getName());

    public MetadataProcessor(InputBean inputBean, String tempLocation)
    {
	super(inputBean, tempLocation);
    }

    public void startMetaDataProcess() throws IOException
    {

	PrintWriter out = null;
	try {
	    LOGGER.debug("Started Time for Metadata Extraction " + new Timestamp(System.currentTimeMillis()));
	    FileUtils.checkCreateDirectory(this.outputLocation + File.separator + UtilEnums.METADATA.getName());
	    LOGGER.debug("Create Directory for Metadata -->" + this.outputLocation + File.separator + UtilEnums.METADATA.getName());
	    // The millisecond time makes each run's file name differ; because the prefix already ends
	    // in an underscore, the name reads metadata__DBO_ followed by the time and .xml.
	    String file = this.outputLocation + File.separator + UtilEnums.METADATA.getName() + File.separator
		    + UtilEnums.METADATA_FILE_PREFIX_NAME.getName() + "_DBO_" + (new Date()).getTime() + ".xml";
	    out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
	    formattingHelper = new MetadataXMLFormattingHelper(out);
	    tempJson = xmlFileToJson(tempXmlFileLocation);
	    startXML("FULL", "", 1);
	    handleTables();
	    endXML();
	    // The helper's output is flushed before the finally block closes the writer; after an
	    // exception, the partly written file is left in place.
	    formattingHelper.flushOutput(out);
	    LOGGER.debug("Metadata file generated - " + file);
	    LOGGER.debug("End Time for Metadata Extraction " + new Timestamp(System.currentTimeMillis()));
	} catch (Exception e) {
	    LOGGER.error("Exception :"+e.getMessage());
	    throw e;
	} finally {
	    if (out != null)
		out.close();
	}
    }

    public void parseColumn(JSONArray item, String category)
    {

	parseColumnJsonArray(item, category);

    }

    private void parseColumnJsonArray(JSONArray item, String category)
    {
	String columnCategory = null;
	JSONObject column;

	// A group passes its own name as the category to its children, so each leaf takes the name of
	// its nearest enclosing group, while top-level leaves keep the empty category.
	for (int i = 0; i < item.length(); i++) {
	    column = item.getJSONObject(i);
	    if (column.has("item")) {
		columnCategory = column.get("name").toString();
		if (column.get("item") instanceof org.json.JSONArray) {
		    parseColumn(column.getJSONArray("item"), columnCategory);
		} else {
		    // A group whose item is a single object prints that child as a column, with the
		    // group's own name as its category.
		    this.printColumns(column.getJSONObject("item"), columnCategory);
		}

	    } else
		this.printColumns(column, category);

	}
    }

    private void printColumns(JSONObject column, String category)
    {

	formattingHelper.writeElementStart("column");

	// Hyphens and spaces become underscores, so CUST-NAME gives CUST_NAME.
	String columnName = getColumnName(column.get("name").toString());
	writeElement("name", columnName);
	this.count++;
	writeElement("ordinal", String.valueOf(this.count));
	// The type comes from the column's picture clause through the inherited getDataType.
	writeElement("type", getDataType(column.get("picture").toString()));
	writeElement("typeLength", column.get("storage-length").toString());
	writeElement("index", Boolean.toString(false));

	// An empty category, which is what top-level columns receive, writes no category element.
	if ((category != null) && (!category.isEmpty())) {
	    writeElement("category", category);
	}

	formattingHelper.writeElementEnd();

    }

    private void startXML(String fullorSelected, String selectedTable, long count)
    {

	formattingHelper.writeDocumentStart();
	formattingHelper.writeRootElementStart("metadata");
	writeElement("caseSensitive", "false");
	writeElement("defaultSchema", "DBO");
	writeElement("validatingOnIngest", "false");
	writeElement("locale", "en-US");
	formattingHelper.writeElementStart("schemaMetadataList");
	formattingHelper.writeElementStart("schemaMetadata");
	writeElement("name", "DBO");
	// tableCount is the count argument; startMetaDataProcess passes 1, which matches the single
	// table written.
	writeElement("tableCount", Long.toString(count));
	formattingHelper.writeElementStart("tableMetadataList");
    }

    private void writeElement(String name, String value)
    {

	// Tag names also pass through getColumnName, so a tag name containing a hyphen or a space is
	// written with underscores.
	this.formattingHelper.writeElementStart(getColumnName(name));
	this.formattingHelper.writeValue(value);
	this.formattingHelper.writeElementEnd();

    }

    private void handleTables()
    {
	formattingHelper.writeRootElementStart("tableMetadata");

	JSONObject table = tempJson.getJSONObject("copybook").getJSONObject("item");
	String tableName = table.get("name").toString();
	writeElement("name", tableName);
	// The data file is read once here only to count records, before any column is written.
	long recordCount = getRecordCount(dataFile);
	writeElement("recordCount", String.valueOf(recordCount));
	formattingHelper.writeElementStart("columnList");
	handleColumns(table.getJSONArray("item"), "");
	formattingHelper.writeElementEnd();
	formattingHelper.writeElementEnd();

    }

    private void handleColumns(JSONArray items, String category)
    {
	parseColumnJsonArray(items, category);
    }

    private void endXML()
    {
	formattingHelper.writeElementEnd();
	formattingHelper.writeRootElementEnd();
	formattingHelper.writeDocumentEnd();
    }

    /**
     * On a read failure the stack trace is printed and the count reached so far is returned, which
     * is 0 if the file cannot be opened.
     */
    private long getRecordCount(String dataFile)
    {
	long count = 0;
	BufferedReader br = null;
	String line = "";

	try {
	    br = new BufferedReader(new FileReader(dataFile));
	    while ((line = br.readLine()) != null) {
		// Empty and whitespace-only lines are skipped, as the extraction skips them.
		if (line.trim().isEmpty())
		    continue;
		count++;
	    }
	} catch (FileNotFoundException e) {
	    e.printStackTrace();
	} catch (IOException e) {
	    e.printStackTrace();
	} finally {
	    try {
		if (br != null)
		    br.close();
	    } catch (IOException e) {
		e.printStackTrace();
	    }
	}
	return count;
    }

    public String getColumnName(String column)
    {
	return column.replace("-", "_").replace(" ", "_");
    }
}
