package com.nokia.em.bts.coreasset.application.util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A command of the remote control or its answer, as JSON: id, command,
 * parameters and result (a text, or the code and message of a failure).
 */
public class JsonMessage {

	private final JSONObject json;

	public JsonMessage() {
		json = new JSONObject();
	}

	public JsonMessage(String text) throws JSONException {
		json = new JSONObject(text);
	}

	public Object getId() {
		return json.opt("id");
	}

	public void setId(Object id) {
		json.putOpt("id", id);
	}

	public String getCommand() {
		return json.optString("command", null);
	}

	public Map<String, Object> getParameters() {
		JSONObject parameters = json.optJSONObject("parameters");
		return parameters == null ? new HashMap<String, Object>() : parameters.toMap();
	}

	public void setResult(String result) {
		json.put("result", result);
	}

	public void setResult(ToolStatus status) {
		json.put("result", new JSONObject().put("code", status.getCode()).put("message", status.getMessage()));
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
