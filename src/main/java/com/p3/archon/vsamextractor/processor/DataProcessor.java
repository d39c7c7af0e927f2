/*
 * Reads the data file line by line and cuts each non-blank line into fixed-width fields, writing
 * one row per line through OutputWriter. The field widths come from the ordered column map that
 * CopybookBean holds under the copybook name. The constructor must find that map and must be given
 * the "xml" type, since startProcess relies on both columnInfo and writer.
 */
package com.p3.archon.vsamextractor.processor;

import com.p3.archon.vsamextractor.bean.ColumnBean;
import com.p3.archon.vsamextractor.bean.CopybookBean;
import com.p3.archon.vsamextractor.utils.Common;
import com.p3.archon.vsamextractor.writer.OutputWriter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataProcessor
{

    /*
     * outputPath - The path folder where the output is generated
     * 
     */
    private String inputFile;
    private String copybookName;
    private CopybookBean copybookBean;
    private Map<String, ColumnBean> columnInfo;
    private String outputPath;
    private Common common;
    private OutputWriter writer;
    private Logger LOGGER = LoggerFactory.getLogger(getClass().getName());

    /**
     * @param inputFile Input data file
     * @param copybookName Copybook Name
     * @param copybookBean Bean holding the column details of each copybook
     * @param outputPath outputPath Path where to place the output file
     * @param outputType Format of the output
     */
    public DataProcessor(String inputFile, String copybookName, CopybookBean copybookBean, String outputPath,
	    String outputType, int rpx) throws IOException
    {
	this.inputFile = inputFile;
	this.copybookName = copybookName;
	this.copybookBean = copybookBean;
	this.outputPath = outputPath;
	// Creates the output folder, and any missing parents, before OutputWriter is built on that
	// path.
	new File(outputPath).mkdirs();
	columnInfo = copybookBean.getCopybookDetails().get(copybookName);
	if (outputType.equalsIgnoreCase("xml")) {
	    this.writer = new OutputWriter(outputPath, copybookName, rpx);
	}

    }

    public void startProcess() throws IOException
    {

	LOGGER.debug("Started Time for Data Extraction" + new Timestamp(System.currentTimeMillis()));
	FileReader fr = null;
	BufferedReader br = null;

	int recordCount = 0;
	try {
	    fr = new FileReader(inputFile);
	    br = new BufferedReader(fr);
	    String line = null;
	    // recordCount counts only non-blank lines, starting at 1, and is the row number passed to
	    // writeRowStart.
	    recordCount = 1;
	    int columnStartIndex = 0, columnEndIndex = 0, columnCount = 1;
	    while ((line = br.readLine()) != null) {
		if (line.trim().isEmpty())
		    continue;

		// Each line is sliced again from offset 0.
		columnEndIndex = 0;
		columnStartIndex = 0;
		columnCount = 1;
		writer.writeRowStart(recordCount);
		for (Map.Entry<String, ColumnBean> column : columnInfo.entrySet()) {
		    String columnValue;
		    // the last column takes the rest of the line
		    if ((columnCount++) == columnInfo.size()) {
			columnEndIndex = line.length();
		    } else
			columnEndIndex = (columnEndIndex + (column.getValue().getColumnLength()));

		    // A line cut short, as when trailing blanks are stripped, gives its missing columns empty.
		    columnValue = line.substring(Math.min(columnStartIndex, line.length()), Math.min(columnEndIndex, line.length()));

		    writer.writeElement(column.getValue().getColumnName(), columnValue.trim());

		    // Advancing by the slice actually taken, rather than by the column length, keeps the
		    // start clamped at the end of the line once a line runs short.
		    columnStartIndex = columnStartIndex + columnValue.length();

		}

		writer.writeRowEnd();

		if ((recordCount % 1000) == 0) {
		    LOGGER.debug("Completed Processing of \"" + recordCount + "\" records");
		}
		recordCount++;

	    }

	    // The table end is written only after every line has been read; an exception skips it.
	    writer.writeTableEnd();

	} catch (Exception e) {
	    e.printStackTrace();
	    // The number reported is the record being processed, counting non-blank lines only, not
	    // the line number in the file.
	    LOGGER.error("Error at line no " + recordCount + "\n");
	    LOGGER.error("Exception " + e.getMessage());
	    throw e;
	} finally {
	    try {
		if (br != null)
		    br.close();
	    } catch (Exception e) {
		LOGGER.error("Exception " + e.getMessage());
	    }
	    try {
		if (fr != null)
		    fr.close();
	    } catch (Exception e) {
		LOGGER.error("Exception " + e.getMessage());
	    }
	}
	// One is subtracted because the counter has already moved past the last record.
	LOGGER.debug("Record Processed " + (recordCount - 1));
	LOGGER.debug("Time for Data Extraction" + new Timestamp(System.currentTimeMillis()));
    }

}
