/*
 * Test processor that does whatever its "to" parameter names: Mover errors, a redirect, an
 * include, a forward carrying messages, or createProcessor calls. Any other value throws
 * HttpException with 409. IOException and ServletException are both wrapped in HttpException so
 * doProcess keeps a single checked exception.
 */
package com.quavoto.test;

import com.quavoto.com.data.Message;
import com.quavoto.com.data.Messages;
import com.quavoto.com.process.HttpException;
import com.quavoto.com.process.process.AbstractProcessor;
import com.quavoto.com.process.util.Mover;

import java.io.IOException;

import javax.servlet.ServletException;

/**
 * Does what its "to" parameter names.
 */
public class MoveProcessor extends AbstractProcessor {
	protected void doProcess() throws HttpException {
		String to = request.getParameter("to");
		try {
			if("error".equals(to)) {
				Mover.sendError(response, 418, "teapot");
			} else if("bare".equals(to)) {
				// Even with a null message the status is expected to stay 418.
				Mover.sendError(response, 418, null);
			} else if("redirect".equals(to)) {
				// The redirect target is given with the /app context path already in it.
				Mover.redirect(response, "/app/user/list.do");
			} else if("include".equals(to)) {
				response.getWriter().print("[");
				// The include writes listProcessor's output between the two brackets, giving
				// "[list]".
				Mover.include(request, response, "/user/list.do");
				response.getWriter().print("]");
			} else if("forward".equals(to)) {
				// The one-argument addMessage stores under the global key that the show branch
				// reads back; the two-argument form uses "named".
				addMessage(new Message("first"));
				addMessage("named", new Message("second"));
				// The forward stays within the same request, so the messages attribute carries
				// over to the show branch.
				Mover.forward(request, response, "/Move.do?to=show");
			} else if("show".equals(to)) {
				Messages messages = (Messages) request.getAttribute(GLOBAL_SERVER_MESSAGE);
				Message first = (Message) messages.get("com.quavoto.sso.com.msg.GLOBAL_MESSAGE").get(0);
				Message second = (Message) messages.get("named").get(0);
				response.getWriter().print(first.getText() + " " + second.getText());
			} else if("create".equals(to)) {
				MoveProcessor created = (MoveProcessor) createProcessor(MoveProcessor.class);
				// Prints whether the created processor shares this servlet context, then what
				// createProcessor gives for the abstract class.
				response.getWriter().print((created.getServletContext() == getServletContext()) + " " + createProcessor(BrokenProcessor.class));
			} else {
				throw new HttpException(409, "conflict");
			}
		} catch(IOException e) {
			throw new HttpException(e);
		} catch(ServletException e) {
			throw new HttpException(e);
		}
	}
}
