/*
 * Applies RAD parameter changes to one or more addresses and collects a per-address outcome in a
 * RADParamResults. execute first picks a mode from mutually exclusive flags, then parses the entry
 * list into pagesByName, and stops early as soon as the result carries a non-zero exit code. run
 * gets or creates a connected context, and runScenarios starts one TiltScenario per address. After
 * each start, the thread blocks on a RadStatusListener until that listener reports a status or the
 * timeout passes. The listener reads currentAddress and getDescription back from this tool, so
 * currentAddress must be set before each scenario starts.
 */
package com.nokia.em.bts.coreasset.application.tools;

import com.nokia.em.bts.coreasset.application.util.ToolContext;
import com.nokia.em.bts.coreasset.application.util.ToolArguments;
import com.nokia.em.bts.coreasset.application.util.ToolLogger;
import com.nokia.em.bts.coreasset.configuration.BtsConfig;
import com.nokia.em.bts.coreasset.scenario.TiltScenario;
import com.nokia.em.poseidon.util.ArgumentMap;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

public class ChangeRADParamsSingle
  extends ToolBase
{
  /**
   * Messages, argument names and the tool name, looked up by index; each entry is decoded once
   * when the class loads.
   */
  private static final String[] STRINGS = {
    decode(""), decode(""), decode(""), decode(""),
    decode(""), decode(""), decode(""), decode(""),
    decode(""), decode(""), decode(""), decode(""),
    decode(""), decode(""), decode(""), decode("")
  };
  /**
   * Capacity recorded for entries that give only a page and an address.
   */
  private static final Long CAPACITY = Long.valueOf(0L);
  /**
   * 1 means single mode and 2 means no mode flag was set; 3 or 4 come from flags. If more than one
   * flag is set, the value is left unchanged.
   */
  private int mode;
  /**
   * Address whose scenario is running; RadStatusListener keys its result by this and
   * getDescription appends it.
   */
  String currentAddress;
  /**
   * For each address, maps page to capacity; parseEntries builds a new map on each call.
   */
  private Map<String, Map<Long, Long>> pagesByName;
  
  // Strings are stored XOR-encoded with a five-character rotating key
  private static String decode(String encoded)
  {
    // Applying the same XOR twice restores a character, so the routine both encodes and decodes;
    // interning makes equal results share one instance.
    char[] chars = encoded.toCharArray();
    for (int i = 0; i < chars.length; i++)
    {
      int key;
      switch (i % 5)
      {
      case 0: 
        key = 33;
        break;
      case 1: 
        key = 47;
        break;
      case 2: 
        key = 76;
        break;
      case 3: 
        key = 115;
        break;
      default: 
        key = 127;
      }
      chars[i] = (char)(chars[i] ^ key);
    }
    return new String(chars).intern();
  }
  
  @Override
  public OperationResult execute(ToolContext context, ToolArguments arguments, ArgumentMap params)
  {
    // loadParams must run before parseEntries and the isSingleMode checks, because both rely on
    // mode.
    readCommonArguments(params);
    RADParamResults results = new RADParamResults();
    
    loadParams(params, results);
    if (results.getExitCode() != 0) {
      return results;
    }
    parseEntries(params.getValue(STRINGS[14]), results);
    if (results.getExitCode() != 0) {
      return results;
    }
    // Every mode except single needs at least one parsed entry; with none, status 3 is added.
    if (!isSingleMode()) {
      if (pagesByName.size() == 0)
      {
        ToolLogger.error(STRINGS[15]);
        results.addStatus(3);
        return results;
      }
    }
    return run(context, arguments, params, results);
  }
  
  protected OperationResult run(ToolContext context, ToolArguments arguments, ArgumentMap params, OperationResult result)
  {
    // A context created here is released here; a context passed in goes to releaseContext with
    // false.
    boolean contextCreated = false;
    ToolContext contextToUse = context;
    if (contextToUse == null)
    {
      contextToUse = createContext(arguments
        .getAddress(), arguments
        .getSegment(), arguments
        .getParameters(), getConnectionProperties(params));
      contextCreated = true;
    }
    // The context is released on both branches, whether or not it connected.
    if (contextToUse.isConnected())
    {
      runScenarios(contextToUse, arguments, params, result);
      
      releaseContext(contextToUse, contextCreated);
    }
    else
    {
      reportConnectionFailure(result, contextToUse);
      releaseContext(contextToUse, contextCreated);
    }
    return result;
  }
  
  protected OperationResult runScenarios(ToolContext context, ToolArguments arguments, ArgumentMap params, OperationResult result)
  {
    // The cast requires the RADParamResults that execute builds.
    RADParamResults radResult = (RADParamResults)result;
    
    BtsConfig config = context.getConfig();
    if (config == null) {
      // When the context holds no configuration, it is read over the connection.
      config = readConfig(context.getConnection());
    }
    radResult.setConfigurationInfo(getConfigurationInfo(config));
    
    radResult.setBtsIdentity(context.getBtsIdentity());
    
    String address = arguments.getAddress();
    RadStatusListener listener = new RadStatusListener(this, address, radResult);
    // Single mode without entries runs one default scenario; single mode with entries, and every
    // other mode, runs one scenario per address in the map.
    if ((isSingleMode()) && (pagesByName.size() == 0))
    {
      currentAddress = STRINGS[13];
      // The listener's monitor is held while the scenario starts, so a notify from another thread
      // cannot arrive until wait has released it. wait returns on notify or after responseTimeout,
      // and the code goes on either way.
      synchronized (listener)
      {
        new TiltScenario(context.getConnection())
        
          .prepareDefault(listener, "")
          .start();
        try
        {
          listener.wait(responseTimeout);
        }
        catch (InterruptedException e)
        {
          // The interrupt flag is restored rather than swallowed, and the code goes on to the next
          // address.
          Thread.currentThread().interrupt();
        }
      }
    }
    else
    {
      Iterator<String> addrIt = pagesByName.keySet().iterator();
      while (addrIt.hasNext())
      {
        currentAddress = addrIt.next();
        synchronized (listener)
        {
          new TiltScenario(context.getConnection())
            .prepare(listener, currentAddress, mode, pagesByName.get(currentAddress))
            .start();
          try
          {
            listener.wait(responseTimeout);
          }
          catch (InterruptedException e)
          {
            Thread.currentThread().interrupt();
          }
        }
      }
    }
    return result;
  }
  
  /**
   * RadStatusListener uses this as the prefix of every status log line.
   */
  final String getDescription()
  {
    if (isSingleMode()) {
      return STRINGS[11];
    }
    return new StringBuilder(STRINGS[12]).append(currentAddress).toString();
  }
  
  private boolean isSingleMode()
  {
    return mode == 1;
  }
  
  private void loadParams(ArgumentMap params, OperationResult result)
  {
    Map<String, Integer> modes = new HashMap<String, Integer>();
    if (params.isSet(STRINGS[5])) {
      modes.put(STRINGS[0], Integer.valueOf(1));
    }
    if (params.isSet(STRINGS[2])) {
      modes.put(STRINGS[4], Integer.valueOf(3));
    }
    if (params.isSet(STRINGS[1])) {
      modes.put(STRINGS[3], Integer.valueOf(4));
    }
    // For example, with only STRINGS[2] set, mode becomes 3; with two flags set, status 64 is
    // added and mode is not assigned.
    if (modes.size() == 0)
    {
      mode = 2;
    }
    else
    {
      if (modes.size() == 1)
      {
        mode = modes.values().iterator().next().intValue();
      }
      else
      {
        ToolLogger.error(STRINGS[6]);
        result.addStatus(64);
      }
    }
  }
  
  private void parseEntries(String entries, OperationResult result)
  {
    // With null entries the map stays empty, which execute rejects outside single mode.
    pagesByName = new HashMap<String, Map<Long, Long>>();
    if (entries == null) {
      return;
    }
    StringTokenizer st = new StringTokenizer(entries, "");
    while (st.hasMoreTokens())
    {
      String[] parts = st.nextToken().split("");
      // Two parts mean page and address, for example ["5","A"] gives {A={5=0}}. Three parts mean
      // page, capacity and address, for example ["5","7","A"] gives {A={5=7}}. Bad tokens add
      // status 64, and parsing goes on.
      if (parts.length == 2)
      {
        try
        {
          putEntry(Long.valueOf(parts[0]), CAPACITY, parts[1]);
        }
        catch (NumberFormatException e)
        {
          ToolLogger.error(STRINGS[7]);
          result.addStatus(64);
        }
      }
      else
      {
        if (parts.length == 3)
        {
          try
          {
            putEntry(Long.valueOf(parts[0]), Long.valueOf(parts[1]), parts[2]);
          }
          catch (NumberFormatException e)
          {
            ToolLogger.error(STRINGS[8]);
            result.addStatus(64);
          }
        }
        else
        {
          ToolLogger.error(STRINGS[9]);
          result.addStatus(64);
        }
      }
    }
  }
  
  private void putEntry(Long page, Long capacity, String address)
  {
    // Creates the inner map on the first entry for an address; repeating a page for the same
    // address replaces its capacity.
    Map<Long, Long> pages = pagesByName.get(address);
    if (pages == null)
    {
      pages = new HashMap<Long, Long>();
      pagesByName.put(address, pages);
    }
    pages.put(page, capacity);
  }
  
  @Override
  protected String getToolName()
  {
    return STRINGS[10];
  }
}
