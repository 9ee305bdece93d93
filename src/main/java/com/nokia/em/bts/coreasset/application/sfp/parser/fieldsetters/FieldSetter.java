/*
 * Stores a named value from the SFP data on a CableLink, ModuleInfo, Port or Connector. Names are
 * looked up in maps built once from enum constant names. The name "text" sets the object's name,
 * and a name that matches nothing is ignored. A connector's kind goes through the one
 * EnumFieldSetter instance.
 */
package com.nokia.em.bts.coreasset.application.sfp.parser.fieldsetters;

import java.util.Map;

import com.nokia.em.bts.coreasset.application.sfp.parser.CableLink;
import com.nokia.em.bts.coreasset.application.sfp.parser.Connector;
import com.nokia.em.bts.coreasset.application.sfp.parser.ElementKind;
import com.nokia.em.bts.coreasset.application.sfp.parser.FieldName;
import com.nokia.em.bts.coreasset.application.sfp.parser.MappingLoader;
import com.nokia.em.bts.coreasset.application.sfp.parser.ModuleInfo;
import com.nokia.em.bts.coreasset.application.sfp.parser.Port;
import com.nokia.em.bts.coreasset.application.sfp.parser.PortProperty;
import com.nokia.em.bts.coreasset.application.sfp.parser.Tags;
import com.nokia.em.bts.coreasset.application.sfp.parser.fieldsetters.histogram.EnumFieldSetter;

/**
 * Sets a named field of the SFP data on the object it belongs to; the kind of a connector is set by
 * the subclass that knows the field types.
 */
public abstract class FieldSetter {
	/**
	 * Static fields initialize from top to bottom, so LOADER must stay above the three maps built
	 * from it.
	 */
	private static final MappingLoader LOADER = new MappingLoader();
	private static final Map<String, PortProperty> PORT_PROPERTIES = LOADER.getPortProperties();
	private static final Map<String, FieldName> FIELD_NAMES = LOADER.getFieldNames();
	private static final Map<String, ElementKind> ELEMENT_KINDS = LOADER.getElementKinds();
	private static final FieldSetter KIND_SETTER = new EnumFieldSetter();

	protected abstract void setEnumValue(Connector connector, String value);

	public static void setField(CableLink cable, String name, String value) {
		if (Tags.TAG_TEXT.equals(name)) {
			cable.setName(value);
		} else if (PORT_PROPERTIES.containsKey(name)) {
			// The lookup is case-sensitive. "LINK_SPEED" with "10G" stores LINK_SPEED=10G, while
			// "link_speed" is ignored.
			cable.setValue(PORT_PROPERTIES.get(name), value);
		}
	}

	public static void setField(ModuleInfo module, String name, String value) {
		if (Tags.TAG_TEXT.equals(name)) {
			module.setName(value);
		} else if (FIELD_NAMES.containsKey(name)) {
			module.setValue(FIELD_NAMES.get(name), value);
		}
	}

	public static void setField(Port port, String name, String value) {
		if (Tags.TAG_TEXT.equals(name)) {
			port.setName(value);
		} else if (ELEMENT_KINDS.containsKey(name)) {
			// The kind and the value are set together. Given "MODULE_TEMPERATURE" and "41.5", the
			// port gets that kind and value, and a later kind name would overwrite both.
			port.setKind(ELEMENT_KINDS.get(name));
			port.setValue(value);
		}
	}

	public static void setField(Connector connector, String name, String value) {
		if (Tags.TAG_VALUE.equals(name)) {
			connector.setValue(value);
		} else if (Tags.TAG_NAME.equals(name)) {
			connector.setName(value);
		} else if (Tags.TAG_LABEL.equals(name)) {
			connector.setLabel(value);
		} else if (Tags.TAG_KIND.equals(name)) {
			// Kind names are handled by the subclass's setEnumValue, the one abstract method here.
			KIND_SETTER.setEnumValue(connector, value);
		}
	}
}
