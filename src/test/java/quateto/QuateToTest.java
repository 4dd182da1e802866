/*
 * Runs one QuateTo server for all tests on a free local port in a background thread, then talks to
 * it over sockets. Each connection carries one serialized request object and gets back at most one
 * serialized reply. A packet CSV string must be answered with "true" or "false". An object of any
 * other class must be dropped unread. makeDecision is also called directly to show that one line
 * yields both answers over repeated calls.
 */
package quateto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class QuateToTest {

	private static int port;

	static class Probe implements Serializable
	{
		private static final long serialVersionUID = 1L;
		/**
		 * Volatile because the server thread would set it while the test thread reads it.
		 */
		static volatile boolean readObjectRan = false;

		/**
		 * Runs only if the server actually deserializes a Probe, so the flag records whether the
		 * object was read.
		 */
		private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
		{
			readObjectRan = true;
			in.defaultReadObject();
		}
	}

	@BeforeAll
	static void startServer() throws Exception
	{
		// Binding port 0 makes the system pick an unused port; closing the socket frees it for the
		// server.
		try(ServerSocket free = new ServerSocket(0))
		{
			port = free.getLocalPort();
		}
		Thread server = new Thread(() -> new QuateTo(port).listenForAnalysisRequest());
		// A daemon thread does not keep the test JVM alive after the tests end.
		server.setDaemon(true);
		server.start();
	}

	private static Socket connect() throws Exception
	{
		// The server thread may not be listening yet, so connecting is retried up to 51 times, 100
		// ms apart.
		for(int attempt = 0; ; attempt++)
		{
			try
			{
				Socket socket = new Socket("localhost", port);
				// A reply that never comes makes a read throw SocketTimeoutException after 2 s
				// instead of hanging the test.
				socket.setSoTimeout(2000);
				return socket;
			}
			catch(IOException e)
			{
				if(attempt == 50)
					throw e;
				Thread.sleep(100);
			}
		}
	}

	private static Object ask(Object request) throws Exception
	{
		try(Socket socket = connect())
		{
			ObjectOutputStream objOutputStream = new ObjectOutputStream(socket.getOutputStream());
			objOutputStream.writeObject(request);
			objOutputStream.flush();
			// The input stream is opened only after the request is flushed, because its
			// constructor blocks until the server's stream header arrives.
			return new ObjectInputStream(socket.getInputStream()).readObject();
		}
	}

	@Test
	void eachPacketLineGetsTrueOrFalse() throws Exception
	{
		DecisionPacket second = DecisionPacketTest.samplePacket();
		second.sourceIP = "172.16.0.9";
		second.port = 443;
		for(String line : new String[] {DecisionPacketTest.samplePacket().toCSVString(), second.toCSVString()})
		{
			Object reply = ask(line);
			assertTrue("true".equals(reply) || "false".equals(reply), String.valueOf(reply));
		}
	}

	@Test
	void anotherClassIsRefusedBeforeItIsRead() throws Exception
	{
		try(Socket socket = connect())
		{
			ObjectOutputStream objOutputStream = new ObjectOutputStream(socket.getOutputStream());
			objOutputStream.writeObject(new Probe());
			objOutputStream.flush();
			int first;
			try
			{
				// A result of -1 means the server closed the connection without sending a byte; a
				// timeout counts the same.
				first = socket.getInputStream().read();
			}
			catch(SocketTimeoutException e)
			{
				first = -1;
			}
			assertEquals(-1, first, "no reply may come");
		}
		// If the server had deserialized the Probe, its readObject would have set this flag.
		assertFalse(Probe.readObjectRan);
	}

	@Test
	void decisionsAreBothTrueAndFalse()
	{
		// Port 0 is never listened on here; makeDecision is called directly.
		QuateTo server = new QuateTo(0);
		String line = DecisionPacketTest.samplePacket().toCSVString();
		Set<String> seen = new HashSet<>();
		// The loop stops as soon as both answers are seen, and 200 calls bound it if one never
		// appears.
		for(int i = 0; i<200 && seen.size()<2; i++)
		{
			seen.add(server.makeDecision(line));
		}
		assertEquals(Set.of("true", "false"), seen);
	}

}
