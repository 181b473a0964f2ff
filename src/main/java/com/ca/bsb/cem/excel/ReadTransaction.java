/*
 * Exports a CEM business application to Excel. It loads templateTransactions.xlsx from the
 * classpath and walks business services, business transactions, transactions, components and
 * identifications through nested OperationsCEM lookups. It writes one sheet row per
 * identification. At each level a Hashtable maps a key to a display string whose fields are joined
 * by #, and that key feeds the lookup at the next level. The filled workbook is saved under a path
 * built from the working directory and named after the business application.
 */
package com.ca.bsb.cem.excel;

import com.ca.bsb.cem.connection.HttpCemConnection;
import com.ca.bsb.cem.connection.OperationsCEM;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Iterator;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class ReadTransaction {

	private static final Logger logger = LogManager.getLogger(ReadTransaction.class.getName());
    
	/**
	 * Function to create format and value into cell in Excel
	 * 
	 * @param wb
	 * @param row
	 * @param column
	 * @param value
	 */
	public static void createCell(XSSFWorkbook wb, Row row, int column, String value) {
        //Create a cell style with thin borders
		XSSFCellStyle cellStyle = wb.createCellStyle();
		// Each call creates a fresh cell style in the workbook, so every written cell gets its own
		// thin-border style.
		cellStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
		cellStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
		cellStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
		cellStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);

        // Replaces whatever cell sits at that column; the row must already exist, since a null row
        // fails here.
        Cell cell = row.createCell(column);
        cell.setCellValue(value);
        cell.setCellStyle(cellStyle);
	}

	/**
	 * Main process to read data from CEM and create excel file
	 * 
	 * @param businessApplicationName
	 */
	public static void execute(String businessApplicationName) throws Exception {
		try {
			HttpCemConnection cemConnection = new HttpCemConnection();			
		
			//Read file excel
			InputStream fis = ReadTransaction.class.getClassLoader().getResourceAsStream("templateTransactions.xlsx");
			if (fis == null) {
	            throw new Exception("File not found: templateTransactions.xlsx");
	        }
			
	        //Create Workbook instance holding reference to .xlsx file
	        XSSFWorkbook wb = new XSSFWorkbook(fis);
	       
	        //Close file
	        fis.close();
	        
	        //Get first/desired sheet from the workbook
	        XSSFSheet sh = wb.getSheet("Transactions");
			
			// Row index 3 is the fourth sheet row, where CreateTransaction starts reading, and it
			// advances by one for each identification written.
			int lineTransaction = 3;
			int colBusinessApplication = 2;
			int colBusinessServices = 3;
			int colBusinessTransaction = 4;
			int colBusinessTransactionEnabled = 5;
			
			int colTransaction = 6;
			int colTransactionIdentifying = 7;
			int colTransactionIncluded = 8;
			int colTransactionCacheable = 9;
			
			int colComponentName = 10;
			int colComponentIdentifying = 11;
			int colComponentIncluded = 12;
			int colComponentCacheable = 13;
			
			int colParameterType = 14;
			int colParameterName = 15;
			int colParameterAction = 16;
			int colParameterPattern = 17;
			
	    	/**
			 * Load data from CEM Gateway
			 */
	    	//Get Business services
			Hashtable<String, String> listBusinessServices = OperationsCEM.getBusinessServices(cemConnection, businessApplicationName);
		    // Hashtable iteration order is unspecified, so rows come out in whatever order the
		    // maps yield their keys.
		    Iterator<String> iterBusinessServices = listBusinessServices.keySet().iterator();
			while (iterBusinessServices.hasNext()) {
				String keyBusinessServices = iterBusinessServices.next();
				logger.debug("\t" + keyBusinessServices + " == " + listBusinessServices.get(keyBusinessServices));
				//Get Business Transactions
				Hashtable<String, String> listTransactionsServices = OperationsCEM.getBusinessTransactions(cemConnection, keyBusinessServices);
			    Iterator<String> iterBusinessTransaction = listTransactionsServices.keySet().iterator();
				while (iterBusinessTransaction.hasNext()) {
					String keyBusinessTransaction = iterBusinessTransaction.next();
					logger.debug("\t\t" + keyBusinessTransaction + " == " + listTransactionsServices.get(keyBusinessTransaction));
					//Get Transactions
					Hashtable<String, String> listTransactions = OperationsCEM.getTransactions(cemConnection, keyBusinessTransaction);
				    Iterator<String> iterTransaction = listTransactions.keySet().iterator();
					while (iterTransaction.hasNext()) {
						String keyTransaction = iterTransaction.next();
						logger.debug("\t\t\t" + keyTransaction + " == " + listTransactions.get(keyTransaction));
						//Get components
						Hashtable<String, String> listComponents = OperationsCEM.getComponents(cemConnection, keyTransaction);
					    Iterator<String> iterComponents = listComponents.keySet().iterator();
						while (iterComponents.hasNext()) {
							String keyComponent = iterComponents.next();
							logger.debug("\t\t\t\t" + keyComponent + " == " + listComponents.get(keyComponent));
							//Get identifications
							Hashtable<String, String> listIdentifications = OperationsCEM.getIdentifications(cemConnection, keyComponent);
						    Iterator<String> iterIdentifications = listIdentifications.keySet().iterator();
							while (iterIdentifications.hasNext()) {
								String keyIdentification = iterIdentifications.next();
								
								// The logged line number is one-based, as a spreadsheet shows it,
								// while lineTransaction stays zero-based.
								logger.info("Line [" + (lineTransaction + 1) + "] [" + listBusinessServices.get(keyBusinessServices) + "] ==> [" +
										listTransactionsServices.get(keyBusinessTransaction) + "] ==> [" +
										listTransactions.get(keyTransaction).split("#")[0] + "]"); 
																	
								// Rows are taken from the template, not created, so the template
								// must already contain a row at every index written.
								Row row = sh.getRow(lineTransaction++);
				        
								//Business application
								createCell(wb, row, colBusinessApplication, businessApplicationName);					
								
								//Business services
								createCell(wb, row, colBusinessServices, listBusinessServices.get(keyBusinessServices));

								//Business transactions
								String[] businessTransaction = listTransactionsServices.get(keyBusinessTransaction).split("#"); 
								createCell(wb, row, colBusinessTransaction, businessTransaction[0]);
								// The business transaction value is name#status; for example
								// Buy#Enabled writes Buy and Yes, and any other status writes No.
								createCell(wb, row, colBusinessTransactionEnabled, businessTransaction[1].equalsIgnoreCase("Enabled")?"Yes":"No");
								
								//Transactions 
								String[] transaction = listTransactions.get(keyTransaction).split("#"); 
								// Transaction and component values each carry four #-separated
								// fields, in order name, identifying, included and cacheable,
								// matching columns 6 to 9 and 10 to 13.
								createCell(wb, row, colTransaction, transaction[0]);
								createCell(wb, row, colTransactionIdentifying, transaction[1]);
								createCell(wb, row, colTransactionIncluded, transaction[2]);
								createCell(wb, row, colTransactionCacheable, transaction[3]);
								
								//Components
								String[] component = listComponents.get(keyComponent).split("#"); 
								createCell(wb, row, colComponentName, component[0]);
								createCell(wb, row, colComponentIdentifying, component[1]);
								createCell(wb, row, colComponentIncluded, component[2]);
								createCell(wb, row, colComponentCacheable, component[3]);
				
								//identifications
								String[] identification = keyIdentification.split("###"); 
								// Identification keys split on ### into at least four parts. Part
								// 0 is not written, and parts 1 to 3 fill type, name and action;
								// the pattern comes from the map value.
								createCell(wb, row, colParameterType, identification[1]);
								createCell(wb, row, colParameterName, identification[2]);
								createCell(wb, row, colParameterAction, identification[3]);
								createCell(wb, row, colParameterPattern, listIdentifications.get(keyIdentification));

								logger.debug("\t\t\t\t\t" + keyIdentification + " == " + listIdentifications.get(keyIdentification));
							}
						} //components
					} //transactions
				} //business transactions
			} //business services
			
			
	        //Create file system using specific name
	        String myCurrentDir = System.getProperty("user.dir") + File.separator +
	        		System.getProperty("sun.java.command").substring(0, System.getProperty("sun.java.command").lastIndexOf("."))
	        		.replace(".", File.separator);
			
			// The prefix is user.dir plus sun.java.command cut at its last dot, with the remaining
			// dots turned into separators and every TransactionsCEMExcel removed. For example,
			// user.dir /work and the command com.ca.bsb.cem.excel.TransactionsCEMExcel toExcel
			// Shop give /work/com/ca/bsb/cem/excel.
			myCurrentDir = myCurrentDir.replaceAll("TransactionsCEMExcel", "");
			
			logger.info("Saving file: " + myCurrentDir + businessApplicationName + ".xlsx");
			// The file name is appended to that prefix with no separator added, so the example
			// above writes /work/com/ca/bsb/cem/excelShop.xlsx.
			FileOutputStream out = new FileOutputStream(new File(myCurrentDir + businessApplicationName  + ".xlsx"));
			wb.write(out);
			out.close();
		}catch (Exception ex) {
			// Every exception is rethrown wrapped in a new Exception with the original as its
			// cause.
			throw new Exception(ex);
		}
	}
}
