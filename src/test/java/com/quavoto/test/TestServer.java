package com.quavoto.test;

import com.quavoto.com.process.ActionServlet;
import com.quavoto.com.process.cont.ConfigurationConstants;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;

/**
 * ActionServlet in an embedded Jetty on 127.0.0.1, mapped and started as web.xml does.
 */
public class TestServer {
	private Server server = new Server();
	private String base;
	public int status;
	public String location;

	public TestServer(String contextPath, String resourceBase, String configParam) throws Exception {
		// No port is set on the connector, so the server binds one of its own choosing and
		// getLocalPort reports it after start.
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("127.0.0.1");
		server.addConnector(connector);
		ServletContextHandler context = new ServletContextHandler(server, contextPath);
		context.setResourceBase(resourceBase);
		// When no parameter is passed, the context gets no config init parameter and the servlet
		// falls back to its default config lookup.
		if(configParam != null) {
			context.setInitParameter(ConfigurationConstants.ACTION_SERVLET_CONFIG, configParam);
		}
		// An init order of 1 makes the servlet initialise when the server starts rather than on
		// the first request.
		context.addServlet(ActionServlet.class, "*.do").setInitOrder(1);
		server.start();
		base = "http://127.0.0.1:" + connector.getLocalPort() + ("/".equals(contextPath) ? "" : contextPath);
	}

	/**
	 * Returns the body and keeps the status and Location header of the answer.
	 */
	public String get(String path) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
		// Redirects are not followed, so a 302 and its Location header can be observed.
		connection.setInstanceFollowRedirects(false);
		status = connection.getResponseCode();
		location = connection.getHeaderField("Location");
		// HttpURLConnection throws from getInputStream for statuses of 400 and above, so the error
		// body is read from the error stream.
		InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
		Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
		// An empty body gives no token, so "" is returned instead.
		return scanner.hasNext() ? scanner.next() : "";
	}

	public void stop() throws Exception {
		server.stop();
	}
}
