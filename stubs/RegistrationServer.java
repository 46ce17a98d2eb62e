/*------------------------------------------------------------------------------
 *  
 *  Stand-in for the database's registration endpoint, no part of the agent.
 *  Run as: java stubs/RegistrationServer.java PORT KEY=VALUE...
 *  It serves /remote_scheduler_agent/reg_start on 127.0.0.1:PORT, prints each
 *  request body as one line and answers 200 with the KEY=VALUE arguments, one
 *  a line.
 *  
 *------------------------------------------------------------------------------*/
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

class RegistrationServer
{
	public static void main(String[] args) throws Exception
	{
		byte[] reply = String.join("\n", Arrays.copyOfRange(args, 1, args.length)).concat("\n")
				.getBytes(StandardCharsets.UTF_8);
		HttpServer server = HttpServer.create(
				new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/remote_scheduler_agent/reg_start", exchange ->
		{
			System.out.println(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			exchange.sendResponseHeaders(200, reply.length);
			try (OutputStream out = exchange.getResponseBody())
			{
				out.write(reply);
			}
		});
		server.start();
	}
}
