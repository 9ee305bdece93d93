package com.nokia.em.bts.coreasset.application.tools;

import com.nokia.em.bts.coreasset.application.util.ToolLogger;
import com.nokia.em.bts.coreasset.application.util.ToolArguments;
import com.nokia.em.bts.coreasset.application.util.ToolContext;
import com.nokia.em.bts.coreasset.configuration.BtsConfig;
import com.nokia.em.bts.coreasset.configuration.AntennaUnit;
import com.nokia.em.bts.coreasset.message.ConfigUpdateMessage;
import com.nokia.em.bts.coreasset.scenario.TiltScenario;
import com.nokia.em.bts.coreasset.scenario.antennamanagement.AntennaListenerBase;
import com.nokia.em.bts.rp.master.connection.BtsConnection;
import com.nokia.em.bts.rp.master.connection.BtsNotificationListener;
import com.nokia.em.bts.rp.master.message.BtsMessage;
import com.nokia.em.poseidon.util.ArgumentMap;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * DESCRIPTION: Tool that configures the tilt of antenna units, either from a
 * configuration file or from tilt values given as an input parameter. The unit
 * identifier or the identifiers are defined in the unit list parameter. If the
 * unit list parameter is given then there should be one tilt value for each
 * unit list element. If the tilt parameter is given but not the unit id list
 * parameter then only one tilt value may be given. If both the configuration
 * file and the tilt values are given, or neither of them, the tool is aborted.
 * If both the unit list and tilt parameter are given but their number does not
 * match then the tool is aborted. No tilt is done in these cases.
 *
 */
public class ConfigureTiltSingle extends ToolBase {
    /* Keys of the texts stored in encoded form */
    private static final int[] TEXT_KEY = { 17, 88, 89, 12, 10 };
    private static final int[] LISTENER_TEXT_KEY = { 47, 10, 123, 65, 94 };
    private static final int[] STATE_LISTENER_TEXT_KEY = { 102, 49, 7, 100, 45 };
    private static final int[] STARTER_TEXT_KEY = { 99, 35, 94, 7, 115 };

    private static final String UNUSED_TEXT_A = decode("", TEXT_KEY);
    private static final String UNUSED_TEXT_B = decode("", TEXT_KEY);
    private static final String UNUSED_TEXT_C = decode("", TEXT_KEY);
    private static final String UNUSED_TEXT_D = decode("", TEXT_KEY);
    private static final String UNUSED_TEXT_E = decode("", TEXT_KEY);
    private static final String UNUSED_TEXT_F = decode("", TEXT_KEY);
    private static final String UNUSED_TEXT_G = decode("", TEXT_KEY);

    private static final String[] TEXTS = decodeAll(TEXT_KEY,
            "", "", "", "", "",
            "", "", "", "", "",
            "", "", "", "", "",
            "", "", "", "", "",
            "", "", "", "", "");

    private static final String[] LISTENER_TEXTS = decodeAll(LISTENER_TEXT_KEY,
            "", "", "", "");

    private static final String[] STATE_LISTENER_TEXTS = decodeAll(STATE_LISTENER_TEXT_KEY,
            "", "", "");

    private static final String[] STARTER_TEXTS = decodeAll(STARTER_TEXT_KEY,
            "", "", "", "", "", "", "", "");

    private List<Integer> unitIds = null;
    Byte[] configData = null;
    private List<Float> tiltValues = null;
    TiltScenario scenarioSender;
    boolean waiting;
    boolean tiltSucceeded;
    String siteName;

    /**
     * Restores a text stored in encoded form.
     */
    private static String decode(String encoded, int[] key) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ key[i % 5]);
        }
        return new String(chars).intern();
    }

    private static String[] decodeAll(int[] key, String... encoded) {
        String[] texts = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            texts[i] = decode(encoded[i], key);
        }
        return texts;
    }

    @Override
    protected String getToolName() {
        return TEXTS[24];

    }

    @Override
    protected void reset() {
        super.reset();
        waiting = false;
        tiltSucceeded = false;
    }

    @Override
    public OperationResult execute(ToolContext toolContext, ToolArguments args, ArgumentMap map) {
        readCommonArguments(map);

        siteName = args.getAddress();
        String user = args.getSegment();
        String password = args.getParameters();
        Map additionalParams = getConnectionProperties(map);
        FeedbackResult result = new FeedbackResult(siteName);

        /* Read the configuration */
        try {
            configData = readFileBytes(map.getValue(TEXTS[3]));
        } catch (Exception e) {
            ToolLogger.error(TEXTS[17]);
            result.setSuccess(false);
            result.setMessage(TEXTS[1]);
            result.setErrorCode(93);
            return result;
        }

        /* Read the tilt parameter */
        try {
            tiltValues = parseFloatList(map.getValue(TEXTS[8]));
        } catch (NumberFormatException ne) {
            ToolLogger.error(TEXTS[5]);
            result.setSuccess(false);
            result.setMessage(TEXTS[16]);
            result.setErrorCode(3);
            return result;
        }

        /* Check the configuration and tilt parameters */
        if (configData == null && tiltValues == null) {
            ToolLogger.error(TEXTS[12]);
            result.setSuccess(false);
            result.setMessage(TEXTS[10]);
            result.setErrorCode(3);
            return result;
        }
        if (configData != null && tiltValues != null) {
            ToolLogger.error(TEXTS[18]);
            result.setSuccess(false);
            result.setMessage(TEXTS[2]);
            result.setErrorCode(3);
            return result;
        }

        /* Read the unit list parameter */
        try {
            unitIds = parseIntegerList(map.getValue(TEXTS[11]));
        } catch (NumberFormatException ne) {
            ToolLogger.error(TEXTS[13]);
            result.setSuccess(false);
            result.setMessage(TEXTS[20]);
            result.setErrorCode(3);
            return result;
        }

        /* Check the tilt and unit list parameters */
        if (tiltValues != null && unitIds != null) {
            if (tiltValues.size() != unitIds.size()) {
                ToolLogger.error(TEXTS[15]);
                result.setSuccess(false);
                result.setMessage(TEXTS[9]);
                result.setErrorCode(3);
                return result;
            }
        }
        if (unitIds == null && tiltValues != null) {
            if (tiltValues.size() > 1) {
                ToolLogger.error(TEXTS[6]);
                result.setSuccess(false);
                result.setMessage(TEXTS[19]);
                result.setErrorCode(3);
                return result;
            }
        }

        /*
         * Get the target BTS connection and configuration
         */
        BtsConnection connection = null;
        boolean connectionCreated = false;
        if (toolContext == null) {
            toolContext = createContext(siteName, user, password, additionalParams);
            connectionCreated = true;
        }
        if (toolContext.isConnected()) {
            connection = toolContext.getConnection();

            // Get the up-to-date configuration
            BtsConfig config = toolContext.getConfig();
            if (config == null) {
                config = readConfig(connection);
            }
            result.setConfigurationInfo(getConfigurationInfo(config));

            if (config == null) {
                ToolLogger.error(TEXTS[14] + siteName);
                result.setSuccess(false);
                result.setMessage(TEXTS[7]);
                result.setErrorCode(96);
            } else {
                /* Set up the scenario sender */
                scenarioSender = new TiltScenario(connection);

                /* Iterate through the antenna units */
                Iterator<AntennaUnit> units = config.getAntennaConfig().getUnits().iterator();
                int tiltedOnes = 0;
                int matching = 0;
                while (units.hasNext()) {

                    /* Tilt the current antenna if its id is in the list */
                    AntennaUnit currentUnit = units.next();
                    Boolean unitTilted = applyTiltToUnit(currentUnit, connection);
                    if (unitTilted != null) {
                        matching++;
                        if (unitTilted) {
                            tiltedOnes++;
                        }
                    }
                }
                if (tiltedOnes != matching) {
                    result.setSuccess(false);
                    result.setMessage(tiltedOnes + "" + matching + TEXTS[22]);
                    result.setErrorCode(94);
                } else if (matching == 0) {
                    ToolLogger.error(TEXTS[21]);
                    result.setSuccess(false);
                    result.setMessage(TEXTS[0]);
                    result.setErrorCode(95);
                } else {
                    result.setMessage(tiltedOnes + "" + matching + TEXTS[4]);
                }
            }
            releaseContext(toolContext, connectionCreated);
        } else {
            reportConnectionFailure(result, toolContext);
            releaseContext(toolContext, connectionCreated);
        }
        return result;
    }

    /**
     * Check the state listener messages
     */
    private final class TiltStateListener implements BtsNotificationListener {
        private final AntennaUnit unit;

        private TiltStateListener(AntennaUnit unit) {
            this.unit = unit;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void btsNotificationReceived(BtsMessage message) {
            if (message instanceof ConfigUpdateMessage) {
                ConfigUpdateMessage cuMessage = (ConfigUpdateMessage) message;
                if (cuMessage.getMessageType() == 10) {
                    handleStateMessage(cuMessage);
                }
            }
        }

        /**
         * Handles state change notifications
         * 
         * @param cuMessage
         *            The received configuration message from BTS
         */
        private void handleStateMessage(ConfigUpdateMessage cuMessage) {
            NodeList nodes = cuMessage.getNodes();

            /* Initialize target unit and tilt values */
            boolean matchingUnit = false;
            boolean matchingTilt = false;
            /* Find modified state node */
            for (int i = 0; i < nodes.getLength(); i++) {
                Node modifiedNode = nodes.item(i);
                if (modifiedNode.hasChildNodes()) {
                    String name = modifiedNode.getNodeName();
                    String value = modifiedNode.getFirstChild().getNodeValue();
                    if (STATE_LISTENER_TEXTS[0].equalsIgnoreCase(name)
                            && value.equalsIgnoreCase(String.valueOf(unit.getId()))) {
                        matchingUnit = true;
                    } else if (STATE_LISTENER_TEXTS[1].equalsIgnoreCase(name)
                            && STATE_LISTENER_TEXTS[2].equalsIgnoreCase(value)) {
                        matchingTilt = true;
                    }
                }
            }
            if (matchingUnit && matchingTilt) {
                synchronized (unit) {
                    waiting = false;
                    unit.notify();
                }
            }
        }
    }

    /**
     * Parses the list of floats from the string.
     *
     * @param numbers
     *            string containing floats
     * @return float list parsed from the string
     * @exception NumberFormatException
     *                is thrown if a wrong float format occurs
     */
    private List<Float> parseFloatList(String numbers) throws NumberFormatException {
        if (numbers == null) {
            return null;
        }
        List<Float> list = new ArrayList<Float>();
        /* Go through the tokens and process them */
        StringTokenizer tokenizer = new StringTokenizer(numbers, "");
        while (tokenizer.hasMoreTokens()) {
            list.add(new Float(tokenizer.nextToken()));
        }
        return list;
    }

    private final class TiltListener extends AntennaListenerBase {
        private final AntennaUnit unit;

        private TiltListener(AntennaUnit unit) {
            this.unit = unit;
        }

        public void onTiltCompleted() {
            ToolLogger.info(LISTENER_TEXTS[1] + unit.getId() + LISTENER_TEXTS[0]
                    + siteName);
            synchronized (this) {
                this.notify();
            }
        }

        public void onTiltFailed(int error) {
            ToolLogger.error(LISTENER_TEXTS[2] + unit.getId() + LISTENER_TEXTS[3]
                    + siteName);
            synchronized (this) {
                tiltSucceeded = false;
                this.notify();
            }
        }
    }

    /**
     * Applies tilt to the unit
     * 
     * @param unit
     *            The antenna control point to be tilted
     * @param connection
     *            BTS connection for the tilt
     * @return null if the unit is not to be tilted, otherwise tilt was executed
     *         and the return is the success value
     */
    private Boolean applyTiltToUnit(AntennaUnit unit, BtsConnection connection) {
        if (!unit.getType().equalsIgnoreCase(TEXTS[23])) {
            return null;
        }

        if (unitIds != null && !unitIds.contains(unit.getId())) {

            return null;
        }

        waiting = true;
        tiltSucceeded = true;

        final TiltStateListener listener = new TiltStateListener(unit);
        connection.subscribeNotification(listener);

        final TiltListener tiltListener = new TiltListener(unit);

        Thread starter = new Thread() {
            public void run() {
                /* First send the tilt request */
                synchronized (tiltListener) {
                    try {
                        scenarioSender.createTiltRequest(tiltListener, unit.getId(),
                                findTiltValue(unit), configData).send();
                        tiltListener.wait(responseTimeout);
                    } catch (Exception e) {
                        ToolLogger
                                .error(STARTER_TEXTS[7] + unit.getId()
                                        + STARTER_TEXTS[6] + siteName,
                                        e);
                        tiltSucceeded = false;
                    }
                }

                /*
                 * The next phase is only executed if the tilt request was
                 * successful. The wait is a timeout of about a minute for the
                 * notification from the BTS.
                 */
                if (tiltSucceeded) {
                    synchronized (unit) {
                        try {
                            if (waiting) {
                                unit.wait(60000 + additionalTimeout);
                            }
                            if (waiting) {
                                ToolLogger.error(STARTER_TEXTS[4] + unit.getId()
                                        + STARTER_TEXTS[2] + siteName);
                                tiltSucceeded = false;
                            } else {
                                ToolLogger.info(STARTER_TEXTS[0] + unit.getId()
                                        + STARTER_TEXTS[5] + siteName);
                            }
                        } catch (InterruptedException e) {
                            ToolLogger
                                    .error(STARTER_TEXTS[3] + unit.getId()
                                            + STARTER_TEXTS[1] + siteName,
                                            e);
                            tiltSucceeded = false;
                        }
                    }
                }
                synchronized (this) {
                    this.notify();
                }
            }
        };

        /* Waits for the thread to finish */
        starter.start();
        synchronized (starter) {
            try {
                while (starter.isAlive()) {
                    starter.wait();
                }
            } catch (Exception e) {
                Thread.currentThread().interrupt();
                tiltSucceeded = false;
            }
        }
        connection.unsubscribeNotification(listener);

        return tiltSucceeded;
    }

    /**
     * Finds the tilt value for the connected unit
     * 
     * @return Tilt matching the unit, the first tilt value if no matching one
     *         exists, null if no tilt values exist
     */
    private Float findTiltValue(AntennaUnit unit) {
        if (tiltValues == null) {
            return null;
        }
        if (unitIds != null) {
            for (int i = 0; i < unitIds.size(); i++) {
                if (unit.getId() == unitIds.get(i).intValue()) {
                    return tiltValues.get(i);
                }
            }
        }
        /* This is executed if no tilt value was given for the unit */
        return tiltValues.get(0);
    }

    /**
     * Parses the list of integers from the string.
     *
     * @param numbers
     *            string containing integers
     * @return integer list parsed from the string
     * @exception NumberFormatException
     *                is thrown if a wrong integer format occurs
     */
    private List<Integer> parseIntegerList(String numbers) throws NumberFormatException {
        if (numbers == null) {
            return null;
        }
        List<Integer> list = new ArrayList<Integer>();
        /* Go through the tokens and process them */
        StringTokenizer tokenizer = new StringTokenizer(numbers, "");
        while (tokenizer.hasMoreTokens()) {
            list.add(new Integer(tokenizer.nextToken()));
        }
        return list;
    }

    /**
     * Reads the file content into a byte array.
     *
     * @param filename
     *            the file that is read
     * @return file content as bytes
     * @exception Exception
     *                is thrown if a file read problem occurs
     */
    private Byte[] readFileBytes(String filename) throws Exception {
        Byte[] returnBytes = null;

        if (filename != null) {
            File file = new File(filename);
            byte[] primBytes = new byte[(int) file.length()];
            FileInputStream in = new FileInputStream(file);
            in.read(primBytes);
            in.close();

            returnBytes = new Byte[primBytes.length];
            for (int i = 0; i < primBytes.length; i++) {
                returnBytes[i] = primBytes[i];
            }
        }
        return returnBytes;
    }

}
