/*
 * Finds the processor configuration file and either opens it as a stream or resolves it to a
 * filesystem path. The path comes from the filter's init parameter, then the context's init
 * parameter, then DEFAULT_CONFIG_PATH. Each path is first passed through parseEnvValue and tried
 * as a plain file. If that fails, it is resolved inside the web application.
 */
package com.quavoto.com.process.util;

import com.quavoto.com.conf.ConfigurationException;
import com.quavoto.com.process.cont.ConfigurationConstants;
import com.quavoto.com.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;

public class ConfigFileUtil extends Util {
	private ConfigFileUtil() {}
	
	/**
	 * A null or whitespace-only filter parameter defers to the context-level lookup, which may end
	 * at the default path.
	 */
	public static InputStream getConfigFileStream(FilterConfig filterConfig) {
		ServletContext servletContext = filterConfig.getServletContext();
		String configFilePath = filterConfig.getInitParameter(ConfigurationConstants.ACTION_SERVLET_CONFIG);
		if(configFilePath==null||"".equals(configFilePath.trim())) {
			return getConfigFileStream(servletContext);
		}
		return getConfigFileStream(servletContext, configFilePath);
	}
	
	public static InputStream getConfigFileStream(ServletContext servletContext) {
		String configFilePath = servletContext.getInitParameter(ConfigurationConstants.ACTION_SERVLET_CONFIG);
		if(configFilePath==null||"".equals(configFilePath.trim())) {
			System.err.println("Config File Path does not setted.");
			System.err.println("default set : "+ConfigurationConstants.DEFAULT_CONFIG_PATH);
			configFilePath = ConfigurationConstants.DEFAULT_CONFIG_PATH;
		}
		return getConfigFileStream(servletContext, configFilePath);
	}
	
	/**
	 * Resolution order is an existing file at the given path, then the container's real path for
	 * it. If the container gives no real path, the path is loaded as a context resource after
	 * normalizeFilePath. Returns null when the real path does not exist or no resource is found,
	 * so callers must check.
	 */
	public static InputStream getConfigFileStream(ServletContext servletContext, String configFilePath) {
		configFilePath = parseEnvValue(configFilePath);
		try {
			InputStream in = null;
			File file = new File(configFilePath);
			if(!file.exists()) {
				//try to resolve the config file path within the web application.
				String realPath = servletContext.getRealPath(configFilePath);
				if(realPath==null) { //configPath is a web application resource.
					String configFile = normalizeFilePath(configFilePath);
					in = servletContext.getResourceAsStream(configFile);
				}
				else { //configPath is common file.
					file = new File(realPath);
					if(file.exists())
						in = new FileInputStream(file);
					else {
						System.err.println(configFilePath + " is not exists or not directory");
					}
				}
			}
			else
				in = new FileInputStream(file);
			
			return in;
		}catch(FileNotFoundException fnfe) {
			throw new ConfigurationException(fnfe);
		}
	}

	/**
	 * Uses the same defaulting as the stream lookup, but returns a path string instead of opening
	 * the file.
	 */
	public static String getConfigFilePath(ServletContext servletContext) {
		String configFilePath = servletContext.getInitParameter(ConfigurationConstants.ACTION_SERVLET_CONFIG);
		if(configFilePath==null||"".equals(configFilePath.trim())) {
			System.out.println("Action Processor Config File does not setted.");
			System.out.println("default set : "+ConfigurationConstants.DEFAULT_CONFIG_PATH);
			configFilePath = ConfigurationConstants.DEFAULT_CONFIG_PATH;
		}
		return getRealPath(servletContext, configFilePath);
	}

	public static String getConfigFilePath(FilterConfig filterConfig) {
		ServletContext servletContext = filterConfig.getServletContext();
		String configFilePath = filterConfig.getInitParameter(ConfigurationConstants.ACTION_SERVLET_CONFIG);
		if(configFilePath==null||"".equals(configFilePath.trim())) {
			return getConfigFilePath(servletContext);
		}
		return getRealPath(servletContext, configFilePath);
	}
	
	/**
	 * If a file exists at the processed path, that path is returned unchanged. Otherwise it is
	 * mapped through the container. For example, /WEB-INF/processor_config.xml is missing at the
	 * filesystem root, so its real path under the web root is returned if that file exists, and
	 * null is returned if it does not. When the container gives no real path, configFilePath
	 * becomes null, the inner check is skipped, and null is returned.
	 */
	public static String getRealPath(ServletContext servletContext, String configFilePath) {
		configFilePath = parseEnvValue(configFilePath);
		File configFile = new File(configFilePath);
		if(!configFile.exists()) {
			configFilePath = servletContext.getRealPath(configFilePath);
			if(configFilePath!=null) {
				configFile = new File(configFilePath);
				if(!configFile.exists()) {
					System.err.println("Config File Path is not exists : "+configFilePath);
					return null;
				}
			}
		}
		return configFilePath;
	}
}
