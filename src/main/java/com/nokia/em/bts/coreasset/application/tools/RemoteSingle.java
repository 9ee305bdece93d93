/*
 * Runs a TCP server on a port taken from the arguments and serves one client connection at a time.
 * Commands arrive either as plain text lines or as the body of an HTTP-style request whose length
 * comes from a header. processCommand parses each command as a JSON message and passes it to a
 * handler that connects to or disconnects from a BTS, reports status, sends a file, changes the
 * idle timeout, lists tools, shuts down, or runs a tool found by name. The handlers share the
 * btsManager context and a Timer that disconnects the BTS after timeoutMinutes; most handlers
 * restart that timer. The accept loop repeats until shutdown or an unexpected error clears
 * serving, and the RemoteResults records each finished client together with how long its session
 * lasted.
 */
package com.nokia.em.bts.coreasset.application.tools;

import com.nokia.em.bts.coreasset.application.CoreAssetToolApplication;
import com.nokia.em.bts.coreasset.application.util.ToolArguments;
import com.nokia.em.bts.coreasset.application.util.ToolContext;
import com.nokia.em.bts.coreasset.application.util.ToolLogger;
import com.nokia.em.bts.coreasset.application.util.TimeFormat;
import com.nokia.em.bts.coreasset.application.util.BtsFileMessage;
import com.nokia.em.bts.coreasset.application.util.ToolStatus;
import com.nokia.em.bts.coreasset.application.util.JsonMessage;
import com.nokia.em.bts.rp.master.message.BtsMessage;
import com.nokia.em.poseidon.util.ArgumentMap;
import com.nokia.em.poseidon.util.file.FileUtil;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;
import org.json.JSONException;

public class RemoteSingle extends ToolBase {

	public static final String stringConst0 = decode("");
	private static final String stringConst1 = decode("");
	private static final String stringConst2 = decode("");
	public static final String stringConst3 = decode("");
	private static final String stringConst4 = decode("");
	private static final String stringConst5 = decode("");

	private static final String stringConst6 = decode("");
	public static final String stringConst7 = decode("");
	public static final String stringConst8 = decode("");
	public static final String stringConst9 = decode("");
	public static final String stringConst10 = decode("");
	public static final String stringConst11 = decode("");
	
	/**
	 * Used only by setTimeout, as a second lookup key into the parameter map when the primary
	 * timeout key is absent.
	 */
	private static final Object fallbackParamKey = decode("");
	
	/**
	 * Cleared by shutdown or by an unexpected error, and checked after each client session to
	 * decide whether to accept another client.
	 */
	private boolean serving = true;
	/**
	 * Controls the read loop for the current client; finishSession and shutdown set it false, and
	 * it is set true again at each accept.
	 */
	private boolean sessionOpen = true;
	/**
	 * A cancelled java.util.Timer cannot schedule new tasks, so resetTimer and reset replace it
	 * with a new instance instead of reusing it.
	 */
	private Timer timeoutTimer = new Timer();
	/**
	 * Idle period in minutes, 60 by default; only a positive value from the arguments or the
	 * timeout command replaces it.
	 */
	private int timeoutMinutes = 60;
	/**
	 * Declared as a long, so timeoutMinutes * MILLIS_PER_MINUTE is computed in long arithmetic; 60
	 * minutes gives a delay of 3,600,000 ms.
	 */
	private static final long MILLIS_PER_MINUTE = 60000;
	private static final String stringConst12 = decode("");
	private static final String stringConst13 = decode("");
	
	/**
	 * Runs on the Timer's own background thread, not on the thread serving commands, and only
	 * disconnects the current connection while leaving btsManager in place.
	 */
	private class TimeoutTask extends TimerTask {

		@Override
		public void run() {
			if (btsManager.getConnection() != null) {
				btsManager.getConnection().disconnect();
			}
			
		}
		
	}
	/**
	 * Shared by every handler and replaced by connect with a context built from createContext;
	 * handlers check getConnection for null before using it.
	 */
	private ToolContext btsManager = new ToolContext();
	/**
	 * Set only when a client is accepted; each recorded session duration is measured from this
	 * moment.
	 */
	private long lastRequestTime;

	/**
	 * Read by index through getInternedString; the table holds 77 entries (indexes 0 to 76), and
	 * an index outside that range throws ArrayIndexOutOfBoundsException.
	 */
	private static final String[] internedStrings = {
		decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
		decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
		decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
		decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
		decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
		decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
		decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
		decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
		decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
		decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
		decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode("")
	};

	// undoes the XOR encoding of the stored strings
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		int index = 0;
		while (index < chars.length) {
			int key;
			// The key depends on the position modulo 5, so characters 0, 5, 10 and so on share one
			// key and the cycle repeats through the string.
			switch (index % 5) {
			case 0:
				key = 78;
				break;
			case 1:
				key = 31;
				break;
			case 2:
				key = 9;
				break;
			case 3:
				key = 61;
				break;
			default:
				key = 82;
				break;
			}
			chars[index] = (char) (chars[index] ^ key);
			index++;
		}
		// Interning returns the pooled instance for this text, so equal decoded strings are the
		// same object.
		return new String(chars).intern();
	}

	private static String getInternedString(int index) {
		return internedStrings[index];
	}

	/**
	 * Brings the instance back to its defaults for another run; the old Timer is cancelled before
	 * being replaced so a timeout pending from an earlier run does not fire later.
	 */
	@Override
    protected void reset() {
    	super.reset();
    	serving = true;
    	sessionOpen = true;
    	timeoutTimer.cancel();
    	timeoutTimer = new Timer();
    	timeoutMinutes = 60;
    
    }

	@Override
	public OperationResult execute(ToolContext toolContext, ToolArguments toolArguments, ArgumentMap argumentMap) {
		readCommonArguments(argumentMap);
		RemoteResults result = new RemoteResults();
		
		// The timeout value is parsed only when this option is present; a zero or negative value
		// ends the run with error code 3 before any socket is opened.
		if (argumentMap.getValue(getInternedString(23)) != null) {
		
			int timeout = Integer.valueOf(argumentMap.getValue(getInternedString(15)));
			
			if (timeout > 0) {
				timeoutMinutes = timeout;
			} else {
				
				String msg = getInternedString(17);
				ToolLogger.error(msg);
				result.setErrorCode(3);
				result.setSuccess(false);
				return result;
			}
		}
		
	
		int port = -1;
		// A missing or non-numeric port makes Integer.valueOf throw, which is reported as error
		// code 3.
		try {
			port = Integer.valueOf(argumentMap.getValue(getInternedString(22)));
		} catch (Exception e) {
			String msg = getInternedString(35);
			ToolLogger.error(msg);
			result.setSuccess(false);
			result.setErrorCode(3);
			return result;
		}
		
		ServerSocket serverSocket = null;
		// Binding fails, for example, when the port is already in use or out of range; that ends
		// the run with error code 72.
		try {
			serverSocket = new ServerSocket(port);
		} catch (Exception e) {
			String msg = getInternedString(30);
			ToolLogger.error(msg + port,e);
			result.setSuccess(false);
			result.setErrorCode(72);
			return result;
		}
		
		ToolLogger.info(getInternedString(18) + port);
		
		// Each pass serves exactly one client from accept until its session ends; the loop exits
		// only through the serving check at the bottom.
		while (true) {
			String clientLine = "";
			String response = null;
			Socket connectionSocket = null;
			String clientIPAddress = null;
			// each way out of the session logs its own message if closing the client socket fails
			String closeErrorMessage = getInternedString(33);
			try {
				
				// Blocks until a client connects; no other client is served until this one's
				// session ends.
				connectionSocket = serverSocket.accept();
				clientIPAddress = connectionSocket.getInetAddress().getHostAddress();
				ToolLogger.info(getInternedString(36) + clientIPAddress);
				
				lastRequestTime = System.currentTimeMillis();
				
				DataOutputStream outToClient = new DataOutputStream (connectionSocket.getOutputStream());
				BufferedReader inFromClient = new BufferedReader(new InputStreamReader(connectionSocket.getInputStream()));
				// Must be set again because the previous session left it false through
				// finishSession or shutdown.
				sessionOpen = true;

				// The mode is fixed by the first non-empty line: once a request line is seen,
				// httpRequest stays true for the rest of this client's session.
				boolean httpRequest = false;
				int contentLength = 0;

				// In plain mode each non-empty line is a command answered by one
				// newline-terminated line. In HTTP mode header lines are skipped except the length
				// header, and the blank line after them starts the body read. A null line (client
				// closed its stream), or a blank line with no body pending, ends the session at
				// the finishSession call below.
				while (sessionOpen) {
					clientLine = inFromClient.readLine();
					if (clientLine != null) {
						if (clientLine.length() > 0) {
							
							String headerLine = clientLine.toLowerCase();
							
							// The request-line check uses the lowercased line, so the case of the
							// method name does not matter.
							if (!httpRequest) {
								if (headerLine.startsWith(getInternedString(20))) {
									httpRequest = true;
								} else if (headerLine.startsWith(getInternedString(29))) {
									httpRequest = true;
								}
							}
							
							if (!httpRequest){
								// plain command line without HTTP headers: answer it directly
								response = processCommand(clientLine);

								outToClient.writeBytes(response + "\n");
							} else if (headerLine.startsWith(getInternedString(14))) {
								
								StringTokenizer tk = new StringTokenizer(clientLine, "");
								tk.nextToken();
								// The stored length sizes the body buffer that is read after the
								// blank line ending the headers.
								contentLength = Integer.parseInt(tk.nextToken().trim());
							}
							continue;
							
						} else if (contentLength > 0) {
							// A single read may return fewer characters than requested, so the
							// loop continues from the current offset. For example, with a length
							// of 100, a first read of 60 is followed by a request for 40 at offset
							// 60. At end of stream the loop stops and the unread tail stays as
							// zero characters.
							char contentArray[] = new char[contentLength];
							int contentPosition = 0;
							int readLength = 0;
							boolean isReadCompleted = false;

							while (!isReadCompleted) {
								readLength = inFromClient.read(contentArray, contentPosition, contentLength - contentPosition);
								if (readLength < 0) {
									isReadCompleted = true;
								} else {
									contentPosition += readLength;
									if (contentPosition >= contentLength) {
										isReadCompleted = true;
									}
								}
							}

							String content = String.valueOf(contentArray);

							if ((content != null) && (content.length() > 0)) {
								response = processCommand(content);

								// The status line and headers go out first, then a blank line and
								// the body; closing the stream also closes the socket, so an HTTP
								// client gets one request per connection.
								outToClient.writeBytes(getInternedString(19));
								outToClient.writeBytes(getInternedString(24));
								outToClient.writeBytes(getInternedString(31));
								outToClient.writeBytes(getInternedString(12) + response.length() + getInternedString(27));
								
								outToClient.writeBytes(getInternedString(28));
								outToClient.writeBytes(response + "\n");
								outToClient.close();

							}

							// The session ends after the body whether or not a reply was written.
							finishSession(result, clientIPAddress);
							continue;
						}
					}
					finishSession(result, clientIPAddress);
				}
				// Reached only when the read loop ends normally, so the matching close-failure
				// message is used.
				closeErrorMessage = getInternedString(13);
			} catch (SocketException e) {
				ToolLogger.info(getInternedString(32) + clientIPAddress,e);
				result.addClient(clientIPAddress, TimeFormat.formatDuration(System.currentTimeMillis() - lastRequestTime));
				closeErrorMessage = getInternedString(16);
			} catch (JSONException e) {
				ToolLogger.error(getInternedString(25) + clientIPAddress,e);
				result.addClient(clientIPAddress, TimeFormat.formatDuration(System.currentTimeMillis() - lastRequestTime));
				closeErrorMessage = getInternedString(34);
			} catch (Exception e) {
			
				ToolLogger.error(getInternedString(21),e);
				result.setSuccess(false);
				result.setErrorCode(7);
				serving = false;
				if (clientIPAddress != null) {
					result.addClient(clientIPAddress, TimeFormat.formatDuration(System.currentTimeMillis() - lastRequestTime));
				}
				closeErrorMessage = getInternedString(26);
			} finally {

				try {
					connectionSocket.close();
				} catch (Exception e) {
					Logger.getLogger(getClass())
					.error(closeErrorMessage,e);
				}
				
			}
			
			// Checked after each client, so a shutdown command takes effect once the current
			// session has been closed.
			if (!serving) break;
			
		}
		
		try {
			// A failure to close the listening socket is ignored; the same result is returned
			// either way.
			serverSocket.close();
		} catch (Exception e){
			return result;
		}
		
		return result;
	}

	/**
	 * Setting sessionOpen false ends the caller's read loop after this pass, and the client is
	 * recorded with the time elapsed since it was accepted.
	 */
	protected void finishSession(RemoteResults result, String clientIPAddress) {
		sessionOpen = false;
		ToolLogger.info(getInternedString(11) + clientIPAddress);
		result.addClient(clientIPAddress, TimeFormat.formatDuration(System.currentTimeMillis() - lastRequestTime));
		
	}
	
	/**
	 * The reply carries the request's id so the client can match answers to requests. Command
	 * names are compared ignoring case, and any unmatched name goes to runTool, which reports an
	 * unknown tool itself. A JSONException from parsing propagates to execute and ends the
	 * session.
	 */
	public String processCommand(String commandText) throws JSONException {

		JsonMessage statusMsg = new JsonMessage();

		Logger.getLogger(getClass()).debug(getInternedString(7)+commandText);
		JsonMessage clientMsg = new JsonMessage(commandText);

		statusMsg.setId(clientMsg.getId());

		String command = clientMsg.getCommand();
		if (getInternedString(6).equalsIgnoreCase(command)) {
			connectCommand(clientMsg, statusMsg);
		} else if (getInternedString(3).equalsIgnoreCase(command)) {
			disconnectCommand(statusMsg);  
		} else if (getInternedString(9).equalsIgnoreCase(command)) {
			reportStatus(statusMsg);
		} else if (		getInternedString(2).equalsIgnoreCase(command)
						|| getInternedString(8).equalsIgnoreCase(command)
						) {
			
			shutdown(statusMsg);
			
		} else if (getInternedString(10).equalsIgnoreCase(command)) {
			listTools(statusMsg);
			
		} else if (getInternedString(4).equalsIgnoreCase(command)) {
			startBts(clientMsg, statusMsg);
		} else if (getInternedString(5).equalsIgnoreCase(command)) {
			startTrs(clientMsg, statusMsg);  
		} else if (getInternedString(1).equalsIgnoreCase(command)) {
			setTimeout(clientMsg, statusMsg);
		} else {
			runTool(clientMsg, statusMsg, command);
		}

		Logger.getLogger(getClass()).debug(getInternedString(0)+statusMsg);
		
		return statusMsg.toString();
	}

	/**
	 * A positive integer replaces timeoutMinutes, while a non-number or a value of zero or less
	 * returns status 3 and keeps the old value. With no parameter the current value is reported.
	 * The timer restarts in every case, so a new value of 5 schedules the disconnect 300,000 ms
	 * later.
	 */
	private void setTimeout(JsonMessage clientMsg, JsonMessage statusMsg) {
		
		Object timeout = clientMsg.getParameters().get(getInternedString(39));
		
		if (timeout == null) {
			//fallback parameter handling
			timeout = clientMsg.getParameters().get(fallbackParamKey);
		}
		
		if (timeout != null) {	
			int t = -1;
			String invalidMsg = getInternedString(40);
			try {
				t = Integer.valueOf(timeout.toString());

				if (t > 0) {	
					timeoutMinutes = t;
					ToolLogger.info(getInternedString(43));
					statusMsg.setResult(getInternedString(41));
				} else {
					ToolLogger.error(invalidMsg);
					statusMsg.setResult(new ToolStatus(3, invalidMsg));
			
				}
				
			} catch (Exception e) {
				ToolLogger.error(invalidMsg);
				statusMsg.setResult(new ToolStatus(3, invalidMsg));
			
			}
		} else {
			final String msg = timeoutMinutes + getInternedString(42);
			ToolLogger.info(msg);
			statusMsg.setResult(msg);
		}
		
		resetTimer();
	}

	/**
	 * Unknown tool names return status 2, and a missing or dropped BTS connection returns 73. A
	 * tool that exits with 0 yields its message as a plain result; any other exit code is wrapped
	 * in a ToolStatus with that code.
	 */
	private void runTool(JsonMessage clientMsg, JsonMessage statusMsg, String command) {
		
		ToolImpl tool = CoreAssetToolApplication.findTool(command);
		if (tool == null) {
			String msg = getInternedString(54) + command;
			ToolLogger.error(msg);
			statusMsg.setResult(new ToolStatus(2, msg));
		} else if (btsManager.getConnection() == null || !btsManager.getConnection().isBTSConnected()) {
			String statusMessage = tool.getName()+getInternedString(53);
			ToolLogger.error(statusMessage);
			statusMsg.setResult(new ToolStatus(73, statusMessage));
		} else {

			// The idle timer is stopped while the tool runs so a long run is not cut off by the
			// timeout disconnect; it is restarted after the tool returns.
			cancelTimer();
			OperationResult result = tool.execute(btsManager, toParams(clientMsg.getParameters()));
			String msg = tool.getMessage();

			if (result.getExitCode() == 0) {
				statusMsg.setResult(msg);
			} else {
				statusMsg.setResult(new ToolStatus(result.getExitCode(), msg));
			}
		}
		
		resetTimer();
	}

	/**
	 * Refuses with status 74 while a connection is already up. Otherwise it requires a non-blank
	 * host and a user value that splits into exactly two parts, which become the user name and
	 * password; each failed check returns status 3.
	 */
	private void connectCommand(JsonMessage clientMsg, JsonMessage statusMsg) {
		if (btsManager.getConnection() != null && btsManager.getConnection().isBTSConnected()) {
			String msg = getInternedString(75)+ btsManager.getHost();
			ToolLogger.error(msg);
			statusMsg.setResult(new ToolStatus(74, msg));
		} else {		
			Object host	= clientMsg.getParameters().get(getInternedString(76));
			Object user = clientMsg.getParameters().get(getInternedString(71));
			
			if (host == null || host.toString().trim().length() == 0) {
				String msg = getInternedString(73);
				ToolLogger.error(msg);
				statusMsg.setResult(new ToolStatus(3, msg));
			} else if (user == null) {	
				String msg = getInternedString(72);
				ToolLogger.error(msg);
				statusMsg.setResult(new ToolStatus(3, msg));
			} else if (user.toString().split("").length!=2) {
				String msg = getInternedString(74);
				ToolLogger.error(msg);
				statusMsg.setResult(new ToolStatus(3, msg));
			} else {
				String userAndPassword[] = user.toString().split("");
				connect(statusMsg,host.toString(),userAndPassword[0],userAndPassword[1]);
			}
		}
		
		resetTimer();
	}

	private void cancelTimer() {
		timeoutTimer.cancel();
	}
	
	/**
	 * Drops any pending timeout and starts a full idle period from now, for example 3,600,000 ms
	 * at the default of 60 minutes.
	 */
	private void resetTimer() {
		timeoutTimer.cancel();
		timeoutTimer = new Timer();
		timeoutTimer.schedule(new TimeoutTask(), timeoutMinutes * MILLIS_PER_MINUTE);
	}

	/**
	 * btsManager is replaced even when the new context is not ready, so the previous context is
	 * discarded and buildStatus explains the failure.
	 */
	private void connect(JsonMessage statusMsg, String host,
			String user, String pass) {
		btsManager = createContext(host, user, pass, null);
		
		if (btsManager.isReady()) {
			statusMsg.setResult(new StringBuilder(getInternedString(46)).append(host).toString());
		} else {
			ToolStatus status = buildStatus();
			statusMsg.setResult(status);
		}
	}

	/**
	 * Clearing both flags makes the read loop and then the accept loop stop once this reply has
	 * been written; the timer is only cancelled because nothing is left to time out.
	 */
	private void shutdown(JsonMessage statusMsg) {
		this.serving = false;
		this.sessionOpen = false;
		if (btsManager.getConnection() != null) {
			btsManager.getConnection().disconnect();
		}
		statusMsg.setResult(getInternedString(47));
		
		cancelTimer();		
	}

	/**
	 * Reports the default message unless a BTS connection is up, in which case the host is
	 * appended to the connected message.
	 */
	private void reportStatus(JsonMessage statusMsg) {

		String msg = getInternedString(44);
		
		if (btsManager.getConnection() != null && btsManager.getConnection().isBTSConnected()) {
			msg = getInternedString(45) + btsManager.getHost();
		}
		ToolLogger.info(msg);
		statusMsg.setResult(msg);
		resetTimer();	
	}

	/**
	 * The timer is cancelled only after a successful disconnect; when nothing is connected the
	 * call returns status 73 and leaves the timer as it was.
	 */
	private void disconnectCommand(JsonMessage statusMsg) {

		if (btsManager.getConnection() != null && btsManager.getConnection().isBTSConnected()) {
			btsManager.getConnection().disconnect();
			final String msg = getInternedString(38) + btsManager.getHost();
			ToolLogger.info(msg);
			statusMsg.setResult(msg);
			cancelTimer();		
		} else {
			String msg = getInternedString(37);
			ToolLogger.error(msg);
			statusMsg.setResult(new ToolStatus(73, msg));				
		}
	}

	private void startBts(JsonMessage clientMsg, JsonMessage statusMsg) {
		sendFile(clientMsg, statusMsg, BtsMessage.FileType.BTS);
	}

	private void startTrs(JsonMessage clientMsg, JsonMessage statusMsg) {
		sendFile(clientMsg, statusMsg, BtsMessage.FileType.TRS);
	}

	/**
	 * Requires a live connection (otherwise status 73) and a file name parameter (otherwise status
	 * 3). The text from readFileContent is wrapped in a BtsFileMessage for a new scenario, and any
	 * failure to send returns status 3 with the path.
	 */
	private void sendFile(JsonMessage clientMsg, JsonMessage statusMsg, BtsMessage.FileType fileType) {

		if (btsManager.getConnection() != null && btsManager.getConnection().isBTSConnected()) {
			Object filename = clientMsg.getParameters().get(getInternedString(65));

			if (filename == null) {
				statusMsg.setResult(new ToolStatus(3, getInternedString(70)));
			} else {
				
				String path = filename.toString();
				String file = null;
				try {
	        	file = readFileContent(path); 
				} catch (IOException e) {
					final String msg = getInternedString(64) + path;
					ToolLogger.error(msg,e);
					statusMsg.setResult(new ToolStatus(3, msg));
					return;
				}
	
				try {
					btsManager.getConnection().sendToBTS(new BtsFileMessage(btsManager.getConnection().createScenario(),file,fileType));
	
					ToolLogger.info(getInternedString(67));
					statusMsg.setResult(getInternedString(66));
				} catch (Exception e) {
					final String msg = getInternedString(68) + path;
					ToolLogger.error(msg,e);
					statusMsg.setResult(new ToolStatus(3, msg));
				}
			}			
		} else {	
			String msg = getInternedString(69);
			ToolLogger.error(msg);
			statusMsg.setResult(new ToolStatus(73, msg));			
		}
		
		
		resetTimer();
	}

	/**
	 * Returns the file's text when the path qualifies, otherwise the path string itself, so
	 * callers cannot tell which one they received.
	 */
	private String readFileContent(String path) throws IOException {
		

		File file = new File(path);
		// a readable file inside the working directory is replaced by its content, anything else is used as given
		if (file.exists() && file.canRead()
				&& file.getCanonicalPath().startsWith(new File("").getCanonicalPath() + File.separator)) {
			path = FileUtil.readFile(path);
		}

		
		return path;
	}
	
	/**
	 * Built-in names come first, followed by the registered tools. The brackets from List.toString
	 * are cut off, so [a, b] becomes "a, b".
	 */
	private void listTools(JsonMessage statusMsg) {

        List<String> tools = new ArrayList<String>();
		tools.addAll(getToolNames());
		tools.addAll(CoreAssetToolApplication.getRegisteredToolNames());
		
		String response = tools.toString();
		statusMsg.setResult(response.substring(1,response.length()-1));
		resetTimer();	
	}

	
	
	/**
	 * A fixed list of nine names, built anew on each call.
	 */
	private List<String> getToolNames() {
		List<String> tools = new ArrayList<String>();
		tools.add(getInternedString(61));
		tools.add(getInternedString(59));
		tools.add(getInternedString(62));
		tools.add(getInternedString(60));
		tools.add(getInternedString(56));
		tools.add(getInternedString(55));
		tools.add(getInternedString(57));
		tools.add(getInternedString(58));
		tools.add(getInternedString(63));
		return tools;
	}

	/**
	 * An incompatible BTS takes priority and gives code 5, a connection that is up but not ready
	 * gives 4, and anything else gives 6 with the default message.
	 */
	private ToolStatus buildStatus() {
		int code = 0;
        
		String message = getInternedString(51) + btsManager.getHost();
		
		if (btsManager.isIncompatible()) {
			message = getInternedString(50) + btsManager.getHost() + getInternedString(49);
			code = 5;
		} else if (btsManager.isConnected()) {
			message = getInternedString(52) + btsManager.getHost();
			code = 4;
		} else {
			code = 6;
		}
		ToolLogger.error(message);
		return new ToolStatus(code,message);
	}

	/**
	 * Each JSON parameter becomes a one-element list holding the string form of its value, the
	 * shape ArgumentMap expects for tool arguments.
	 */
	private ArgumentMap toParams(Map<String,Object> parameters) {
		ArgumentMap params = new ArgumentMap();
		
		for (Map.Entry<String, Object> parameter: parameters.entrySet()) {
			List<String> values = new ArrayList<String>();
			values.add(parameter.getValue().toString());
			params.put(parameter.getKey(),values);
		}
		
		return params;
	}

	@Override
	protected String getToolName() {
		return getInternedString(48);
	}
}
