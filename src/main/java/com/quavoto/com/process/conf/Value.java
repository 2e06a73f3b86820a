package com.quavoto.com.process.conf;

/**
 * One value of a config param, with the name of the param that its ref attribute points at.
 */
public class Value {
	private String value;
	private String ref;

	public Value(String value) {
		this(value, null);
	}

	public Value(String value, String ref) {
		this.value = value;
		this.ref = ref;
	}

	public String getValue() {
		return value;
	}

	public String getRef() {
		return ref;
	}

	public String toString() {
		return value;
	}
}
