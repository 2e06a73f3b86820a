/*
 * Dispatches every HTTP request to a Processor class chosen from the request path. init() loads
 * the shared Config, from a file path when one is found and otherwise from a stream. service()
 * turns the URI into a fully qualified class name for each configured base package. It loads and
 * instantiates the first match through the thread's context class loader, gives it the servlet
 * context and lets it write the response. Failures become HTTP errors: 404 when no class matches,
 * 500 or 403 for instantiation or access errors, and the exception's own code for HttpException.
 */
package com.quavoto.com.process;

import com.quavoto.com.logging.Logger;
import com.quavoto.com.process.conf.Config;
import com.quavoto.com.process.conf.Value;
import com.quavoto.com.process.cont.ConfigurationConstants;
import com.quavoto.com.process.process.Processor;
import com.quavoto.com.process.util.ConfigFileUtil;
import com.quavoto.com.process.util.RequestUtil;

import java.io.IOException;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ActionServlet extends HttpServlet {
	
	public void init() throws ServletException {
		ServletContext context = this.getServletContext();
		String configFilePath = ConfigFileUtil.getConfigFilePath(context);
		// With no file path, config is read from a stream, so no path is recorded and later saves
		// are skipped.
		if(configFilePath  == null) {
			Config.init(ConfigFileUtil.getConfigFileStream(context));
		} else {
			Config.init(configFilePath);
		}
	}
	
	protected void service(HttpServletRequest request, 
			HttpServletResponse response) throws ServletException, IOException {
		String requestURI = RequestUtil.getRequestURI(request);
		Logger.debug("Request URI : " + requestURI);
		
		Logger.debug("Processor Start...");
		Logger.info(request);

		try {
			Processor targetProcessor = getProcessor(request, requestURI);
			// Null means no base package yielded a loadable Processor class.
			if(targetProcessor == null) { // Processor Not Found
				response.sendError(HttpServletResponse.SC_NOT_FOUND, requestURI);
			} else {
				// The context is set before process() so the processor can use it while handling
				// the request.
				targetProcessor.setServletContext(this.getServletContext());
				targetProcessor.process(request, response);
			}
		} catch (InstantiationException e) {
			Logger.error(e);
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
		} catch (IllegalAccessException e) {
			Logger.error(e);
			// A Processor class whose no-argument constructor cannot be reached is reported as
			// 403, not 500.
			response.sendError(HttpServletResponse.SC_FORBIDDEN, e.getMessage());
		} catch (HttpException e) {
			Logger.error(e);
			// The status comes from the exception and is 500 unless a code was given when it was
			// built.
			response.sendError(e.getStateCode(), e.getMessage());
		}
		
		Logger.debug("Processor Finished.\n");
	}

	/**
	 * Builds a class name from the URI and returns a new instance of the first Processor class that
	 * loads.
	 */
	private Processor getProcessor(HttpServletRequest request, String requestURI)
					throws InstantiationException, IllegalAccessException {
		
		// Context Path Exclude
		String contextPath = request.getContextPath();
		// A root context path is "" and is left alone; e.g. context "/app" turns
		// "/app/user/list.do" into "/user/list.do".
		if(contextPath != null && contextPath.length()>1) {
			requestURI = requestURI.substring(contextPath.length());
		}
		
		// Suffix Exclude
		String processorURISuffix = Config.getStringValue(ConfigurationConstants.PROCESSOR_URI_SUFFIX);
		if(processorURISuffix != null && !"".equals(processorURISuffix)) {
			// Drops as many trailing characters as the suffix has; e.g. suffix ".do" turns
			// "/user/list.do" into "/user/list".
			requestURI = requestURI.substring(0, requestURI.length() - processorURISuffix.length());
		}
		
		// Collapses runs of slashes, so "//user///list" becomes "/user/list".
		requestURI = requestURI.replaceAll("[/]+", "/");
		
		Thread currentThread = Thread.currentThread();
		ClassLoader contextClassLoader = currentThread.getContextClassLoader();
		
		Value[] basePackages = Config.getValueObjs(ConfigurationConstants.BASE_PACKAGE);
		String processorSuffix = Config.getStringValue(ConfigurationConstants.PROCESSOR_SUFFIX);
		// A missing suffix counts as empty, so "null" is never appended to the class name.
		if(processorSuffix == null) {
			processorSuffix = "";
		}
		
		String targetURI = null;
		Processor processor = null;
		// Base packages are tried in config order, and the first whose class loads and is a Processor
		// wins.
		for(int i=0; i<basePackages.length; i++) {
			String bPackage = basePackages[i].getValue();
			String ref = basePackages[i].getRef();
			// A ref names another parameter whose value is a URI prefix; only URIs starting with
			// it are tried in this package, and the prefix is stripped first.
			if(ref != null && !"".equals(ref)) {
				String uriPrefix = Config.getStringValue(ref);
				if(!requestURI.startsWith(uriPrefix)) {
					continue;
				}
				
				targetURI = requestURI.substring(uriPrefix.length());
			} else {
				targetURI = requestURI;
			}
			
			if(targetURI.startsWith("/")) {
				targetURI = targetURI.substring(1);
			}
			
			// Worked example: "/user/list" with suffix "Processor" and package "app.proc" gives
			// "app.proc.user.listProcessor".
			targetURI = targetURI.replaceAll("[/]", ".");
			targetURI += processorSuffix;
			
			targetURI = bPackage + "." + targetURI;
			
			Logger.debug("Target Processor Name : " + targetURI);
			
			try {
				Class procClass = contextClassLoader.loadClass(targetURI);
				// A class that loads but is not a Processor is skipped, and the search moves on to
				// the next package.
				if(!Processor.class.isAssignableFrom(procClass)) {
					continue;
				}
				
				// Instantiation or access errors here leave the method at once and are handled in
				// service(), so later packages are not tried.
				processor = (Processor)procClass.newInstance();
				break;
			} catch (ClassNotFoundException e) {
			} 
		}
		
		// Null when no package produced a Processor, including when the list of base packages is
		// empty.
		return processor;
	}
}
