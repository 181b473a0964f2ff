/*
 * Loads cem.properties from the classpath once, in a static initializer that runs when the class
 * is first used, and answers every getProperty call from that one shared Properties object.
 */
package com.ca.bsb.cem.connection;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Class that loads the CEM settings from cem.properties on the classpath
 */
public final class PropertiesCEM {

	private static final Logger logger = LogManager.getLogger(PropertiesCEM.class.getName());
	private static Properties prop;

	static {
		logger.debug("Loading file properties: cem.properties");
		prop = new Properties();
        InputStream input = null;
        
		try {
			input = PropertiesCEM.class.getClassLoader().getResourceAsStream("cem.properties");
            // Any exception from finding or loading the file is only logged and never rethrown;
            // when nothing was loaded, getProperty returns null for every key.
            prop.load(input);
		} catch (Exception ex) {
			logger.error(ex);
		} finally {
            if (input != null)
				try {
					input.close();
				} catch (IOException ex) {
					logger.error(ex);
				}
		}	
	}
	
    public static String getProperty(String propertyName) throws Exception {
		return prop.getProperty(propertyName);
    }

}
