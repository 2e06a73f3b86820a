/*
 * Holds one message text, set by the constructor and only read afterward.
 */
package com.quavoto.com.data;

public class Message {
	private String text;

	public Message(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
