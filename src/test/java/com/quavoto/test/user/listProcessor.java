/*
 * Writes "list" as the body; ActionServletTest expects /user//list.do and /admin/list.do to reach
 * it.
 */
package com.quavoto.test.user;

import com.quavoto.com.process.HttpException;
import com.quavoto.com.process.process.AbstractProcessor;

import java.io.IOException;

public class listProcessor extends AbstractProcessor {
	protected void doProcess() throws HttpException {
		try {
			response.getWriter().print("list");
		} catch(IOException e) {
			throw new HttpException(e);
		}
	}
}
