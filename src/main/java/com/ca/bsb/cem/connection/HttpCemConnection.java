package com.ca.bsb.cem.connection;

import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * One signed-in session with the CEM admin web server. It signs in once with the user and
 * password of cem.properties, and its cookie store sends the session cookie on every later call.
 */
public class HttpCemConnection {

	private static final Logger logger = LogManager.getLogger(HttpCemConnection.class.getName());

	private final HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager())
			.followRedirects(HttpClient.Redirect.NORMAL).version(HttpClient.Version.HTTP_1_1).build();
	private final String server;

	/**
	 * Signs in, and throws when the server refuses the user and password
	 */
	public HttpCemConnection() throws Exception {
		server = PropertiesCEM.getProperty("server");
		String user = PropertiesCEM.getProperty("user");
		logger.debug("Signing in to " + server + " as " + user);
		HttpResponse<String> response = client.send(post("http://" + server + "/wily/cem/tess/app/login.html",
				"username=" + URLEncoder.encode(String.valueOf(user), "UTF-8") + "&password="
						+ URLEncoder.encode(String.valueOf(PropertiesCEM.getProperty("password")), "UTF-8")),
				HttpResponse.BodyHandlers.ofString());
		if (response.statusCode() != 200)
			throw new Exception("[ERROR] Sign-in refused by " + server + " for user " + user + " (HTTP "
					+ response.statusCode() + ")");
	}

	/**
	 * Host and port of the server, as set in cem.properties
	 */
	public String getServer() {
		return server;
	}

	/**
	 * To get the HTML of a page
	 */
	public String getPageContent(String url) throws Exception {
		return send(HttpRequest.newBuilder(URI.create(url)).GET().build());
	}

	/**
	 * To post a form-urlencoded body and get the HTML answered
	 */
	public String sendPost(String url, String params) throws Exception {
		return send(post(url, params));
	}

	private static HttpRequest post(String url, String params) {
		return HttpRequest.newBuilder(URI.create(url)).header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString(params)).build();
	}

	private String send(HttpRequest request) throws Exception {
		logger.debug(request.method() + " " + request.uri());
		HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());
		if (response.statusCode() >= 400)
			throw new Exception("[ERROR] HTTP " + response.statusCode() + " from " + request.uri());
		return response.body();
	}
}
