/*
 * Prints trace lines and stack traces to System.err only when the level shares a bit with the
 * mask.
 */
package oracle.scheduler.agent;

/*------------------------------------------------------------------------------
 *  
 *  Trace output of the agent: a line or a stack trace is written to System.err
 *  when its level is set in the mask of the system property agent.trace.
 *  
 *------------------------------------------------------------------------------*/
class Utilities
{
	/**
	 * Read once at class load; an absent or non-integer property gives 0, which turns all tracing
	 * off.
	 */
	static final int traceMask = Integer.getInteger("agent.trace", 0);
	
	static void log(String message, int level)
	{
		// For example, mask 5 prints level 4 or 1 but not level 2.
		if ((traceMask & level) != 0)
			System.err.println(message);
	}
	
	static void printStackTrace(Throwable e, int level)
	{
		if ((traceMask & level) != 0)
			e.printStackTrace(System.err);
	}
}
