/*
 * Example processor that reads the name parameter. A missing or empty name becomes an
 * HttpException carrying 400; any other name gets a plain-text UTF-8 greeting. A failed write is
 * wrapped in HttpException.
 */
package com.quavoto.example;

import com.quavoto.com.process.HttpException;
import com.quavoto.com.process.process.AbstractProcessor;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

/**
 * Answers /Hello.do?name=Ann with "Hello, Ann".
 */
public class HelloProcessor extends AbstractProcessor {
	protected void doProcess() throws HttpException {
		String name = request.getParameter("name");
		if(name == null || "".equals(name)) {
			throw new HttpException(HttpServletResponse.SC_BAD_REQUEST, "name is required");
		}
		
		// The charset is set before getWriter is called, so the writer encodes UTF-8.
		response.setContentType("text/plain; charset=UTF-8");
		try {
			response.getWriter().print("Hello, " + name);
		} catch(IOException e) {
			throw new HttpException(e);
		}
	}
}
