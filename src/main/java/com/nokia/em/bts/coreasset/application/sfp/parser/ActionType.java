package com.nokia.em.bts.coreasset.application.sfp.parser;

/**
 * What a record of the SFP data does to its target.
 */
public enum ActionType {
	CREATE, UPDATE, DELETE
}
