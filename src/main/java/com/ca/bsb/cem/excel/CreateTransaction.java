/*
 * Reads the Transactions sheet of an .xlsx classpath resource and creates the business application
 * hierarchy it describes in CEM, using OperationsCEM over one HttpCemConnection. Rows are first
 * grouped into Metadado objects under a composite key, and each row adds one
 * MetadadoIdentification to its group. The keys are then walked in sorted order. The IDs returned
 * for each parent level are cached in maps, so a name that repeats reuses the entity created
 * earlier in the run. TIM synchronization runs once, after all creations.
 */
package com.ca.bsb.cem.excel;

import com.ca.bsb.cem.connection.HttpCemConnection;
import com.ca.bsb.cem.connection.OperationsCEM;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class CreateTransaction {
	
	private static final Logger logger = LogManager.getLogger(ReadTransaction.class.getName());
	
	/**
	 * Main process read data from excel and create CEM transactions
	 * 
	 * @param fileExcel
	 * @throws Exception
	 */
	@SuppressWarnings("deprecation")
	public static void execute(String fileExcel) throws Exception{
		try {
			HttpCemConnection cemConnection = new HttpCemConnection();			
		
			//Read file excel			
			InputStream fis = ReadTransaction.class.getClassLoader().getResourceAsStream(fileExcel);
			if (fis == null) {
	            throw new Exception("File not found: " + fileExcel);
	        }
			
	        //Create Workbook instance holding reference to .xlsx file
	        XSSFWorkbook wb = new XSSFWorkbook(fis);
	       
	        //Close file
	        fis.close();
	        
	        //Get first/desired sheet from the workbook
	        XSSFSheet sh = wb.getSheet("Transactions");
			
			String businessApplication, businessServices, businessTransaction, businessTransactionEnabled;
			String transaction, transactionIdentifying, transactionIncluded, transactionCacheable;
			String componentName, componentIdentifying, componentIncluded, componentCacheable;
			String parameterType, parameterName, parameterAction, parameterPattern;
			     		
			// Column indexes are zero-based as in POI, so colStatus 1 is spreadsheet column B and
			// colParameterPattern 17 is column R; ReadTransaction writes the same layout.
			int colStatus = 1;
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
			
			int lineTransaction = 3;
								
			HashMap<String, Metadado> hmMetadado = new HashMap<String, Metadado>();				
			
			// Row index 3 is the fourth sheet row, so the first three rows are never read;
			// getLastRowNum is inclusive, so the last row is processed too.
			for (lineTransaction = 3; lineTransaction <= sh.getLastRowNum(); lineTransaction++) {
	        
				//Get row content
				Row row = sh.getRow(lineTransaction);
				
				businessApplication = row.getCell(colBusinessApplication).toString();
				businessServices = row.getCell(colBusinessServices).toString();
				businessTransaction = row.getCell(colBusinessTransaction).toString();
				businessTransactionEnabled = row.getCell(colBusinessTransactionEnabled).toString();
				
				transaction = row.getCell(colTransaction).toString(); 
				transactionIdentifying = row.getCell(colTransactionIdentifying).toString();
				transactionIncluded = row.getCell(colTransactionIncluded).toString();
				transactionCacheable = row.getCell(colTransactionCacheable).toString(); 
				
				componentName = row.getCell(colComponentName).toString();
				componentIdentifying = row.getCell(colComponentIdentifying).toString();
				componentIncluded = row.getCell(colComponentIncluded).toString();
				componentCacheable = row.getCell(colComponentCacheable).toString();
					
				// A row whose status cell holds any text is skipped, but only after the cells
				// above have been read, so those cells must still exist on skipped rows.
				if (!row.getCell(colStatus).toString().equalsIgnoreCase("")) {
					continue;					
				}
				
				//Group rows per component; identifying entries sort first
				String key = businessApplication + "#" + businessServices + "#" + businessTransaction;
				// For example, application Shop, service Web, business transaction Buy,
				// identifying transaction Cart and non-identifying component Img give
				// Shop#Web#Buy#0Cart#1Img; because 0 sorts before 1, every #0 transaction of Buy
				// is visited before any #1 one.
				key += "#" + (transactionIdentifying.equalsIgnoreCase("yes")?0:1) + 
						transaction + "#" + (componentIdentifying.equalsIgnoreCase("yes")?0:1) + componentName ;
				
				// Rows that share a key join one Metadado. Its business, transaction and component
				// attributes come from the first such row, and later rows only add
				// identifications.
				Metadado metadado = hmMetadado.get(key);
								
				if (metadado == null ) {
					metadado = new Metadado();
					
					metadado.setBusinessApplication(businessApplication);
					metadado.setBusinessServices(businessServices);
					metadado.setBusinessTransactions(businessTransaction);
					metadado.setBusinessTransactionEnabled(businessTransactionEnabled);
					
					metadado.setTransaction(transaction);
					metadado.setTransactionIdentifying(transactionIdentifying);
					metadado.setTransactionIncluded(transactionIncluded);
					metadado.setTransactionCacheable(transactionCacheable);
					
					metadado.setComponentName(componentName);
					metadado.setComponentIdentifying(componentIdentifying);
					metadado.setComponentIncluded(componentIncluded);
					metadado.setComponentCacheable(componentCacheable);
					
				}
				
				List<MetadadoIdentification> listIdentifications = metadado.getListIdentifications();
				
				if (listIdentifications == null)
					listIdentifications = new ArrayList<MetadadoIdentification>();
				
				parameterType = row.getCell(colParameterType).toString();
				parameterName = row.getCell(colParameterName).toString(); 
				parameterAction = row.getCell(colParameterAction).toString();
				parameterPattern = row.getCell(colParameterPattern).toString();
			
				MetadadoIdentification identification = new MetadadoIdentification();
				identification.setParameterType(parameterType);
				identification.setParameterName(parameterName);
				identification.setParameterAction(parameterAction);
				identification.setParameterPattern(parameterPattern);
				// Every row, including the first of a group, adds exactly one identification, so a
				// component spread over three rows gets three identifications in sheet order.
				listIdentifications.add(identification);
				
				metadado.setListIdentifications(listIdentifications);
				
				hmMetadado.put(key, metadado);
			}
			// The workbook is closed once all rows are buffered in hmMetadado; nothing below reads
			// the sheet again.
			wb.close();
			
			String businessServicesID;
			HashMap<String, String> hmBusinessApplication = new HashMap<String, String>();
			HashMap<String, String> hmBusinessServices = new HashMap<String, String>();
			HashMap<String, String> hmBusinessTransactions = new HashMap<String, String>();
			HashMap<String, String> hmTransactions = new HashMap<String, String>();
			
			//sort list and create data
			SortedMap<String, Metadado> hmSorted = new TreeMap<>(hmMetadado);
            // The TreeMap copy orders keys as strings, which sets the creation order: entries with
            // a shared key prefix come together, and identifying entries come first.
            Iterator<String> iterator = hmSorted.keySet().iterator();
            while (iterator.hasNext()) {
            	String key = iterator.next();
            	Metadado metadado = hmSorted.get(key);
            	
            	// Groups with an empty business application are skipped entirely; a blank row
            	// whose status cell is also empty ends up here.
            	if (metadado.getBusinessApplication().equalsIgnoreCase("")){
            		continue;
            	}
            	
           		logger.info("Creating [" + metadado.getBusinessServices() + "] ==> [" +
                		metadado.getBusinessTransactions() + "] ==> [" + metadado.getTransaction() + "]"); 
            		
        		//Find Business Application ID //
				String businessApplicationID = hmBusinessApplication.get(metadado.getBusinessApplication());
				// The business application is only looked up, never created, and its ID is cached
				// by name, so each distinct application is queried once per run.
				if (businessApplicationID == null || businessApplicationID.equals("")) {
					businessApplicationID = OperationsCEM.findBusinessApplicationId(cemConnection, metadado.getBusinessApplication());
					hmBusinessApplication.put(metadado.getBusinessApplication(), businessApplicationID);
				}
				
				//Create Business Services //
				businessServicesID = hmBusinessServices.get(businessApplicationID + metadado.getBusinessServices());
				// Cache keys join the parent ID and the child name with no separator, so the same
				// service name under two applications gets two entries; business transactions and
				// transactions below follow the same pattern.
				if (businessServicesID == null || businessServicesID.equals("")) {
					businessServicesID = OperationsCEM.createBusinessServices(cemConnection, businessApplicationID, metadado.getBusinessServices());
					hmBusinessServices.put(businessApplicationID + metadado.getBusinessServices(), businessServicesID);
				}
				
				//Create business transaction ID //
				String businessTransactionId = hmBusinessTransactions.get(businessServicesID + metadado.getBusinessTransactions());
				if (businessTransactionId == null || businessTransactionId.equals("")) {
					// The enabled flag is true only for the text yes in any case; any other cell
					// text, including empty, creates a disabled business transaction.
					businessTransactionId = OperationsCEM.createBusinessTransactions(cemConnection, businessServicesID, metadado.getBusinessTransactions(),
							metadado.getBusinessTransactionEnabled().equalsIgnoreCase("yes"));
					hmBusinessTransactions.put(businessServicesID + metadado.getBusinessTransactions(), businessTransactionId);
				}
				
				//Create transactions //
				String transactionId = hmTransactions.get(businessTransactionId + metadado.getTransaction());
				if (transactionId == null || transactionId.equals("")) {
	    			// The identifying, included and cacheable values are passed as raw cell text,
	    			// unlike the boolean enabled flag above.
	    			transactionId = OperationsCEM.createTransactions(cemConnection, businessTransactionId, metadado.getTransaction(), metadado.getTransactionIdentifying(),
	    					metadado.getTransactionIncluded(), metadado.getTransactionCacheable());
					hmTransactions.put(businessTransactionId + metadado.getTransaction(), transactionId);
				}
				
				//Create components //
    			String componentId = OperationsCEM.createComponent(cemConnection, transactionId, metadado.getComponentName(), metadado.getComponentIdentifying(), 
    					metadado.getComponentIncluded(), metadado.getComponentCacheable());
				
                //Create identification
				for (int cont = 0; cont < metadado.getListIdentifications().size(); cont++) {
					// Each stored identification is created under the componentId just returned.
					// Components need no cache because each sorted key already stands for one
					// component.
					OperationsCEM.createIdentification(cemConnection, componentId, metadado.getListIdentifications().get(cont));
				}
            
            }
	        
			//Sincronizing the transactions in TIM
        	OperationsCEM.synchronizeTim(cemConnection);

			// Reached only when every CEM call succeeded; the first failure leaves the loop and
			// skips synchronization.
			logger.info("Done!");
	    		
		}catch (Exception ex) {
			// Any exception, including the file-not-found case, is rethrown wrapped in a new
			// Exception with the original as its cause.
			throw new Exception(ex);
		}
	}
}
