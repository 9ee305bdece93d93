/*
 * Stand-in for the maker's RAML framework (outside code, not available here):
 * reads a RAML XML document (raml / cmData / managedObject / p) into
 * elements and records.
 */
package com.nokia.em.poseidon.frameworks.raml;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class RamlDocument {

	private final List<RamlElement> elements = new ArrayList<RamlElement>();

	public RamlDocument(File file) throws IOException, SAXException, ParserConfigurationException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		Document document = factory.newDocumentBuilder().parse(file);
		NodeList blocks = document.getElementsByTagName("cmData");
		for (int i = 0; i < blocks.getLength(); i++) {
			Element block = (Element) blocks.item(i);
			RamlElement element = new RamlElement();
			NodeList objects = block.getElementsByTagName("managedObject");
			for (int j = 0; j < objects.getLength(); j++) {
				element.addRecord(readRecord((Element) objects.item(j)));
			}
			elements.add(element);
		}
	}

	/** Reads one managedObject element into a record. */
	public static RamlRecord readRecord(Element object) {
		RamlRecord record = new RamlRecord(object.getAttribute("class"), object.getAttribute("operation"),
				object.getAttribute("version"), null);
		record.setTarget(object.getAttribute("distName"));
		for (Node child = object.getFirstChild(); child != null; child = child.getNextSibling()) {
			if ("p".equals(child.getNodeName())) {
				Element parameter = (Element) child;
				record.addParameter(new RamlParameter(parameter.getAttribute("name"), parameter.getTextContent()));
			}
		}
		return record;
	}

	public List<RamlElement> getElements() {
		return elements;
	}
}
