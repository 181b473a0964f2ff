/*
 * STAND-IN, not the real product: a small replacement of the CEM admin web server, written from
 * what OperationsCEM and HttpCemConnection call, because the real server can't be had here. It
 * keeps the definitions in memory and serves only the pages that the tool reads and posts, each
 * in the shape that OperationsCEM parses. Start it with
 *   java stubs/cemadmin/CemAdminServer.java <port> <user> <password> <application>...
 */
package cemadmin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

public class CemAdminServer {

	private static final String ADMIN = "/wily/cem/tess/app/admin/";
	private static final String LOGIN = "/wily/cem/tess/app/login.html";
	/** The kind of item that the pId of each page must name */
	private static final Map<String, String> PARENT_KINDS = Map.ofEntries(Map.entry("tranDefGroupNew.html", "domain"),
			Map.entry("tranSetDefList.html", "group"), Map.entry("tranSetDefNew.html", "group"),
			Map.entry("tranUnitDefList.html", "bt"), Map.entry("tranUnitDefNew.html", "bt"),
			Map.entry("tranCompDefList.html", "tx"), Map.entry("tranCompDefNew.html", "tx"),
			Map.entry("tranCompDefDetail.html", "comp"), Map.entry("paramDefList.html", "comp"),
			Map.entry("paramDefNew.html", "comp"));
	/** Rows per page of the business transaction list */
	public static final int PAGE_SIZE = 5;

	/** One definition: the domain (id 1), an application, service, business transaction, transaction, component or identification */
	private static final class Item {
		final int id;
		final String kind;
		final String name;
		final Item parent;
		final Map<String, String> values;
		final List<Item> children = new ArrayList<>();

		Item(int id, String kind, String name, Item parent, Map<String, String> values) {
			this.id = id;
			this.kind = kind;
			this.name = name;
			this.parent = parent;
			this.values = values;
		}
	}

	private final HttpServer server;
	private final String user;
	private final String password;
	private final Set<String> sessions = new HashSet<>();
	private final Map<Integer, Item> items = new HashMap<>();
	private final Item domain = add("domain", "Domain", null, new HashMap<>());
	private int synchronizations;

	public CemAdminServer(int port, String user, String password, String... applications) throws IOException {
		this.user = user;
		this.password = password;
		for (String application : applications)
			add("app", application, domain, new HashMap<>());
		// Sends each answer at once, without waiting on the client's delayed acknowledgements
		System.setProperty("sun.net.httpserver.nodelay", "true");
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static void main(String[] args) throws IOException {
		if (args.length < 4) {
			System.out.println("Usage: java stubs/cemadmin/CemAdminServer.java <port> <user> <password> <application>...");
			System.exit(1);
		}
		String[] applications = java.util.Arrays.copyOfRange(args, 3, args.length);
		new CemAdminServer(Integer.parseInt(args[0]), args[1], args[2], applications);
		System.out.println("CEM admin stand-in on http://localhost:" + args[0] + ADMIN + " holding " + String.join(", ", applications));
	}

	public void stop() {
		server.stop(0);
	}

	/** How many times the monitors were synchronized */
	public synchronized int synchronizations() {
		return synchronizations;
	}

	private Item add(String kind, String name, Item parent, Map<String, String> values) {
		Item item = new Item(items.size() + 1, kind, name, parent, values);
		items.put(item.id, item);
		if (parent != null)
			parent.children.add(item);
		return item;
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
		Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		boolean post = exchange.getRequestMethod().equals("POST");
		String answer;
		int status = 200;
		if (path.equals(LOGIN)) {
			if (post && user.equals(form.get("username")) && password.equals(form.get("password"))) {
				String session = UUID.randomUUID().toString();
				sessions.add(session);
				exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + session + "; Path=/");
				answer = page("Signed in as " + escape(user));
			} else {
				status = post ? 401 : 200;
				answer = loginPage(post);
			}
		} else if (!path.startsWith(ADMIN) || !sessions.contains(session(exchange))) {
			status = 401;
			answer = loginPage(false);
		} else {
			answer = admin(path.substring(ADMIN.length()), query, form, post);
		}
		byte[] body = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().add("Content-Type", "text/html; charset=UTF-8");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private String admin(String file, Map<String, String> query, Map<String, String> form, boolean post) {
		Item parent = items.get(toInt(query.get("pId")));
		String parentKind = PARENT_KINDS.get(file);
		if (parentKind != null && (parent == null || !parent.kind.equals(parentKind)))
			return error("Unknown parent " + query.get("pId"));
		switch (file) {
		case "appDefList.html":
			return page(table("appdef", domain, "app", 0, Integer.MAX_VALUE, item -> cell("appDefDetail", item)));
		case "tranDefGroupList.html":
			if (post && form.containsKey("new"))
				return page("<form method=\"post\" action=\"tranDefGroupNew.html?pId=1\">New business service</form>");
			return page(table("tranDefGroup", domain, "group", 0, Integer.MAX_VALUE,
					item -> "<td></td>" + cell("tranDefGroupDetail", item) + "<td></td><td>" + escape(item.values.get("application")) + "</td>"));
		case "tranDefGroupNew.html":
			if (!post)
				return form("business service", domain);
			Item application = items.get(toInt(form.get("appDef")));
			if (application == null || !application.kind.equals("app"))
				return error("Please select a business application.");
			return create("group", parent, form, Map.of("application", application.name));
		case "tranSetDefList.html":
			int current = Math.max(1, toInt(query.get("d-2750920-p")));
			long count = parent.children.stream().filter(item -> item.kind.equals("bt")).count();
			String pager = "";
			if (count > (long) current * PAGE_SIZE)
				pager = "<span class=\"pagelinks\"><a href=\"tranSetDefList.html?type=4&amp;d-2750920-p=" + (current + 1)
						+ "&amp;pId=" + parent.id + "\">Next</a></span>";
			return page(table("tranSetDef", parent, "bt", (current - 1) * PAGE_SIZE, PAGE_SIZE,
					item -> "<td></td>" + cell("tranSetDefDetail", item) + "<td></td><td>"
							+ ("true".equals(item.values.get("enabled")) ? "Enabled" : "Disabled") + "</td>") + pager);
		case "tranSetDefNew.html":
			return newItem("bt", parent, form, post, Map.of("enabled", String.valueOf("true".equals(form.get("enabled")))));
		case "tranUnitDefList.html":
			return flagList("tranUnitDef", "tx", parent);
		case "tranUnitDefNew.html":
			return newItem("tx", parent, form, post, flags(form));
		case "tranCompDefList.html":
			return flagList("tranCompDef", "comp", parent);
		case "tranCompDefNew.html":
			return newItem("comp", parent, form, post, flags(form));
		case "tranCompDefDetail.html":
			return page("<input type=\"text\" id=\"name\" name=\"name\" value=\"" + escape(parent.name) + "\">");
		case "paramDefList.html":
			return page("<div id=\"tabList\"><a href=\"tranCompDefDetail.html?pId=" + parent.id + "\">Component</a>"
					+ "<a href=\"paramDefList.html?pId=" + parent.id + "\">Identifications</a></div>"
					+ table("paramDef", parent, "param", 0, Integer.MAX_VALUE, item -> "<td>" + escape(shownType(item.values.get("type")))
							+ "</td><td>" + escape(item.name) + "</td><td><select name=\"action\">"
							+ option("1", "Matches", item) + option("3", "Matches regular expression", item)
							+ "</select></td><td><input type=\"text\" name=\"pattern\" value=\"" + escape(item.values.get("pattern"))
							+ "\"></td><td></td>"));
		case "paramDefNew.html":
			form.put("name", form.getOrDefault("key.name", ""));
			Map<String, String> values = new HashMap<>();
			values.put("type", form.getOrDefault("key.type", ""));
			values.put("action", form.getOrDefault("action", ""));
			values.put("pattern", form.getOrDefault("pattern", ""));
			return newItem("param", parent, form, post, values);
		case "monitorList.html":
			if (post && form.containsKey("synchronizeMonitors"))
				synchronizations++;
			return page("Monitors synchronized " + synchronizations + " times");
		default:
			return error("Unknown page " + file);
		}
	}

	/** The list of transactions or components: cell 1 the link, 2 identifying, 3 included, 4 optional */
	private String flagList(String id, String kind, Item parent) {
		return page(table(id, parent, kind, 0, Integer.MAX_VALUE, item -> "<td></td>" + cell(id + "Detail", item) + "<td>"
				+ ("on".equals(item.values.get("identifying")) ? "Yes" : "No") + "</td>"
				+ checkbox("includedList", item.values.get("included")) + checkbox("optionalList", item.values.get("optional"))));
	}

	private static Map<String, String> flags(Map<String, String> form) {
		return Map.of("identifying", form.getOrDefault("identifying", "off"), "included", form.getOrDefault("included", "off"),
				"optional", form.getOrDefault("optional", "off"));
	}

	private String newItem(String kind, Item parent, Map<String, String> form, boolean post, Map<String, String> values) {
		if (!post)
			return form(kind, parent);
		return create(kind, parent, form, values);
	}

	private String create(String kind, Item parent, Map<String, String> form, Map<String, String> values) {
		String name = form.getOrDefault("name", "").trim();
		if (name.isEmpty())
			return error("A name is required.");
		for (Item sibling : parent.children)
			if (sibling.kind.equals(kind) && sibling.name.equalsIgnoreCase(name)
					&& Objects.equals(sibling.values.get("type"), values.get("type")))
				return error("The name already exists. Please enter a different name.");
		add(kind, name, parent, new HashMap<>(values));
		return page("Saved " + escape(name));
	}

	private interface Row {
		String cells(Item item);
	}

	private static String table(String id, Item parent, String kind, int from, int size, Row row) {
		StringBuilder html = new StringBuilder("<table id=\"" + id + "\"><tr><th></th><th>Name</th></tr>");
		parent.children.stream().filter(item -> item.kind.equals(kind)).skip(from).limit(size)
				.forEach(item -> html.append("<tr>").append(row.cells(item)).append("</tr>"));
		return html.append("</table>").toString();
	}

	private static String cell(String detail, Item item) {
		return "<td><a href=\"" + detail + ".html?pId=" + item.id + "\">" + escape(item.name) + "</a></td>";
	}

	private static String checkbox(String id, String value) {
		return "<td><input type=\"checkbox\" id=\"" + id + "\"" + ("on".equals(value) ? " checked" : "") + "></td>";
	}

	private static String option(String value, String text, Item item) {
		return "<option value=\"" + value + "\"" + (value.equals(item.values.get("action")) ? " selected" : "") + ">" + text + "</option>";
	}

	private static String shownType(String type) {
		return type.equals("PLUGIN") ? "Plug-in" : type.equals("HTTP") ? "HTTP Request" : type;
	}

	private static String form(String what, Item parent) {
		return page("<form method=\"post\">New " + what + " under " + escape(parent.name) + "<input type=\"text\" name=\"name\"></form>");
	}

	private static String loginPage(boolean refused) {
		return page((refused ? "<div class=\"error\">Error: wrong user or password</div>" : "")
				+ "<form method=\"post\" action=\"" + LOGIN + "\"><input name=\"username\"><input type=\"password\" name=\"password\"></form>");
	}

	private static String error(String message) {
		return page("<div class=\"error\">Error: " + escape(message) + "</div>");
	}

	private static String page(String body) {
		return "<html><head><title>CEM admin</title></head><body>" + body + "</body></html>";
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String session(HttpExchange exchange) {
		for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", List.of()))
			for (String cookie : header.split(";"))
				if (cookie.trim().startsWith("JSESSIONID="))
					return cookie.trim().substring("JSESSIONID=".length());
		return "";
	}

	private static int toInt(String text) {
		try {
			return Integer.parseInt(text);
		} catch (NumberFormatException ex) {
			return 0;
		}
	}

	private static Map<String, String> parse(String encoded) {
		Map<String, String> values = new LinkedHashMap<>();
		if (encoded != null)
			for (String pair : encoded.split("&"))
				if (!pair.isEmpty()) {
					int equals = pair.indexOf('=');
					values.put(URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), StandardCharsets.UTF_8),
							equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
				}
		return values;
	}
}
