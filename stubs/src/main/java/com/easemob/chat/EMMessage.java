// Stand-in for the Easemob chat SDK: one text message between two chat users.
package com.easemob.chat;

public class EMMessage {
	private final String from, to, text;

	EMMessage(String from, String to, String text) {
		this.from = from;
		this.to = to;
		this.text = text;
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	public String getText() {
		return text;
	}
}
