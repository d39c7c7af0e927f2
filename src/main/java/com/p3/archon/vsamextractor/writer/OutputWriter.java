package com.p3.archon.vsamextractor.writer;

import com.p3.archon.vsamextractor.core.MetadataXMLFormattingHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

/**
 * Writes a table's rows as XML, rpx rows to a file, in files numbered from 1 and named after the
 * table. Each file is a whole document: the table's root element holding one ROW element per
 * record.
 */
public class OutputWriter
{
    private String outputPath;
    private String tableName;
    private int rpx;
    private PrintWriter out;
    private MetadataXMLFormattingHelper xml;

    public OutputWriter(String outputPath, String tableName, int rpx) throws IOException
    {
	this.outputPath = outputPath;
	this.tableName = tableName;
	this.rpx = rpx;
	startFile(1);
    }

    private void startFile(int fileNumber) throws IOException
    {
	File file = new File(outputPath, tableName + "-" + fileNumber + ".xml");
	out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
	xml = new MetadataXMLFormattingHelper(out);
	xml.writeDocumentStart();
	xml.writeRootElementStart(tableName);
    }

    /**
     * @param recordNumber the row's number, counted from 1; a new file starts after every rpx rows
     */
    public void writeRowStart(int recordNumber) throws IOException
    {
	if (recordNumber > 1 && (recordNumber - 1) % rpx == 0) {
	    writeTableEnd();
	    startFile((recordNumber - 1) / rpx + 1);
	}
	xml.writeElementStart("ROW");
    }

    /**
     * Names the element as the metadata file names the column: hyphens and spaces as underscores.
     */
    public void writeElement(String columnName, String value)
    {
	xml.writeElementStart(columnName.replace("-", "_").replace(" ", "_"));
	xml.writeValue(value);
	xml.writeElementEnd();
    }

    public void writeRowEnd()
    {
	xml.writeElementEnd();
    }

    public void writeTableEnd()
    {
	xml.writeRootElementEnd();
	xml.writeDocumentEnd();
	xml.flushOutput(out);
    }
}
