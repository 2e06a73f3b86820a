/*
 * Contract for request handlers: they receive the servlet context through setServletContext and
 * handle a request and response in process, which may throw HttpException.
 */
package com.quavoto.com.process.process;

import com.quavoto.com.process.HttpException;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface Processor {
	public void process(HttpServletRequest request, HttpServletResponse response) throws HttpException;
	
	public void setServletContext(ServletContext servletContext);
}
