/*
 * Holds the command-line options that args4j fills from the program arguments: copybook path, data
 * file path, output folder, and two flags that choose metadata creation and data extraction.
 * Lombok @Data generates the accessors, and validateInputs checks the three paths after parsing.
 */
package com.p3.archon.vsamextractor.bean;

import com.p3.archon.vsamextractor.utils.FileUtils;

import lombok.Data;

import org.kohsuke.args4j.Option;

@Data
public class InputBean
{
    @Option(name = "-c", aliases = {
    	    "--copy book filepath" }, usage = "Path to be treated as copy book file", required = true )
    private String sourceCopyBookFile;

    @Option(name = "-d", aliases = {
    	    "--data filepath" }, usage = "Path to be treated as data file", required = true )
    private String sourceDataFile;

    @Option(name = "-op", aliases = {
    	    "--output location" }, usage = "Path to generate output", required = true )
    private String outputLocation;

    /**
     * Both flags default to false, so a run given neither -mc nor -dx only builds, and then
     * deletes, the temporary copybook XML.
     */
    @Option(name = "-mc", aliases = {
    	    "--metadata creation" }, usage = "Include if metadata creation need ", required = false )
    private boolean metadataCreation = false;

    @Option(name = "-dx", aliases = {
    	    "--data extraction" }, usage = "Include if data extraction need ", required = false )
    private boolean dataExtraction = false;

    /**
     * This method used to validate the input files and the output directory exist
     * @throws Exception This method throw an exception when there is any such
     * exception raised.
     */
 
    public void validateInputs() throws Exception
    {
	// The checks run in this order and stop at the first failure, so only one message is reported
	// even when several paths are wrong.
	if (!FileUtils.checkForFile(sourceCopyBookFile)) {
	    throw new Exception("Source Copy Book file path is invalid");
	}

	if (!FileUtils.checkForFile(sourceDataFile)) {
	    throw new Exception("Source Data File path is invalid");
	}
	
	if (!FileUtils.checkForDirectory(outputLocation))
	{
	    throw new Exception("Output Path input is invalid");
	}
    }
}
