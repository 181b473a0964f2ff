/*
 * Scripts a web administration console over HTTP to build and read a hierarchy: applications,
 * business services, business transactions, transactions, components and identifications, each
 * reached through its parent's id passed as the pId query parameter. Each create method fetches or
 * opens the entry form, posts the filled form, passes the response page to checkError, and then
 * looks up the new item's id. The lookup scrapes the matching list page for a link whose text
 * equals the name, case-insensitively, and cuts the pId out of that link's href. The get methods
 * scrape the same list tables into Hashtables keyed by id. Callers must feed each create method an
 * id returned by the level above.
 */
package com.ca.bsb.cem.connection;

import com.ca.bsb.cem.excel.MetadadoIdentification;

import java.net.URLEncoder;
import java.util.Hashtable;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Stateless helper: every method is static and takes the connection, whose getServer value is
 * placed into plain http URLs under the same admin path.
 */
public class OperationsCEM {

	private static final Logger logger = LogManager
			.getLogger(OperationsCEM.class.getName());

	/**
	 * To throw an exception when the page reports an error, unless the error
	 * only says that the name already exists
	 */
	private static void checkError(String html) throws Exception {
		Document doc = Jsoup.parse(html);
		if (html != null) {
			// Only responses containing the literal "Error:" are examined; any other page,
			// including an empty one, passes silently.
			if (html.indexOf("Error:") != -1) {
				// The message is read from elements with class "error", falling back to class
				// "errorPageHeaderDiv" when that text is empty.
				String error = doc.getElementsByClass("error").text();
				if (error.equals(""))
					error = doc.getElementsByClass("errorPageHeaderDiv").text();
				logger.debug("Error: " + error);
				// Duplicate-name messages are swallowed, so creating an item that already exists
				// does not fail and the caller's following lookup returns the existing item's id.
				if ((error.indexOf("Please enter a different name") == -1)
						&& (error.indexOf("name already exists") == -1)) {
					throw new Exception("[ERROR] " + error);
				}
			}
		}
	}

	/**
	 * To extract the pId value of a link
	 */
	private static String checkId(String html) {
		// Takes the text between "pId=" and the next double quote. For example, <a
		// href="list.html?pId=42">Svc</a> gives "42". The input must contain "pId=" followed by a
		// closing quote.
		return html.substring(html.indexOf("pId=") + 4,
				html.indexOf("\"", html.indexOf("pId=") - 1));
	}

	/**
	 * To create Business Services
	 * 
	 * @param businessApplicationId
	 * @param businessServicesName
	 * @return businessServicesId
	 * @throws Exception
	 */
	public static String createBusinessServices(HttpCemConnection cemConnection, String businessApplicationId,
			String businessServicesName) throws Exception {
		// Submits the list page's New button; the response is not read, and only the following
		// Save post is checked.
		cemConnection.sendPost("http://" + cemConnection.getServer()
				+ "/wily/cem/tess/app/admin/tranDefGroupList.html?pId=1",
				"bizTranTree_all=&bizTranTree_redirect="
						+ "&bizTranTree_selectItem=&bizTranTree_toggle="
						+ "&bizTranTree_treedivscroll=&bizTranTree_windowscroll="
						+ "&focusSave=&new=New");
		// appDef links the new service to its application, and the name is URL-encoded as UTF-8,
		// so "My Svc" is sent as "My+Svc". Importance and the parent SLA fields are posted as
		// fixed values.
		checkError(cemConnection.sendPost("http://" + cemConnection.getServer()
				+ "/wily/cem/tess/app/admin/tranDefGroupNew.html?pId=1",
				"_finish=Save"
						+ "&_sigmaSlaInherited=true&_successRateSlaInherited=true&_tranTimeSlaInherited=true"
						+ "&appDef=" + businessApplicationId
						+ "&bizTranTree_all=&bizTranTree_redirect="
						+ "&bizTranTree_selectItem=&bizTranTree_toggle=&bizTranTree_treedivscroll=&bizTranTree_windowscroll=&description=&focusSave="
						+ "&importanceInherited=true&importanceInheritedCheckox=on&name="
						+ URLEncoder.encode(businessServicesName, "UTF-8")
						+ "&parentImportanceId=5&parentSigmaSla=4.0&parentSuccessRateSla=95.0&parentTranTimeSla=5.0"
						+ "&sigmaSlaInherited=on&successRateSlaInherited=on&tranTimeSlaInherited=on"));
		// The id is found by name alone across every service on the list page, not only those of
		// businessApplicationId, so a same-named service under another application can be
		// returned.
		String id = findBusinessServicesId(cemConnection, businessServicesName);
		logger.debug("businessServicesID: " + id + " // name: " + businessServicesName);
		return id;
	}

	/**
	 * To create new Business Transactions
	 * 
	 * @param businessServicesId
	 * @param businessTransactionName
	 * @param enabled
	 * @return businessTransactionId
	 * @throws Exception
	 */
	public static String createBusinessTransactions(HttpCemConnection cemConnection, String businessServicesId,
			String businessTransactionName, boolean enabled) throws Exception {

		// The entry form is fetched and its content discarded before the save is posted to the
		// same URL.
		cemConnection
				.getPageContent("http://" + cemConnection.getServer() + "/wily/cem/tess/app/admin/tranSetDefNew.html?type=4&pId="
						+ businessServicesId);

		// The enabled field is appended only when enabled is true; when false it is left out of
		// the body entirely.
		checkError(cemConnection.sendPost("http://" + cemConnection.getServer()
				+ "/wily/cem/tess/app/admin/tranSetDefNew.html?type=4&pId=" + businessServicesId,
				"_calculateBusinessValue=false&_collectTranUnitStats=false&_finish=Save"
						+ "&_sigmaSlaInherited=true&_successRateSlaInherited=true&_tranTimeSlaInherited=true"
						+ "&bizTranTree_all=&bizTranTree_redirect="
						+ "&bizTranTree_selectItem=&bizTranTree_toggle=&bizTranTree_treedivscroll=&bizTranTree_windowscroll=&description=&focusSave="
						+ "&importanceInherited=true&importanceInheritedCheckox=on&itValue=0.00&name="
						+ URLEncoder.encode(businessTransactionName, "UTF-8") + "&parentBusinessValue=0.00"
						+ "&parentImportanceId=5&parentSigmaSla=4.0&parentSuccessRateSla=95.0&parentTranTimeSla=5.0"
						+ "&sigmaSlaInherited=on&successRateSlaInherited=on&tranTimeSlaInherited=on"
						+ (enabled ? "&enabled=true" : "")));

		// Returns "" when no link on any page of the parent's list has this name.
		String id = findBusinessTransactionId(cemConnection, businessServicesId, businessTransactionName);
		logger.debug("businessTransactionID: " + id + " // name: " + businessTransactionName);
		return id;
	}

	/**
	 * To create Business Transactions Components
	 * 
	 * @param transactionId
	 * @param componentName
	 * @return componentId
	 * @throws Exception
	 */
	public static String createComponent(HttpCemConnection cemConnection, String transactionId, String componentName,
			String identifying, String included, String cacheable) throws Exception {

		// The entry form is fetched and discarded before posting to the same URL.
		cemConnection.getPageContent("http://" + cemConnection.getServer()
				+ "/wily/cem/tess/app/admin/tranCompDefNew.html?type=2&pId=" + transactionId);

		// Each flag is posted twice, as _field=true/false and field=on/off. Only a
		// case-insensitive "yes" turns a flag on, and any other string turns it off. cacheable is
		// sent as the optional field. All three flags must be non-null, or equalsIgnoreCase
		// throws.
		checkError(cemConnection.sendPost(
				"http://" + cemConnection.getServer() + "/wily/cem/tess/app/admin/tranCompDefNew.html?type=2&pId="
						+ transactionId,
				"_finish=Save&bizTranTree_all="
						+ "&bizTranTree_redirect=&bizTranTree_selectItem=&bizTranTree_toggle=&bizTranTree_treedivscroll=&bizTranTree_windowscroll=&description=&focusSave="
						+ "&name=" + URLEncoder.encode(componentName, "UTF-8") + "&_identifying="
						+ (identifying.equalsIgnoreCase("yes") ? "true" : "false") + "&_included="
						+ (included.equalsIgnoreCase("yes") ? "true" : "false") + "&_optional="
						+ (cacheable.equalsIgnoreCase("yes") ? "true" : "false") + "&identifying="
						+ (identifying.equalsIgnoreCase("yes") ? "on" : "off") + "&included="
						+ (included.equalsIgnoreCase("yes") ? "on" : "off") + "&optional="
						+ (cacheable.equalsIgnoreCase("yes") ? "on" : "off")));

		// Returns "" if the component name is not found in the transaction's component table.
		String id = findComponentId(cemConnection, transactionId, componentName);
		logger.debug("componentID: " + id + " // name: " + componentName);
		return id;
	}

	/**
	 * To create Business Transactions Components Identifications
	 * 
	 * @param componentId
	 * @param identification
	 * @throws Exception
	 */
	public static void createIdentification(HttpCemConnection cemConnection, String componentId,
			MetadadoIdentification identification) throws Exception {
		
		// The entry form is fetched and discarded before the save post.
		cemConnection.getPageContent("http://" + cemConnection.getServer()
				+ "/wily/cem/tess/app/admin/paramDefNew.html?type=1&pId=" + componentId);
		StringBuffer params = new StringBuffer();
		params.append("&_finish=Save&bizTranTree_all="
				+ "&bizTranTree_redirect=&bizTranTree_selectItem=&bizTranTree_toggle=&bizTranTree_treedivscroll=&bizTranTree_windowscroll=&focusSave=");
		// Type mapping: "Plug-in" becomes PLUGIN, "HTTP Request" becomes HTTP, and any other value
		// is sent upper-cased, so "url" becomes URL.
		if (identification.getParameterType().equalsIgnoreCase("Plug-in"))
			params.append("&key.type=PLUGIN");
		else if (identification.getParameterType().equalsIgnoreCase("HTTP Request"))
			params.append("&key.type=HTTP");
		else
			params.append("&key.type=" + identification.getParameterType().toUpperCase());

		// "Matches" maps to action 1 and "Matches regular expression" maps to action 3. Any other
		// action sends no action field at all.
		if (identification.getParameterAction().equalsIgnoreCase("Matches"))
			params.append("&action=1");
		else if (identification.getParameterAction().equalsIgnoreCase("Matches regular expression"))
			params.append("&action=3");

		// String.valueOf turns a null name into the text "null" rather than throwing.
		params.append("&key.name=" + URLEncoder.encode(String.valueOf(identification.getParameterName()), "UTF-8"));
		params.append("&nameType=0");

		// a port pattern read as a number ("8080.0") keeps only its integer part
		if (identification.getParameterType().equalsIgnoreCase(MetadadoIdentification.Types.URL.toString())
				&& identification.getParameterName().equalsIgnoreCase("port")) {
			String aux = identification.getParameterPattern();
			if(aux.indexOf(".") != -1)
				aux = aux.substring(0,aux.indexOf("."));
			params.append("&pattern=" + URLEncoder.encode(aux, "UTF-8"));
		} else
			params.append("&pattern=" + URLEncoder.encode(String.valueOf(identification.getParameterPattern()), "UTF-8"));

		// The body is built in params and posted to the form's own URL with the component as pId.
		// No id is looked up afterwards, so nothing is returned.
		checkError(cemConnection.sendPost(
				"http://" + cemConnection.getServer() + "/wily/cem/tess/app/admin/paramDefNew.html?type=1&pId=" + componentId,
				params.toString()));
		
		// Logged only after checkError has passed, so a rejected identification is not logged
		// here.
		logger.debug("creating identification: " + params);
	}

	/**
	 * To create Business Transactions Components Transactions
	 * 
	 * @param businessTransactionId
	 * @param transactionName
	 * @return transactionId
	 * @throws Exception
	 */
	public static String createTransactions(HttpCemConnection cemConnection, String businessTransactionId,
			String transactionName, String identifying, String included, String cacheable) throws Exception {
		// The entry form is fetched and discarded before the save is posted.
		cemConnection
				.getPageContent("http://" + cemConnection.getServer() + "/wily/cem/tess/app/admin/tranUnitDefNew.html?type=3&pId="
						+ businessTransactionId);
		// The flags are posted as in createComponent, where only "yes" (any case) means on and
		// cacheable fills the optional field. The SLA values are inherited, with fixed parent
		// values.
		checkError(cemConnection
				.sendPost(
						"http://" + cemConnection.getServer()
								+ "/wily/cem/tess/app/admin/tranUnitDefNew.html?type=3&pId=" + businessTransactionId,
						"_finish=Save"
								+ "&_sigmaSlaInherited=true&_successRateSlaInherited=true&_tranTimeSlaInherited=true&bizTranTree_all="
								+ "&bizTranTree_redirect=&bizTranTree_selectItem=&bizTranTree_toggle=&bizTranTree_treedivscroll=&bizTranTree_windowscroll=&description=&focusSave="
								+ "&name=" + URLEncoder.encode(transactionName, "UTF-8") + "&_identifying="
								+ (identifying.equalsIgnoreCase("yes") ? "true" : "false") + "&_included="
								+ (included.equalsIgnoreCase("yes") ? "true" : "false") + "&_optional="
								+ (cacheable.equalsIgnoreCase("yes") ? "true" : "false") + "&identifying="
								+ (identifying.equalsIgnoreCase("yes") ? "on" : "off") + "&included="
								+ (included.equalsIgnoreCase("yes") ? "on" : "off") + "&optional="
								+ (cacheable.equalsIgnoreCase("yes") ? "on" : "off")
								+ "&parentSigmaSla=4.0&parentSuccessRateSla=95.0&parentTranTimeSla=5.0"
								+ "&sigmaSlaInherited=on&successRateSlaInherited=on&tranTimeSlaInherited=on"));
		// Returns "" when the new name is not found in the business transaction's transaction
		// list.
		String id = findTransactionId(cemConnection, businessTransactionId, transactionName);
		logger.debug("transactionID: " + id + " // name: " + transactionName);
		return id;
	}

	/**
	 * To find the Id of Business Application
	 * 
	 * @param businessApplicationName
	 * @return businessApplicationId
	 * @throws Exception
	 */
	public static String findBusinessApplicationId(HttpCemConnection cemConnection, String businessApplicationName)
			throws Exception {

		// "" is returned if the appdef table is missing or has no link with this name.
		String result = "";
		Element objectHTML = Jsoup
				.parse(cemConnection.getPageContent("http://" + cemConnection.getServer()
						+ "/wily/cem/tess/app/admin/appDefList.html?pId=1"))
				.getElementById("appdef");
		if (objectHTML != null) {
			Elements ahref = objectHTML.select("a");
			for (Element element : ahref) {
				// The first link whose text matches, ignoring case, wins, and the loop stops
				// there.
				if (element.text().equalsIgnoreCase(businessApplicationName)) {
					result = checkId(element.outerHtml());
					break;
				}
			}
		}
		logger.debug("Finding businessApplicationId: " + businessApplicationName + " // result: " + result);
		return result;
	}

	/**
	 * To find the Id of Business Services
	 * 
	 * @param businessServicesName
	 * @return businessServicesId
	 * @throws Exception
	 */
	public static String findBusinessServicesId(HttpCemConnection cemConnection, String businessServicesName)
			throws Exception {
		
		// Reads the same page createBusinessServices posts to, so the lookup sees every service,
		// whatever its application.
		String result = "";
		Element objectHTML = Jsoup.parse(cemConnection.getPageContent(
				"http://" + cemConnection.getServer() + "/wily/cem/tess/app/admin/tranDefGroupList.html?pId=1"))
				.getElementById("tranDefGroup");
		if (objectHTML != null) {
			Elements ahref = objectHTML.select("a");
			for (Element element : ahref) {
				// The first case-insensitive match stops the scan; later duplicates are ignored.
				if (element.text().equalsIgnoreCase(businessServicesName)) {
					result = checkId(element.outerHtml());
					break;
				}
			}
		}
		logger.debug("Finding businessServicesId: " + businessServicesName + " // result: " + result);
		return result;
	}

	/**
	 * To find the Id of Business Transactions
	 * 
	 * @param businessServicesId
	 * @param businessTransactionName
	 * @return businessTransactionId
	 * @throws Exception
	 */
	public static String findBusinessTransactionId(HttpCemConnection cemConnection, String businessServicesId,
			String businessTransactionName) throws Exception {

		String result = "";
		// The page counter is post-incremented in the URL, so the requests go to page 1, 2, 3 and
		// so on.
		int currentPage = 1;
		Document doc;
		// Paging continues until hasMorePages is false, even after a match, because break leaves
		// only the link loop. When the name appears on two pages, the match on the later page
		// overwrites result.
		do {
			doc = Jsoup.parse(cemConnection
					.getPageContent("http://" + cemConnection.getServer() + "/wily/cem/tess/app/admin/tranSetDefList.html?pId="
							+ businessServicesId + "&type=4&d-2750920-p=" + currentPage++));
			Element table = doc.getElementById("tranSetDef");
			// A page without the tranSetDef table is skipped, but its Next link, if any, still
			// drives the loop.
			if (table != null) {
				Elements ahref = table.select("a");
				for (Element element : ahref) {
					if (element.text().equalsIgnoreCase(businessTransactionName)) {
						result = checkId(element.outerHtml());
						break;
					}
				}
			}
		} while (hasMorePages(doc));
		logger.debug("Finding businessTransactionId: " + businessTransactionName + " // result: " + result);
		return result;
	}

	/**
	 * To find the Id of Business Transactions Components
	 * 
	 * @param transactionId
	 * @param componentName
	 * @return componentId
	 * @throws Exception
	 */
	public static String findComponentId(HttpCemConnection cemConnection, String transactionId, String componentName)
			throws Exception {

		String result = "";
		// A single page is read with no paging, unlike the business transaction lookup.
		Element table = Jsoup.parse(cemConnection.getPageContent("http://" + cemConnection.getServer()
				+ "/wily/cem/tess/app/admin/tranCompDefList.html?pId=" + transactionId + "&type=2")).getElementById("tranCompDef");
		if (table != null) {
			Elements ahref = table.select("a");
			for (Element element : ahref) {
				if (element.text().equalsIgnoreCase(componentName)) {
					result = checkId(element.outerHtml());
					break;
				}
			}
		}
		logger.debug("Finding businessComponentId: " + componentName + " // result: " + result);
		return result;
	}

	/**
	 * To find the name of an identification
	 * 
	 * @param identificationId
	 * @return identificationName
	 * @throws Exception
	 */
	public static String findIdentificationName(HttpCemConnection cemConnection, String identificationId)
			throws Exception {
		
		String result = "";
		// The name is the value attribute of the element with id "name" on the detail page. It
		// stays "" when that element is absent.
		Element input = Jsoup.parse(cemConnection.getPageContent("http://" + cemConnection.getServer()
				+ "/wily/cem/tess/app/admin/tranCompDefDetail.html?pId=" + identificationId)).getElementById("name");
		if (input != null)
			result = input.attr("value");
		logger.debug("Finding identificationName: " + identificationId + " // result: " + result);
		return result;
	}

	/**
	 * To find the Id of Business Transactions Components Transactions
	 * 
	 * @param businessTransactionId
	 * @param transactionName
	 * @return transactionId
	 * @throws Exception
	 */
	public static String findTransactionId(HttpCemConnection cemConnection, String businessTransactionId,
			String transactionName) throws Exception {
		
		String result = "";
		// Reads one page of the transaction table with type=3, matching names case-insensitively;
		// the first match wins.
		Element table = Jsoup.parse(cemConnection.getPageContent("http://" + cemConnection.getServer()
				+ "/wily/cem/tess/app/admin/tranUnitDefList.html?pId=" + businessTransactionId + "&type=3")).getElementById("tranUnitDef");
		if (table != null) {
			Elements ahref = table.select("a");
			for (Element element : ahref) {
				if (element.text().equalsIgnoreCase(transactionName)) {
					result = checkId(element.outerHtml());
					break;
				}
			}
		}
		logger.debug("Finding transactionId: " + transactionName + " // result: " + result);
		return result;
	}

	/**
	 * To get all the existing Business Services of a Business Application
	 * 
	 * @param businessApplicationName
	 * @return listBusinessServices // contains the businessServicesId and name
	 * @throws Exception
	 */
	public static Hashtable<String, String> getBusinessServices(HttpCemConnection cemConnection, String businessApplicationName)
			throws Exception {

		// Maps service id to service name, so two services with the same id keep only the last one
		// put.
		Hashtable<String, String> listBusinessServices = new Hashtable<String, String>();
		// Requires the tranDefGroup table on the page. A missing table makes getElementById return
		// null and the chained call throws.
		Elements td = Jsoup
				.parse(cemConnection.getPageContent("http://" + cemConnection.getServer()
						+ "/wily/cem/tess/app/admin/tranDefGroupList.html?pId=1"))
				.getElementById("tranDefGroup").getElementsByTag("td");
		String businessServicesName = "";
		String businessServicesId = "";
		// Cells are visited in document order. The name and id found in a row's second cell carry
		// over to its later cells, so the fourth cell, holding the application name, decides
		// whether that row is stored.
		for (Element element : td) {
			// getElementsByIndexEquals(1) matches the cell itself or a descendant whose sibling
			// index is 1, so only the name column yields text here.
			if (!element.getElementsByIndexEquals(1).text().equals("")) {
				businessServicesName = element.getElementsByIndexEquals(1).text();
				businessServicesId = checkId(element.outerHtml());
			}
			if (element.getElementsByIndexEquals(3).text().equalsIgnoreCase(businessApplicationName))
				listBusinessServices.put(businessServicesId, businessServicesName);
		}
		return listBusinessServices;
	}

	/**
	 * To get all the existing Business Transactions of a Business Services
	 * 
	 * @param businessServicesId
	 * @return listBusinessTransactions // contains the businessTransactionId and name
	 * @throws Exception
	 */
	public static Hashtable<String, String> getBusinessTransactions(HttpCemConnection cemConnection, String businessServicesId)
			throws Exception {

		// Values are "name#x", where x is the text found at sibling index 3 in the row.
		Hashtable<String, String> listBusinessTransactions = new Hashtable<String, String>();
		Document doc;
		int currentPage = 1;
		// Pages are fetched from page 1 until hasMorePages finds no Next link.
		do {
			doc = Jsoup.parse(cemConnection
					.getPageContent("http://" + cemConnection.getServer() + "/wily/cem/tess/app/admin/tranSetDefList.html?type=4&pId="
							+ businessServicesId + "&d-2750920-p=" + currentPage++));
			// Any exception while scraping a page, such as a missing tranSetDef table, discards
			// the rest of that page, and paging still continues.
			try {
				Elements td = doc.getElementById("tranSetDef").getElementsByTag("td");
				String businessTransactionsName = "";
				String businessTransactionId = "";
				for (Element element : td) {
					if (!element.getElementsByIndexEquals(1).text().equals("")) {
						businessTransactionsName = element.getElementsByIndexEquals(1).text();
						businessTransactionId = checkId(element.outerHtml());
					}
					// A row is stored only when its fourth-position text is non-empty, using the
					// name and id carried from the row's earlier cell.
					if (!element.getElementsByIndexEquals(3).text().equals(""))
						listBusinessTransactions.put(businessTransactionId,
								businessTransactionsName + "#" + element.getElementsByIndexEquals(3).text());
				}
			} catch (Exception e) {
			}
		} while (hasMorePages(doc));
		return listBusinessTransactions;
	}

	/**
	 * To get all the existing Components of a Transaction
	 * 
	 * @param transactionId
	 * @return listComponents // contains the componentId and
	 *         name#identifying#included#cacheable
	 * @throws Exception
	 */
	public static Hashtable<String, String> getComponents(HttpCemConnection cemConnection, String transactionId)
			throws Exception {

		// Values are "name#identifying#included#cacheable", with included and cacheable always
		// "Yes" or "No".
		Hashtable<String, String> listComponents = new Hashtable<String, String>();
		Elements td = Jsoup.parse(cemConnection.getPageContent("http://" + cemConnection.getServer()
				+ "/wily/cem/tess/app/admin/tranCompDefList.html?pId=" + transactionId)).getElementById("tranCompDef").getElementsByTag("td");
		String componentName = "";
		String componentIdentifying = "";
		String componentIncluded = "";
		String componentCacheable = "";
		String componentId = "";
		// The cell position from siblingIndex selects the column. The fields carry across a row's
		// cells, and the row is stored once its position-4 cell is reached.
		for (Element element : td) {
			if (element.siblingIndex() == 1) {
				componentName = element.getElementsByIndexEquals(1).text();
				componentId = checkId(element.outerHtml());
			}

			if (element.siblingIndex() == 2) {
				componentIdentifying = element.getElementsByIndexEquals(2).text();
			}
			// included is "Yes" only if the includedList element's HTML contains "checked". A
			// missing element throws, and the catch turns that into "No".
			if (element.siblingIndex() == 3) {
				try {
					if (element.getElementsByIndexEquals(3).get(0).getElementById("includedList").toString()
							.indexOf("checked") != -1)
						componentIncluded = "Yes";
					else
						componentIncluded = "No";
				} catch (Exception ex) {
					componentIncluded = "No";
				}
			}
			// cacheable is read from optionalList the same way, and "No" is used whenever the
			// lookup throws.
			if (element.siblingIndex() == 4) {
				try {
					if (element.getElementsByIndexEquals(4).get(0).getElementById("optionalList").toString()
							.indexOf("checked") != -1)
						componentCacheable = "Yes";
					else
						componentCacheable = "No";
				} catch (Exception ex) {
					componentCacheable = "No";
				}
				// Putting happens at the last column, so a row without a position-4 cell is never
				// stored. Ids repeated across rows keep the last row.
				listComponents.put(componentId,
						componentName + "#" + componentIdentifying + "#" + componentIncluded + "#" + componentCacheable);
			}
		}
		return listComponents;
	}

	/**
	 * To get all the existing Identifications of a Component
	 * 
	 * @param componentId
	 * @return listIdentifications // keys are
	 *         identificationName###type###name###action, values are the
	 *         patterns
	 * @throws Exception
	 */
	public static Hashtable<String, String> getIdentifications(HttpCemConnection cemConnection, String componentId)
			throws Exception {

		// Keys join the identification name, type, parameter name and action with "###"; each
		// value is the pattern.
		Hashtable<String, String> listIdentifications = new Hashtable<String, String>();
		Document doc = Jsoup.parse(cemConnection
				.getPageContent("http://" + cemConnection.getServer() + "/wily/cem/tess/app/admin/paramDefList.html?pId=" + componentId));
		// Any exception while parsing leaves the map with whatever entries were put before it, and
		// the map is returned without rethrowing.
		try {
			Elements td = doc.getElementById("paramDef").getElementsByTag("td");
			String parameterType = "";
			String parameterName = "";
			String parameterAction = "";
			String parameterPattern = "";
			// The name comes from the first link in tabList: its pId is passed to
			// findIdentificationName, which makes one extra request before the rows are read.
			String identificationName = findIdentificationName(cemConnection, checkId(doc.getElementById("tabList")
					.getElementsByTag("a").get(0).outerHtml()));
			for (Element element : td) {
				// A cell at position 0 starts a new row, so values from the previous row are
				// cleared first.
				if (element.siblingIndex() == 0)
					parameterType = parameterName = parameterAction = parameterPattern = "";
				for (int cont = 0; cont < element.getAllElements().size(); cont++) {
					switch (element.siblingIndex()) {
					case 0:
						parameterType = element.getElementsByIndexEquals(0).text();
						break;
					case 1:
						parameterName = element.getElementsByIndexEquals(1).text();
						break;
					case 2:
						parameterAction = element.getElementsByIndexEquals(2).get(0).getElementsByIndexEquals(0).get(0)
								.getElementsByAttribute("selected").text();
						break;
					case 3:
						parameterPattern = element.getElementsByIndexEquals(3).get(0).getElementsByIndexEquals(0)
								.tagName("value").attr("value");
						break;
					}
				}
				// A row is stored at its position-4 cell, and only when an action was read. Rows
				// whose select has no selected option are dropped.
				if (element.siblingIndex() == 4 && !parameterAction.equals("")) {
					listIdentifications.put(identificationName + "###" + parameterType + "###" + parameterName + "###"
							+ parameterAction, parameterPattern);
				}
			}
		} catch (Exception e) {
		}
		return listIdentifications;
	}

	/**
	 * To get all the existing Transactions of a Business Transaction
	 * 
	 * @param businessTransactionId
	 * @return listTransactions // contains the transactionId and
	 *         name#identifying#included#cacheable
	 * @throws Exception
	 */
	public static Hashtable<String, String> getTransactions(HttpCemConnection cemConnection, String businessTransactionId)
			throws Exception {

		// Scrapes the transaction table like getComponents. Included and cacheable come from the
		// includedList and optionalList checkboxes, and the table must be present, or the chained
		// call throws.
		Hashtable<String, String> listTransactions = new Hashtable<String, String>();
		Elements td = Jsoup.parse(cemConnection.getPageContent("http://" + cemConnection.getServer()
				+ "/wily/cem/tess/app/admin/tranUnitDefList.html?pId=" + businessTransactionId)).getElementById("tranUnitDef")
				.getElementsByTag("td");
		String transactionsName = "";
		String transactionId = "";
		String identifying = "";
		String included = "";
		String cacheable = "";
		// Fields carry across a row's cells by sibling position, and the row is put when its
		// position-4 cell is reached.
		for (Element element : td) {
			if (element.siblingIndex() == 1) {
				transactionsName = element.getElementsByIndexEquals(1).text();
				transactionId = checkId(element.outerHtml());
			}
			if (element.siblingIndex() == 2) {
				identifying = element.getElementsByIndexEquals(2).text();
			}
			if (element.siblingIndex() == 3) {
				try {
					if (element.getElementsByIndexEquals(3).get(0).getElementById("includedList").toString()
							.indexOf("checked") != -1)
						included = "Yes";
					else
						included = "No";
				} catch (Exception ex) {
					included = "No";
				}
			}
			if (element.siblingIndex() == 4) {
				try {
					if (element.getElementsByIndexEquals(4).get(0).getElementById("optionalList").toString()
							.indexOf("checked") != -1)
						cacheable = "Yes";
					else
						cacheable = "No";
				} catch (Exception ex) {
					cacheable = "No";
				}
				// Values are "name#identifying#included#cacheable", keyed by the id cut from the
				// name cell's link.
				listTransactions.put(transactionId,
						transactionsName + "#" + identifying + "#" + included + "#" + cacheable);
			}
		}
		return listTransactions;
	}

	/**
	 * To determine if has or has not another page
	 */
	private static boolean hasMorePages(Document doc) throws Exception {
		// True when the pagelinks markup contains a link labelled exactly Next. For example, page
		// 1 of 2 returns true and page 2 returns false.
		Elements pages = doc.getElementsByClass("pagelinks");
		if (pages.toString().indexOf(">Next<") != -1)
			return true;
		return false;
	}

	/**
	 * To synchronize monitors
	 */
	public static void synchronizeTim(HttpCemConnection cemConnection) throws Exception {
		// Posts the console's Synchronize All Monitors button. A page reporting an error makes
		// checkError throw before the log line is written.
		checkError(cemConnection.sendPost("http://" + cemConnection.getServer()
				+ "/wily/cem/tess/app/admin/monitorList.html?x=10&y=15",
				"synchronizeMonitors=Synchronize+All+Monitors&focusSave="));
		logger.info("Synchronizing...");
	}

}
