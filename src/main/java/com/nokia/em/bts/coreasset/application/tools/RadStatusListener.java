/*
 * Receives a scenario's status for ChangeRADParamsSingle, logs it with the tool's description and
 * the address, and records success or failure in the shared RADParamResults. It then wakes the
 * tool thread waiting on this object. Results are keyed by the tool's currentAddress rather than
 * the address field, which stays the same for every scenario.
 */
package com.nokia.em.bts.coreasset.application.tools;

import com.nokia.em.bts.coreasset.application.util.ToolLogger;
import com.nokia.em.bts.coreasset.scenario.techlogfiles.ScenarioListener;

class RadStatusListener
  extends ScenarioListener
{
  /**
   * Read back for getDescription and currentAddress at the moment a status arrives.
   */
  private final ChangeRADParamsSingle tool;
  /**
   * The address from the tool arguments, used only in log text.
   */
  private final String address;
  private final RADParamResults results;
  private static final String[] STRINGS = {
    decode(""), decode(""), decode(""), decode(""), decode("")
  };
  
  // Strings are stored XOR-encoded with a five-character rotating key
  private static String decode(String encoded)
  {
    char[] chars = encoded.toCharArray();
    for (int i = 0; i < chars.length; i++)
    {
      int key;
      switch (i % 5)
      {
      case 0: 
        key = 71;
        break;
      case 1: 
        key = 77;
        break;
      case 2: 
        key = 79;
        break;
      case 3: 
        key = 1;
        break;
      default: 
        key = 29;
      }
      chars[i] = (char)(chars[i] ^ key);
    }
    return new String(chars).intern();
  }
  
  RadStatusListener(ChangeRADParamsSingle tool, String address, RADParamResults results)
  {
    this.tool = tool;
    this.address = address;
    this.results = results;
  }
  
  @Override
  public void onStatus(int status)
  {
    // Only status 36 counts as success. Status 68 adds status 8; 28, 86 and any other code add 65.
    switch (status)
    {
    case 28: 
      ToolLogger.error(new StringBuilder(String.valueOf(tool.getDescription())).append(STRINGS[1]).append(address).toString());
      results.setAddressResult(tool.currentAddress, false);
      results.addStatus(65);
      break;
    case 36: 
      ToolLogger.info(new StringBuilder(String.valueOf(tool.getDescription())).append(STRINGS[4]).append(address).toString());
      results.setAddressResult(tool.currentAddress, true);
      break;
    case 68: 
      ToolLogger.error(new StringBuilder(String.valueOf(tool.getDescription())).append(STRINGS[2]).append(address).toString());
      results.setAddressResult(tool.currentAddress, false);
      results.addStatus(8);
      break;
    case 86: 
      ToolLogger.error(new StringBuilder(String.valueOf(tool.getDescription())).append(STRINGS[3]).append(address).toString());
      results.setAddressResult(tool.currentAddress, false);
      results.addStatus(65);
      break;
    default: 
      ToolLogger.error(new StringBuilder(String.valueOf(tool.getDescription())).append(STRINGS[0]).append(address).toString());
      results.setAddressResult(tool.currentAddress, false);
      results.addStatus(65);
    }
    // notify comes after the result is recorded, so the woken thread sees it; holding this
    // object's monitor is required for notify and matches the tool's wait on the same object.
    synchronized (this)
    {
      notify();
    }
  }
}
