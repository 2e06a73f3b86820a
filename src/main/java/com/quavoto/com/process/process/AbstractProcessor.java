/*
 * Base for request processors. process stores the request and response in fields, then calls the
 * subclass's doProcess, which reads them through the getters. Messages added while processing go
 * into one Messages object kept as a request attribute, so later code that handles the same
 * request can read them. createProcessor passes this processor's servlet context to each processor
 * it builds.
 */
package com.quavoto.com.process.process;

import com.quavoto.com.data.Message;
import com.quavoto.com.data.Messages;
import com.quavoto.com.logging.Logger;
import com.quavoto.com.process.HttpException;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class AbstractProcessor implements Processor {
	public static final String GLOBAL_SERVER_MESSAGE = "com.quavoto.sso.server.message";  
	private ServletContext servletContext;
	protected HttpServletRequest request;
	protected HttpServletResponse response;

	/**
	 * The fields are assigned before doProcess runs, so getRequest and getResponse return the
	 * current request and response inside doProcess.
	 */
	public void process(HttpServletRequest request, HttpServletResponse response) throws HttpException {
		this.request = request;
		this.response = response;
		doProcess();
	}

	protected ServletContext getServletContext() {
		return servletContext;
	}
	
	public void setServletContext(ServletContext servletContext) {
		this.servletContext = servletContext;
	}

	protected HttpServletRequest getRequest() {
		return request;
	}
	
	protected HttpServletResponse getResponse() {
		return response;
	}
	
	protected abstract void doProcess() throws HttpException;

	protected void addMessage(Message message) {
		addMessage("com.quavoto.sso.com.msg.GLOBAL_MESSAGE", message);
	}
	
	/**
	 * The Messages attribute is created on first use, so every message added during one request
	 * lands in the same object under its property key.
	 */
	protected void addMessage(String property, Message message) {
		Messages messages = (Messages) this.request.getAttribute(GLOBAL_SERVER_MESSAGE);
		if(messages==null) {
			messages = new Messages();
			this.request.setAttribute(GLOBAL_SERVER_MESSAGE, messages);
		}
			
		messages.add(property, message);
	}

	/**
	 * Returns null when the class cannot be instantiated or accessed. The error is logged, not
	 * thrown, so callers must check for null.
	 */
	protected Processor createProcessor(Class processClass) {
		try {
			Processor obj = (Processor) processClass.newInstance();

			obj.setServletContext(getServletContext());

			return obj;
		} catch (InstantiationException e) {
			Logger.error(e);
		} catch (IllegalAccessException e) {
			Logger.error(e);
		}
		return null;
	}
}
