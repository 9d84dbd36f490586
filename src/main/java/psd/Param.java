package psd;

import org.json.m.JSONObject;

/**
 * A layer parameter: its kind and its value object.
 */
public class Param {
	private final String id;
	private final String json;

	public Param(String id, String json) {
		this.id = id;
		this.json = json;
	}

	public String getId() {
		return id;
	}

	public JSONObject getJson() {
		return new JSONObject(json);
	}
}
