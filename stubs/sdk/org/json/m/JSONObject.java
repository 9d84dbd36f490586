package org.json.m;

import org.json.JSONException;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for a relocated copy of org.json: Android's own org.json.JSONObject does the work, the
 * members the code calls throw no checked JSONException.
 */
public class JSONObject extends org.json.JSONObject {
	public JSONObject(String json) {
		super(parse(json));
	}

	private static Map<String, Object> parse(String json) {
		try {
			org.json.JSONObject object = new org.json.JSONObject(json);
			Map<String, Object> map = new LinkedHashMap<String, Object>();
			for (Iterator<String> keys = object.keys(); keys.hasNext();) {
				String key = keys.next();
				map.put(key, object.get(key));
			}
			return map;
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	@Override
	public double getDouble(String name) {
		try {
			return super.getDouble(name);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public boolean getBoolean(String name) {
		try {
			return super.getBoolean(name);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
