/*
 * Sets the connector's field type by comparing the upper-cased text with each FieldType constant
 * name, falling back to FieldType.EMPTY when none matches.
 */
package com.nokia.em.bts.coreasset.application.sfp.parser.fieldsetters.histogram;

import com.nokia.em.bts.coreasset.application.sfp.parser.Connector;
import com.nokia.em.bts.coreasset.application.sfp.parser.FieldTypes.FieldType;
import com.nokia.em.bts.coreasset.application.sfp.parser.fieldsetters.FieldSetter;

public class EnumFieldSetter extends FieldSetter {
	@Override
	protected void setEnumValue(Connector connector, String value) {
		for (FieldType type: FieldType.values()) {
			if (type.name().equals(value.toUpperCase())) {
				connector.setFieldType(type);
				// Returning here keeps the fallback below from overwriting the matched type.
				return;
			}
		}
		connector.setFieldType(FieldType.EMPTY);
	}
}
