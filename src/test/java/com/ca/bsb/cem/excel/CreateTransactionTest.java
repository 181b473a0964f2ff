/*
 * Tests CreateTransaction.execute against the CemAdminServer that StandIn starts before each test
 * and stops after it, so each test begins with the application "Shop" and nothing under it. Each
 * test writes a workbook with StandIn.workbook, runs execute on it, then reads the hierarchy back
 * with StandIn.tree and compares sorted lines. Tests also check the server's count of monitor
 * synchronizations.
 */
package com.ca.bsb.cem.excel;

import static com.ca.bsb.cem.excel.StandIn.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import cemadmin.CemAdminServer;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class CreateTransactionTest {

	private CemAdminServer server;

	@Before
	public void start() throws Exception {
		server = StandIn.start("Shop");
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void createsTheWorkbookHierarchySkipsStatusRowsAndSynchronizes() throws Exception {
		// The second row has the status "Done", and only the first row's hierarchy is expected. A
		// row with a non-empty status is therefore skipped. The "#Yes#No#Yes" parts are the three
		// flags that StandIn.row fixes for each transaction and component.
		StandIn.workbook("create.xlsx",
				row("", "Shop", "Orders", "Checkout", "Cart page", "cart", "URL", "Path", "Matches", "/shop/cart"),
				row("Done", "Shop", "Orders", "Refund", "Refund page", "refund", "URL", "Path", "Matches", "/shop/refund"));

		CreateTransaction.execute("create.xlsx");

		assertEquals(Arrays.asList("Orders > Checkout#Enabled > Cart page#Yes#No#Yes > cart#Yes#No#Yes"
				+ " > cart###URL###Path###Matches=/shop/cart"), StandIn.tree("Shop"));
		// One synchronization is expected per run, even when a row is skipped.
		assertEquals(1, server.synchronizations());
	}

	@Test
	public void mapsTypesAndActionsAndSendsANumericPortWhole() throws Exception {
		// The four rows differ only in identification type and pattern. The type "query" is
		// expected back upper-cased as "QUERY", and the Double 8080.0 is written as a numeric
		// cell.
		StandIn.workbook("types.xlsx",
				row("", "Shop", "Orders", "Checkout", "Cart page", "cart", "Plug-in", "session", "Matches regular expression", "S.+"),
				row("", "Shop", "Orders", "Checkout", "Cart page", "cart", "HTTP Request", "Referer", "Matches", "shop"),
				row("", "Shop", "Orders", "Checkout", "Cart page", "cart", "query", "id", "Matches", "7"),
				row("", "Shop", "Orders", "Checkout", "Cart page", "cart", "URL", "Port", "Matches", 8080.0));

		CreateTransaction.execute("types.xlsx");

		String component = "Orders > Checkout#Enabled > Cart page#Yes#No#Yes > cart#Yes#No#Yes > cart###";
		// The order is the String order that StandIn.tree sorts into: 'H' < 'P' < 'Q' < 'U'. The
		// numeric port must arrive as "8080", not "8080.0".
		assertEquals(Arrays.asList(component + "HTTP Request###Referer###Matches=shop",
				component + "Plug-in###session###Matches regular expression=S.+",
				component + "QUERY###id###Matches=7",
				component + "URL###Port###Matches=8080"), StandIn.tree("Shop"));
	}

	@Test
	public void reusesExistingNamesButStopsOnAnyOtherError() throws Exception {
		// Both rows share the service "Orders" and the business transaction "Checkout". The shared
		// names must be created once and reused.
		StandIn.workbook("twice.xlsx",
				row("", "Shop", "Orders", "Checkout", "Cart page", "cart", "URL", "Path", "Matches", "/shop/cart"),
				row("", "Shop", "Orders", "Checkout", "Pay page", "pay", "URL", "Path", "Matches", "/shop/pay"));
		CreateTransaction.execute("twice.xlsx");
		List<String> first = StandIn.tree("Shop");

		// A second run of the same workbook must leave the tree unchanged. It still counts one
		// more synchronization.
		CreateTransaction.execute("twice.xlsx");
		assertEquals(first, StandIn.tree("Shop"));
		assertEquals(2, server.synchronizations());

		StandIn.workbook("unknown.xlsx",
				row("", "Warehouse", "Stock", "Count", "Count page", "count", "URL", "Path", "Matches", "/stock"));
		// The server was started holding only "Shop", so the application "Warehouse" must make
		// execute throw.
		try {
			CreateTransaction.execute("unknown.xlsx");
			fail("an application the server lacks must stop the run");
		} catch (Exception expected) {
		}
		// No synchronization follows the failed run, and nothing is added to "Shop".
		assertEquals(2, server.synchronizations());
		assertEquals(first, StandIn.tree("Shop"));
	}
}
