/*
 * Unchecked exception for configuration failures, built from either a message or a wrapped cause.
 */
package com.quavoto.com.conf;

public class ConfigurationException extends RuntimeException {
	public ConfigurationException(String message) {
		super(message);
	}

	public ConfigurationException(Throwable cause) {
		super(cause);
	}
}
