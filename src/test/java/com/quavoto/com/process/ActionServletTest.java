/*
 * Runs ActionServlet in one embedded server for the whole class, under /app with the test
 * resources and app_config.xml. It checks which processor a URI reaches, the status each kind of
 * failure becomes, Mover's error, redirect and include calls, and whether messages reach a
 * forwarded processor.
 */
package com.quavoto.com.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quavoto.test.TestServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ActionServletTest {
	private static TestServer server;

	@BeforeClass
	public static void start() throws Exception {
		// The ${user.dir} placeholder leans on the same expansion ConfigFileUtilTest checks for
		// context parameters.
		server = new TestServer("/app", "src/test/resources", "${user.dir}/src/test/resources/app_config.xml");
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	@Test
	public void dispatchStripsTheURIAndTriesEachBasePackage() throws Exception {
		// The doubled slash is still expected to reach listProcessor, which writes "list".
		assertEquals("list", server.get("/user//list.do"));
		// only the package whose ref prefix starts the URI serves it, without the prefix
		assertEquals("list", server.get("/admin/list.do"));
		// A bare /list.do gets 404, so listProcessor is reachable only under a prefixed path.
		server.get("/list.do");
		assertEquals(404, server.status);
	}

	@Test
	public void failuresBecomeStatuses() throws Exception {
		// The 404 body for a processor that does not exist names the full requested URI, context
		// path included.
		assertTrue(server.get("/Missing.do").contains("/app/Missing.do"));
		assertEquals(404, server.status);
		// An HttpException thrown with 409 and "conflict" sets both the status and the body.
		assertTrue(server.get("/Move.do?to=throw").contains("conflict"));
		assertEquals(409, server.status);
		// Broken.do is expected to fail with 500, and Private.do, whose processor has a private
		// constructor, with 403.
		server.get("/Broken.do");
		assertEquals(500, server.status);
		server.get("/Private.do");
		assertEquals(403, server.status);
	}

	@Test
	public void moverErrorsRedirectsAndIncludes() throws Exception {
		assertTrue(server.get("/Move.do?to=error").contains("teapot"));
		assertEquals(418, server.status);
		server.get("/Move.do?to=bare");
		assertEquals(418, server.status);
		server.get("/Move.do?to=redirect");
		assertEquals(302, server.status);
		assertTrue(server.location.endsWith("/app/user/list.do"));
		// The included listProcessor output lands between the brackets MoveProcessor writes around
		// it.
		assertEquals("[list]", server.get("/Move.do?to=include"));
	}

	@Test
	public void messagesReachTheForwardedProcessor() throws Exception {
		assertEquals("first second", server.get("/Move.do?to=forward"));
		// "true null" means a created processor shares this servlet context, and asking for the
		// abstract BrokenProcessor gives null.
		assertEquals("true null", server.get("/Move.do?to=create"));
	}
}
