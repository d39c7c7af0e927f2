package com.p3.archon.vsamextractor.executor;

import com.p3.archon.vsamextractor.utils.OSIdentifier;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs one external command line and passes its output to the log.
 */
public class CommandLineProcess
{
    private String name;
    private String id;
    private Logger LOGGER = LoggerFactory.getLogger(getClass().getName());

    /**
     * @param name label for the log lines
     * @param id the job's id, for the log lines
     * @param tempFolder the folder that holds the job's temporary files
     */
    public CommandLineProcess(String name, String id, String tempFolder)
    {
	this.name = name;
	this.id = id;
    }

    /**
     * Runs the command line through the system shell, so that its paths may be quoted or escaped,
     * in the working folder and waits for it.
     * @throws Exception when it cannot start or exits non-zero
     */
    public void run(String commandLine, File workingFolder, String doneMessage) throws Exception
    {
	String[] shell = OSIdentifier.checkOS() ? new String[] { "cmd", "/c", commandLine } : new String[] { "sh", "-c", commandLine };
	Process process = new ProcessBuilder(shell).directory(workingFolder).redirectErrorStream(true).start();
	try (BufferedReader output = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
	    String line;
	    while ((line = output.readLine()) != null) {
		LOGGER.debug(name + " " + id + " : " + line);
	    }
	}
	int exitCode = process.waitFor();
	if (exitCode != 0) {
	    throw new IOException(name + " " + id + " : '" + commandLine + "' exited with " + exitCode);
	}
	LOGGER.debug(doneMessage);
    }
}
