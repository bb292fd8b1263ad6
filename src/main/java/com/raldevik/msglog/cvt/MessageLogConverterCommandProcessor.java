/*
 * Drives a message log converter from text commands. The constructor builds a reader and a writer
 * that share one LinkedList queue, the same config and the same error writer. processCmd maps each
 * command string onto start, stop, suspend, resume, describe, reset, toss or sync calls on those
 * two and returns a reply text. A null, "quit" or "exit" command stops whichever of the two is not
 * already stopped and marks the processor shut down, after which any further command throws
 * IllegalStateException. The "stats" command renders a fixed-width table through private helpers
 * that right-align each value, or fill the field with asterisks when it does not fit.
 */
package com.raldevik.msglog.cvt;

import com.raldevik.msglog.MessageLogException;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;

/**
 * Processes commands used to control various components of a
 * Modular Message Logger Config ... Reader, Writer, Cache, Filter, ...
 */

public class MessageLogConverterCommandProcessor
{
      private static final String NL = System.getProperty("line.separator");

    // private members -------------------------------------------------------

      private boolean                     shutDown  = false;
      /**
       * Shared by the reader and the writer; the stats command reads its size() directly as the
       * "Cur Q" column.
       */
      private LinkedList                  wq        = new LinkedList();
      private PrintWriter                 errWtr;
      private MessageLogConverterConfig              cvtCfg;
      private MessageLogConverterReader              reader;
      private MessageLogConverterWriter              writer;


    // public constructor -------------------------------------------------
      

      public MessageLogConverterCommandProcessor(MessageLogConverterConfig cfg, PrintWriter errs)
      {
        cvtCfg = cfg;
        errWtr = errs;
        reader = new MessageLogConverterReader(cvtCfg, wq, errWtr);
        writer = new MessageLogConverterWriter(cvtCfg, wq, errWtr);
      }


    // public methods --------------------------------------------------------

      /**
       * Tells if this command processor has been shutdown.
       *
       * @return true -> shutdown; false otherwise
       */
      public boolean isShutDown() { return shutDown; }

      /**
       * Processes a command specified by the text parameter.
       *
       * @param cmd The text of the command to be processed.
       *
       * @return reply from process cmd
       * 
       * @exception IOException
       * @exception MessageLogException
       */
      public String processCmd(String cmd) throws IOException, MessageLogException
      {
        // Checked before any parsing, so even a repeated "quit" fails once shutdown has happened.
        if (shutDown)
          throw new IllegalStateException("  *** ERROR: Cannot process more commands ... the Message Log Converter program has been shutdown.");

        StringBuffer reply = new StringBuffer();


        // If no command or the command says to shutdown, shutdown
        //
        if ((cmd == null) || (cmd.equals("quit")) || (cmd.equals("exit")))
        {
          // The isStopped checks mean shutdown only calls stop on a component that is still
          // running.
          if (! reader.isStopped())
            reader.stop();

          if (! writer.isStopped())
            writer.stop();

          shutDown = true;
          reply.append("Shutting down Message Log Converter.");
        }


        // Process the command
        //
        else if (cmd.equals("rdr start"))
        {
          reader.start();
          reply.append("Log Reader started.");
        }

        else if (cmd.equals("rdr stop"))
        {
          reader.stop();
          reply.append("Log Reader stopped.");
        }

        else if (cmd.equals("rdr suspend"))
        {
          reader.suspend();
          reply.append("Log Reader suspended.");
        }

        else if (cmd.equals("rdr resume"))
        {
          reader.resume();
          reply.append("Log Reader resumed.");
        }

        else if (cmd.equals("rdr desc"))
        {
          cvtCfg.formatRdr(reply, "  | ");
        }

        else if (cmd.equals("rdr reset"))
        {
          reader.resetNumReads();
          reply.append("Log Reader number of reads reset to zero.");
        }


        else if (cmd.equals("wtr start"))
        {
          writer.start();
          reply.append("Log Writer started.");
        }

        else if (cmd.equals("wtr stop"))
        {
          writer.stop();
          reply.append("Log Writer stopped.");
        }

        else if (cmd.equals("wtr suspend"))
        {
          writer.suspend();
          reply.append("Log Writer suspended.");
        }

        else if (cmd.equals("wtr resume"))
        {
          writer.resume();
          reply.append("Log Writer resumed.");
        }

        else if (cmd.equals("wtr desc"))
        {
          cvtCfg.formatWtr(reply, "  | ");
        }

        else if (cmd.startsWith("wtr toss"))
        {
          int num = 1;

          // "wtr toss " is nine characters, so substring(9) is the argument: "wtr toss 5" gives 5,
          // "wtr toss all" gives -1, and a bare "wtr toss" keeps the default of 1. A non-numeric
          // argument makes parseInt throw NumberFormatException.
          if (cmd.length() > 9)
          {
	    String s = cmd.substring(9);

	    if ("all".equals(s))
	      num = -1;
	    else
              num = Integer.parseInt(cmd.substring(9));
	  }

          // num is overwritten with the count the writer returns, and that count is what the reply
          // reports.
          num = writer.tossQueueEntries(num);
          reply.append("Log Writer tossed " + num + " queue entries.");
        }

        else if (cmd.equals("wtr reset"))
        {
          writer.resetNumWrites();
          reply.append("Log Writer number of writes reset to zero.");
        }

        else if (cmd.equals("wtr sync"))
        {
          writer.sync();
          reply.append("Destination Log flushed and sync'ed.");
        }


        else if (cmd.equals("stats"))
        {
          long now = System.currentTimeMillis();
          long nr = reader.getNumReads();
          long nw = writer.getNumWrites();
          long cqs  = wq.size();
          long mqs  = reader.getQMaxSize();

          // The column widths in this header line up with the field sizes passed below: 20 for the
          // timestamp, 15 for each count and 9 for each queue size, each after its prefix.
          reply.append("            Timestamp |        # Reads |       # Writes |    Cur Q |    Max Q").append(NL);
          reply.append("+---------------------+----------------+----------------+----------+----------+").append(NL);

          formatDate(reply, "|", 20, now);
          formatLong(reply, " |", 15, nr);
          formatLong(reply, " |", 15, nw);
          formatLong(reply, " |", 9, cqs);
          formatLong(reply, " |", 9, mqs);

          reply.append(" |").append(NL);
          reply.append("+---------------------+----------------+----------------+----------+----------+").append(NL);
        }

        // Else, oops!  Unknown command
        //
        else
          throw new MessageLogException("  *** WARNING: Unknown Message Log Converter command: \"" + cmd + "\"");


        return reply.toString();
      }


    // private methods -------------------------------------------------------

      private static void formatStars(StringBuffer sb, String pfx, int fieldSz)
      {
        if ((pfx != null) && (pfx.length() > 0))
          sb.append(pfx);

        for (int i = 0; i < fieldSz; ++i)
          sb.append('*');
      }

      private static void formatDate(StringBuffer sb, String pfx, int fieldSz, long millis)
      {
        formatDate(sb, pfx, fieldSz, new Date(millis));
      }

      private static void formatDate(StringBuffer sb, String pfx, int fieldSz, Date dt)
      {
        DateFormat df;

        // The pattern is chosen by width: 19 or more gives the full 19-character date and time, 8
        // to 18 gives time with seconds, 5 to 7 gives hours and minutes, and anything smaller
        // prints only asterisks. Stats passes 20, so one space pads the full form.
        if (fieldSz >= 19)
          df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        else if (fieldSz >= 8)
          df = new SimpleDateFormat("HH:mm:ss");
        else if (fieldSz >= 5)
          df = new SimpleDateFormat("HH:mm");
        else
        {
          formatStars(sb, pfx, fieldSz);
          return;
        }

        if ((pfx != null) && (pfx.length() > 0))
          sb.append(pfx);

        String dstr = df.format(dt);

        // Pads on the left to right-align the text; a string longer than the field is appended
        // whole, not cut.
        for (int i = dstr.length(); i < fieldSz; ++i)
          sb.append(' ');

        sb.append(dstr);
      }

      /**
       * Works on the reversed digits so commas can be inserted every three places from the right,
       * and the sign and padding appended at the end. One final reverse then yields the
       * right-aligned text. Example: 1234567 becomes "7654321", then "765,432,1", then after
       * padding and reversal "1,234,567" inside a 15-wide field.
       */
      private static void formatLong(StringBuffer sb, String pfx, int fieldSz, long val)
      {
        long absVal = Math.abs(val);
        char[] crayIn = new StringBuffer().append(absVal).reverse().toString().toCharArray();
        StringBuffer out = new StringBuffer();

        for(int i = 0; i < crayIn.length; ++i)
        {
          if (i > 0 && (i % 3) == 0)
            out.append(',');

          out.append(crayIn[i]);
        }

        if (val < 0)
          out.append('-');

        for (int i = out.length(); i < fieldSz; ++i)
          out.append(' ');
 
        // The check runs after padding, so only a value whose grouped digits and sign exceed the
        // field reach here; in a 9-wide field 1234567890 (13 characters grouped) prints nine
        // asterisks.
        if (out.length() > fieldSz)
        {
	  formatStars(sb, pfx, fieldSz);
	  return;
        }

        out.reverse();

        if ((pfx != null) && (pfx.length() > 0))
          sb.append(pfx);

        sb.append(out);
      }
}
