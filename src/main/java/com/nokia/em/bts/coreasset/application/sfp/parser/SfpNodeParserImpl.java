package com.nokia.em.bts.coreasset.application.sfp.parser;

import java.math.BigInteger;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.log4j.Logger;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A parser implementation, which works directly with an XML document structure in DOM tree representation
 * 
 *
 */
public class SfpNodeParserImpl implements SfpNodeParser {
	private static final String EMPTY_TEXT = "";
	private static final String EMPTY_LABEL = "";
	private static final String[] TEXTS;

	// the texts are kept XOR-encoded and decoded once when the class is loaded
	static {
		String[] encoded = {
			"", "", "", "", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "", "", "", ""
		};
		TEXTS = new String[encoded.length];
		for (int index = 0; index < encoded.length; index++) {
			TEXTS[index] = decode(encoded[index]);
		}
	}

	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int mask;
			switch (index % 5) {
			case 0:
				mask = 52;
				break;
			case 1:
				mask = 39;
				break;
			case 2:
				mask = 49;
				break;
			case 3:
				mask = 79;
				break;
			default:
				mask = 30;
				break;
			}
			chars[index] = (char) (chars[index] ^ mask);
		}
		return new String(chars).intern();
	}
	
	private String portValue;
	Date date;
	private Map<String,PortProperty> portPropertiesByName = new HashMap<String, PortProperty>();
	private Map<String,FieldName> fieldNamesByName = new HashMap<String, FieldName>();
	private Map<String,ElementKind> elementKindsByName = new HashMap<String, ElementKind>();
	private List<ConnectionPair> records = new ArrayList<ConnectionPair>();

	private Logger logger = Logger.getLogger(getClass());

	public SfpNodeParserImpl(){
		MappingLoader loader = new MappingLoader();
		portPropertiesByName = loader.getPortProperties();
		fieldNamesByName = loader.getFieldNames();
		elementKindsByName = loader.getElementKinds();
		refreshDate();
	}

	public void refreshDate() {
		date = new Date();
	}

	/**
	 * stores the list of already read records, used when summing line code violations
	 * 
	 * @param records
	 */
	public void setRecords(List<ConnectionPair> records) {
		this.records = records;
	}

	/**
	 * reads the cable links of an SFP node: each child element is a record of a cable link, whose
	 * elements with child elements are its two modules (the primary one first) and whose other elements
	 * are its entries; a record replaces the link of the same key
	 */
	@Override
	public List<ConnectionPair> parseNode(Node xmlNode, List<ConnectionPair> existing) {
		List<ConnectionPair> pairs = new ArrayList<ConnectionPair>(existing);
		setRecords(pairs);
		refreshDate();
		for (Node record : elements(xmlNode)) {
			CableLink cable = readCable(record);
			int index = 0;
			while (index < pairs.size() && !Objects.equals(pairs.get(index).getKey(), cable.getKey())) {
				index++;
			}
			if (index < pairs.size()) {
				pairs.set(index, cable);
			} else {
				pairs.add(cable);
			}
		}
		return pairs;
	}

	private CableLink readCable(Node record) {
		CableLink cable = new CableLink();
		int modules = 0;
		for (Node entry : elements(record)) {
			if (elements(entry).isEmpty()) {
				applyEntry(cable, entry.getNodeName(), entry.getTextContent());
			} else {
				ModuleInfo module = modules++ == 0 ? cable.getEndpointA() : cable.getEndpointB();
				for (Node item : elements(entry)) {
					fillParameter(module, item);
				}
			}
		}
		return cable;
	}

	private static List<Node> elements(Node parent) {
		List<Node> elements = new ArrayList<Node>();
		NodeList list = parent.getChildNodes();
		for (int index = 0; index < list.getLength(); index++) {
			if (list.item(index).getNodeType() == Node.ELEMENT_NODE) {
				elements.add(list.item(index));
			}
		}
		return elements;
	}

	/**
	 * @return the text up to the end of its last element
	 */
	@Override
	public String stripSuffix(String xmlContent) {
		return xmlContent.substring(0, xmlContent.lastIndexOf('>') + 1);
	}

	/**
	 * applies a record from SFP File to the CableLink structure
	 * @param cable the cable holding to both ports 
	 * @param key the property name to manipulate
	 * @param value the value to fill in
	 */
	public void applyEntry(CableLink cable, String key, String value){
		if (Tags.TAG_PRIMARY.equals(key)) {
			ModuleInfo primaryModule = new ModuleInfo();
			primaryModule.setName(value);
			cable.setEndpointA(primaryModule);
			joinLabels(cable);
		} else if (Tags.TAG_SECONDARY.equals(key)) {
			ModuleInfo secondaryModule = new ModuleInfo();
			secondaryModule.setName(value);
			cable.setEndpointB(secondaryModule);
			joinLabels(cable);
		} else if (Tags.TAG_VIOLATIONS.equals(key)){
			BigInteger violationsInNewRecord;
			try {
				violationsInNewRecord = new BigInteger(value);
			} catch (NumberFormatException e) {
				logger.error(TEXTS[2]);
				violationsInNewRecord = BigInteger.ZERO;
			}
			BigInteger previousValue = previousLineCodeViolations(cable);
			BigInteger sum = previousValue.add(violationsInNewRecord);
			cable.setValue(PortProperty.LINE_CODE_VIOLATIONS,String.valueOf(sum));
		} else if (portPropertiesByName.containsKey(key)){
			cable.setValue(portPropertiesByName.get(key), value);
		} else if (key.endsWith(TEXTS[0])){
			String shortKey = key.substring(0, key.indexOf(TEXTS[1]));
			cable.setUnit(portPropertiesByName.get(shortKey), value);
		} else if (Tags.TAG_FLAG.equals(key)){
			cable.setDeleted(Boolean.valueOf(value));
		} else logger.error(TEXTS[3]+key);
	}

	/**
	 *  returns the line code violations stored in the first record of the same cable
	 * @param cable the cable whose records are looked up
	 * @return the previous sum, or zero if no record matches or it holds none
	 */
	public BigInteger previousLineCodeViolations(CableLink cable) {
		BigInteger previousValue = BigInteger.ZERO;
		if (cable.getName() != null && !cable.getName().isEmpty()){
			for (ConnectionPair pair: records){
				if (cable.getName().equals(pair.getName()) ){
					previousValue = pair.getValue(PortProperty.LINE_CODE_VIOLATIONS).map(BigInteger::new).orElse(BigInteger.ZERO);
					return previousValue;
				}
			}
		} else {
			logger.error(TEXTS[23]);
			previousValue = BigInteger.ZERO;
		}
		return previousValue;
	}

	private void joinLabels(CableLink cable) {
		String firstLabel = EMPTY_LABEL;
		String secondLabel = EMPTY_LABEL;
		if (cable.getEndpointA() != null){
			firstLabel = cable.getEndpointA().getName();
		}
		if (cable.getEndpointB() != null){
			secondLabel = cable.getEndpointB().getName();
		}
		cable.setName(firstLabel+TEXTS[19]+secondLabel);
	}

	/**
	 * a part of parser algorithm - puts the value of a node into the module data
	 * @param module the module to fill with the data
	 * @param item the item for retrieval of the value
	 */
	public void fillParameter(ModuleInfo module, Node item) {
		String key = item.getNodeName();
		String value = item.getTextContent();
		if (Tags.TAG_TEXT.equals(key)){
			module.setName(value);
		} else if (fieldNamesByName.containsKey(key)){
			module.setValue(fieldNamesByName.get(key), value);
		} else if (key.endsWith(TEXTS[20])){
			String shortKey = key.substring(0, key.indexOf(TEXTS[22]));
			module.setUnit(fieldNamesByName.get(shortKey),normalizeValue(key,value));
		} else if (elementKindsByName.containsKey(key)){
			portValue = value;
			Port port = new Port();
			port.setDate(date);
			if (module.getName() != null && !module.getName().isEmpty()){
				port.setName(module.getName());
			}
			NodeList list = item.getChildNodes();
			for (int index = 0; index < list.getLength(); index++){
				readElement(list.item(index),port);
			}
			port.setKind(elementKindsByName.get(key));
			port.setValue(portValue);
			module.addField(port);
		} else logger.error(TEXTS[21]+key);
	}

	/**
	 * reads a child element of a port node, skipping elements without text
	 * @param child an item to scan
	 * @param port container for results
	 */
	public void readElement(Node child, Port port) {
		String key = child.getNodeName();
		String value = child.getTextContent();
		if (!value.trim().isEmpty()){
			value = normalizeValue(key, value);	
			dispatchElement(child, port, key, value);
		}
	}

	/**
	 * in case of empty string match returns the constant value, otherwise returns value as it is 
	 * @param key a value tag name
	 * @param value a value text
	 * @return normalized value or the value as it is
	 */
	private String normalizeValue(String key, String value){
		if (TEXTS[17].equals(key) && EMPTY_TEXT.equals(value.trim())){
			value = TEXTS[18];
		}
		return value;
	}

	private void dispatchElement(Node child, Port port, String key, String value){
		if (TEXTS[4].equals(key)) {
			NodeList list = child.getChildNodes();
			for (int index = 0; index < list.getLength(); index++){
				readBlock(list.item(index),port);
			}
		} else if (TEXTS[5].equals(key)) {
			port.setDescription(value);
		} else if (TEXTS[6].equals(key)) {
			port.setUpperThresholdDate(parseDate(value));
		} else if (TEXTS[7].equals(key)) {
			port.setUpperThresholdValue(value);
		} else if (TEXTS[8].equals(key)) {
			port.setType(value);
		} else if (TEXTS[9].equals(key)) {
			port.setRawValue(value);
		} else if (TEXTS[10].equals(key)) {
			port.setLowerThresholdDate(parseDate(value));
		} else if (TEXTS[11].equals(key)) {
			port.setLowerThresholdValue(value);
		} else if (TEXTS[12].equals(key)) {
			port.setUpperWarningDate(parseDate(value));
		} else if (TEXTS[13].equals(key)) {
			port.setLowerWarningDate(parseDate(value));
		} else if (TEXTS[14].equals(key)) {
			port.setUnit(value);
		} else if (TEXTS[15].equals(key)) {
			portValue = value;
		} else if (TEXTS[16].equals(key)) {
			port.setDate(parseDate(value));
		}
	}

	private Date parseDate(String value) {
		Date parsed = null;
		DateFormat formatter = new SimpleDateFormat(TEXTS[25]);
		try {
			parsed = formatter.parse(value);
		} catch (ParseException e) {
			logger.error(TEXTS[24]);
		}
		return parsed;
	}

	private void readBlock(Node item, Port port){
		if (Tags.TAG_ITEM.equals(item.getNodeName())){
			Connector connector = new Connector();
			NodeList list = item.getChildNodes();
			for (int index = 0; index < list.getLength(); index++){
				readItemField(list.item(index), connector);
			}
			port.addConnector(connector);
		}
	}

	private void readItemField(Node node, Connector connector){
		String key = node.getNodeName();
		String value = node.getTextContent();
		if (Tags.TAG_VALUE.equals(key)){
			connector.setValue(value);
		} else if (Tags.TAG_NAME.equals(key)){
			connector.setName(value);
		} else if (Tags.TAG_LABEL.equals(key)){
			connector.setLabel(value);
		} else if (Tags.TAG_KIND.equals(key)){
			for (FieldTypes.FieldType type: FieldTypes.FieldType.values()){
				if (type.name().equals(value.toUpperCase())){
					connector.setFieldType(type);
					return;}
			}
			connector.setFieldType(FieldTypes.FieldType.EMPTY);
		}
	}
}
