/*
 * Serves the shipped src/main/webapp at the root context with no config parameter, so the default
 * config lookup applies. It checks the greeting and the 400 answer for a missing name.
 */
package com.quavoto.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quavoto.test.TestServer;

import org.junit.Test;

public class HelloProcessorTest {
	@Test
	public void helloAnswersFromTheShippedWebApp() throws Exception {
		TestServer server = new TestServer("/", "src/main/webapp", null);
		try {
			assertEquals("Hello, Ann", server.get("/Hello.do?name=Ann"));
			assertTrue(server.get("/Hello.do").contains("name is required"));
			assertEquals(400, server.status);
		} finally {
			server.stop();
		}
	}
}
