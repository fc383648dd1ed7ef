// Stand-in for the Easemob chat server: an in-process mailbox per chat user, kept in memory while the
// app runs. login makes the user current; sending stores the message in the conversations of both users.
package com.easemob.chat;

import com.easemob.EMCallBack;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EMChatManager {
	private static final EMChatManager instance = new EMChatManager();
	// user -> (other user -> messages, oldest first); the conversation last written to comes last
	private final Map<String, Map<String, List<EMMessage>>> boxes = new LinkedHashMap<String, Map<String, List<EMMessage>>>();
	private String currentUser;

	public static EMChatManager getInstance() {
		return instance;
	}

	public void login(String user, String password, EMCallBack callback) {
		synchronized (this) {
			currentUser = user;
		}
		callback.onSuccess();
	}

	public synchronized void logout() {
		currentUser = null;
	}

	public synchronized void loadAllConversations() {
		box(currentUser);
	}

	/** The current user's conversations (other user -> messages), the most recent last. */
	public synchronized Map<String, List<EMMessage>> getAllConversations() {
		Map<String, List<EMMessage>> all = new LinkedHashMap<String, List<EMMessage>>();
		for (Map.Entry<String, List<EMMessage>> conversation : box(currentUser).entrySet()) {
			all.put(conversation.getKey(), new ArrayList<EMMessage>(conversation.getValue()));
		}
		return all;
	}

	public synchronized List<EMMessage> getConversation(String user) {
		List<EMMessage> list = box(currentUser).get(user);
		return list == null ? new ArrayList<EMMessage>() : new ArrayList<EMMessage>(list);
	}

	/** Sends text from the current user to user. */
	public synchronized EMMessage sendMessage(String user, String text) {
		EMMessage msg = new EMMessage(user, text);
		store(currentUser, user, msg);
		if (!user.equals(currentUser)) {
			store(user, currentUser, msg);
		}
		return msg;
	}

	private void store(String owner, String other, EMMessage msg) {
		Map<String, List<EMMessage>> box = box(owner);
		List<EMMessage> list = box.remove(other);
		if (list == null) {
			list = new ArrayList<EMMessage>();
		}
		list.add(msg);
		box.put(other, list);
	}

	private Map<String, List<EMMessage>> box(String user) {
		Map<String, List<EMMessage>> box = boxes.get(user);
		if (box == null) {
			box = new LinkedHashMap<String, List<EMMessage>>();
			boxes.put(user, box);
		}
		return box;
	}
}
