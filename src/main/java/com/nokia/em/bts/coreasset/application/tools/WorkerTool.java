/*
 * Adapts a supplier of workers to ToolImpl: createWorker takes a fresh worker from the supplier
 * and points it at this tool's output directory, and handleResult keeps the described result that
 * getSummary and getMessage both return.
 */
package com.nokia.em.bts.coreasset.application.tools;

import java.util.function.Supplier;

/**
 * A tool that runs the workers of one kind over its targets.
 */
public class WorkerTool extends ToolImpl {

	private final String name;
	private final Supplier<? extends ToolBase> workers;
	private String summary = "";

	public WorkerTool(String name, Supplier<? extends ToolBase> workers) {
		super(null);
		this.name = name;
		this.workers = workers;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getDescription() {
		return workers.get().getToolName();
	}

	@Override
	public String getLogPrefix() {
		return name;
	}

	@Override
	public String getSummary() {
		return summary;
	}

	/** The description of the last result. */
	public String getMessage() {
		return summary;
	}

	@Override
	protected ToolBase createWorker() {
		ToolBase worker = workers.get();
		worker.outputDirectory = getOutputDir();
		return worker;
	}

	@Override
	protected void handleResult(OperationResult result) {
		summary = describeResult(result);
	}

	@Override
	public String getOutputId() {
		// Name plus start time in milliseconds, e.g. name "scan" started at 5000 gives
		// "scan-5000".
		return name + "-" + startTime.getTime();
	}
}
