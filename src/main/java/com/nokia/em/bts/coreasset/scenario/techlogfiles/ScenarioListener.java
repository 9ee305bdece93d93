package com.nokia.em.bts.coreasset.scenario.techlogfiles;

/**
 * Told each status the BTS reports for a scenario.
 */
public abstract class ScenarioListener {

	public abstract void onStatus(int status);
}
