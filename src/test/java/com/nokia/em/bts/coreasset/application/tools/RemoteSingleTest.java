/*
 * Tests RemoteSingle, which takes a port under the empty option name and serves text lines on it.
 * Its perform runs on a pool thread through CompletableFuture while the test connects to it as a
 * client. The first two tests expect an empty line to keep the server going and another line to
 * end it with code 7. The last test calls processCommand directly and checks the JSON answers: the
 * echoed id and a result holding a code or a string.
 */
package com.nokia.em.bts.coreasset.application.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nokia.em.bts.coreasset.application.CoreAssetToolApplication;
import com.nokia.em.bts.coreasset.application.util.ToolArguments;

import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;

import org.json.JSONObject;
import org.junit.Test;

public class RemoteSingleTest {

	/**
	 * Writes the text, then blocks on one read, so the call returns only once the server has
	 * written or closed the socket. A refused connection is retried every 100 ms; attempt 51 is
	 * the last retry, which makes 52 tries in all, about 5 s.
	 */
	private static void send(int port, String text) throws Exception {
		for (int attempt = 0;; attempt++) {
			try (Socket socket = new Socket("127.0.0.1", port)) {
				OutputStream out = socket.getOutputStream();
				out.write(text.getBytes(StandardCharsets.UTF_8));
				out.flush();
				socket.getInputStream().read();
				return;
			} catch (java.net.ConnectException e) {
				if (attempt > 50) {
					throw e;
				}
				Thread.sleep(100);
			}
		}
	}

	@Test
	public void anEmptyLineEndsTheSessionAndAnotherLineTheServer() throws Exception {
		int port;
		// Port 0 lets the system pick a free port, which is closed again so the server can bind
		// it.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		String portText = String.valueOf(port);
		CompletableFuture<OperationResult> server = CompletableFuture.supplyAsync(
				() -> CoreAssetToolApplication.findTool("RemoteSingle").execute(null, Options.of("", portText)));
		send(port, "\n");
		// send has already waited for the server's reply, so the server has handled the empty line
		// and must still be running.
		assertTrue(!server.isDone());
		send(port, "{\"command\":\"x\"}\n");
		// A non-empty line ends the server with code 7, even when it is valid JSON.
		assertEquals(7, server.get().getExitCode());
	}

	@Test
	public void aTimeoutOfMoreThanAnIntOfMillisecondsKeepsTheServerServing() throws Exception {
		ServerSocket free = new ServerSocket(0);
		// Ports below 40000 are thrown away, each closed first, until one at or above 40000 comes
		// up.
		while (free.getLocalPort() < 40000) {
			free.close();
			free = new ServerSocket(0);
		}
		int port = free.getLocalPort();
		free.close();
		RemoteSingle remote = new RemoteSingle();
		CompletableFuture<OperationResult> server = CompletableFuture.supplyAsync(
				() -> remote.perform(null, new ToolArguments("", "", ""), Options.of("", String.valueOf(port))));
		send(port, "\n");
		// processCommand is called on the same object while perform runs on another thread; an
		// empty command with parameter 12 answers with a string result.
		JSONObject connected = new JSONObject(remote.processCommand("{\"command\":\"\",\"parameters\":{\"\":\"12\"}}"));
		assertTrue(connected.get("result") instanceof String);
		send(port, "x\n");
		assertEquals(7, server.get().getExitCode());
	}

	@Test
	public void commandsConnectAndRunTools() throws Exception {
		RemoteSingle remote = new RemoteSingle();
		JSONObject beforeConnect = new JSONObject(remote.processCommand("{\"id\":1,\"command\":\"ChangeRADParamsSingle\"}"));
		// A tool command sent before any connect returns code 73.
		assertEquals(73, beforeConnect.getJSONObject("result").getInt("code"));

		JSONObject connected = new JSONObject(
				remote.processCommand("{\"id\":2,\"command\":\"\",\"parameters\":{\"\":\"12\"}}"));
		assertEquals(2, connected.getInt("id"));
		assertTrue(connected.get("result") instanceof String);

		JSONObject ran = new JSONObject(
				remote.processCommand("{\"id\":3,\"command\":\"IPTestSingle\",\"parameters\":{\"\":\"12\"}}"));
		assertEquals(89, ran.getJSONObject("result").getInt("code"));
		// The message is the address, a colon and a space, followed by empty text.
		assertEquals("12: ", ran.getJSONObject("result").getString("message"));

		JSONObject unknown = new JSONObject(remote.processCommand("{\"id\":4,\"command\":\"Nope\"}"));
		// An unknown command name gives code 2.
		assertEquals(2, unknown.getJSONObject("result").getInt("code"));
	}
}
