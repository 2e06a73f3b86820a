/*
 * Checked exception that carries an HTTP status code along with the usual message and cause;
 * ActionServlet passes that code to sendError. Constructors given no code keep the default of 500.
 */
package com.quavoto.com.process;

import javax.servlet.http.HttpServletResponse;

public class HttpException extends Exception {
	private int stateCode = HttpServletResponse.SC_INTERNAL_SERVER_ERROR; // 500
	
	public HttpException() {
		super();
	}

	public HttpException(int stateCode) {
		super();
		this.stateCode = stateCode;
	}
	
	public HttpException(String message) {
		super(message);
	}

	public HttpException(int stateCode, String message) {
		super(message);
		this.stateCode = stateCode;
	}

	public HttpException(Throwable cause) {
		super(cause);
	}

	public HttpException(int stateCode, Throwable cause) {
		super(cause);
		this.stateCode = stateCode;
	}

	public HttpException(String message, Throwable cause) {
		super(message, cause);
	}

	public HttpException(int stateCode, String message, Throwable cause) {
		super(message, cause);
		this.stateCode = stateCode;
	}

	/**
	 * Read by ActionServlet.service() as the status for sendError.
	 */
	public int getStateCode() {
		return stateCode;
	}
}
