package com.nokia.em.bts.coreasset.application.sfp.parser;

/**
 * Element names of the SFP data.
 */
public final class Tags {
	/** the name of the module at the first end of a cable */
	public static final String TAG_PRIMARY = "primary";
	/** the name of the module at the second end of a cable */
	public static final String TAG_SECONDARY = "secondary";
	/** the line code violations of a record of a cable */
	public static final String TAG_VIOLATIONS = "violations";
	/** whether the cable is deleted */
	public static final String TAG_FLAG = "flag";
	/** the name of a module */
	public static final String TAG_TEXT = "text";
	/** a connector item of a port */
	public static final String TAG_ITEM = "item";
	public static final String TAG_VALUE = "value";
	public static final String TAG_NAME = "name";
	public static final String TAG_LABEL = "label";
	public static final String TAG_KIND = "kind";

	private Tags() {
	}
}
