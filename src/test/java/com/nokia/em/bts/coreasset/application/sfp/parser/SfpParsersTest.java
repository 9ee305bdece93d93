/*
 * Tests of the SFP parsers, run on DOM elements parsed from inline XML. SfpNodeParserImpl is
 * checked on two things: how a new parse merges with the pairs of an earlier one, and what it does
 * with entries and module items that its tag mappings don't know. SfpXmlParser is checked on a
 * record list held as CDATA text, and it is expected to hand back the list it was given. Each test
 * makes its own parser, so no state passes between tests.
 */
package com.nokia.em.bts.coreasset.application.sfp.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;

public class SfpParsersTest {

	/**
	 * Reads the text as UTF-8 with a default DocumentBuilderFactory and returns the root element;
	 * malformed XML fails the test with the parser's exception.
	 */
	private static Element element(String xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
	}

	/**
	 * Both modules get the same vendor, but only the first gets a serial number, built as "S-"
	 * plus the first end name; the speed is always 6144.
	 */
	private static String link(String first, String second, String violations, String vendor) {
		return "<link><primary>" + first + "</primary><secondary>" + second + "</secondary>"
				+ "<LINK_SPEED>6144</LINK_SPEED><violations>" + violations + "</violations>"
				+ "<module><VENDOR>" + vendor + "</VENDOR><SERIAL_NUMBER>S-" + first + "</SERIAL_NUMBER></module>"
				+ "<module><VENDOR>" + vendor + "</VENDOR></module></link>";
	}

	@Test
	public void parseNodeCountsViolationsFromZeroWhenTheEarlierRecordOfTheLinkHadNone() throws Exception {
		SfpNodeParserImpl parser = new SfpNodeParserImpl();
		// The first parse starts from an empty list and sees a link with both ends but no
		// violations element.
		List<ConnectionPair> first = parser.parseNode(element("<sfp><link><primary>RF_1</primary>"
				+ "<secondary>SM_1</secondary></link></sfp>"), new ArrayList<ConnectionPair>());
		// The first result is passed in as the earlier pairs, so this RF_1/SM_1 link is matched to
		// that record.
		List<ConnectionPair> second = parser.parseNode(element("<sfp>" + link("RF_1", "SM_1", "4", "Acme") + "</sfp>"),
				first);

		// The earlier record had no count, so counting starts from 0 and 0 + 4 gives "4".
		assertEquals("4", second.get(0).getValue(PortProperty.LINE_CODE_VIOLATIONS).get());
	}

	@Test
	public void entriesAndModuleItemsUnknownToTheMappingsBecomeUnitsOfNoProperty() throws Exception {
		SfpNodeParserImpl parser = new SfpNodeParserImpl();
		CableLink cable = new CableLink();
		// violations that are no number count as none, and without ends there is no record to add to
		parser.applyEntry(cable, Tags.TAG_VIOLATIONS, "many");
		assertEquals("0", cable.getValue(PortProperty.LINE_CODE_VIOLATIONS).get());
		// every name ends with the empty hidden suffix, so the flag is never reached
		parser.applyEntry(cable, Tags.TAG_FLAG, "true");
		assertFalse(cable.isDeleted());
		// A value with no property is read back through getUnit with a null key.
		assertEquals("true", cable.getUnit(null).get());

		ModuleInfo module = new ModuleInfo();
		Element items = element("<module><text>RF_9</text><VENDOR>Acme</VENDOR>"
				+ "<MODULE_TEMPERATURE>41</MODULE_TEMPERATURE></module>");
		// Each child node goes through fillParameter on its own, in document order.
		for (int index = 0; index < items.getChildNodes().getLength(); index++) {
			parser.fillParameter(module, items.getChildNodes().item(index));
		}
		// The child element named text sets the module name.
		assertEquals("RF_9", module.getName());
		assertEquals("Acme", module.getValue(FieldName.VENDOR).get());
		// a measurement element takes the same way, so no port is made
		assertTrue(module.getMeasurements().isEmpty());
		// The temperature 41 lands in the null-key unit, the same place the flag went above.
		assertEquals("41", module.getUnit(null).get());
	}

	@Test
	public void xmlParserFindsNoRecordsUnderTheHiddenNamesAndKeepsThePairsItWasGiven() throws Exception {
		SfpXmlParser parser = new SfpXmlParser();
		CableLink cable = new CableLink();
		cable.setName("RF_1SM_1");
		List<ConnectionPair> existing = new ArrayList<ConnectionPair>(Collections.singletonList(cable));
		// The records sit inside CDATA, so the sfp element holds them only as text.
		Element node = element("<sfp><![CDATA[<records><record type=\"link\" name=\"RF_2SM_2\" action=\"CREATE\">"
				+ "<field name=\"LINK_SPEED\">6144</field></record></records>]]></sfp>");

		List<ConnectionPair> parsed = parser.parseNode(node, existing);

		// The very list object comes back, not a copy, and it still holds only the cable it was
		// given.
		assertSame(existing, parsed);
		assertEquals(1, parsed.size());
		assertSame(cable, parsed.get(0));
		// Escaped text that opens a records element and never closes it also returns the given
		// list.
		assertSame(existing, parser.parseNode(element("<sfp>&lt;records&gt;</sfp>"), existing));
	}
}
