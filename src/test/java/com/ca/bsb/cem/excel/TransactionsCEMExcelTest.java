/*
 * Checks that main, given the mode "toExcel" without an application, prints a help text that
 * starts with the error line and lists the "fromExcel <excelFile>" usage.
 */
package com.ca.bsb.cem.excel;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class TransactionsCEMExcelTest {

	@Test
	public void aWrongModeShowsTheHelp() {
		PrintStream console = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Output is captured with auto-flush so every println reaches the buffer. The finally
		// block restores the console even when main throws.
		System.setOut(new PrintStream(out, true));
		try {
			TransactionsCEMExcel.main(new String[] { "toExcel" });
		} finally {
			System.setOut(console);
		}
		assertTrue(out.toString(), out.toString().startsWith("Parameters are incorrets."));
		assertTrue(out.toString(), out.toString().contains("fromExcel <excelFile>"));
	}
}
