/*
 * Parses XML text held inside a DOM node and applies its create, update and delete records to a
 * caller-supplied list of connection pairs, each joining two module endpoints. parseNode feeds the
 * node's trimmed text to a StAX reader, and parseElements scans for record elements. For each
 * record it reads the type, target name and action into instance fields, then hands off to a
 * cable, module or field handler, which reads on through the same reader. Created modules gather
 * in entitiesByKey and created ports in fieldRecords. After the stream ends, EntityMerger.merge
 * combines them with the records.
 */
package com.nokia.em.bts.coreasset.application.sfp.parser;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import com.nokia.em.bts.coreasset.application.sfp.parser.fieldsetters.FieldSetter;
import org.apache.log4j.Logger;
import org.w3c.dom.Node;

public class SfpXmlParser implements SfpNodeParser
{
	/**
	 * Table of element and attribute names, filled once by the static block; the methods use its
	 * entries only by index.
	 */
	private static final String[] STRINGS;

	/**
	 * Shared by every parse helper; each helper advances it past its own record's closing element,
	 * so parseElements resumes scanning from there.
	 */
	private XMLStreamReader reader;
	/**
	 * Overwritten for each record before its handler runs; the find, delete and store methods read
	 * it rather than taking a parameter.
	 */
	private String targetName;
	private String action;
	private Logger logger = Logger.getLogger(this.getClass());
	/**
	 * Replaced by the caller's list in parseNode, so added pairs and changed deleted flags land
	 * directly in that list.
	 */
	private List<ConnectionPair> records = new ArrayList<>();
	/**
	 * Modules from create records, keyed by name; a second create with the same name replaces the
	 * first. Nothing here clears it, so entries remain across parseNode calls on the same
	 * instance.
	 */
	private Map<String, Entity> entitiesByKey = new HashMap<>();
	private List<Field> fieldRecords = new ArrayList<>();
	/**
	 * Replaced with fresh objects for each cable record, then matched by findPairByEndpoints and
	 * attached by fillCableLink.
	 */
	private ModuleInfo endpointA;
	private ModuleInfo endpointB;	

	
	@Override
	public String stripSuffix(String xmlContent)
	{
		// Keeps the text before the last occurrence of STRINGS[29]; if that text is absent,
		// lastIndexOf gives -1 and substring throws StringIndexOutOfBoundsException.
		return xmlContent.substring(0,
				xmlContent.lastIndexOf(STRINGS[29]));
	}

	private List<ConnectionPair> parseStream(InputStream inputStream) throws XMLStreamException
	{
		XMLInputFactory factory = XMLInputFactory.newInstance();
		// Embedded content is plain data: no DTDs, no external entities
		factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
		factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
		// Stored in a field rather than passed along, because every helper reads from the same
		// position in the stream.
		this.reader = factory.createXMLStreamReader(inputStream);
		return parseElements();
	}

	@Override
	public List<ConnectionPair> parseNode(Node xmlNode, List<ConnectionPair> existing)
	{
		// Any exception is logged and the caller's list is returned; changes already made before
		// the failure stay in that list, because it is the same object.
		try
		{
			String xmlBody = xmlNode.getTextContent().trim();
			// Must run before parsing so that handlers edit the caller's list rather than the one
			// this instance began with.
			records = existing;
			InputStream stream = new ByteArrayInputStream(xmlBody.getBytes(StandardCharsets.UTF_8));
			return parseStream(stream);
		} catch (Exception ex)
		{
			logger.error(STRINGS[31], ex);
		}
		return existing;
	}

	private List<ConnectionPair> parseElements() throws XMLStreamException
	{
		while (reader.hasNext())
		{
			int eventType = reader.next();
			// Only start elements can open a record; text, end elements and other events are
			// skipped.
			if (eventType != XMLStreamConstants.START_ELEMENT)
				continue;
			if (!STRINGS[18].equals(reader.getLocalName()))
				continue;
			// Each record type reads its name and action from its own pair of attributes. A type
			// matching none of the three is ignored, but its children are still scanned by this
			// loop.
			String recordType = reader.getAttributeValue(null, STRINGS[11]);
			if (STRINGS[19].equals(recordType))
			{
				targetName = reader.getAttributeValue(null, STRINGS[17]);
				action = reader.getAttributeValue(null, STRINGS[12]);
				processCableRecord();
			}
			else if (STRINGS[21].equals(recordType))
			{
				targetName = reader.getAttributeValue(null, STRINGS[14]);
				action = reader.getAttributeValue(null, STRINGS[16]);
				processModuleRecord();
			}
			else if (STRINGS[13].equals(recordType))
			{
				targetName = reader.getAttributeValue(null, STRINGS[15]);
				action = reader.getAttributeValue(null, STRINGS[20]);
				processFieldRecord();
			}
		}
		// Runs once, after the whole stream, so the merge sees every created module and port
		// together with the final state of the records.
		EntityMerger.merge(this,
						records, new ArrayList<>(entitiesByKey.values()),	fieldRecords);
		return records;
	}

	private void processCableRecord() throws XMLStreamException 
	{
		// A delete reads nothing from the record's body; its child elements are then met by
		// parseElements, which passes over any not named STRINGS[18]. The same holds for the other
		// two process methods.
		if (ActionType.DELETE.toString().equals(action))
		{
			deleteCurrentCable();
			return;
		}
		parseCableFields();
	}

	private void processModuleRecord() throws XMLStreamException 
	{
		if (ActionType.DELETE.toString().equals(action))
		{
			deleteModulesByName();
			return;
		}
		parseModuleFields();
	}

	private void processFieldRecord() throws XMLStreamException 
	{
		if (ActionType.DELETE.toString().equals(action))
		{
			removeMatchingFields();
			return;
		}
		parsePortFields();
	}

	private void deleteCurrentCable()
	{
		// Only the first pair whose name equals targetName is flagged; the pair stays in the list.
		CableLink pair = (CableLink) findCurrentPair();
		if (pair != null)
			pair.setDeleted(true);
	}

	private void parseCableFields() throws XMLStreamException
	{
		CableLink cablePair = new CableLink();
		this.endpointA = new ModuleInfo();
		this.endpointB = new ModuleInfo();
		while (reader.hasNext())
		{
			int eventType = reader.next();
			if (eventType == XMLStreamConstants.START_ELEMENT)
			{
				// Each direct field child is read with getElementText, which moves the reader to
				// that child's end tag.
				if ("".equals(reader.getLocalName()))
				{
					String fieldName = reader.getAttributeValue(null, STRINGS[9]);
					String fieldValue = reader.getElementText();
					// Two field names set the endpoint names; any other field goes onto the parsed
					// link. If the stream ends before the closing STRINGS[7] tag, nothing is
					// stored.
					if (STRINGS[8].equals(fieldName))
						this.endpointA.setName(fieldValue);
					else if (STRINGS[10].equals(fieldName))
						this.endpointB.setName(fieldValue);
					else
						FieldSetter.setField(cablePair, fieldName, fieldValue);
				}
				continue;
			}
			if ((eventType == XMLStreamConstants.END_ELEMENT) && STRINGS[7].equals(reader.getLocalName()))
			{
				storeCableLink(cablePair);
				return;
			}
		}
	}

	private void deleteModulesByName()
	{
		// Marks every module with this name: both endpoints of any pair, deleted pairs included,
		// and any pending created module.
		for (Entity module : findModulesByName(targetName)) 
		{
			((ModuleInfo) module).markDeleted();
		}
	}

	private void parseModuleFields() throws XMLStreamException
	{
		ModuleInfo module = new ModuleInfo();
		// Seeded before the children are read, so a child with the same field name overwrites this
		// value.
		FieldSetter.setField(module, STRINGS[5], this.targetName);
		while (this.reader.hasNext())
		{
			int eventType = this.reader.next();
			if (eventType == XMLStreamConstants.START_ELEMENT)
			{
				if (!"".equals(this.reader.getLocalName()))
					continue;
				String fieldName = this.reader.getAttributeValue(null, STRINGS[4]);
				String fieldValue = this.reader.getElementText();
				FieldSetter.setField(module, fieldName, fieldValue);
				continue;
			}
			if ((eventType == XMLStreamConstants.END_ELEMENT) && STRINGS[6].equals(this.reader.getLocalName()))
			{
				storeModule(module);
				return;
			}
		}
	}

	private void removeMatchingFields()
	{
		// Checks every pair, deleted ones included, and every ElementKind on both endpoints;
		// fieldRecords is not touched.
		for (ConnectionPair pair : this.records) 
		{
			ModuleInfo moduleA = pair.getEndpointA();
			ModuleInfo moduleB = pair.getEndpointB();
			for (ElementKind type : ElementKind.values()) 
			{
				Field fieldA = moduleA.getField(type);
				if ((fieldA != null) && (fieldA.getName().equals(targetName)))
				{
					moduleA.removeField(type);
				}
				Field fieldB = moduleB.getField(type);
				if ((fieldB != null) && (fieldB.getName().equals(targetName)))
				{
					moduleB.removeField(type);
				}
			}
		}
	}

	private void parsePortFields() throws XMLStreamException
	{
		Port portRecord = new Port();
		FieldSetter.setField(portRecord, STRINGS[28],  targetName);
		while (this.reader.hasNext())
		{
			int eventType = this.reader.next();
			if (eventType == XMLStreamConstants.START_ELEMENT)
			{
				if ("".equals(this.reader.getLocalName()))
				{
					String fieldName = this.reader.getAttributeValue(null, STRINGS[26]);
					String fieldValue = this.reader.getElementText();
					if ((STRINGS[22].equals(fieldName))
							&& ("".equals(fieldValue)))
					{
						fieldValue = EMPTY_VALUE_A + fieldValue;
					}
					FieldSetter.setField(portRecord, fieldName, fieldValue);
					continue;
				}
				// Other child elements count only if named STRINGS[27] with STRINGS[24] equal to
				// STRINGS[23]; their content becomes connectors on this port.
				if (!STRINGS[27].equals(this.reader.getLocalName()))
					continue;
				String linkKey = this.reader.getAttributeValue(null, STRINGS[24]);
				if (STRINGS[23].equals(linkKey))
				{
					parsePortBody(portRecord);
				}
				continue;
			}
			if ((eventType == XMLStreamConstants.END_ELEMENT) && STRINGS[25].equals(this.reader.getLocalName()))
			{
				storePort(portRecord);
				return;
			}
		}
	}

	private ConnectionPair findCurrentPair()
	{
		for (ConnectionPair record : this.records)
		{
			// Returns the first match, deleted pairs included, or null when no pair has this name.
			if (record.getName().equals(this.targetName))
				return record;
		}
		return null;
	}

	private ConnectionPair findPairByEndpoints()
	{
		for (ConnectionPair record : this.records)
		{
			String itemA = record.getEndpointA().getName();
			String itemB = record.getEndpointB().getName();
			// Order matters: a pair stored with A named x and B named y is not found for a record
			// giving A as y and B as x.
			if ((itemA.equals(this.endpointA.getName())) && (itemB.equals(this.endpointB.getName())))
				return record;
		}
		return null;
	}

	private void storeModule(ModuleInfo module)
	{
		// Other action values store nothing; an update changes only modules that already exist
		// under this name.
		if (this.action.equals(ActionType.CREATE.toString()))
		{
			this.entitiesByKey.put(module.getName(), module);
		}
		if (this.action.equals(ActionType.UPDATE.toString()))
		{
			for (Entity existing : findModulesByName(module.getName())) 
			{
				copyModuleFields(module, existing);
			}
		}
	}

	private void storeCableLink(CableLink pair)
	{
		// Looked up before any change, so a create either revives a matching pair by clearing its
		// deleted flag or appends a new one. An update with no matching pair does nothing.
		CableLink original = (CableLink) findPairByEndpoints();
		if (this.action.equals(ActionType.CREATE.toString()))
		{
			if (original == null) 
			{
				original = new CableLink();
				this.records.add(original);
			}
			else
			{
				original.setDeleted(false);
			}
			// The parsed link is never stored itself; only its values are copied into the pair
			// kept in records.
			fillCableLink(pair, original);
		}
		if ((original != null) && (this.action.equals(ActionType.UPDATE.toString()))) 
		{
			copyCableDelay(pair, original);
		}
	}

	private void fillCableLink(CableLink source, CableLink target)
	{
		FieldSetter.setField(target, STRINGS[30], this.targetName);
		// The endpoint objects are assigned, not copied; of the parsed link's own fields, only the
		// delay value and unit carry over.
		target.setEndpointA(this.endpointA);
		target.setEndpointB(this.endpointB);
		copyCableDelay(source, target);
	}

	private void copyCableDelay(CableLink source, CableLink target)
	{
		// Value and unit are copied independently, so an update giving only a unit keeps the old
		// delay value.
		Optional<String> delay = source.getValue(PortProperty.LINK_CABLE_DELAY);
		if (delay.isPresent())
			target.setValue(PortProperty.LINK_CABLE_DELAY, delay.orElse(EMPTY_VALUE_B));
		Optional<String> delayUnit = source.getUnit(PortProperty.LINK_CABLE_DELAY);
		if (delayUnit.isPresent())
			target.setUnit(PortProperty.LINK_CABLE_DELAY, delayUnit.get());
	}

	private List<Entity> findModulesByName(String name)
	{
		List<Entity> results = new ArrayList<>();
		for (ConnectionPair pair : this.records)
		{
			Entity first = pair.getEndpointA();
			Entity second = pair.getEndpointB();
			// A module name found in several pairs is returned once per appearance, so callers act
			// on every copy.
			if (first.getName().equals(name))
				results.add(first);
			if (second.getName().equals(name))
				results.add(second);
		}
		if (this.entitiesByKey.get(name) != null)
		{
			results.add(this.entitiesByKey.get(name));
		}
		return results;
	}

	private void parsePortBody(Port port) throws XMLStreamException
	{
		Connector connector = new Connector();
		while (this.reader.hasNext())
		{
			int eventType = this.reader.next();
			if (eventType == XMLStreamConstants.START_ELEMENT)
			{
				// Each STRINGS[2] start begins a new connector; it is added to the port when the
				// matching STRINGS[1] end tag arrives.
				if (STRINGS[2].equals(this.reader.getLocalName()))
				{
					connector = new Connector();
					continue;
				}
				if (!"".equals(this.reader.getLocalName()))
					continue;
				String fieldName = this.reader.getAttributeValue(null, STRINGS[3]);
				String fieldValue = this.reader.getElementText();
				FieldSetter.setField(connector, fieldName, fieldValue);
				continue;
			}
			if (eventType != XMLStreamConstants.END_ELEMENT)
				continue;
			if (STRINGS[1].equals(this.reader.getLocalName())) 
			{
				port.addConnector(connector);
				continue;
			}
			// The STRINGS[0] end tag ends the body, handing the reader back to parsePortFields.
			if (STRINGS[0].equals(this.reader.getLocalName()))
				return;
		}
	}

	private void storePort(Port port)
	{
		if (this.action.equals(ActionType.CREATE.toString())) 
		{
			addPort(port);
		}
		if (this.action.equals(ActionType.UPDATE.toString()))
		{
			updatePort(port);
		}
	}

	public void addPort(Port port)
	{
		// Ports of kind EMPTY are dropped and never reach the merge.
		if (port.getKind() != ElementKind.EMPTY)
		{
			this.fieldRecords.add(port);
		}
	}

	public void updatePort(Port sourcePort)
	{
		// Only the first field with this name in a non-deleted pair is updated, endpoint A before
		// B; ports from fieldRecords are not searched, so a port created earlier in the same
		// stream is not found.
		Port targetPort = (Port) findFieldByName(sourcePort.getName());
		if (targetPort == null)
			return;
		if (sourcePort.hasUpperThresholdValue())
			targetPort.setUpperThresholdValue(sourcePort.getUpperThreshold().getValue());
		if (sourcePort.hasUpperThresholdUnit())
			targetPort.setUpperThresholdUnit(sourcePort.getUpperThreshold().getUnit());
		if (sourcePort.hasLowerThresholdValue())
			targetPort.setLowerThresholdValue(sourcePort.getLowerThreshold().getValue());
		if (sourcePort.hasLowerThresholdUnit())
			targetPort.setLowerThresholdUnit(sourcePort.getLowerThreshold().getUnit());
		// Field types are replaced as a whole, and only when the source has some; an empty source
		// list keeps the target's types.
		if (sourcePort.getFieldTypes().size() > 0)
		{
			targetPort.clearFieldTypes();
			for (FieldTypes fType : sourcePort.getFieldTypes()) 
			{
				targetPort.addFieldType(fType);
			}
		}
		if (sourcePort.hasUpperWarningValue())
			targetPort.setUpperWarningValue(sourcePort.getUpperWarning().getValue());
		if (sourcePort.hasUpperWarningUnit())
			targetPort.setUpperWarningUnit(sourcePort.getUpperWarning().getUnit());
		if (sourcePort.hasLowerWarningValue())
			targetPort.setLowerWarningValue(sourcePort.getLowerWarning().getValue());
		if (sourcePort.hasLowerWarningUnit())
			targetPort.setLowerWarningUnit(sourcePort.getLowerWarning().getUnit());
		if (sourcePort.getDescription() != null)
			targetPort.setDescription(sourcePort.getDescription());
	}

	private Field findFieldByName(String name)
	{
		for (ConnectionPair pair : this.records)
		{
			// Deleted pairs are skipped here, unlike in findModulesByName.
			if (pair.isDeleted())
				continue;
			ModuleInfo moduleA = pair.getEndpointA();
			ModuleInfo moduleB = pair.getEndpointB();
			for (Field field : moduleA.getFields()) 
			{
				if (field.getName().equals(name))
					return field;
			}
			for (Field field : moduleB.getFields()) 
			{
				if (field.getName().equals(name))
					return field;
			}
		}
		return null;
	}

	private void copyModuleFields(ModuleInfo source, Entity target)
	{
		ModuleInfo targetModule = (ModuleInfo) target;
		// Each value is copied only when present in the source, so fields absent from the update
		// keep their old values.
		List<FieldName> simpleFields = Arrays.asList(new FieldName[] { FieldName.COMPLIANCE_CODE, FieldName.CONNECTOR_TYPE,
						FieldName.LINK_BIT_RATE,
						FieldName.LOWER_BIT_RATE_LIMIT,
						FieldName.NOMINAL_BIT_RATE,
						FieldName.PART_NUMBER,
						FieldName.REVISION,
						FieldName.RX_POWER_MEASUREMENT,
						FieldName.SERIAL_NUMBER,
						FieldName.UPPER_BIT_RATE_LIMIT,
						FieldName.VENDOR });
		simpleFields
				.forEach(field -> source.getValue(field)
												.ifPresent(value -> targetModule.setValue(field, value)));
		// These four fields also carry units, copied separately from their values.
		List<FieldName> rateFields = Arrays.asList(new FieldName[] { FieldName.LINK_BIT_RATE,
						FieldName.NOMINAL_BIT_RATE,
						FieldName.UPPER_BIT_RATE_LIMIT,
						FieldName.LOWER_BIT_RATE_LIMIT });
		rateFields.forEach(field -> source.getUnit(field)
																.ifPresent(value -> targetModule.setUnit(field, value)));
	}
	
	protected static final String PARSED_KEY;
	private static final String EMPTY_VALUE_A = "";
	private static final String PARSED_KEY_B;
	private static final String EMPTY_VALUE_B = "";

	static
	{
		PARSED_KEY = decode("");
		PARSED_KEY_B = decode("");
		// Thirty-two entries, matching the indices 0 to 31 that the methods use.
		STRINGS = new String[] {
				decode(""), decode(""), decode(""), decode(""),
				decode(""), decode(""), decode(""), decode(""),
				decode(""), decode(""), decode(""), decode(""),
				decode(""), decode(""), decode(""), decode(""),
				decode(""), decode(""), decode(""), decode(""),
				decode(""), decode(""), decode(""), decode(""),
				decode(""), decode(""), decode(""), decode(""),
				decode(""), decode(""), decode(""), decode("") };
	}

	// Stored strings are XOR-masked with a repeating five-value pattern
	private static String decode(String encoded)
	{
		char[] chars = encoded.toCharArray();
		for (int index = 0; index < chars.length; index++)
		{
			int mask;
			// The mask repeats every five characters; for example, index 7 gives 7 % 5 = 2, so
			// mask 12.
			switch (index % 5)
			{
				case 0:
					mask = 2;
					break;
				case 1:
					mask = 38;
					break;
				case 2:
					mask = 12;
					break;
				case 3:
					mask = 112;
					break;
				default:
					mask = 5;
					break;
			}
			// XOR with the same mask twice restores the character, so this routine turns a masked
			// string back into its plain form.
			chars[index] = (char) (chars[index] ^ mask);
		}
		// Interning returns the pooled instance, so equal decoded names share one String object.
		return new String(chars).intern();
	}
}
