/*
 * Runs tilt calibration on each antenna unit of a base station that matches an expected type and
 * an optional id list, one unit at a time, and reports how many succeeded. execute obtains a
 * connection and configuration, then calls calibrateUnit for each unit. calibrateUnit starts a
 * worker thread that sends the calibration request, waits for the result on TiltListener, and then
 * waits for the configuration update that TiltStateListener detects. The fields tiltPending and
 * tiltSucceeded carry each unit's outcome between the listeners, the worker thread and the caller,
 * and are reset before every unit.
 */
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Uses helpers and timeout fields inherited from ToolBase, such as readCommonArguments,
 * createContext, releaseContext, responseTimeout and additionalTimeout.
 */
public class CalibrateTiltSingle extends ToolBase
{
    /**
     * The text tables are built by decodeStrings when the class loads, and the code below refers
     * to their entries by index, so reordering entries changes which message is used where.
     */
    private static final String[] MESSAGES = decodeStrings(new String[] {
            "", "", "", "", "", "", "", "", "", "", ""
    }, 46, 48, 85, 125, 82);

    private static final String[] LISTENER_MESSAGES = decodeStrings(new String[] {
            "", "", "", ""
    }, 86, 93, 67, 44, 18);

    private static final String[] STATE_MESSAGES = decodeStrings(new String[] {
            "", "", ""
    }, 91, 116, 113, 118, 28);

    private static final String[] THREAD_MESSAGES = decodeStrings(new String[] {
            "", "", "", "", "", "", "", ""
    }, 28, 17, 30, 56, 10);

    /**
     * Unit ids that calibration is restricted to; null means every unit of the matching type is
     * calibrated.
     */
    private List<Integer> allowedIds = null;

    /**
     * A new instance is created in each execute call for that call's connection.
     */
    TiltScenario scenarioRunner;    
    /**
     * True from the start of a unit's calibration until the state listener sees that unit's
     * configuration update; the worker thread reads it under the unit's monitor.
     */
    boolean tiltPending;
    /**
     * Outcome of the current unit: it starts true, any failure path clears it, and calibrateUnit
     * returns it.
     */
    boolean tiltSucceeded;
    /**
     * Site address, used in log text.
     */
    String siteName;

    /**
     * Receives the calibration result for one unit and wakes the worker thread, which waits on
     * this listener's own monitor.
     */
    private final class TiltListener extends AntennaListenerBase {
        private final AntennaUnit unit;

        private TiltListener(AntennaUnit unit) {
            this.unit = unit;
        }        
        
        public void onCalibrationDone() {
            ToolLogger.info(new StringBuilder().append(LISTENER_MESSAGES[0])
                                            .append(unit.getId())
                                            .append(LISTENER_MESSAGES[1])
                                            .append(siteName)
                                            .toString());
            // The worker holds this monitor while sending and releases it only inside wait, so
            // this notify cannot happen before the worker is waiting.
            synchronized (this) {
                this.notify();
            }
        }

        public void onCalibrationFailed(final int errorReason)  {
            ToolLogger.error(new StringBuilder().append(LISTENER_MESSAGES[3])
                                            .append(unit.getId())
                                            .append(LISTENER_MESSAGES[2])
                                            .append(siteName)
                                            .toString());
            synchronized (this) {
                // Clearing the flag makes the worker skip the wait for the configuration update.
                tiltSucceeded = false;
                this.notify();
            }
        }
    }

    private final class TiltStateListener implements BtsNotificationListener {
        private final AntennaUnit unit;

        private TiltStateListener(AntennaUnit unit) {
            this.unit = unit;
        }

        public void btsNotificationReceived(BtsMessage message) {
            if (message instanceof ConfigUpdateMessage) {
                ConfigUpdateMessage cm = (ConfigUpdateMessage) message;
                // Only configuration update messages of type 10 are examined; all other messages
                // are ignored.
                if (cm.getMessageType() == 10) {
                    handleUpdate(cm);
                }
            }
        }

        private void handleUpdate(ConfigUpdateMessage cm) {
            NodeList nodes = cm.getNodes();
            boolean unitMatch = false;
            boolean configFileStateMatch = false;
            for (int i = 0; i < nodes.getLength(); i++) {
                Node n = nodes.item(i);
                // Nodes without children have no text value and are skipped; for the rest, the
                // value of the first child is compared.
                if (n.hasChildNodes()) {
                    String nodeName = n.getNodeName();
                    String nodeValue = n.getFirstChild().getNodeValue();
                    // One node must carry this unit's id and another must carry the expected state
                    // value; they may appear anywhere in the list and in either order.
                    if (STATE_MESSAGES[0].equalsIgnoreCase(nodeName) && nodeValue.equalsIgnoreCase(String.valueOf(unit.getId()))) {
                        unitMatch = true;
                    } else if (STATE_MESSAGES[2].equalsIgnoreCase(nodeName) && STATE_MESSAGES[1].equalsIgnoreCase(nodeValue)) {
                        configFileStateMatch = true;
                    }
                }
            }

            if (unitMatch && configFileStateMatch) {
                // Clears tiltPending under the unit's monitor, the same one the worker waits on,
                // so the worker either sees false before it waits or is woken by this notify.
                synchronized (unit) {
                    tiltPending = false;
                    unit.notify();
                }
            }
        }
    }

    @Override
    public OperationResult execute(ToolContext context, ToolArguments toolArgs, ArgumentMap argMap)
    {
        readCommonArguments(argMap);

        siteName = toolArgs.getAddress();
        final String segment = toolArgs.getSegment();
        final String parameters = toolArgs.getParameters();
        Map<String, String> properties = getConnectionProperties(argMap);

        FeedbackResult result = new FeedbackResult(siteName);
        
        try {
            // A missing argument gives null and turns filtering off; a non-numeric id ends the run
            // with error code 3 before any connection is made.
            allowedIds = parseIdList(argMap.getValue(MESSAGES[6]));
        } catch (NumberFormatException ex) {
            ToolLogger.error(MESSAGES[4]);
            result.setSuccess(false);
            result.setMessage(MESSAGES[3]);
            result.setErrorCode(3);
            return result;
        }

        boolean createdContext = false;
        // When the caller supplies no context, one is created here, and createdContext tells
        // releaseContext that this call owns it.
        if (context == null) {
            context = createContext(siteName, segment, parameters, properties);
            createdContext = true;
        }

        if (context.isConnected()) {
            BtsConnection connection = context.getConnection();
            BtsConfig config = context.getConfig();
            // Reads the configuration over the connection when the context holds none.
            if (config == null) {
                config = readConfig(connection);
            }

            result.setConfigurationInfo(getConfigurationInfo(config));

            // Error code 96 means no configuration could be obtained.
            if (config == null) {
            
                ToolLogger.error(new StringBuilder().append(MESSAGES[0]).append(siteName).toString());
                result.setSuccess(false);
                result.setMessage(MESSAGES[1]);
                result.setErrorCode(96);

            } else {

                scenarioRunner = new TiltScenario(connection);
                int count = 0;
                int successCount = 0;
                // Units run strictly one after another, because calibrateUnit blocks until its
                // worker thread ends; a null result marks a skipped unit, which is not counted.
                for (Iterator<AntennaUnit> iterator = config.getAntennaConfig().getUnits().iterator(); iterator.hasNext();) {
                    Boolean success = calibrateUnit(iterator.next(), connection);
                    if (success != null) {
                        count++;
                        if (success) {
                            successCount++;
                        }
                    }
                }
                // For example, three calibrated units with two successes give count 3 and
                // successCount 2, and so error code 94; when no unit qualified, both counts are 0
                // and error code 95 follows.
                if (count != successCount) {
                    result.setSuccess(false);
                    result.setMessage(new StringBuilder().append(successCount).append("").append(count).append(MESSAGES[5]).toString());
                    result.setErrorCode(94);
                } else if (count == 0) {
                    ToolLogger.error(MESSAGES[8]);
                    result.setSuccess(false);
                    result.setMessage(MESSAGES[7]);
                    result.setErrorCode(95);
                } else {
                    result.setMessage(new StringBuilder().append(successCount).append("").append(count).append(MESSAGES[2]).toString());
                }
            }
            releaseContext(context, createdContext);
        } else {
            reportConnectionFailure(result, context);
            releaseContext(context, createdContext);
        }
        return result;
    }

    private Boolean calibrateUnit(final AntennaUnit unit, final BtsConnection connection) {
        // A unit whose type differs from the expected type is skipped and returns null.
        if (!unit.getType().equalsIgnoreCase(MESSAGES[10])) { 
            return null;
        }

        // When a filter is present, only units with listed ids are calibrated.
        if (allowedIds != null && !allowedIds.contains(unit.getId())) {
            return null;
        }
        
        // Both flags are reset here because the same shared fields are reused for every unit of
        // the run.
        tiltPending = true;
        tiltSucceeded = true;

        final TiltStateListener stateListener = new TiltStateListener(unit);
        // Subscribing before the request is sent keeps an early configuration update from being
        // lost.
        connection.subscribeNotification(stateListener);

        final TiltListener tiltListener = new TiltListener(unit);
        Thread tiltThread = new Thread() {
            @Override
            public void run() {
                // Holding the listener's monitor across the send and the wait stops the
                // calibration callback from notifying before this thread waits.
                synchronized (tiltListener) {
                    try {
                        CalibrateTiltSingle.this.scenarioRunner.createCalibration(tiltListener,
                                                                 unit.getId(),
                                                                 0).send();
                        // Waits at most responseTimeout milliseconds for the callback.
                        tiltListener.wait(CalibrateTiltSingle.this.responseTimeout);
                    } catch (final Exception e) {
                        ToolLogger.error(new StringBuilder().append(THREAD_MESSAGES[7])
                                                        .append(unit.getId())
                                                        .append(THREAD_MESSAGES[5])
                                                        .append(siteName)
                                                        .toString(), e);
                        tiltSucceeded = false;
                    }
                }
                // Only a calibration that has not failed goes on to wait for the configuration
                // update.
                if (tiltSucceeded) {
                    // wait for the configuration update notification of this unit
                    synchronized (unit) {
                        try {
                            // The check comes before waiting because the update may already have
                            // arrived; waiting anyway would only end at the timeout.
                            if (tiltPending) {
                                // Allows 240000 ms, which is four minutes, plus additionalTimeout
                                // for the update to arrive.
                                unit.wait(240000 + CalibrateTiltSingle.this.additionalTimeout);
                            }
                            // A flag still pending after the wait means the timeout expired
                            // without a matching update, which counts as a failure.
                            if (tiltPending) {
                                ToolLogger.error(new StringBuilder().append(THREAD_MESSAGES[6])
                                                                .append(unit.getId())
                                                                .append(THREAD_MESSAGES[4])
                                                                .append(siteName)
                                                                .toString());
                                tiltSucceeded = false;
                            } else {
                                ToolLogger.info(new StringBuilder().append(THREAD_MESSAGES[2])
                                                                .append(unit.getId())
                                                                .append(THREAD_MESSAGES[1])
                                                                .append(siteName)
                                                                .toString());
                            }
                        } catch (InterruptedException e) {
                            ToolLogger.error(new StringBuilder().append(THREAD_MESSAGES[0])
                                                            .append(unit.getId())
                                                            .append(THREAD_MESSAGES[3])
                                                            .append(siteName)
                                                            .toString(), e);
                            tiltSucceeded = false;
                        }
                    }
                }
                // Here this is the thread object itself, the monitor that the calling thread waits
                // on below.
                synchronized (this) {
                    this.notify();
                }
            }
        };
        tiltThread.start();

        // wait for calibration to complete
        synchronized (tiltThread) {
            try {
                // The isAlive check runs again after every wakeup, so a wakeup before the thread
                // has finished does not end the wait.
                while (tiltThread.isAlive()) {
                    tiltThread.wait();
                }
            } catch (InterruptedException e) {
                // Restores the interrupt status and marks the unit as failed.
                Thread.currentThread().interrupt();
                tiltSucceeded = false;
            }
        }
        // The state listener is removed for every unit that reached this point, whether its
        // calibration succeeded or not.
        connection.unsubscribeNotification(stateListener);
        // Unlike the skip paths, this return is never null, so execute counts the unit.
        return tiltSucceeded;        
    }

    private List<Integer> parseIdList(String ids) throws NumberFormatException {
        // Null input returns null, which means no filter; an argument with no tokens gives an
        // empty list, so no unit passes the filter.
        if (ids == null) {
            return null;
        } else {
            List<Integer> list = new ArrayList<Integer>();
            for (StringTokenizer st = new StringTokenizer(ids, ""); st.hasMoreTokens();) {
                // Integer.valueOf throws NumberFormatException for a token that is not a decimal
                // integer, and execute catches it.
                list.add(Integer.valueOf(st.nextToken()));
            }
            return list;
        }
    }

    @Override
    protected String getToolName() {
        return MESSAGES[9];
    }

    // XORs every character of the encoded strings with the five key values in turn.
    private static String[] decodeStrings(String[] encoded, int key0, int key1, int key2, int key3, int key4) {
        // The result has one entry per input, in the same order, so each index into the tables
        // matches the position given at the call site.
        String[] decoded = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            char[] chars = encoded[i].toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int key;
                // The key cycles with the character position: character 7 uses key2 because 7 % 5
                // is 2, and character 10 starts over with key0.
                switch (j % 5) {
                    case 0:
                        key = key0;
                        break;
                    case 1:
                        key = key1;
                        break;
                    case 2:
                        key = key2;
                        break;
                    case 3:
                        key = key3;
                        break;
                    default:
                        key = key4;
                        break;
                }
                chars[j] = (char) (chars[j] ^ key);
            }
            // intern returns the canonical pooled instance for text that is equal.
            decoded[i] = new String(chars).intern();
        }
        return decoded;
    }
}
