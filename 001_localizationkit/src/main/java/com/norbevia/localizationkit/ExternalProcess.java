package com.norbevia.localizationkit;

import java.util.Properties;

/**
 * ExternalProcess
 * interface that defines external java processes 			
 */
public interface ExternalProcess {
	/**
	 * generate
	 * generates the output file in location outputdirectory	
	 * @param		inputfile -	input file for the external process
	 * @param		properties - process properties	
	 * @param		outputDirectory - output directory of the output folder
	 * @return 		boolean
	 */
	public boolean generate( String inputfile, Properties properties, String outputDirectory)
				throws ExternalProcessException;
	/**
	 * init
	 * initializes the external process	
	 * @param		properties -	configuration properties
	 */
	public void init( Properties properties)
				throws ExternalProcessException;
	/**
	 * getBaseName
	 * @return		base name of the external process
	 */
	public String getBaseName();
}
