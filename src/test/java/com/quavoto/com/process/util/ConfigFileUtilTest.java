/*
 * Checks how ConfigFileUtil finds the config file, using dynamic-proxy fakes of ServletContext and
 * FilterConfig over a temporary folder. Each of the three files there holds one marker word, so
 * reading a stream shows which file was picked. The expected order is the filter init parameter,
 * then the context init parameter, then WEB-INF/processor_config.xml. The tests also cover ${name}
 * expansion, missing files, and contexts that cannot map real paths, including ActionServlet
 * loading from a stream.
 */
package com.quavoto.com.process.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.quavoto.com.process.ActionServlet;
import com.quavoto.com.process.conf.Config;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Scanner;

import javax.servlet.FilterConfig;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfigFileUtilTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private String root;

	@Before
	public void writeConfigs() throws Exception {
		root = folder.getRoot().getPath();
		folder.newFolder("WEB-INF");
		write("WEB-INF/processor_config.xml", "default");
		write("filter.xml", "filter");
		write("context.xml", "context");
	}

	@Test
	public void filterParamThenContextParamThenDefault() throws Exception {
		ServletContext context = context(root + "/context.xml", true);
		assertEquals(root + "/filter.xml", ConfigFileUtil.getConfigFilePath(filter(root + "/filter.xml", context)));
		assertEquals("filter", read(ConfigFileUtil.getConfigFileStream(filter(root + "/filter.xml", context))));
		// A blank filter parameter counts as unset, so the context parameter is used.
		assertEquals(root + "/context.xml", ConfigFileUtil.getConfigFilePath(filter(" ", context)));
		assertEquals("context", read(ConfigFileUtil.getConfigFileStream(filter(" ", context))));
		// With neither parameter set, the default WEB-INF/processor_config.xml is chosen.
		assertEquals(root + "/WEB-INF/processor_config.xml", ConfigFileUtil.getConfigFilePath(filter(null, context(null, true))));
		assertEquals("default", read(ConfigFileUtil.getConfigFileStream(filter(null, context(null, true)))));
	}

	@Test
	public void namesAreExpandedAndMissingFilesGiveNull() throws Exception {
		// The system property lets ${config.test.dir} expand to the temporary folder.
		System.setProperty("config.test.dir", root);
		ServletContext context = context("${config.test.dir}/context.xml", true);
		assertEquals(root + "/context.xml", ConfigFileUtil.getConfigFilePath(context));
		assertEquals("context", read(ConfigFileUtil.getConfigFileStream(context)));
		// A file that does not exist gives a null path whether or not the context maps real paths,
		// and a null stream as well.
		assertNull(ConfigFileUtil.getConfigFilePath(context("/missing.xml", true)));
		assertNull(ConfigFileUtil.getConfigFilePath(context("/missing.xml", false)));
		assertNull(ConfigFileUtil.getConfigFileStream(context("/missing.xml", true)));
	}

	@Test
	public void unmappedPathsAreReadThroughTheContext() throws Exception {
		// The fake opens root plus whatever path it receives. The parameter must therefore arrive
		// as /WEB-INF/processor_config.xml, the form Util.normalizeFilePath makes of this
		// backslashed, slash-less text.
		assertEquals("default", read(ConfigFileUtil.getConfigFileStream(context("WEB-INF\\processor_config.xml", false))));

		write("WEB-INF/processor_config.xml", "<config><env_param><param name=\"From\" value=\"stream\"/></env_param></config>");
		final ServletContext context = context(null, false);
		// The ServletConfig proxy answers every method with the context, which has no parameter
		// and maps no real path. The servlet must then load the default file through
		// getResourceAsStream, so the path stays null.
		new ActionServlet().init((ServletConfig) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[]{ServletConfig.class}, (proxy, method, args) -> context));
		assertEquals("stream", Config.getStringValue("From"));
		assertNull(Config.getConfInstance().getConfigFilePath());
	}

	/**
	 * A container that holds the web app in the temporary folder, and maps real paths to it only
	 * when mapped is set.
	 */
	private ServletContext context(final String param, final boolean mapped) {
		// Answers getInitParameter with param whatever name is asked. getRealPath returns root
		// plus the path only when mapped is set. getResourceAsStream opens the file under root, or
		// returns null if it does not exist. Every other method returns null.
		return (ServletContext) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{ServletContext.class},
				(proxy, method, args) -> {
					if("getInitParameter".equals(method.getName())) {
						return param;
					} else if("getRealPath".equals(method.getName())) {
						return mapped ? root + args[0] : null;
					} else if("getResourceAsStream".equals(method.getName())) {
						File file = new File(root + args[0]);
						return file.exists() ? new FileInputStream(file) : null;
					}
					return null;
				});
	}

	private FilterConfig filter(final String param, final ServletContext context) {
		// getInitParameter returns param; every other call, getServletContext included, returns
		// the given context.
		return (FilterConfig) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{FilterConfig.class},
				(proxy, method, args) -> "getInitParameter".equals(method.getName()) ? param : context);
	}

	private void write(String name, String text) throws Exception {
		Files.write(new File(root, name).toPath(), text.getBytes("UTF-8"));
	}

	private static String read(InputStream in) {
		// The \A delimiter makes the whole stream one token; each file here is non-empty, so next
		// finds it.
		Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
		String text = scanner.next();
		scanner.close();
		return text;
	}
}
