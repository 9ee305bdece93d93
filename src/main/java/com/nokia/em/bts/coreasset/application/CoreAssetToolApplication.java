/*
 * Runs one tool from the command line: the first argument names the tool and the rest are read as
 * option and value pairs. A static block fills an insertion-ordered map that links each tool
 * class's simple name to a supplier of its workers, and findTool wraps a found supplier in a new
 * WorkerTool. When no tool matches, main prints the registered names and exits with 2. Otherwise
 * it builds an ArgumentMap from the pairs, runs the tool with no context and exits with the
 * result's exit code.
 */
package com.nokia.em.bts.coreasset.application;

import com.nokia.em.bts.coreasset.application.tools.CalibrateTiltSingle;
import com.nokia.em.bts.coreasset.application.tools.ChangeRADParamsSingle;
import com.nokia.em.bts.coreasset.application.tools.ConfigureTiltSingle;
import com.nokia.em.bts.coreasset.application.tools.IPTestSingle;
import com.nokia.em.bts.coreasset.application.tools.RemoteSingle;
import com.nokia.em.bts.coreasset.application.tools.ResetSingle;
import com.nokia.em.bts.coreasset.application.tools.SFPMonitorSingle;
import com.nokia.em.bts.coreasset.application.tools.SetTiltSingle;
import com.nokia.em.bts.coreasset.application.tools.ToolBase;
import com.nokia.em.bts.coreasset.application.tools.ToolImpl;
import com.nokia.em.bts.coreasset.application.tools.WorkerTool;
import com.nokia.em.poseidon.util.ArgumentMap;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

/**
 * The start of the tools: {@code <tool> [-option value]...}, where a bare
 * {@code -} is the option of the empty name.
 */
public final class CoreAssetToolApplication {

	/**
	 * A LinkedHashMap keeps registration order, so the usage line lists tools in the order of the
	 * static block below.
	 */
	private static final Map<String, Supplier<? extends ToolBase>> TOOLS = new LinkedHashMap<String, Supplier<? extends ToolBase>>();

	static {
		register(SetTiltSingle.class, SetTiltSingle::new);
		register(ConfigureTiltSingle.class, ConfigureTiltSingle::new);
		register(CalibrateTiltSingle.class, CalibrateTiltSingle::new);
		register(ChangeRADParamsSingle.class, ChangeRADParamsSingle::new);
		register(IPTestSingle.class, IPTestSingle::new);
		register(ResetSingle.class, ResetSingle::new);
		register(SFPMonitorSingle.class, SFPMonitorSingle::new);
		register(RemoteSingle.class, RemoteSingle::new);
	}

	private CoreAssetToolApplication() {
	}

	private static void register(Class<? extends ToolBase> type, Supplier<? extends ToolBase> workers) {
		// The key is the bare simple class name, so the command-line name is, for example,
		// "SetTiltSingle". Registering a second class with the same simple name replaces the
		// earlier supplier.
		TOOLS.put(type.getSimpleName(), workers);
	}

	/** A new tool of the name, or null when none is registered under it. */
	public static ToolImpl findTool(String name) {
		Supplier<? extends ToolBase> workers = TOOLS.get(name);
		// A null supplier means the name is unknown. Otherwise each call builds a fresh WorkerTool
		// around the supplier.
		return workers == null ? null : new WorkerTool(name, workers);
	}

	public static List<String> getRegisteredToolNames() {
		return new ArrayList<String>(TOOLS.keySet());
	}

	public static void main(String[] args) {
		// With no arguments the tool stays null, so the usage branch below is taken.
		ToolImpl tool = args.length == 0 ? null : findTool(args[0]);
		if (tool == null) {
			System.err.println("Tools: " + String.join(" ", getRegisteredToolNames()));
			System.exit(2);
		}
		ArgumentMap options = new ArgumentMap();
		for (int i = 1; i < args.length; i += 2) {
			// Arguments are read in pairs, and substring(1) drops the first character. For
			// {"SetTiltSingle", "-responseTimeout", "5000", "-verbose"}, i=1 stores
			// responseTimeout=[5000]. Then i=3 makes the key verbose, and since 4 is not less than
			// 4 its list stays empty.
			String key = args[i].substring(1);
			// Repeating an option adds to the same list, so "-property a=1 -property b=2" gives
			// property=[a=1, b=2].
			List<String> values = options.computeIfAbsent(key, k -> new ArrayList<String>());
			if (i + 1 < args.length) {
				values.add(args[i + 1]);
			}
		}
		System.exit(tool.execute(null, options).getExitCode());
	}
}
