/*
 * Test client that drives the webapp over HTTP. base() lazily starts one shared Jetty server, and
 * each instance keeps its own HttpClient, so cookies and therefore sessions stay apart between
 * instances. get, post and postFile each build a method and hand it to execute, which follows
 * redirects itself and records the status, final URL, content type and body for the accessors.
 * find and page are static helpers that scrape HTML and write temporary portal documents.
 */
package com.belbelio.portlet;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.cookie.CookiePolicy;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.ByteArrayPartSource;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.commons.io.FileUtils;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;

/** A browser with its own session against the webapp, started once per JVM in Jetty on a free loopback port. */
public class Browser {
	/**
	 * _server and _base are set only together, under the class lock in base(); _server stays null
	 * when start fails, so the next call tries again.
	 */
	private static Server _server;
	private static String _base;

	private final HttpClient _client = new HttpClient();
	private int _status;
	private String _contentType;
	private String _url;
	private byte[] _body;

	public static synchronized String base() {
		if (_server == null) {
			try {
				// Port 0 lets the OS choose a free port, and the real port is read back from
				// getURI once the server has started.
				Server server = new Server(new InetSocketAddress("127.0.0.1", 0));
				WebAppContext webapp = new WebAppContext("src/main/webapp", "/");
				// Classes are looked up in the parent loader first, so the webapp uses the test
				// classpath's classes.
				webapp.setParentLoaderPriority(true);
				server.setHandler(webapp);
				server.start();
				_base = "http://127.0.0.1:" + server.getURI().getPort();
				_server = server;
			} catch (Exception e) {
				throw new IllegalStateException("cannot start the portal", e);
			}
		}
		return _base;
	}

	public Browser() {
		// Makes sure the server is running before this client sends its first request.
		base();
		// Browser-like cookie handling keeps the session cookie across the requests of this
		// instance.
		_client.getParams().setCookiePolicy(CookiePolicy.BROWSER_COMPATIBILITY);
	}

	private String absolute(String url) {
		// A path such as /portal/x.html gets the base prefixed, while anything starting with http,
		// such as a scraped absolute URL, is used unchanged.
		return url.startsWith("http") ? url : base() + url;
	}

	private String execute(HttpMethodBase method) {
		try {
			// Redirects are followed by hand so that each hop's status, URL and body are recorded.
			// At most six redirects are followed, and the seventh response is returned even if it
			// redirects again.
			for (int redirects = 0;; redirects++) {
				method.setFollowRedirects(false);
				_status = _client.executeMethod(method);
				_url = method.getURI().toString();
				// The body is read before releaseConnection, which frees the connection for the
				// next hop.
				_body = method.getResponseBody();
				_contentType = method.getResponseHeader("Content-Type") == null ? null
						: method.getResponseHeader("Content-Type").getValue();
				String location = method.getResponseHeader("Location") == null ? null
						: method.getResponseHeader("Location").getValue();
				method.releaseConnection();
				// Only a 3xx response with a Location header continues the loop. Any other body is
				// decoded as UTF-8, whatever charset the Content-Type names.
				if (_status < 300 || _status >= 400 || location == null || redirects > 5) {
					return new String(_body, "UTF-8");
				}
				// Location is resolved against the current URL, so relative redirects work. Every
				// follow-up hop is a GET, even after a POST.
				method = new GetMethod(new URL(new URL(_url), location).toString());
			}
		} catch (IOException e) {
			throw new IllegalStateException("request failed: " + e, e);
		}
	}

	public String get(String url) {
		return execute(new GetMethod(absolute(url)));
	}

	public String post(String url, String... namesAndValues) {
		PostMethod post = new PostMethod(absolute(url));
		// Parameters are sent UTF-8 encoded, so umlauts such as the one in Zurück arrive intact.
		post.getParams().setContentCharset("UTF-8");
		// namesAndValues must alternate name and value; pair i sits at indexes i and i+1.
		for (int i = 0; i < namesAndValues.length; i += 2) {
			post.addParameter(new NameValuePair(namesAndValues[i], namesAndValues[i + 1]));
		}
		return execute(post);
	}

	public String postFile(String url, String fileField, String fileName, byte[] data, String... namesAndValues) {
		PostMethod post = new PostMethod(absolute(url));
		// One part per name/value pair plus a trailing slot for the file; for example, 4 strings
		// give 2 string parts and the file as parts[2].
		Part[] parts = new Part[namesAndValues.length / 2 + 1];
		for (int i = 0; i < namesAndValues.length; i += 2) {
			parts[i / 2] = new StringPart(namesAndValues[i], namesAndValues[i + 1], "UTF-8");
		}
		parts[parts.length - 1] = new FilePart(fileField, new ByteArrayPartSource(fileName, data));
		post.setRequestEntity(new MultipartRequestEntity(parts, post.getParams()));
		return execute(post);
	}

	/** Writes a portal document under stubs/content/tmp (ignored by git) for this test run; it is deleted when the JVM ends. */
	public static String page(String name, String html) {
		File file = new File("stubs/content/tmp", name);
		try {
			FileUtils.writeStringToFile(file, html, "UTF-8");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		file.deleteOnExit();
		// The returned path is the portal URL of the document just written, ready for get().
		return "/portal/tmp/" + name;
	}

	/** Logs in through the login portlet of the login page. */
	public String login(String login, String password) {
		// The form action carries the portlet's window parameters, so it is scraped from the
		// rendered page rather than built.
		String page = get("/portal/login.html");
		return post(find(page, "<form[^>]*action=\"([^\"]*)\""), "login", login, "password", password, "buttonLogin", "Anmelden");
	}

	/**
	 * The accessors report the last response, which is the final hop after any redirects.
	 */
	public int status() {
		return _status;
	}

	public String contentType() {
		return _contentType;
	}

	public String url() {
		return _url;
	}

	public byte[] bytes() {
		return _body;
	}

	/** Group 1 of the first match, with &amp; unescaped; null where nothing matches. */
	public static String find(String html, String regex) {
		// DOTALL lets . match line breaks, so a pattern can span markup across several lines.
		Matcher m = Pattern.compile(regex, Pattern.DOTALL).matcher(html);
		return m.find() ? m.group(1).replace("&amp;", "&") : null;
	}
}
