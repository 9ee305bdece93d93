package com.nokia.em.bts.coreasset.scenario.btstests.sfpdatamonitoring;

/**
 * Told the course of an SFP data monitoring execution.
 */
public interface SfpDataMonitoringTest {

	void onStart();

	void onAbort(int reason);

	void onFinish();

	void onError(int reason);

	void onDataReceived(SfpDataMonitoringEvent event);
}
