/*
 * Turns the copybook, already converted to XML and then to JSON by the inherited xmlFileToJson,
 * into an ordered map of column names and lengths. It then passes that map to DataProcessor, which
 * slices the data file into XML output. setValuesIntoBean must run before DataProcessor is built,
 * because the DataProcessor constructor looks the columns up in copybookBean under copybookName.
 */
package com.p3.archon.vsamextractor.processor;

import com.p3.archon.vsamextractor.bean.ColumnBean;
import com.p3.archon.vsamextractor.bean.CopybookBean;
import com.p3.archon.vsamextractor.bean.InputBean;
import com.p3.archon.vsamextractor.enums.UtilEnums;
import com.p3.archon.vsamextractor.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataExtractionProcessor extends SharedProcessor
{

    String copybookName;
    CopybookBean copybookBean;
    /**
     * Insertion order matters because DataProcessor slices each line by walking this map in order.
     * Keyed by position, so that columns sharing a name, such as FILLER, each keep their place.
     */
    Map<String, ColumnBean> columnBeanMap = new LinkedHashMap<String, ColumnBean>();
    private Logger LOGGER = LoggerFactory.getLogger(getClass().getName());

    public DataExtractionProcessor(InputBean inputBean, String tempLocation)
    {
	super(inputBean, tempLocation);
	copybookBean = new CopybookBean();
    }

    public void startExtractionProcess() throws IOException
    {

	setValuesIntoBean();
	// "xml" is the only output type for which DataProcessor creates a writer.
	String outputType = "xml";
	int rpx = 1;

	// The inherited output location is overwritten, so from here on it points at the Extraction
	// subfolder.
	outputLocation = outputLocation + File.separator + UtilEnums.Extraction.getName();
	try {
	    FileUtils.checkCreateDirectory(outputLocation);
	} catch (Exception e) {
	    LOGGER.error("Exception " + e.getMessage());
	}
	LOGGER.debug("Create Directory for Data Extraction --> " + outputLocation);
	DataProcessor dataProcessor = new DataProcessor(dataFile, copybookName, copybookBean, outputLocation, outputType, rpx);

	dataProcessor.startProcess();

    }

    private void setValuesIntoBean()
    {

	tempJson = xmlFileToJson(tempXmlFileLocation);
	// The first-level item, taken as a single object, becomes the table, and its name is the key
	// for the column map.
	JSONObject table = tempJson.getJSONObject("copybook").getJSONObject("item");
	String tableName = table.get("name").toString();
	handleColumns(table.getJSONArray("item"), "");
	this.copybookName = tableName;
	copybookBean.getCopybookDetails().put(copybookName, columnBeanMap);
    }

    private void parseColumn(JSONArray item, String category)
    {
	String columnCategory = null;
	JSONObject column;
	// Only leaf entries become columns. A group with an array of children is walked recursively,
	// and a group holding a single child object adds that child, so group entries themselves never
	// enter the map.
	for (int i = 0; i < item.length(); i++) {
	    column = item.getJSONObject(i);
	    if (column.has("item")) {
		columnCategory = column.get("name").toString();
		if (column.get("item") instanceof org.json.JSONArray) {
		    parseColumn(column.getJSONArray("item"), columnCategory);
		} else {
		    this.addColumn(column.getJSONObject("item"), category);
		}

	    } else
		this.addColumn(column, category);

	}
    }

    private void addColumn(JSONObject column, String category)
    {
	String columnName = column.get("name").toString();
	// The cast needs storage-length to be held as an Integer in the JSON; otherwise it throws
	// ClassCastException.
	int columnLength = (int) column.get("storage-length");
	ColumnBean columnBean = new ColumnBean();
	columnBean.setColumnName(columnName);
	columnBean.setColumnLength(columnLength);
	// Keys count from 1: the first leaf gets "1" and the fourth gets "4".
	columnBeanMap.put(String.valueOf(columnBeanMap.size() + 1), columnBean);

    }

    /**
     * This is the same walk as parseColumn, applied to the table's own children. For example, A
     * followed by a group G with [B, C] gives the entries 1=A, 2=B and 3=C.
     */
    private void handleColumns(JSONArray items, String category)
    {
	String columnCategory = null;
	JSONObject column;
	for (int i = 0; i < items.length(); i++) {
	    column = items.getJSONObject(i);
	    if (column.has("item")) {
		columnCategory = column.get("name").toString();
		if (column.get("item") instanceof org.json.JSONArray) {
		    parseColumn(column.getJSONArray("item"), columnCategory);
		} else {
		    this.addColumn(column.getJSONObject("item"), category);
		}

	    } else
		this.addColumn(column, category);

	}

    }
}
