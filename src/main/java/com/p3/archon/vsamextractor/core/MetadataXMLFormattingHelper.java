package com.p3.archon.vsamextractor.core;

import java.io.PrintWriter;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Writes an indented XML document, one element a line. Elements nest as they are started, and
 * writeElementEnd closes the innermost open one.
 */
public class MetadataXMLFormattingHelper
{
    private PrintWriter out;
    private Deque<String> openElements = new ArrayDeque<String>();
    /**
     * True while the innermost element holds only text, so that its end tag stays on its line.
     */
    private boolean endOnSameLine;

    public MetadataXMLFormattingHelper(PrintWriter out)
    {
	this.out = out;
    }

    public void writeDocumentStart()
    {
	out.print("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
    }

    public void writeRootElementStart(String name)
    {
	writeElementStart(name);
    }

    public void writeElementStart(String name)
    {
	out.print("\n" + "  ".repeat(openElements.size()) + "<" + name + ">");
	openElements.push(name);
	endOnSameLine = true;
    }

    public void writeValue(String text)
    {
	out.print(text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
    }

    public void writeElementEnd()
    {
	String name = openElements.pop();
	if (!endOnSameLine) {
	    out.print("\n" + "  ".repeat(openElements.size()));
	}
	out.print("</" + name + ">");
	endOnSameLine = false;
    }

    /**
     * Closes every element still open, the root last.
     */
    public void writeRootElementEnd()
    {
	while (!openElements.isEmpty()) {
	    writeElementEnd();
	}
    }

    public void writeDocumentEnd()
    {
	out.println();
    }

    public void flushOutput(PrintWriter out)
    {
	out.flush();
	out.close();
    }
}
