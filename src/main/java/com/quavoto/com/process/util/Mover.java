/*
 * Static helpers that move a response elsewhere: an error status, a redirect, an include or a
 * forward. Each move is logged at debug level.
 */
package com.quavoto.com.process.util;

import com.quavoto.com.logging.Logger;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Mover {
	private Mover() {}

	public static void sendError(HttpServletResponse response, int status, String message) throws IOException {
		// A null message sends the status alone, with no custom text.
		if(message==null) {
			Logger.debug("move sendError : "+status);
			response.sendError(status);
		}else {
			response.sendError(status, message);
			Logger.debug("move sendError : "+status+" message : "+message);
		}
	}

	/**
	 * sendRedirect tells the client to request redirectURI, and the response should not be written
	 * to afterwards.
	 */
	public static void redirect(HttpServletResponse response, String redirectURI) throws IOException {
		Logger.debug("move redirect : "+redirectURI);
		response.sendRedirect(redirectURI);
	}
	
	/**
	 * include writes the target's output into the current response and then returns, so the caller
	 * can keep writing.
	 */
	public static void include(HttpServletRequest request, HttpServletResponse response, String url) throws ServletException, IOException {
		RequestDispatcher dispatcher = request.getRequestDispatcher(url);
		Logger.debug("move forward : "+url);
		dispatcher.include(request, response);
	}
	
	/**
	 * forward hands the whole response to the target. Under the servlet API it throws
	 * IllegalStateException if the response is already committed.
	 */
	public static void forward(HttpServletRequest request, HttpServletResponse response, String url) throws ServletException, IOException {
		RequestDispatcher dispatcher = request.getRequestDispatcher(url);
		Logger.debug("move forward : "+url);
		dispatcher.forward(request, response);
	}
}
