package oracle.scheduler.agent;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Base64;
import java.util.Properties;

/**
 * Holds what the database reports at registration start; the password fields keep their defaults
 * unless a 19.3.0.0.0 reply sets them.
 */
final class DBRegistrationInfo
{
	/*
	 *  These are key, value pairs that are used when initiating registration.
	 */
	public String dbVersion = null;
	public byte[] pwdSalt = null;
	public int pwdIterations = 4096;
	public int pwdDerivedKeyLength = 64;
	
	public @Override
	String toString()
	{
		return "dbVersion: " + dbVersion;
	}
	
	public DBRegistrationInfo(String dbVersion)
	{
		this.dbVersion = dbVersion;
	}
	
	/*------------------------------------------------------------------------------
	 *  
	 * The request Info performs the work in a constructor but that may seem
	 * a bit unnatural.  Thus we provide this routine.
	 *  
	 * @param protocol
	 * @param databaseHost
	 * @param databasePort 
	 * @param networkTimeout
	 * @return DBRegistrationInfo
	 *   
	 *------------------------------------------------------------------------------*/
	public static DBRegistrationInfo requestInfo(String protocol, String databaseHost, 
			String databasePort, int networkTimeout)
	throws Exception
	{
		return new DBRegistrationInfo(protocol, databaseHost, databasePort, networkTimeout);
	}
	/*------------------------------------------------------------------------------
	 *  
	 *  Send a request to the database and get back information about registering
	 *  
	 * @param protocol
	 * @param databaseHost
	 * @param databasePort 
	 * @param networkTimeout
	 *   
	 *------------------------------------------------------------------------------*/
	private DBRegistrationInfo(String protocol, String databaseHost, 
			String databasePort, int networkTimeout)
	throws Exception
	{
		// If the URL is malformed, no exception escapes and dbVersion stays null; a reply that
		// cannot be opened or read is logged and rethrown, and a non-numeric port throws
		// NumberFormatException.
		URL dbURL = null;
		try
		{
			Reader cgiReader = null;
			// build cgi operation URL
			dbURL = new URL(protocol, databaseHost, Integer.parseInt(databasePort), 
					"/remote_scheduler_agent/reg_start");
			try
			{
				URLConnection dbCon = dbURL.openConnection();
				// Milliseconds; zero waits without limit.
				dbCon.setConnectTimeout(networkTimeout);
				dbCon.setDoOutput(true);
				dbCon.setDoInput(true);
				
				Utilities.log("Attempting connection to "+dbURL, 32);
				
				// send cgi data
				OutputStreamWriter cgiWriter = new OutputStreamWriter(dbCon.getOutputStream(),"UTF-8");
				String curData = getRegStartArguments();
				cgiWriter.write(curData);
	  			cgiWriter.flush();
	  			// The body must be written and closed before getInputStream sends it and waits for
	  			// the reply.
	  			cgiWriter.close();
	  			
	  			Utilities.log("Sending data : "+curData, 32);

    			// load cgi reply
    			try
				{
    				cgiReader = new InputStreamReader(dbCon.getInputStream());
    				load(cgiReader);
				}
    			catch (IOException e)
				{
					Utilities.log("Failed to read reply from " + dbURL, 32);
					throw e;
				}
				finally
				{
					if (cgiReader != null)
						cgiReader.close();
				}
			}
			catch (FileNotFoundException e)
			{
				Utilities.log("Registration endpoint not found: " + dbURL, 32);
				throw e;
			}
		}
		
		// error reporting
		catch (MalformedURLException e)
		{
			Utilities.printStackTrace(e, 128);
			System.out.println("Invalid database URL: " + dbURL + ". "+e.getMessage());
			System.out.println();
		}
	}
	
	private String getRegStartArguments()
	{
		String ret = "";
		try
		{
			// Produces "agent_version=<encoded version>"; UTF-8 is a required charset, so the
			// catch does not run.
			ret += URLEncoder.encode("agent_version", "UTF-8") + "=" + URLEncoder.encode(ExecutionAgent.agentVersion, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		return ret;
	}
	
   /*------------------------------------------------------------------------------
    *  
    *  Initialize reginfo from the reader passed.
    *  
    * @param reader  
    *
    *------------------------------------------------------------------------------*/
	public void load(Reader reader) throws Exception
	{
		Properties props = new Properties();
		// load properties
		try 
		{ 
			// Expects key=value lines; a read failure is logged and rethrown.
			props.load(reader); 
		}
		catch (IOException e1) 
		{
			Utilities.log("Failed to read properties", 32); 
			throw e1;  
		}
		
		// Check for errors first
		checkForErrors(props);

		// Pull out required fields
		this.dbVersion = props.getProperty("DB_VERSION");
		
		//quantify the version as being a supported version
		if (this.dbVersion == null)
		{
			String errormsg = "Property DB_VERSION missing";
			Utilities.log(errormsg, 32);
			throw new Exception(errormsg);
		}
		else if (this.dbVersion.equals("11.2")
			  || this.dbVersion.equals("12.1.0.2")
			  || this.dbVersion.equals("12.2.0.1")
			  || this.dbVersion.equals("18.1.0")
			  || this.dbVersion.matches("^18(\\.\\d)+$")
				)
		{}
		else if (this.dbVersion.equals("19.3.0.0.0"))
		{
			Base64.Decoder decoder = Base64.getDecoder();
			// Absent values fall back to 4096, 64 and no salt; a non-numeric value throws
			// NumberFormatException, a salt that is not Base64 IllegalArgumentException.
			String salt = props.getProperty("PWD_SALT");
			if (salt != null)
				this.pwdSalt = decoder.decode(salt);
			this.pwdIterations = Integer.parseInt(props.getProperty("PWD_ITERATIONS", "4096"));
			this.pwdDerivedKeyLength = Integer.parseInt(props.getProperty("PWD_KEYLEN", "64"));
		}
		else
		{
			// Reached by any other 19 release and by 18 versions with a multi-digit part, such as
			// 18.10.
			String errormsg = "DB agent registration version is not supported for this agent";
			Utilities.log(errormsg, 32);
			throw new Exception(errormsg);
		}
	}

	/*------------------------------------------------------------------------------
	 *  
	 *  Check for errors and log them out if necessary
	 *  
	 * @param props  
	 *
	 *------------------------------------------------------------------------------*/
	private void checkForErrors(Properties props) throws Exception
	{
		// ERROR-NUM=5 with ERROR-MSG=denied gives "Operation failed: 5 denied"; without ERROR-NUM
		// the number and its space are left out.
		String errormsg = props.getProperty("ERROR-MSG");
		if (errormsg != null)
		{
			String errorString = "Operation failed: ";
			String errornum = props.getProperty("ERROR-NUM");
			if (errornum != null)
				errorString += errornum + " ";
			errorString += errormsg;
			Utilities.log(errorString, 32);
			throw new Exception(errorString);
		}
	}
}
