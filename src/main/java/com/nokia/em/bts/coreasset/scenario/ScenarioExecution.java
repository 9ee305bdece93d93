package com.nokia.em.bts.coreasset.scenario;

/**
 * A scenario that runs on the BTS from start() until it ends or is stopped.
 */
public class ScenarioExecution {

	private final TiltScenario.Request request;

	ScenarioExecution(TiltScenario.Request request) {
		this.request = request;
	}

	public void start() {
		request.send();
	}

	public void stop() {
		request.stop();
	}
}
