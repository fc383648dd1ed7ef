// Stand-in for the Easemob chat SDK: one text message, sent to a chat user.
package com.easemob.chat;

public class EMMessage {
	private final String to, text;

	EMMessage(String to, String text) {
		this.to = to;
		this.text = text;
	}

	public String getTo() {
		return to;
	}

	public String getText() {
		return text;
	}
}
