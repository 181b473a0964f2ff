/*
 * Tests ReadTransaction.execute. The server holds "Shop" and "Warehouse", CreateTransaction fills
 * them from a workbook, and "Shop" is exported. The test then reads target/Shop.xlsx back and
 * compares its sorted data rows with the rows that were written.
 */
package com.ca.bsb.cem.excel;

import static com.ca.bsb.cem.excel.StandIn.row;
import static org.junit.Assert.assertEquals;

import cemadmin.CemAdminServer;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ReadTransactionTest {

	private CemAdminServer server;

	@Before
	public void start() throws Exception {
		server = StandIn.start("Shop", "Warehouse");
		// As "java -jar target/TransactionsCEMExcel.jar" sets it, so the workbook lands in target/
		System.setProperty("sun.java.command", "target/TransactionsCEMExcel.jar toExcel Shop");
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void exportsEveryIdentificationOfTheApplicationOnly() throws Exception {
		// These rows are kept apart from the "Warehouse" row so the expected lines hold only
		// "Shop". This proves that another application's identifications are not exported.
		Object[][] rows = { row("", "Shop", "Orders", "Checkout", "Cart page", "cart", "Plug-in", "session", "Matches regular expression", "S.+"),
				row("", "Shop", "Orders", "Checkout", "Cart page", "cart", "URL", "Path", "Matches", "/shop/cart"),
				row("", "Shop", "Returns", "Refund", "Refund page", "refund", "HTTP Request", "Referer", "Matches", "shop") };
		StandIn.workbook("export.xlsx", rows[0], rows[1], rows[2],
				row("", "Warehouse", "Stock", "Count", "Count page", "count", "URL", "Path", "Matches", "/stock"));
		CreateTransaction.execute("export.xlsx");

		ReadTransaction.execute("Shop");

		List<String> expected = new ArrayList<String>();
		// Copying to String[] works only because every cell in these rows is a String; a Double
		// pattern would make Arrays.copyOf throw. Each row has 17 entries, which match columns 1
		// to 17 (B to R) read by exported.
		for (Object[] row : rows)
			expected.add(String.join("|", Arrays.copyOf(row, row.length, String[].class)));
		Collections.sort(expected);
		assertEquals(expected, exported(1, 17));
	}

	@Test
	public void exportsBusinessTransactionsOfLaterPages() throws Exception {
		// PAGE_SIZE + 2 business transactions (7 with PAGE_SIZE 5) cannot fit on the first page of
		// the business transaction list, so the export must follow the "Next" link.
		Object[][] rows = new Object[CemAdminServer.PAGE_SIZE + 2][];
		for (int bt = 0; bt < rows.length; bt++)
			rows[bt] = row("", "Shop", "Orders", "Step " + bt, "Page", "page", "URL", "Path", "Matches", "/shop/" + bt);
		StandIn.workbook("pages.xlsx", rows);
		CreateTransaction.execute("pages.xlsx");

		ReadTransaction.execute("Shop");

		// Column 4 (E) holds the business transaction name.
		List<String> names = exported(4, 4);
		assertEquals(rows.length, names.size());
		// The names are sorted as strings, so "Step 0" first and the last index last match numeric
		// order only while every index is one digit, which needs rows.length ≤ 10.
		assertEquals("Step 0", names.get(0));
		assertEquals("Step " + (rows.length - 1), names.get(rows.length - 1));
	}

	/**
	 * Sorted texts of target/Shop.xlsx from one column to another, one per data row
	 */
	private static List<String> exported(int fromColumn, int toColumn) throws Exception {
		List<String> lines = new ArrayList<String>();
		try (FileInputStream in = new FileInputStream("target/Shop.xlsx")) {
			XSSFSheet sh = new XSSFWorkbook(in).getSheet("Transactions");
			// Data starts at row index 3, where StandIn.workbook writes its first row. Reading
			// stops at the last row or at the first row whose column C (the application) is empty.
			// The bound is tested first, so getRow is not called past the last row.
			for (int line = 3; line <= sh.getLastRowNum() && !sh.getRow(line).getCell(2).toString().equals(""); line++) {
				Row row = sh.getRow(line);
				List<String> cells = new ArrayList<String>();
				for (int column = fromColumn; column <= toColumn; column++)
					cells.add(row.getCell(column).toString());
				lines.add(String.join("|", cells));
			}
		}
		// Sorting makes the comparison independent of the order in which the export writes rows.
		Collections.sort(lines);
		return lines;
	}
}
