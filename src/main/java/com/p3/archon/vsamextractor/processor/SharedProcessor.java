package com.p3.archon.vsamextractor.processor;

import com.p3.archon.vsamextractor.bean.InputBean;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import org.json.JSONObject;
import org.json.XML;

/**
 * This class provides the core behaviors shared across file processing.
 * Depending on the type of data file, several classes extends this class in 
 * order to read, process and write data. Shared references like, copy book 
 * file, data file and temp xml file location done through this class. 
 */
public class SharedProcessor {
	protected String copyBookFile;
	protected String dataFile;
	protected String outputLocation;
	protected String tempXmlFileLocation;
	/**
	 * Not set by the constructor, so it stays null until a subclass assigns it.
	 */
	protected JSONObject tempJson;
	/**
	 * This is a constructor that takes input bean and temp location parameters as 
	 * inputs.This constructor sets the values of copy book file location, data file 
	 * and output files location from the bean object.
	 * @param dataInputBean-represents input data in a instance of input bean class.
	 * @param tempxmlFile-represents path location of temporary xml files.
	 */
	public SharedProcessor(InputBean dataInputBean,String tempxmlFile){
		this.copyBookFile = dataInputBean.getSourceCopyBookFile();
		this.dataFile = dataInputBean.getSourceDataFile();
		this.outputLocation = dataInputBean.getOutputLocation();
		this.tempXmlFileLocation = tempxmlFile;
		
		
	}
	/**
	 * This method is responsible for reading the temp xml file, then convert,
	 * xml string in file to json string and return json string.
	 * @param sourceXmlFile-represents temp location path where xml are generated
	 * @return JSONObject
	 */
	protected JSONObject xmlFileToJson(String sourceXmlFile) {
		String xmlLine = "";
		String xmlString = "";
		BufferedReader xmlReader = null;
		// Stays empty if the file is missing or unreadable, so callers get an empty object rather
		// than an exception.
		JSONObject json = new JSONObject();
		try{
			xmlReader = new BufferedReader(new FileReader(sourceXmlFile));
			while((xmlLine = xmlReader.readLine()) != null){
				// readLine strips line terminators, so lines are joined with no separator and the
				// XML is read as one continuous string.
				xmlString+=xmlLine;
			}
			// A malformed XML string throws an unchecked JSONException, which is not caught here.
			json = XML.toJSONObject(xmlString);
		}catch(FileNotFoundException e){
			e.printStackTrace();
		}
		catch(IOException e){
			e.printStackTrace();
		}
		finally{
			if(xmlReader != null){
				try{
					xmlReader.close();
				}catch(IOException e){
					e.printStackTrace();
				}
			}
		}
		
		return json;
	}
	/**
	 * This method is responsible for performing a datatype matching algorithm, 
	 * it matches the type of data in picture clause with data types. 
	 * for e.g if the picture clause starts with '9' it represents as integer type
	 * @param dataObject-represents the picture clause of element
	 * @return data-type final data type from algorithm
	 */
	public String getDataType(String dataObject){
		String datatype = "";
		// Only the first character counts, and it is case-sensitive: "9(3)" gives INTEGER, "S9(5)"
		// gives DECIMAL, and "X(10)", "s9", or an empty clause give STRING.
		if(dataObject.startsWith("9")){
			datatype= "INTEGER";
		}else if(dataObject.startsWith("S")){
			datatype ="DECIMAL";
		}else{
			datatype = "STRING";
		}
		return datatype;
	}
}
