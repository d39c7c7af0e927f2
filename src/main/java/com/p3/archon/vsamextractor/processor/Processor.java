/*
 * Drives one run through two calls that must come in order. setupValueIntoBean parses and checks
 * the arguments, stores absolute copybook and output paths, and moves the bean's output to a new
 * UUID job folder; start then uses those stored paths. start writes a script that runs a
 * configured jar to turn the copybook into a temporary XML, runs it, and then runs metadata
 * creation and data extraction as the flags ask, both reading that XML. Any failure ends the
 * process, with exit code 1 for bad arguments and 2 otherwise.
 */
package com.p3.archon.vsamextractor.processor;

import com.p3.archon.vsamextractor.bean.InputBean;
import com.p3.archon.vsamextractor.enums.UtilEnums;
import com.p3.archon.vsamextractor.executor.CommandLineProcess;
import com.p3.archon.vsamextractor.utils.CoreSettings;
import com.p3.archon.vsamextractor.utils.FileUtils;
import com.p3.archon.vsamextractor.utils.OSIdentifier;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.UUID;

import org.kohsuke.args4j.CmdLineException;
import org.kohsuke.args4j.CmdLineParser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Processor
{

    String copyBookFile;
    String outputLocation;
    InputBean inputBean;
    String tempFileLocation;
    String[] args;
    String tempLocation;
    String TAB = "\t";
    private String jarFileLocation;
    private String jarFileName;
    private String uuid;
    
    private Logger LOGGER = LoggerFactory.getLogger(getClass().getName());
    public Processor(String[] args)
    {
	this.args = args;
	inputBean = new InputBean();
    }
    
    public void start(){
	
	try {
	    // The temp folder sits under the base output path rather than the job folder, and it is
	    // deleted first so that no earlier output remains.
	    tempLocation = outputLocation + File.separator + UtilEnums.TEMP.getName();
	    FileUtils.deleteDirectory(tempLocation);
	    FileUtils.checkCreateDirectory(tempLocation);
	    tempFileLocation = outputLocation+ File.separator + UtilEnums.TEMP.getName() + File.separator + UtilEnums.TEMP_XML_OUTPUT_FILE.getName();
	    setUpJarCategoryValues();
	    uuid = UUID.randomUUID().toString();
	    // A fresh UUID names the script, which is a .bat when OSIdentifier.checkOS() is true and
	    // otherwise a .sh that is run through sh.
	    String runfile = tempLocation + File.separator + uuid + (OSIdentifier.checkOS() ? ".bat" : ".sh");
	    CommandLineProcess clp =null;
	    // A failure to write or run the script stops the run before the later steps.
	    try {
		commandFramerForJar(runfile, copyBookFile, tempFileLocation);
		clp = new CommandLineProcess("VSAM", uuid, outputLocation + File.separator + UtilEnums.TEMP.getName());
		clp.run((OSIdentifier.checkOS()?"":"sh ")+escapeSpaceInPath(runfile), new File(tempLocation), "Temporary Output Metadata File Created..");
		} catch (Exception e) {
		LOGGER.error("Exception " + e.getMessage());
		throw e;
	    }
	    
	    if(inputBean.isMetadataCreation()){
		MetadataProcessor metadataProcessor = new MetadataProcessor(inputBean,tempFileLocation);
		metadataProcessor.startMetaDataProcess();
	    }
	    
	    if(inputBean.isDataExtraction()){
		DataExtractionProcessor dataExtractionProcessor = new DataExtractionProcessor(inputBean,tempFileLocation);
		dataExtractionProcessor.startExtractionProcess();
	    }
	    
	    // This is reached only when every step has succeeded; after an exception the process exits
	    // and the temp folder stays.
	    FileUtils.deleteDirectory(tempLocation);
	} catch (Exception e) {
	    LOGGER.error("Error : " + e.getMessage());
	    System.exit(2);
	}
    }
    
    /**This method reads the jar location and jar name
     * from config.properties.
     */
    private void setUpJarCategoryValues()
    {
	CoreSettings props = new CoreSettings("config.properties");
	// Both keys default to null, which string concatenation would write into the script as the
	// text null.
	jarFileLocation = props.getStringValue("jarFileLocation", null);
	jarFileName = props.getStringValue("jarName", null);
    }
    
    private void commandFramerForJar(String runfile, String copyBookFile, String tempFileLocation) throws IOException
    {
	Writer cmd = new OutputStreamWriter(new FileOutputStream(new File(runfile)));
	// The script changes into the jar folder and then runs java -jar with the jar name, followed
	// by a tab, -cobol with the copybook path, -indentXml, and -xml with the temp XML path.
	cmd.write("cd " + escapeSpaceInPath(jarFileLocation + File.separator) + "\n");
	cmd.write("java -jar " + jarFileName + ".jar" + TAB);
	cmd.write("-cobol " + escapeSpaceInPath(copyBookFile) + " -indentXml  -xml " + escapeSpaceInPath(tempFileLocation));
	cmd.flush();
	cmd.close();
	 
    }

    public static String escapeSpaceInPath(String path)
    {
	// When checkOS() is true, a path containing spaces is wrapped in double quotes; otherwise
	// spaces are escaped with backslashes, so /a b/c becomes /a\ b/c.
	if (OSIdentifier.checkOS() && path.contains(" ")) {
	    return "\""+path+"\"";
	} else {
	    return path.replace(" ", "\\ ");
	}
    }
    
    /**
     * Parses the program arguments into the bean, validates them and
     * creates a new job output folder.
     */
    public void setupValueIntoBean(){
	CmdLineParser parser = new CmdLineParser(inputBean);
	try {
	    parser.parseArgument(args);
	    inputBean.validateInputs();
	    // Absolute, because the script names them after it changes to the jar folder.
	    copyBookFile = new File(inputBean.getSourceCopyBookFile()).getAbsolutePath();
	    outputLocation = new File(inputBean.getOutputLocation()).getAbsolutePath();
	    // The job folder is built from the path as given, which may be relative, while
	    // outputLocation above keeps the absolute base path that start uses for the temp folder.
	    String newJobIdOutputFolder = inputBean.getOutputLocation() + File.separator + UUID.randomUUID().toString();
	    FileUtils.checkCreateDirectory(newJobIdOutputFolder);
	    inputBean.setOutputLocation(newJobIdOutputFolder);
	} catch (CmdLineException e) {
	    parser.printUsage(System.err);
	    LOGGER.error("Please check arguments specified. \n" + e.getMessage() + "\nTerminating ... ");
	    System.exit(1);
	} catch (Exception e) {
	    LOGGER.error("Error : " + e.getMessage());
	    System.exit(2);
	}
    }
}
