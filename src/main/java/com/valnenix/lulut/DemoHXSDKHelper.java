package com.valnenix.lulut;

import java.util.Map;

import com.valnenix.lulut.controller.HXSDKHelper;
import com.valnenix.lulut.domain.User;

public class DemoHXSDKHelper extends HXSDKHelper {
	private Map<String, User> contactList;

	public void setContactList(Map<String, User> contactList) {
		this.contactList = contactList;
	}
}
