/*
 * Read-only view of a loaded configuration: its source path, whether it is loaded or edited, and
 * named parameter values and refs.
 */
package com.quavoto.com.conf;

public interface Configuration {
	public String getConfigFilePath();

	public boolean isConfigured();

	public boolean isModified();

	public String getStrValue(String name);

	public String getRef(String name);

	public String[] getStrValues(String name);

	public String[] getAllParameterNames();
}
