package com.nokia.em.bts.coreasset.scenario;

import com.nokia.em.bts.coreasset.scenario.btstests.sfpdatamonitoring.SfpDataMonitoringTest;

/**
 * Runs scenarios on a BTS.
 */
public interface ScenarioRunner {

	ScenarioExecution createExecution(SfpDataMonitoringTest test);

	/** The RAML data of the BTS, or null when it sends none within the timeout. */
	String readRamlData(long timeoutMillis);
}
