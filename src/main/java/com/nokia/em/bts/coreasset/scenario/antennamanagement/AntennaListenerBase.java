package com.nokia.em.bts.coreasset.scenario.antennamanagement;

/**
 * Told the outcome of an antenna request: a listener overrides the callbacks
 * of the requests it makes.
 */
public abstract class AntennaListenerBase {

	public void onCalibrationDone() {
	}

	public void onCalibrationFailed(int status) {
	}

	public void onTiltCompleted() {
	}

	public void onTiltFailed(int status) {
	}
}
