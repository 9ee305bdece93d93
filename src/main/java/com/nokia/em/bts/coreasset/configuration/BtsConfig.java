/*
 * Parses the configuration XML with the standard DOM parser into a product name, a transaction id
 * and the antenna units, then serves them; getAntennaUnit searches the units linearly by id.
 */
package com.nokia.em.bts.coreasset.configuration;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The configuration the BTS sends: product name, transaction id and antenna
 * units, as
 * {@code <configuration productName=".." transactionId=".."><antennaUnit id=".." type=".." linkState=".."/></configuration>}.
 */
public class BtsConfig {

	private String productName;
	private int transactionId;
	private final AntennaConfig antennaConfig = new AntennaConfig();

	public static BtsConfig parse(String xml) throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
		BtsConfig config = new BtsConfig();
		config.productName = root.getAttribute("productName");
		// A missing or non-numeric transactionId makes Integer.parseInt throw, so parse fails as a
		// whole rather than yielding a partial config.
		config.transactionId = Integer.parseInt(root.getAttribute("transactionId"));
		// getElementsByTagName searches all descendants in document order, not only direct
		// children of the root.
		NodeList units = root.getElementsByTagName("antennaUnit");
		for (int i = 0; i < units.getLength(); i++) {
			Element unit = (Element) units.item(i);
			config.antennaConfig.getUnits().add(new AntennaUnit(Integer.parseInt(unit.getAttribute("id")),
					unit.getAttribute("type"), unit.getAttribute("linkState")));
		}
		return config;
	}

	public String getProductName() {
		return productName;
	}

	public int getTransactionId() {
		return transactionId;
	}

	public AntennaConfig getAntennaConfig() {
		return antennaConfig;
	}

	/** The antenna unit of that number, or null. */
	public AntennaUnit getAntennaUnit(int index) {
		// With duplicate ids the first unit in document order wins.
		for (AntennaUnit unit : antennaConfig.getUnits()) {
			if (unit.getId() == index) {
				return unit;
			}
		}
		return null;
	}
}
