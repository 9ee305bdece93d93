package com.nokia.em.bts.coreasset.scenario.btstests;

/**
 * Told the progress and outcome of a BTS test scenario.
 */
public interface ScenarioListener {

	void completed();

	void rejected(int data);

	void failed(int data);

	void statusChanged(int data);
}
