/*
 * Command-line entry point that sends toExcel to ReadTransaction.execute and fromExcel to
 * CreateTransaction.execute, each with the second argument, and otherwise logs the usage text.
 */
package com.ca.bsb.cem.excel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TransactionsCEMExcel {
	
	//LOG
	private static final Logger logger = LogManager.getLogger(TransactionsCEMExcel.class.getName());
    
	/**
	 * Function that show the help to the command line
	 * 
	 */
	private static void help() {
		logger.info("To create Excel file from CEM transactions: java - jar ManagerTransactionsCEM.jar toExcel <businessApplicationName>");
    	logger.info("");
    	logger.info("To create CEM transactions from Excel file: java - jar ManagerTransactionsCEM.jar fromExcel <excelFile>");
	}

	
	/**
	 * Main method
	 */
	public static void main(String args[]) {
		// Check if the parameters have value
		if (args == null || args.length == 0) {
			logger.info("The parameters are empty.");
			help();
			// Exits with status -1 only when no arguments were given.
			System.exit(-1);
		}
				
		//Proccesing all parameters
		try {
			String action = args[0];
    		// Action names match in any case, and exactly two arguments are required; one, or
    		// three or more, fall through to the usage message.
    		if (action.equalsIgnoreCase("toexcel") && args.length == 2) { 
    			logger.info("Starting fetching from CEM and creating Excel file...");					
				ReadTransaction.execute(args[1]); 	
			} else if (action.equalsIgnoreCase("fromexcel") && args.length == 2) {
    			logger.info("Starting fetching from Excel and creating transactions in CEM...");
    			CreateTransaction.execute(args[1]);
    		} else {
    			logger.info("Parameters are incorrets.");
    			help();								
			}
		} catch (Exception ex) {
			// Errors from either process are only logged, so main returns normally instead of
			// passing the failure on.
			logger.error(ex);
		}
	}
}
