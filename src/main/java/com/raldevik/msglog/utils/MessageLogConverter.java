/*
 * Runs the converter as an interactive console program. It builds a MessageLogConverterConfig,
 * from a file if one is given, then reads lines from standard input and splits each one on ';'.
 * Each non-blank command goes to a MessageLogConverterCommandProcessor, and this repeats until the
 * processor reports that it has shut down. Replies go to standard output, and errors go to the
 * standard error writer without ending the loop.
 */
package com.raldevik.msglog.utils;

import com.raldevik.msglog.MessageLogException;
import com.raldevik.msglog.cvt.MessageLogConverterCommandProcessor;
import com.raldevik.msglog.cvt.MessageLogConverterConfig;
import com.raldevik.util.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.StringTokenizer;

/**
 * Provides the main entry point for running in standalone mode.
*/
public final class MessageLogConverter
{



	/**
	 * Not instantiable; only the static main is used.
	 */
	private MessageLogConverter()
	{
	}

	/**
	 * Main entry point for running in standalone mode. The first argument, if given,
	 * is read as the property definitions file. Commands are read from standard input,
	 * separated by ';'.
*/
	public static void main (String[] args) throws IOException
	{
		System.out.println("MessageLogConverter.main");

		MessageLogConverterConfig mlcConfig = null;

		if ( args.length > 0 )
		{
			mlcConfig = new MessageLogConverterConfig ( new File(args[0]) );
		}
		else
		{
			mlcConfig = new MessageLogConverterConfig ();
		}

	    final BufferedReader in = new BufferedReader (new InputStreamReader(System.in));
	    final PrintWriter out = new PrintWriter(System.out);
	    // Auto-flush is on, so errors appear at once; the processor shares this writer.
	    final PrintWriter err = new PrintWriter(System.err, true);

		MessageLogConverterCommandProcessor mlcCmdProc =
				new MessageLogConverterCommandProcessor(mlcConfig, err);

		while (!mlcCmdProc.isShutDown())
		{
			System.out.print("COMMAND >>> ");
			String cmdline = in.readLine();
			// At end of input the processor receives the command quit.
			if (cmdline==null) cmdline = "quit";

			// A line such as "open a; ; convert" gives "open a" and "convert" after trimming, and
			// the blank piece is skipped.
			StringTokenizer toks = new StringTokenizer(cmdline, ";");

			// Shutdown is checked before each token, so commands after a shutdown on the same line
			// are not run.
			while (!mlcCmdProc.isShutDown() && toks.hasMoreTokens())
			{
				String cmd = toks.nextToken().trim();
				if (cmd.length()>0)
				{
                    try
					{
						String reply = mlcCmdProc.processCmd(cmd);
						if ( reply != null) System.out.println(reply);
					}
					catch (MessageLogException e)
					{
						// Command errors print only their string form; any other exception also
						// prints details and a stack trace.
						err.println (e);
					}
					catch (Exception e)
					{
						String errMsg = "Error in starting reader ";
						errMsg = errMsg + "\n" + "Detailed Error Message :: " + Utils.getDetailedErrorMessage(e);
					    errMsg = errMsg + "\n" + "Stack Trace :: " + Utils.getErrorStackTrace(e);
						err.println (errMsg);
					}
				}
			}
		}

	}


}
