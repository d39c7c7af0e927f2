/*
 * Fixed folder names, a metadata file name prefix and the temporary XML file name, each read
 * through getName.
 */
package com.p3.archon.vsamextractor.enums;

public enum UtilEnums {
    TEMP("Temp"),
    METADATA("Metadata"),
    Extraction("Extraction"),
    METADATA_FILE_PREFIX_NAME("metadata_"),
    TEMP_XML_OUTPUT_FILE("Output.xml");
    
    private String name;
    
    UtilEnums(String stringVal){
	name = stringVal;
    } 
    
    public String getName() {
	return name;
    }
}
