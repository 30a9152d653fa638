/*
 * Multi-valued header map whose names compare case-insensitively through the TreeMap comparator,
 * so "Content-Type" and "content-type" share one entry.
 */
package net.jalvovia;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class Headers {
	final TreeMap<String, List<String>> map = new TreeMap<String, List<String>>(String.CASE_INSENSITIVE_ORDER);
	/**
	 * Appends to the list for this name, creating the list on first use; duplicate values are
	 * kept.
	 */
	public void add(String key, String value) {
		List<String> values = map.get(key);
		if (values == null) {
			values = new ArrayList<>();
			map.put(key, values);
		}
		values.add(value);
	}

	/** Returns the last value stored for the key, or null. */
	public String get(String key) {
		List<String> values = map.get(key);
		if (values == null) {
			return null;
		}
		String last = null;
		// The loop leaves last holding the final element, so for "a" then "b" it returns "b".
		for (String value: values) {
			last = value;
		}
		return last;
	}

	/**
	 * Replaces all earlier values for the name with a one-element list.
	 */
	public void set(String key, String value) {
		ArrayList<String> values = new ArrayList<>();
		values.add(value);
		map.put(key, values);
	}

}
