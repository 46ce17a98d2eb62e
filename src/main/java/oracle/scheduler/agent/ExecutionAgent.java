/*
 * Runs the agent from the command line: protocol, host, port and a timeout in milliseconds go to
 * DBRegistrationInfo.requestInfo, and the returned info is printed; wrong usage or any failure
 * exits with status 1.
 */
package oracle.scheduler.agent;

/*------------------------------------------------------------------------------
 *  
 *  Start of the agent: asks the database for its registration information
 *  and prints it.
 *  
 *------------------------------------------------------------------------------*/
class ExecutionAgent
{
	/*
	 *  The version that the agent posts at registration start.
	 */
	static String agentVersion = DBVersionConstants.VERSIONFULL;
	
	public static void main(String[] args)
	{
		if (args.length < 4)
		{
			System.err.println("usage: ExecutionAgent PROTOCOL HOST PORT TIMEOUT_MS");
			System.exit(1);
		}
		try
		{
			// A non-numeric timeout makes Integer.parseInt throw NumberFormatException, which the
			// catch below reports like any request failure.
			System.out.println(DBRegistrationInfo.requestInfo(args[0], args[1], args[2],
					Integer.parseInt(args[3])));
		}
		catch (Exception e)
		{
			System.err.println(e.getMessage());
			System.exit(1);
		}
	}
}
