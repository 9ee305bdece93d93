/*
 * Resets one BTS over a tool context and reports the outcome in an OperationResult. With the
 * repeat flag and without the UI-only flag, it sends two reset requests in turn. Otherwise it runs
 * a TiltScenario whose listener callbacks clear awaitingReply and reconnectEnabled, while execute
 * blocks on the listener's monitor. If the scenario finishes with reconnection still enabled, it
 * waits for the connection to drop, pauses, and then reconnects. Argument names and log messages
 * come from the decoded texts arrays, and each return path calls releaseContext.
 */
package com.nokia.em.bts.coreasset.application.tools;

import com.nokia.em.bts.coreasset.application.util.ToolContext;
import com.nokia.em.bts.coreasset.application.util.ToolLogger;
import com.nokia.em.bts.coreasset.application.util.ToolArguments;
import com.nokia.em.bts.coreasset.configuration.BtsConfig;
import com.nokia.em.bts.coreasset.message.ResetRequestMessage;
import com.nokia.em.bts.coreasset.message.StatusMessage;
import com.nokia.em.bts.coreasset.scenario.TiltScenario;
import com.nokia.em.bts.coreasset.scenario.btstests.ScenarioListener;
import com.nokia.em.bts.rp.master.connection.BtsConnection;
import com.nokia.em.bts.rp.master.connection.ConnectionInfoAdapter;
import com.nokia.em.bts.rp.master.message.BtsMessage;
import com.nokia.em.bts.rp.master.message.ResponseMessage;
import com.nokia.em.poseidon.util.ArgumentMap;

import java.util.Map;

/**
 * Tool that executes a reset operation on a single BTS.
 */
public class ResetSingle extends ToolBase
{
	/**
	 * Cleared by the listener callbacks and by connectionLost, and read by execute after each wait
	 * to tell a callback from a timeout.
	 */
	boolean awaitingReply = true;

	/**
	 * Set from arguments in execute and cleared by the rejected, failed and status-53 callbacks,
	 * so only completed() leaves a reconnect pending.
	 */
	boolean reconnectEnabled = false;

	String target;

	static private final String spare_text_1;

	static private final String spare_text_2;

	static private final String spare_text_3;

	static private final String spare_text_4;

	static private final String spare_text_5;

	static private final String spare_text_6;

	static private final String spare_text_7;

	static private final String[] texts;

	// texts used by the scenario listener
	static private final String[] listener_texts;

	/**
	 * Extra connection attempts after the first, so the reconnect loop makes at most five
	 * createContext calls.
	 */
	private static final int maxRetries = 4;

	static
	{
		spare_text_1 = decode("");
		spare_text_2 = decode("");
		spare_text_3 = decode("");
		spare_text_4 = decode("");
		spare_text_5 = decode("");
		spare_text_6 = decode("");
		spare_text_7 = decode("");
		texts = new String[] {
				/*0*/decode(""),
				/*1*/decode(""),
				/*2*/decode(""),
				/*3*/decode(""),
				/*4*/decode(""),
				/*5*/decode(""),
				/*6*/decode(""),
				/*7*/decode(""),
				/*8*/decode(""),
				/*9*/decode(""),
				/*10*/decode(""),
				/*11*/decode(""),
				/*12*/decode(""),
				/*13*/decode(""),
				/*14*/decode(""),
				/*15*/decode(""),
				/*16*/decode(""),
				/*17*/decode(""),
				/*18*/decode(""),
				/*19*/decode(""),
				/*20*/decode(""),
				/*21*/decode(""),
				/*22*/decode(""),
				/*23*/decode(""),
				/*24*/decode(""),
		};
		listener_texts = new String[] {
				/*0*/decodeListenerText(""),
				/*1*/decodeListenerText(""),
				/*2*/decodeListenerText(""),
				/*3*/decodeListenerText(""),
		};
	}

	// XOR-decodes an encoded text with a repeating five value key
	static private String decode(String text)
	{
		// Each character is XORed with a key picked by its index mod 5; XOR is its own inverse, so
		// the same pass both encodes and decodes.
		char[] chars = text.toCharArray();
		for(int i = 0; i < chars.length; i++)
		{
			int key;
			switch(i % 5)
			{
				case 0:
					key = 49;
					break;
				case 1:
					key = 30;
					break;
				case 2:
					key = 71;
					break;
				default:
					key = 43;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		// Interning lets equal decoded strings share one instance.
		return new String(chars).intern();
	}

	// XOR-decodes an encoded listener text with a repeating five value key
	static private String decodeListenerText(String text)
	{
		// Same scheme as decode, but with a different key per position.
		char[] chars = text.toCharArray();
		for(int i = 0; i < chars.length; i++)
		{
			int key;
			switch(i % 5)
			{
				case 0:
					key = 93;
					break;
				case 1:
					key = 75;
					break;
				case 2:
					key = 119;
					break;
				case 3:
					key = 48;
					break;
				default:
					key = 124;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	@Override
	protected void reset()
	{
		super.reset();
		// Restores the initial waiting state so a reused tool does not see a reply from an earlier
		// run.
		awaitingReply = true;
	}

	@Override
	public OperationResult execute(final ToolContext parent_con, final ToolArguments params, final ArgumentMap args)
	{
		final OperationResult ret = new OperationResult();
		ToolContext con = parent_con;
		// The context is closed on release only when this call creates it; a caller-supplied
		// context stays open.
		boolean close_con = (parent_con == null);
		readCommonArguments(args);
		target = params.getAddress();
		String segment = params.getSegment();
		String parameters = params.getParameters();
		Map properties = getConnectionProperties(args);
		boolean repeat = args.isSet(texts[7]);
		boolean only_from_ui = args.isSet(texts[8]);
		boolean send_first = args.isSet(texts[19]);
		reconnectEnabled = args.isSet(texts[2]);
		// Manual adjustment is on if its flag is present or if another argument's value matches a
		// text, ignoring case.
		final boolean manual_adjust = args.isSet(texts[16]) || texts[14].equalsIgnoreCase(args.getValue(texts[10]));
		if(con == null)
		{
			con = createContext(target, segment, parameters, properties);
			close_con = true;
		}
		if(con.isConnected())
		{
			BtsConnection rp_con = con.getConnection();

			BtsConfig config = con.getConfig();
			// Uses the context's cached configuration if present, and otherwise reads it from the
			// connection; a null result ends the run with code 70.
			if(config == null)
				config = readConfig(rp_con);
			ret.setConfigurationInfo(getConfigurationInfo(config));
			ret.setConnectionInfo(con.getConnectionInfo());

			if(config == null)
			{
				ToolLogger.error(texts[9] + target);
				ret.setSuccess(false);
				ret.setErrorCode(70);
				releaseContext(con, close_con);
				return ret;
			}

			if(repeat && !only_from_ui)
			{
				try
				{
					// Both requests reuse the same transaction id, and the second is sent only if
					// the first succeeds.
					int trid = config.getTransactionId();
					if(sendResetRequest(true, rp_con, trid))
					{
						ToolLogger.info(texts[11] + target);
						if(sendResetRequest(false, rp_con, trid))
							ToolLogger.info(texts[3] + target);
						else
						{
							ToolLogger.error(texts[4] + target);
							ret.setSuccess(false);
							ret.setErrorCode(69);
						}
					}
					else
					{
						ToolLogger.error(texts[5] + target);
						ret.setSuccess(false);
						ret.setErrorCode(69);
					}
				}
				catch (Exception ex)
				{
					ToolLogger.error(texts[0] + target);
					ret.setSuccess(false);
					ret.setErrorCode(69);
				}
				releaseContext(con, close_con);
				return ret;
			}
			final ScenarioListener listener = new ScenarioListener()
			{
				// Inside these callbacks, this is the listener, the same monitor execute waits on,
				// so notify wakes that wait.
				public void completed() {
					ToolLogger.info(listener_texts[2] + target);
					synchronized(this) { awaitingReply = false; notify(); }
				}
				public void rejected(int data) {
					ToolLogger.error(listener_texts[1] + target);
					ret.setSuccess(false); ret.setErrorCode(69);
					reconnectEnabled = false;
					synchronized(this) { awaitingReply = false; notify(); }
				}
				public void failed(int data)	{
					ToolLogger.error(listener_texts[0] + target);
					ret.setSuccess(false); ret.setErrorCode(69);
					reconnectEnabled = false;
					synchronized(this) { awaitingReply = false; notify(); }
				}
				public void statusChanged(int data) {
					// Only status 53 ends the wait; any other status value is ignored and the wait
					// continues.
					if(data == 53)
					{
						ToolLogger.info(listener_texts[3] + target);
						reconnectEnabled = false;
						synchronized(this) { awaitingReply = false; notify(); }
					}
				}
			};
			// Holding the listener's monitor while the scenario runs means a callback from another
			// thread cannot notify before wait starts; awaitingReply is checked afterwards, so an
			// early completion still counts.
			synchronized(listener)
			{
				try
				{
					if(only_from_ui)
					{
						if(send_first)
						{
							try
							{
								// A rejected first request is logged and recorded as failure, yet
								// the UI scenario still runs; only an exception returns early.
								if(sendResetRequest(true, rp_con, config.getTransactionId()))
								{
									ToolLogger.info(texts[13] + target);
								}
								else
								{
									ToolLogger.error(texts[18] + target);
									ret.setSuccess(false);
									ret.setErrorCode(69);
								}
							}
							catch (Exception ex)
							{
								ToolLogger.error(texts[1] + target);
								ret.setSuccess(false);
								ret.setErrorCode(69);
								releaseContext(con, close_con);
								return ret;
							}
						}
						new TiltScenario(rp_con).prepareFromUi(listener, manual_adjust).run();
					}
					else
					{
						new TiltScenario(rp_con).prepare(listener, manual_adjust).run();
					}
					listener.wait(responseTimeout);
					// Still true after the wait means no callback arrived within responseTimeout,
					// recorded as code 8.
					if(awaitingReply)
					{
						ToolLogger.error(texts[17] + target);
						ret.setSuccess(false);
						ret.setErrorCode(8);
					}
				}
				catch (Exception ex)
				{
					ToolLogger.error(texts[0] + target, ex);
					ret.setSuccess(false);
					ret.setErrorCode(69);
				}
			}

			// Stops here after a timeout or exception (awaitingReply true) or when no reconnect is
			// wanted.
			if(awaitingReply || !reconnectEnabled)
			{
				releaseContext(con, close_con);
				return ret;
			}

			final ConnectionInfoAdapter conn_listener = new ConnectionInfoAdapter()
			{
				@Override
				public void connectionLost()
				{
					synchronized(this) {
						awaitingReply = false;
						notify();
					}
				}
			};

			// Set before the listener is registered so that a connection loss reported right away
			// is not overwritten.
			awaitingReply = true;
			con.getConnection().addConnectionInfoListener(conn_listener);
			ToolLogger.info(texts[23] + target);

			synchronized(conn_listener)
			{
				try
				{
					// Skips the five-minute wait if connectionLost already fired between
					// registration and taking the monitor.
					if(awaitingReply)
						conn_listener.wait(300000);
				}
				catch (Exception ex)
				{
					//nothing
				}
			}
			con.getConnection().removeConnectionInfoListener(conn_listener);

			if(!awaitingReply)
			{
				ToolLogger.info(texts[20] + target);
				ToolLogger.info(texts[22] + target + texts[6]);

				try
				{
					// A fixed three-minute pause before reconnecting; an interruption only
					// shortens it.
					Thread.sleep(180000);
				}
				catch (Exception ex)
				{
					//nothing
				}

				int i = 0;
				// Example: if every attempt fails, i goes from 0 to 4 across five createContext
				// calls, and 4 < 4 stops the loop.
				do con = createContext(target, segment, parameters, properties);
				while(!con.isConnected() && i++ < maxRetries);

				if(con.isConnected())
				{
					ToolLogger.info(texts[21] + target);
				}
				else
				{
					ToolLogger.info(texts[15] + target);
				}

				// Gives the caller's context the new connection so it can keep working after the
				// reset.
				if(parent_con != null)
					parent_con.setConnection(con.getConnection());
			}
			else
			{
				ToolLogger.error(texts[12] + target);
				ret.setSuccess(false);
				ret.setErrorCode(8);
			}
			releaseContext(con, close_con);
			return ret;
		}

		reportConnectionFailure(ret, con);
		releaseContext(con, close_con);
		return ret;
	}

	/**
	 * Opens a scenario, sends one reset request with code 12 or 13, and waits for the reply. An
	 * accepted reply is followed by a second wait, where status 36, or no message at all, counts
	 * as success. A refusal, or a reply that is not a ResponseMessage, returns false.
	 */
	private boolean sendResetRequest(boolean reset_mode, BtsConnection conn, int trid)
	{
		final short reset = 12;
		final short tilt_down = 13;
		int scenarioId = conn.createScenario();
		ResetRequestMessage request = new ResetRequestMessage(scenarioId, trid, 7, reset_mode ? reset : tilt_down);
		conn.sendToBTS(request);
		BtsMessage response = conn.receiveFromBTS(scenarioId, responseTimeout);
		if(response instanceof ResponseMessage)
		{
			if(!((ResponseMessage)response).isAccepted())
			{
				conn.deleteScenario(scenarioId);
				return false;
			}
			response = conn.receiveFromBTS(scenarioId, responseTimeout);
			conn.deleteScenario(scenarioId);
			if(response instanceof StatusMessage)
				return ((StatusMessage)response).getStatus() == 36;
			else if(response == null)
				return true;
		}
		conn.deleteScenario(scenarioId);
		return false;
	}

	@Override
	protected String getToolName()
	{
		return texts[24];
	}
}
