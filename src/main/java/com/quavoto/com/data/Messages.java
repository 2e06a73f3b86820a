package com.quavoto.com.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Messages of one request, by property, each property's in the order added.
 */
public class Messages {
	private Map messages = new HashMap();

	public void add(String property, Message message) {
		List list = (List) messages.get(property);
		if(list == null) {
			list = new ArrayList();
			messages.put(property, list);
		}
		list.add(message);
	}

	public List get(String property) {
		List list = (List) messages.get(property);
		return list == null ? Collections.EMPTY_LIST : list;
	}
}
