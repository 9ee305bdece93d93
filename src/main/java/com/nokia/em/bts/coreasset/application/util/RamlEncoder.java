/*
 * Builds RAML XML by appending strings: encode writes the header and a plan cmData, then one
 * managedObject from the record's class, operation, version and target, then the attribute list
 * and then the plain parameters, each through appendParameter, which escapes both name and value.
 */
package com.nokia.em.bts.coreasset.application.util;

import com.nokia.em.poseidon.frameworks.raml.RamlParameter;
import com.nokia.em.poseidon.frameworks.raml.RamlRecord;

import java.util.Map;

/**
 * Encodes a RAML record as a RAML XML document. The attributes of the record
 * are written as the parameters of its list "attributes".
 */
public final class RamlEncoder {

	private RamlEncoder() {
	}

	public static String encode(RamlRecord record, String version) {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		xml.append("<raml version=\"").append(escape(version)).append("\"><cmData type=\"plan\">");
		xml.append("<managedObject class=\"").append(escape(record.getClassName()))
				.append("\" operation=\"").append(escape(record.getOperation()))
				.append("\" version=\"").append(escape(record.getVersion()))
				.append("\" distName=\"").append(escape(record.getTarget())).append("\">");
		// An empty attribute map writes no list element at all, not an empty one.
		if (!record.getAttributes().isEmpty()) {
			xml.append("<list name=\"attributes\">");
			for (Map.Entry<String, String> attribute : record.getAttributes().entrySet()) {
				appendParameter(xml, attribute.getKey(), attribute.getValue());
			}
			xml.append("</list>");
		}
		for (RamlParameter parameter : record.getParameters()) {
			appendParameter(xml, parameter.getName(), parameter.getValue());
		}
		return xml.append("</managedObject></cmData></raml>").toString();
	}

	private static void appendParameter(StringBuilder xml, String name, String value) {
		xml.append("<p name=\"").append(escape(name)).append("\">").append(escape(value)).append("</p>");
	}

	/**
	 * Null becomes an empty string. The & replacement must run first, because the later steps add
	 * & themselves, and replacing it last would turn "<" into "&amp;lt;".
	 */
	public static String escape(String text) {
		if (text == null) {
			return "";
		}
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
