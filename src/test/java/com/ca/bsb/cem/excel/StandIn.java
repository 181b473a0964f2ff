package com.ca.bsb.cem.excel;

import cemadmin.CemAdminServer;

import com.ca.bsb.cem.connection.HttpCemConnection;
import com.ca.bsb.cem.connection.OperationsCEM;
import com.ca.bsb.cem.connection.PropertiesCEM;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Test helpers: the stand-in CEM admin server of stubs/ where cem.properties points, workbooks in
 * the template's layout on the test class path, and an application's hierarchy read back
 */
class StandIn {

	static CemAdminServer start(String... applications) throws Exception {
		return new CemAdminServer(Integer.parseInt(PropertiesCEM.getProperty("server").split(":")[1]),
				PropertiesCEM.getProperty("user"), PropertiesCEM.getProperty("password"), applications);
	}

	/**
	 * Columns B to R of one sheet row, with fixed flags: enabled, and identifying, not included,
	 * cacheable
	 */
	static Object[] row(String status, String application, String service, String businessTransaction,
			String transaction, String component, String type, String name, String action, Object pattern) {
		return new Object[] { status, application, service, businessTransaction, "Yes", transaction, "Yes", "No", "Yes",
				component, "Yes", "No", "Yes", type, name, action, pattern };
	}

	/**
	 * Writes the rows into a copy of the template under target/test-classes; a Double is written as
	 * a number
	 */
	static void workbook(String fileName, Object[]... rows) throws Exception {
		XSSFWorkbook wb = new XSSFWorkbook(StandIn.class.getClassLoader().getResourceAsStream("templateTransactions.xlsx"));
		for (int line = 0; line < rows.length; line++)
			for (int column = 0; column < rows[line].length; column++) {
				Cell cell = wb.getSheet("Transactions").getRow(3 + line).getCell(1 + column);
				if (rows[line][column] instanceof Double)
					cell.setCellValue((Double) rows[line][column]);
				else
					cell.setCellValue((String) rows[line][column]);
			}
		try (FileOutputStream out = new FileOutputStream("target/test-classes/" + fileName)) {
			wb.write(out);
		}
	}

	/**
	 * Sorted lines "service > business transaction > transaction > component > identification=pattern"
	 */
	static List<String> tree(String application) throws Exception {
		HttpCemConnection cem = new HttpCemConnection();
		List<String> lines = new ArrayList<String>();
		for (Map.Entry<String, String> service : OperationsCEM.getBusinessServices(cem, application).entrySet())
			for (Map.Entry<String, String> bt : OperationsCEM.getBusinessTransactions(cem, service.getKey()).entrySet())
				for (Map.Entry<String, String> tx : OperationsCEM.getTransactions(cem, bt.getKey()).entrySet())
					for (Map.Entry<String, String> comp : OperationsCEM.getComponents(cem, tx.getKey()).entrySet())
						for (Map.Entry<String, String> id : OperationsCEM.getIdentifications(cem, comp.getKey()).entrySet())
							lines.add(service.getValue() + " > " + bt.getValue() + " > " + tx.getValue() + " > "
									+ comp.getValue() + " > " + id.getKey() + "=" + id.getValue());
		Collections.sort(lines);
		return lines;
	}
}
