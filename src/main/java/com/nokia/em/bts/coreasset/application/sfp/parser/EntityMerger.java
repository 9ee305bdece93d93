package com.nokia.em.bts.coreasset.application.sfp.parser;

import java.util.List;

/**
 * Merges what a parser read besides the cable links into the links.
 */
public class EntityMerger {

	private EntityMerger() {
	}

	/**
	 * the modules read replace the ends of the same name, and each measurement field read goes to the
	 * ends named as the field
	 *
	 * @param parser the parser that read the data
	 * @param records the cable links
	 * @param entities the modules read
	 * @param fields the measurement fields read
	 */
	public static void merge(SfpXmlParser parser, List<ConnectionPair> records, List<Entity> entities,
			List<Field> fields) {
		for (ConnectionPair pair : records) {
			CableLink link = (CableLink) pair;
			for (Entity entity : entities) {
				if (entity.getName().equals(link.getEndpointA().getName())) {
					link.setEndpointA((ModuleInfo) entity);
				}
				if (entity.getName().equals(link.getEndpointB().getName())) {
					link.setEndpointB((ModuleInfo) entity);
				}
			}
			for (Field field : fields) {
				if (field.getName().equals(link.getEndpointA().getName())) {
					link.getEndpointA().addField(field);
				}
				if (field.getName().equals(link.getEndpointB().getName())) {
					link.getEndpointB().addField(field);
				}
			}
		}
	}
}
