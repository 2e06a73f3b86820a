package com.quavoto.com.process.util;

import javax.servlet.RequestDispatcher;
import javax.servlet.http.HttpServletRequest;

public class RequestUtil {
	private RequestUtil() {}

	/**
	 * Inside an include, getRequestURI still gives the including request's URI, so the included
	 * one is read from the include attribute.
	 */
	public static String getRequestURI(HttpServletRequest request) {
		String includeURI = (String) request.getAttribute(RequestDispatcher.INCLUDE_REQUEST_URI);
		return includeURI == null ? request.getRequestURI() : includeURI;
	}
}
