/*
 * Sends a body through WlsSendMail to a one-shot SMTP sink on the loopback address and checks that
 * the body arrives. The host and port reach the mail code through the system properties named in
 * WlsMail, and they are cleared in finally so that later tests do not inherit them. The sink
 * thread collects the DATA lines and releases a latch at the closing dot, while the test thread
 * waits up to 20 seconds for it.
 */
package com.fennevio.welovestars.util;

import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WlsSendMailTest {

	@Test
	public void sendsTheBodyToTheSmtpServer() throws Exception {
		// Port 0 lets the system pick a free port; the backlog of 1 is enough for the single
		// connection.
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		StringBuilder mail = new StringBuilder();
		CountDownLatch received = new CountDownLatch(1);
		// The builder is written by the sink thread and read by the test thread; the countDown
		// happens before the await returns, so the read sees every appended line.
		Thread sink = new Thread(() -> receive(server, mail, received));
		sink.start();
		System.setProperty(WlsMail.PROPERTY_HOST, "127.0.0.1");
		System.setProperty(WlsMail.PROPERTY_PORT, Integer.toString(server.getLocalPort()));
		try {
			new WlsSendMail().execute("<wlsSqm><wlsValue>21.45</wlsValue></wlsSqm>");
			assertTrue("no mail arrived", received.await(20, TimeUnit.SECONDS));
			assertTrue(mail.toString(), mail.toString().contains("<wlsSqm><wlsValue>21.45</wlsValue></wlsSqm>"));
		} finally {
			System.clearProperty(WlsMail.PROPERTY_HOST);
			System.clearProperty(WlsMail.PROPERTY_PORT);
			// Closing the socket also ends an accept still waiting, which throws inside receive
			// and is caught there.
			server.close();
		}
	}

	/**
	 * A minimal SMTP server: accepts every command and keeps the DATA part of one mail.
	 */
	private static void receive(ServerSocket server, StringBuilder mail, CountDownLatch received) {
		try (Socket socket = server.accept()) {
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII));
			OutputStream out = socket.getOutputStream();
			// The 220 greeting must come first, because an SMTP client waits for it before sending
			// any command.
			out.write("220 sink\r\n".getBytes(StandardCharsets.US_ASCII));
			boolean data = false;
			String line;
			// Outside DATA every line gets a reply: 354 for DATA, 221 for QUIT and 250 otherwise.
			// Inside DATA lines get no reply until the lone dot, which ends the mail and gets 250.
			while ((line = in.readLine()) != null) {
				String reply = "250 OK";
				if (data) {
					if (!line.equals(".")) {
						mail.append(line).append('\n');
						continue;
					}
					data = false;
					received.countDown();
				} else if (line.startsWith("DATA")) {
					data = true;
					reply = "354 go on";
				} else if (line.startsWith("QUIT")) {
					reply = "221 bye";
				}
				out.write((reply + "\r\n").getBytes(StandardCharsets.US_ASCII));
			}
		} catch (Exception e) {
			// the test fails on the missing mail
		}
	}
}
