package com.nokia.em.bts.coreasset.application.tools;

import com.nokia.em.bts.coreasset.application.util.RamlEncoder;
import com.nokia.em.bts.coreasset.application.util.ToolArguments;
import com.nokia.em.bts.coreasset.application.util.ToolContext;
import com.nokia.em.bts.coreasset.application.util.ToolLogger;
import com.nokia.em.bts.coreasset.configuration.BtsConfig;
import com.nokia.em.bts.rp.master.connection.BtsConnection;
import com.nokia.em.bts.rp.master.message.BtsMessage;
import com.nokia.em.bts.rp.master.message.BtsRequest;
import com.nokia.em.bts.rp.master.message.FailureResponse;
import com.nokia.em.bts.rp.master.message.RamlResponse;
import com.nokia.em.bts.rp.master.tool.PayloadDecoder;
import com.nokia.em.poseidon.frameworks.raml.RamlParameter;
import com.nokia.em.poseidon.frameworks.raml.RamlRecord;
import com.nokia.em.poseidon.util.ArgumentMap;

import java.util.Map;

public class IPTestSingle extends ToolBase {

    private String name;

    /**
     * Builds the test request, sends it to the BTS and evaluates the answer.
     *
     * @param context
     *            The tool context; a new one is created when null
     * @param args
     *            The tool arguments
     * @param argMap
     *            The request parameters
     * @return The result of the operation
     */
    @Override
    public OperationResult execute(ToolContext context, ToolArguments args, ArgumentMap argMap) {
        // Read the settings from the request
        readCommonArguments(argMap);
        name = args.getAddress();
        String segment = args.getSegment();
        String parameters = args.getParameters();
        Map properties = getConnectionProperties(argMap);
        final FeedbackResult result = new FeedbackResult(name);

        // Extracting the request-specific parameters
        String pingCount = argMap.getValue(strings[18]);
        if (pingCount == null) {
            pingCount = "";
        } else {
            // The value has to be numeric
            try {
                Integer.valueOf(pingCount);
            } catch (final Exception e) {
                ToolLogger.error(strings[37]);
                result.setSuccess(false);
                result.setMessage(strings[32]);
                result.setErrorCode(3);
                return result;
            }
        }
        String pingInterval = argMap.getValue(strings[19]);
        String pingSize = argMap.getValue(strings[29]);
        if (pingSize == null) {
            ToolLogger.error(strings[31]);
            result.setSuccess(false);
            result.setMessage(strings[26]);
            result.setErrorCode(3);
            return result;
        }
        BtsConfig btsConfig;
        // Opens a context of its own when none was passed in
        BtsConnection btsConnection = null;
        boolean closeConnection = false;
        if (context == null) {
            context = createContext(name, segment, parameters, properties);
            closeConnection = true;
        }

        if (context.isConnected()) {
            // Getting the connection obtained
            btsConnection = context.getConnection();

            // Getting the BTS config
            btsConfig = context.getConfig();

            // Reading the BTS config through the connection if the context has none
            if (btsConfig == null) {
                btsConfig = readConfig(btsConnection);
            }

            // Adding the configuration details to the result
            result.setConfigurationInfo(getConfigurationInfo(btsConfig));

            // Building and sending query
            final String logEntry = new StringBuilder(strings[27]).append(name).toString();
            ToolLogger.info(logEntry);
            int scenarioId = btsConnection.createScenario();

            // Building the request record
            final RamlRecord record = buildRequest(context, pingInterval, pingSize, pingCount);
            if (record == null) {
                result.setSuccess(false);
                result.setErrorCode(89);
                releaseContext(context, closeConnection);
                return result;
            }

            BtsRequest request = new BtsRequest(scenarioId, RamlEncoder
                    .encode(record, strings[36]));
            btsConnection.sendToBTS(request);

            BtsMessage btsResponse = btsConnection.receiveFromBTS(scenarioId, responseTimeout);
            // Validating the BTS response
            if (btsResponse instanceof RamlResponse) {
                if (!checkFirstMarker((RamlResponse) btsResponse)) {
                    final String productDetail = extractDetail((RamlResponse) btsResponse);
                    final String errorLogEntry = new StringBuilder(strings[20]).append(name).toString();
                    ToolLogger.error(errorLogEntry);
                    result.setSuccess(false);
                    result.setMessage(productDetail);
                    result.setErrorCode(89);
                } else if (checkSecondMarker((RamlResponse) btsResponse)) {
                    final String logEntry2 = new StringBuilder(strings[23]).append(name).toString();
                    ToolLogger.info(logEntry2);
                    result.setMessage(strings[33]);
                } else {
                    final String errorLogEntry = new StringBuilder(strings[30]).append(name).toString();
                    ToolLogger.error(errorLogEntry);
                    result.setSuccess(false);
                    result.setMessage(strings[25]);
                    result.setErrorCode(90);
                }
            } else if (btsResponse instanceof FailureResponse) {
                final String errorLogEntry = new StringBuilder(strings[35]).append(name).toString();
                ToolLogger.error(errorLogEntry);
                result.setSuccess(false);
                result.setMessage(strings[28]);
                result.setErrorCode(8);
            } else if (btsResponse == null) {
                final String errorLogEntry = new StringBuilder(strings[34]).append(name).toString();
                ToolLogger.error(errorLogEntry);
                result.setSuccess(false);
                result.setMessage(strings[22]);
                result.setErrorCode(89);
            } else {
                final String errorLogEntry = new StringBuilder(strings[21]).append(name).toString();
                ToolLogger.error(errorLogEntry);
                result.setSuccess(false);
                result.setMessage(strings[24]);
                result.setErrorCode(89);
            }
            releaseContext(context, closeConnection);
        } else {
            reportConnectionFailure(result, context);
            releaseContext(context, closeConnection);
        }
        return result;
    }

    /**
     * @param btsResponse
     *            The BTS response message
     * @return True if the first marker is found in the response and is
     *         followed by the expected value; false otherwise.
     */
    private boolean checkFirstMarker(RamlResponse btsResponse) {
        final String responseStr = PayloadDecoder.decode(btsResponse.getPayload());
        final int markerIndex = responseStr.indexOf(strings[40]);
        if (markerIndex > 0) {
            final String tail = responseStr.substring(markerIndex + strings[38].length(), markerIndex
                    + strings[39].length() + 1);
            return tail.equalsIgnoreCase("");
        }
        return false;
    }

    /**
     * @param btsResponse
     *            The BTS response message
     * @return True if the second marker is found in the response and is
     *         followed by the expected value; false otherwise.
     */
    private boolean checkSecondMarker(RamlResponse btsResponse) {
        final String responseStr = PayloadDecoder.decode(btsResponse.getPayload());
        final int markerIndex = responseStr.indexOf(strings[42]);
        if (markerIndex > 0) {
            final String tail = responseStr.substring(markerIndex + strings[43].length(), markerIndex
                    + strings[41].length() + 1);
            return tail.equalsIgnoreCase("");
        }
        return false;
    }

    /**
     * @param btsResponse
     *            The BTS response message
     * @return A String value containing the error detail.
     */
    private String extractDetail(RamlResponse btsResponse) {
        final String responseStr = PayloadDecoder.decode(btsResponse.getPayload());
        final int markerIndex = responseStr.indexOf(strings[1]);
        if (markerIndex > 0) {
            final String tail = responseStr.substring(markerIndex + strings[0].length());
            return tail.substring(0, tail.indexOf(""));
        } else {
            return "";
        }
    }

    /**
     * @param context
     *            The tool context holding the target of the request
     * @param pingInterval
     *            Optional request parameter
     * @param pingSize
     *            Request parameter
     * @param pingCount
     *            Request parameter, empty when not given
     * @return The request record, or null if it could not be built
     */
    private RamlRecord buildRequest(ToolContext context, String pingInterval, String pingSize, String pingCount) {
        try {
            RamlRecord record;

            // Choosing the record layout by the target's properties
            if (context.getTarget().getProperties().size() == 0) {
                record = new RamlRecord(strings[9], strings[13], strings[8], null);
                record.setTarget(context.getTarget().getId().replace("", ""));
            } else {
                record = new RamlRecord(strings[7], strings[10], strings[14], null);
                record.setAttribute(strings[5], strings[2]);
                record.setTarget(context.getTarget().getProperties().get(strings[4]));
            }

            record.setAttribute(strings[3], strings[12]);

            if (pingInterval != null) {
                record.addParameter(new RamlParameter(strings[15], pingInterval));
            }
            record.addParameter(new RamlParameter(strings[11], pingSize));

            record.addParameter(new RamlParameter(strings[16], strings[6] + pingCount));

            return record;
        } catch (final Exception e) {
            ToolLogger.error(context.getAddress(), e);
            return null;
        }
    }

    @Override
    protected String getToolName() {
        return strings[17];
    }

    private static final String cfgValue0;
    private static final String cfgValue1;
    private static final String cfgValue2;
    private static final String cfgValue3;
    private static final String cfgValue4;
    private static final String cfgValue5;

    private static final String[] strings;

    static {
        final int NUMBER_OF_STRINGS = 44;
        String[] intermediateStringValues = new String[NUMBER_OF_STRINGS];
        cfgValue4 = decode("");
        cfgValue1 = decode("");
        cfgValue2 = decode("");
        cfgValue0 = decode("");
        cfgValue3 = decode("");
        cfgValue5 = decode("");
        for (int i = 0; i < NUMBER_OF_STRINGS; i++) {
            intermediateStringValues[i] = decode("");
        }
        strings = intermediateStringValues;
    }

    private static String decode(String encrypted) {
        final char[] charArray = encrypted.toCharArray();
        decrypt(charArray);
        return new String(charArray).intern();
    }

    // XORs every character with a key repeating every five positions
    private static void decrypt(char[] charArray) {
        for (int i = 0; i < charArray.length; i++) {
            final int key;
            switch (i % 5) {
            case 0:
                key = 0x4e;
                break;
            case 1:
                key = 0x28;
                break;
            case 2:
                key = 0x64;
                break;
            case 3:
                key = 0x25;
                break;
            default:
                key = 0x0f;
                break;
            }
            final char c = charArray[i];
            charArray[i] = (char) (c ^ key);
        }
    }

}
