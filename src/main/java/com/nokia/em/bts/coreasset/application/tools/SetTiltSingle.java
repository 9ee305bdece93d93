package com.nokia.em.bts.coreasset.application.tools;

import com.nokia.em.bts.coreasset.application.util.ToolArguments;
import com.nokia.em.bts.coreasset.application.util.ToolContext;
import com.nokia.em.bts.coreasset.application.util.ToolLogger;
import com.nokia.em.bts.coreasset.configuration.BtsConfig;
import com.nokia.em.bts.coreasset.configuration.AntennaUnit;
import com.nokia.em.bts.coreasset.message.ConfigUpdateMessage;
import com.nokia.em.bts.coreasset.scenario.TiltScenario;
import com.nokia.em.bts.coreasset.scenario.antennamanagement.AntennaListenerBase;
import com.nokia.em.bts.rp.master.connection.BtsConnection;
import com.nokia.em.bts.rp.master.connection.BtsNotificationListener;
import com.nokia.em.bts.rp.master.message.BtsMessage;
import com.nokia.em.poseidon.util.ArgumentMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This tool sets a new tilt value for one or more antenna units.
 * 
 * All out-parameters from this tool are returned via the {@link FeedbackResult}
 * returned by {@link #execute(ToolContext, ToolArguments, ArgumentMap)}.
 */
public class SetTiltSingle extends ToolBase {
    
    /**
     * A callback object used to get a notification when the tilt command has finished
     */
    private final class TiltListener extends AntennaListenerBase {
        private final AntennaUnit unit;
        private TiltListener(AntennaUnit unit) { this.unit = unit; }
        public void onTiltCompleted() {
            // log success
            ToolLogger.info(new StringBuilder(LISTENER_STRINGS[2]).append(unit.getId()).append(LISTENER_STRINGS[3]).append(
                    siteName).toString());
            synchronized (this) {
                notify();
            }
        }
        public void onTiltFailed(int status) {
            ToolLogger.error(new StringBuilder(LISTENER_STRINGS[0]).append(unit.getId()).append(LISTENER_STRINGS[1])
                    .append(siteName).toString());
            synchronized (this) {
                succeeded = false;
                notify();
            }
        }
    }
    
    /**
     * A callback object used to monitor the AISG link state in and out of the active state. 
     */
    private final class TiltStateListener implements BtsNotificationListener {
        
        private final AntennaUnit unit;
        
        private TiltStateListener(AntennaUnit unit) { this.unit = unit; }
        
        public void btsNotificationReceived(BtsMessage message) {
            if (message instanceof ConfigUpdateMessage) {
                ConfigUpdateMessage configMsg = (ConfigUpdateMessage)message;
                if (configMsg.getMessageType() == 10) {
                    handleConfigUpdate(configMsg);
                }
            }
        }
        
        private void handleConfigUpdate(ConfigUpdateMessage configMsg) {
            NodeList childNodes = configMsg.getNodes();
            boolean state = false;
            boolean target = false;
            
            // Check if any of the nodes sent is either the antenna unit specified
            // or the AISG state. The target and state flags are only set, never
            // cleared, so both are true when both nodes occurred in this message
            for (int i = 0; i < childNodes.getLength(); ++i) {
                Node child = childNodes.item(i);
                if (child.hasChildNodes()) {
                    String nodeName = child.getNodeName();
                    String nodeText = child.getFirstChild().getNodeValue();
                    if (STATE_STRINGS[2].equalsIgnoreCase( nodeName ) &&
                        nodeText.equalsIgnoreCase( String.valueOf(unit.getId()) )) {
                        target = true;
                    }
                    else if (STATE_STRINGS[0].equalsIgnoreCase( nodeName ) && 
                        STATE_STRINGS[1].equalsIgnoreCase( nodeText )) 
                    {
                        state = true;
                    }
                }
            }
            // The antennaunit is now active and we can start our wait for the tilt-done notification
            if (target && state) {
                synchronized (unit) {
                    waiting = false;
                    unit.notify();
                }
            }
        }
    }

    /**
     * Encoded messages and argument keys of this tool
     */
    private static final String[] STRINGS = decode(new String[] {
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", ""
    }, 10, 64, 96, 108, 37);

    /**
     * Encoded messages of the {@link TiltListener}
     */
    private static final String[] LISTENER_STRINGS = decode(new String[] {
            "", "", "", ""
    }, 51, 6, 14, 122, 9);

    /**
     * Encoded node names and values of the {@link TiltStateListener}
     */
    private static final String[] STATE_STRINGS = decode(new String[] {
            "", "", ""
    }, 16, 36, 119, 41, 121);

    /**
     * Encoded messages of the tilt thread started in {@link #performTilt(AntennaUnit, float, BtsConnection)}
     */
    private static final String[] THREAD_STRINGS = decode(new String[] {
            "", "", "", "", "", "", "", ""
    }, 20, 33, 123, 53, 112);

    /**
     * Decodes a table of strings, each character XORed with the key value at its position modulo five
     */
    private static String[] decode(String[] encoded, int key0, int key1, int key2, int key3, int key4) {
        String[] decoded = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            char[] chars = encoded[i].toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int key;
                switch (j % 5) {
                    case 0: key = key0; break;
                    case 1: key = key1; break;
                    case 2: key = key2; break;
                    case 3: key = key3; break;
                    default: key = key4; break;
                }
                chars[j] = (char) (chars[j] ^ key);
            }
            decoded[i] = new String(chars).intern();
        }
        return decoded;
    }

    /**
     * The site name which was used in the command
     */
    String siteName;

    /**
     * The tilt scenario implementation
     */
    TiltScenario scenario;

    /**
     * The two following symbols are used for synchronization in the 
     * {@link #performTilt(AntennaUnit, float, BtsConnection)} method
     */
    boolean waiting;
    boolean succeeded;

    @Override
    protected String getToolName() {
        return STRINGS[0];
    }
            
    @Override
    protected void reset() {
        super.reset();
        waiting = false;
        succeeded = false;
    }

    /**
     * The tool is executed with all parameters that are needed for the execution of the tool.
     * 
     * The tool first interprets the passed parameters, then checks health of the BTS, and finally
     * executes the specified tilt commands
     * 
     * @param context A context containing a {@link BtsConnection} instance, which is needed for communication to the BTS,
     *                or null to create one.
     * @param arguments The site, host and BTS the tool operates on.
     * @param argMap The parameters for the tool execution.
     * @return an {@link OperationResult} describing the outcome.
     */
    @Override
    public OperationResult execute(ToolContext context, ToolArguments arguments, ArgumentMap argMap) {
        readCommonArguments(argMap);
        this.siteName = arguments.getAddress();
        String segment = arguments.getSegment();
        String parameters = arguments.getParameters();
        Map<String, String> properties = getConnectionProperties(argMap);
        ToolContext toolContext = context;
        
        FeedbackResult result = new FeedbackResult(siteName);
        
        // Get the list of update parameters
        List<TiltRange> ranges;
        try {
            ranges = parseRanges( argMap );
        } catch (Exception e) {
            ToolLogger.error(STRINGS[15], e);
            result.setSuccess(false);
            result.setMessage(STRINGS[10]);
            result.setErrorCode(3);
            return result;
        }
        
        // Do nothing without ranges
        if (ranges == null) {
            result.setSuccess(false);
            result.setMessage(STRINGS[14]);
            result.setErrorCode(3);
            return result;
        }
       
        boolean toolContextCreated = false;
        if (toolContext  == null) {
            toolContext = createContext(siteName, segment, parameters, properties);
            toolContextCreated = true;
        }

        // Do nothing without healthy BTS or connection
        if (toolContext.isConnected()) {
            BtsConnection toolContextConnection = toolContext.getConnection();

            // Get BTS configuration
            BtsConfig btsConfig = toolContext.getConfig();
            if (btsConfig == null) {
                // Read config from BTS
                btsConfig = readConfig( toolContextConnection );
            }
        
            // Attach configuration data to the result
            result.setConfigurationInfo(getConfigurationInfo(btsConfig));
            
            // Do nothing without configuration
            if (btsConfig == null) {
                // Log CRITICAL problem in log file
                ToolLogger.error( new StringBuilder(STRINGS[6]).append(siteName).toString() );

                result.setSuccess(false);
                result.setMessage(STRINGS[9]);
                result.setErrorCode(96);
                
                releaseContext(toolContext, toolContextCreated);
                return result;
            }
            
            // Init the scenario support class
            scenario = new TiltScenario(toolContextConnection);
            
            // Counters for total and successful tilts performed
            int totalNumberOfRanges = 0;
            int successfulTilts = 0;
            
            // Start all individual tilt commands
            for (final TiltRange range : ranges) {
                totalNumberOfRanges++;
                
                AntennaUnit unit = btsConfig.getAntennaUnit(range.getUnitIndex());
                if (unit == null) {
                    // Report problem
                    ToolLogger.error( new StringBuilder(STRINGS[17]).append(range.getUnitIndex()).append(STRINGS[13]).append(siteName).toString() );
                    continue;
                }
                // Do nothing without open link
                if (!unit.getLinkState().equalsIgnoreCase(STRINGS[7])) {
                    // Report problem
                    ToolLogger.error( new StringBuilder(STRINGS[8]).append(range.getUnitIndex()).append(STRINGS[11]).append(siteName).toString() );
                    continue;
                }

                // Start tilt
                if (performTilt(unit, range.getTilt(), toolContextConnection)) {
                    successfulTilts++;
                }
            }

            
            // Report the outcome of the tilt commands
            if (totalNumberOfRanges != successfulTilts) {
                result.setSuccess(false);
                result.setMessage( new StringBuilder(String.valueOf(successfulTilts)).append("").append(totalNumberOfRanges).append(STRINGS[18]).toString() );
                result.setErrorCode( 94 );
            }
            else if (totalNumberOfRanges == 0) {
                // Log error
                ToolLogger.error( STRINGS[12] );

                result.setSuccess(false);
                result.setMessage(STRINGS[16]);
                result.setErrorCode(95);
            }
            else {
                result.setMessage( new StringBuilder(String.valueOf(successfulTilts)).append("").append(totalNumberOfRanges).append(STRINGS[19]).toString() );
            }
            
            releaseContext(toolContext, toolContextCreated);
            return result;
        }
        
        reportConnectionFailure(result, toolContext);
        releaseContext(toolContext, toolContextCreated);
        return result;
    }

    /**
     * Helper method which parses the argument map and returns a list of tilt ranges
     * 
     * @param argMap
     * @return the tilt ranges retrieved from the argument map, or null if they are missing or inconsistent
     */
    private List<TiltRange> parseRanges(ArgumentMap argMap)  {
        // Get the antenna unit list and the tilt values
        String indexes = argMap.getArgument( STRINGS[2] );
        String tilts = argMap.getArgument( STRINGS[4] );
        if (indexes == null) { 
            ToolLogger.error(STRINGS[5]); 
            return null; 
        }
        
        if (tilts == null) { 
            ToolLogger.error(STRINGS[3]); 
            return null; 
        }
        
        StringTokenizer indexTokens = new StringTokenizer(indexes,"");
        StringTokenizer tiltTokens = new StringTokenizer(tilts,"");
        
        if (indexTokens.countTokens() != tiltTokens.countTokens()) {
            ToolLogger.error(STRINGS[1]);
            return null;
        }
        
        // Collect the requested ranges in a list
        List<TiltRange> ranges = new ArrayList<TiltRange>();
        while(indexTokens.hasMoreTokens()) {
            int unitIndex = Integer.valueOf( indexTokens.nextToken() );
            float degrees = Float.valueOf( tiltTokens.nextToken() );
            ranges.add( new TiltRange(unitIndex,degrees) );
        }
        return ranges;
    }

    /**
     * Starts the execution of the specified tilt and waits for it to finish.
     * 
     * @param unit the antenna unit to tilt
     * @param angle the tilt value
     * @param connection the connection to the BTS
     * @return true if the specified tilt command completed successfully, false otherwise
     */
    private boolean performTilt(final AntennaUnit unit, final float angle, final BtsConnection connection) {
        waiting = true;
        succeeded = true;
        
        // Subscribe for notifications from the BTS about antenna link state changes
        final TiltStateListener stateListener = new TiltStateListener(unit);
        connection.subscribeNotification( stateListener );
        
        final TiltListener listener = new TiltListener(unit);
        
        Thread tiltThread = new Thread() {            
            public void run() {
                // First step is to start the tilt command and wait for the result (completion or non-completion) 
                 synchronized (listener) { 
                     try {
                        scenario.createTiltRequest(listener,unit.getId(),angle,null).send();
                        listener.wait(responseTimeout);
                    } catch (Exception ex) {
                        ToolLogger.error( new StringBuilder(THREAD_STRINGS[3]).append(unit.getId()).append(THREAD_STRINGS[4]).append(siteName).toString(), ex);
                        succeeded = false;
                    }  
                }
                
                // Second step is to see when the AISG link is returned to the active state.
                if (succeeded) {
                    // Wait for the AISG state to be set to active
                    synchronized (unit) {
                        try {
                            if (waiting) {
                                unit.wait(60000+additionalTimeout);
                            }
                            if (waiting) {
                                ToolLogger.error( new StringBuilder(THREAD_STRINGS[6]).append(unit.getId()).append(THREAD_STRINGS[7]).append(siteName).toString() );
                                succeeded = false;
                            }
                            else {
                                ToolLogger.info( new StringBuilder(THREAD_STRINGS[5]).append(unit.getId()).append(THREAD_STRINGS[0]).append(siteName).toString() );
                            }
                        } catch (InterruptedException ie) {
                            ToolLogger.error( new StringBuilder(THREAD_STRINGS[2]).append(unit.getId()).append(THREAD_STRINGS[1]).append(siteName).toString(), ie );
                            succeeded = false;
                        }
                    }
                }
                // Indicate that we are done running
                synchronized (this) {
                    notify();
                }
            }
        };
        tiltThread.start();
        synchronized (tiltThread) {
            try { while (tiltThread.isAlive()) tiltThread.wait(); } catch (Exception ex) { Thread.currentThread().interrupt(); succeeded = false; }
        }
        connection.unsubscribeNotification( stateListener );
        return succeeded;
    }
}
