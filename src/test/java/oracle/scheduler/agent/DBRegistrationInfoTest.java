/*
 * Tests DBRegistrationInfo's request and load rules against a loopback HttpServer. serve starts
 * the server and records the posted body in shared fields, and stop shuts it down after each test.
 */
package oracle.scheduler.agent;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.sun.net.httpserver.HttpServer;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class DBRegistrationInfoTest
{
	private HttpServer server;
	/**
	 * Set by the handler to the last request body, so a test can check what requestInfo posted.
	 */
	private String body;
	
	/*
	 *  Starts a server on a free loopback port; a null reply leaves reg_start unserved.
	 */
	private String serve(int status, String reply) throws Exception
	{
		// Port 0 lets the system pick a free port, so tests never clash on a fixed one.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		if (reply != null)
			server.createContext("/remote_scheduler_agent/reg_start", exchange ->
			{
				body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(status, bytes.length);
				exchange.getResponseBody().write(bytes);
				exchange.close();
			});
		server.start();
		// Returned as a String because requestInfo takes the port as text.
		return String.valueOf(server.getAddress().getPort());
	}
	
	@AfterEach
	void stop()
	{
		if (server != null)
			server.stop(0);
	}
	
	@Test
	void requestInfoPostsVersionAndReadsReply() throws Exception
	{
		String port = serve(200, "DB_VERSION=19.3.0.0.0\nPWD_ITERATIONS=10000\nPWD_SALT=c2FsdA==\n");
		DBRegistrationInfo info = DBRegistrationInfo.requestInfo("http", "127.0.0.1", port, 5000);
		assertEquals("agent_version=19.3.0.0.0", body);
		assertEquals("19.3.0.0.0", info.dbVersion);
		assertEquals(10000, info.pwdIterations);
		// The reply has no key-length entry, so 64 here is a default.
		assertEquals(64, info.pwdDerivedKeyLength);
		assertArrayEquals("salt".getBytes(StandardCharsets.UTF_8), info.pwdSalt);
	}
	
	@Test
	void requestInfoErrorPaths() throws Exception
	{
		// An unknown protocol yields info with a null dbVersion instead of an exception.
		assertNull(DBRegistrationInfo.requestInfo("nosuch", "127.0.0.1", "1", 5000).dbVersion);
		String unserved = serve(200, null);
		// HttpServer answers 404 for the unmapped path, and requestInfo must surface that as
		// FileNotFoundException.
		assertThrows(FileNotFoundException.class, () -> DBRegistrationInfo.requestInfo("http", "127.0.0.1", unserved, 5000));
		// Each server is stopped before serve replaces the field; otherwise @AfterEach would stop
		// only the last one.
		stop();
		String failing = serve(500, "");
		assertThrows(IOException.class, () -> DBRegistrationInfo.requestInfo("http", "127.0.0.1", failing, 5000));
		stop();
		String port = serve(200, "ERROR-NUM=5\nERROR-MSG=denied\n");
		Exception e = assertThrows(Exception.class,
				() -> DBRegistrationInfo.requestInfo("http", "127.0.0.1", port, 5000));
		// ERROR-NUM and ERROR-MSG are joined into the exception message.
		assertEquals("Operation failed: 5 denied", e.getMessage());
	}
	
	@Test
	void loadRules() throws Exception
	{
		for (String version : new String[] { "11.2", "12.1.0.2", "12.2.0.1", "18.1.0", "18.3.0" })
		{
			// load parses a reply without any network, so the version rules are tested directly.
			DBRegistrationInfo info = new DBRegistrationInfo(null);
			info.load(new StringReader("DB_VERSION=" + version + "\nPWD_ITERATIONS=10000\n"));
			assertEquals(version, info.dbVersion);
			// Each of these versions forces 4096 iterations, whatever PWD_ITERATIONS says.
			assertEquals(4096, info.pwdIterations);
			assertEquals(64, info.pwdDerivedKeyLength);
		}
		// Although 18.3.0 is accepted, 18.10 is rejected.
		assertEquals("DB agent registration version is not supported for this agent", loadFails("DB_VERSION=18.10"));
		assertEquals("Property DB_VERSION missing", loadFails("PWD_ITERATIONS=10000"));
		// An error entry fails the load even when the version is valid, and without ERROR-NUM only
		// the message follows the prefix.
		assertEquals("Operation failed: denied", loadFails("DB_VERSION=11.2\nERROR-MSG=denied"));
	}
	
	private String loadFails(String reply)
	{
		// Fails the test if load does not throw; otherwise returns the thrown message.
		return assertThrows(Exception.class, () -> new DBRegistrationInfo(null).load(new StringReader(reply)))
				.getMessage();
	}
}
