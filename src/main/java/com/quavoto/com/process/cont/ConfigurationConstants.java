/*
 * Shared string keys and a default path for the processor configuration code.
 */
package com.quavoto.com.process.cont;

public interface ConfigurationConstants {
	public static final String ACTION_SERVLET_CONFIG = "com.quavoto.processor.config";
	/**
	 * The fallback that ConfigFileUtil uses when the config file init parameter is missing or
	 * blank.
	 */
	public static final String DEFAULT_CONFIG_PATH = "/WEB-INF/processor_config.xml";
	
	public static final String PROCESSOR_SUFFIX = "ProcessorSuffix";
	public static final String PROCESSOR_URI_SUFFIX = "ProcessorURISuffix";
	
	public static final String BASE_PACKAGE = "BasePackage";
}
