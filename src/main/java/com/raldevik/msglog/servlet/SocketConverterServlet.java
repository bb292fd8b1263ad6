/*
 * Runs a message log converter reader and writer that share one queue, and serves an HTML page to
 * control and inspect them. init loads the optional "config-file" resource and builds the
 * converter config from it. It points the writer's log location at the deployment unit's "logdir"
 * storage directory when needed, then starts the reader and then the writer. Each request may
 * apply one control action from the "action" parameter and then renders status and counters.
 * destroy stops both, and the reader and writer fields are set only by a successful init.
 */
package com.raldevik.msglog.servlet;

import com.raldevik.container.impl.servlet.ServletDeploymentUnit;
import com.raldevik.container.impl.servlet.ServletDeploymentUnitFactory;
import com.raldevik.msglog.MessageLogException;
import com.raldevik.msglog.cvt.MessageLogConverterConfig;
import com.raldevik.msglog.cvt.MessageLogConverterReader;
import com.raldevik.msglog.cvt.MessageLogConverterWriter;
import com.raldevik.util.Utils;
import com.raldevik.util.storage.PersistentStorage;
import com.raldevik.util.tracelogging.APLogManager;
import com.raldevik.util.xmlaccess.DocumentInstance;
import com.raldevik.util.xmlaccess.DocumentInstanceFactory;
import com.raldevik.util.xmlaccess.ParserFeatures;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.logging.Logger;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

/**
 * Runs a message log converter reader and writer sharing one queue and
 * reports their status over HTTP.
 */
public class SocketConverterServlet extends HttpServlet {
    private MessageLogConverterReader reader;
    private MessageLogConverterWriter writer;
    /**
     * Both the reader and the writer are constructed with this same list; printStatus reads its
     * size as the current queue length.
     */
    private LinkedList wq = null;
    /**
     * Raw text of the config resource, echoed by the getConfig action; it stays null when the init
     * parameter is absent or the resource is not found.
     */
    private String configFileStr = null;
    static private boolean _apDoNotTranslate;
    protected ServletContext m_ctx;

    protected static Logger m_logger =
            APLogManager.getLogger("com.raldevik.msglog.servlet");

    /**
     * The config is read before any deployment unit work, and initializeServletDU must run before
     * createInstance so the factory has the servlet context. Every failure path ends in a
     * ServletException, leaving reader and writer unset.
     */
    public void init(ServletConfig servletConfig) throws ServletException {
        super.init(servletConfig);

        String configFile = servletConfig.getInitParameter("config-file");
        Element node = null;
        ServletContext ctx = getServletContext();

		try {
		  // A missing init parameter or an unknown resource path both leave strm null, so no DOM
		  // is built and the default config is used further down.
		  InputStream strm = configFile == null ? null : ctx.getResourceAsStream(configFile);

		  if (strm != null) {
			// The whole resource is buffered so its bytes can be kept as text and also parsed; a
			// 10000-byte file is read as chunks of 4096, 4096 and 1808 bytes.
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			try {
			  byte[] buf = new byte[4096];
			  int n;
			  while ((n = strm.read(buf)) != -1)
				bos.write(buf, 0, n);
			} finally {
			  strm.close();
			}
			byte[] bytes = bos.toByteArray();
			// Decoded with the platform default charset.
			configFileStr = new String(bytes);

			// The original stream is consumed and closed, so the parser gets a fresh in-memory
			// stream over the same bytes.
			strm = new ByteArrayInputStream(bytes);
		  }

		  if (strm != null) {
			// parse the configuration document
			DocumentInstance doc = DocumentInstanceFactory.create(strm,
				false, ParserFeatures.AP_INCREMENTAL);

			// A null document leaves node null, which selects the default config below.
			if (doc != null)
			  // get document root Element
			  node = doc.getDOM().getDocumentElement();
		  }
		} catch (Exception e) {
                            // Any read or parse failure aborts initialization before the reader
                            // and writer exist.
                            e.printStackTrace();
                            throw new ServletException(
		    "Initialization of configuration failed", e);
		}

        initializeServletDU(ctx);

        ServletDeploymentUnit du = (ServletDeploymentUnit)ServletDeploymentUnitFactory.createInstance();
		PersistentStorage storage = du.getStorage();
        String storageDirectory = null;

        try {
          // The storage directory's location becomes the fallback log location; an IOException
          // aborts init and puts the storage location in the message.
          storageDirectory = storage.getDirectory("logdir").getLocation();
		} catch (IOException e) {
                            e.printStackTrace();
                            throw new ServletException(
		    "Initialization of storage directory failed: " + storage.getLocation(), e);
        }

        MessageLogConverterConfig mlcConfig = null;

        // The element-based constructor is used only when a config document was parsed.
        if(node != null)
        	mlcConfig = new MessageLogConverterConfig(node);
        else
            mlcConfig = new MessageLogConverterConfig();

            wq = new LinkedList();

        MessageLogConverterConfig cvtCfg = mlcConfig;
        String loc = cvtCfg.getMsgLogWriterConfig().getLogLocation();
        // Only a null, blank or default-path location is replaced. For example "  " trims to ""
        // and is replaced with the storage directory, while "./logs" is kept.
        if(loc == null || loc.trim().equals("") || loc.equals("./raldevik/MessageLogs/DefaultLog"))
        {
            cvtCfg.getMsgLogWriterConfig().setLogLocation(storageDirectory);
        }

        // Wraps standard error; the reader and writer share it for their output, and init writes
        // start-failure details to it.
        PrintWriter errWtr = new PrintWriter(System.err);
        reader = new MessageLogConverterReader(cvtCfg, wq, errWtr);
        writer = new MessageLogConverterWriter(cvtCfg, wq, errWtr);

        try
        {
           // The reader starts first, so a failure in reader.start means writer.start is never
           // attempted. All three catch blocks report the same way, printing the detailed message
           // and stack trace to errWtr before rethrowing.
           reader.start();
           writer.start();
       }
       catch(IOException e)
       {
           String msg = "Detailed Error Message :: " + Utils.getDetailedErrorMessage(e);
           msg += "\n" + "Stack Trace :: " + Utils.getErrorStackTrace(e);
           errWtr.print(msg);
           errWtr.flush();
           throw new ServletException ("Socket converter initialization failed", e);
       }
       catch(MessageLogException e)
       {
           String msg = "Detailed Error Message :: " + Utils.getDetailedErrorMessage(e);
           msg += "\n" + "Stack Trace :: " + Utils.getErrorStackTrace(e);
           errWtr.print(msg);
           errWtr.flush();
           throw new ServletException ("Socket converter initialization failed", e);
       }
       catch(Exception e)
       {
           String msg = "Detailed Error Message :: " + Utils.getDetailedErrorMessage(e);
           msg += "\n" + "Stack Trace :: " + Utils.getErrorStackTrace(e);
           errWtr.print(msg);
           errWtr.flush();
           throw new ServletException ("Socket converter initialization failed", e);
       }
    }

    /**
     * Handles every HTTP method alike. The no-cache headers and the zero Expires date stop
     * browsers from showing stale status. The action runs before printStatus, so the table
     * reflects its effect.
     */
    public void service(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException {
        String action = request.getParameter("action");
        response.setContentType("text/html");
        response.setHeader("Pragma","no-cache");
        response.setHeader("Cache-Control","no-cache");
        response.setDateHeader("Expires", 0);
        PrintWriter pw = response.getWriter();


        pw.println("<html>");
        pw.println("<title>Socket Log Converter Status</title>");
        pw.println("<body>");
        takeAction(action, pw);
        printStatus(pw);
        pw.println("</body>");
        pw.println("</html>");
    }

    /**
     * Matches with literal.equals(action), so a null action reaches the last branch. Because
     * "stats".equals(null) is false, a request with no action parameter prints "Unknown action",
     * while "stats" prints only the status.
     */
    private void takeAction(String action, PrintWriter pw) throws IOException
    {
        if ("wstop".equals(action)) {
            stopWriter(pw);
        }
        else if ("wstart".equals(action)) {
            startWriter(pw);
        }
        else if ("wsuspend".equals(action)) {
            suspendWriter(pw);
        }
        else if ("wrestart".equals(action)) {
            restartWriter(pw);
        }
        else if ("rstop".equals(action)) {
            stopReader(pw);
        }
        else if ("rstart".equals(action)) {
            startReader(pw);
        }
        else if("rrestart".equals(action)) {
            restartReader(pw);
        }
        else if("getConfig".equals(action)) {
            // Only angle brackets are escaped, so the XML tags show as text inside the HTML page.
            String str = configFileStr == null ? "" : configFileStr;
            str = str.replaceAll("<", "&lt;");
            str = str.replaceAll(">", "&gt;");
            pw.print(str+"<br/><br/>");
        }
        else if (!"stats".equals(action)) {
            pw.print("<b>Unknown action</b>");
        }
   }

   /**
    * If the reader is already stopped, the stop step is skipped. A failed stop is reported but
    * start is still attempted. A MessageLogException from start is reported as "already started",
    * and any other exception is printed in bold with its stack trace.
    */
   private void restartReader(PrintWriter pw) throws IOException
   {
       if (reader.isStopped()) {
            pw.print("<b>Socket Converter Reader already stopped</b><br/>");
            pw.print("<b>Trying start</b><br/><br/>");
       }
       else {
            try {
                reader.stop();
                pw.print("<b>Socket Converter Reader stopped</b><br/><br/>");
            }
            catch (MessageLogException e) {
                pw.print("<b>Socket Converter Reader stop failed</b><br/>");
                e.printStackTrace(pw);
                pw.print("<br/>");
            }
       }
    try {
              reader.start();
              pw.print("<b>Socket Converter Reader started</b><br/><br/>");
            }
           catch (MessageLogException e) {
              pw.print("<b>Socket Converter Reader already started</b><br/>");
              e.printStackTrace(pw);
              pw.print("<br/>");
          } catch(Exception e) {
                  String msg = "Error in starting reader ";
                  msg += "\n" + "Detailed Error Message :: " + Utils.getDetailedErrorMessage(e);
                  msg += "\n" + "Stack Trace :: " + Utils.getErrorStackTrace(e);
                  pw.print("<b>" + msg + "</b><br/>");
          }
   }

   /**
    * Guards only on isRunning, so a stopped or suspended reader is passed to start.
    */
   private void startReader(PrintWriter pw) throws IOException
   {
       if (reader.isRunning()) {
            pw.print("<b>Socket Converter Reader already started</b><br/><br/>");
        } else {
            try {
                reader.start();
                pw.print("<b>Socket Converter Reader started</b><br/><br/>");
            } catch (MessageLogException e) {
                pw.print("<b>Socket Converter Reader start failed</b><br/>");
                e.printStackTrace(pw);
                pw.print("<br/>");
            } catch(Exception e) { 
                  String msg = "Error in starting reader ";
                  msg += "\n" + "Detailed Error Message :: " + Utils.getDetailedErrorMessage(e);
                  msg += "\n" + "Stack Trace :: " + Utils.getErrorStackTrace(e);
                  pw.print("<b>" + msg + "</b><br/>");
            }
        }
    }

    /**
     * Guards only on isStopped, so a running or suspended reader is passed to stop.
     */
    private void stopReader(PrintWriter pw)
    {
        if (reader.isStopped()) {
            pw.print("<b>Socket Converter Reader already stopped</b><br/><br/>");
        } else {
            try {
                reader.stop();
                pw.print("<b>Socket Converter Reader stopped</b><br/><br/>");
            } catch (MessageLogException e) {
                pw.print("<b>Socket Converter Reader stop failed</b><br/>");
                e.printStackTrace(pw);
                pw.print("<br/>");
            }
        }
    }

    private void stopWriter(PrintWriter pw)
    {
        if (writer.isStopped()) {
            pw.print("<b>Socket Converter Writer already stopped</b><br/><br/>");
        } else {
            try {
                writer.stop();
                pw.print("<b>Socket Converter Writer stopped</b><br/><br/>");
            } catch (MessageLogException e) {
                pw.print("<b>Socket Converter Writer stop failed</b><br/>");
                e.printStackTrace(pw);
                pw.print("<br/>");
            }
        }
    }

    /**
     * Has no state check; whatever the writer refuses comes back as a MessageLogException whose
     * stack trace is written into the page.
     */
    private void suspendWriter(PrintWriter pw)
    {
        try {
            writer.suspend();
            pw.print("<b>Socket Converter Writer suspended</b><br/><br/>");
        } catch (MessageLogException e) {
            pw.print("<b>Socket Converter Writer suspend failed</b><br/>");
            e.printStackTrace(pw);
            pw.print("<br/>");
        }
    }

    /**
     * Mirrors startReader: only a running writer is left alone, and other exceptions are shown
     * with full detail.
     */
    private void startWriter(PrintWriter pw) throws IOException
    {
        if (writer.isRunning()) {
            pw.print("<b>Socket Converter Writer already started</b><br/><br/>");
        } else {
            try {
                writer.start();
                pw.print("<b>Socket Converter Writer started</b><br/><br/>");
            } catch (MessageLogException e) {
                pw.print("<b>Socket Converter Writer start failed</b><br/>");
                e.printStackTrace(pw);
                pw.print("<br/>");
            } catch(Exception e) {
                String msg = "Error in starting writer ";
                msg += "\n" + "Detailed Error Message :: " + Utils.getDetailedErrorMessage(e);
                msg += "\n" + "Stack Trace :: " + Utils.getErrorStackTrace(e);
                pw.print("<b>" + msg + "</b><br/>");
            }
        }
    }

    /**
     * Mirrors restartReader: stop is skipped when already stopped, and start is attempted even
     * after a failed stop.
     */
    private void restartWriter(PrintWriter pw) throws IOException
    {
        if (writer.isStopped()) {
            pw.print("<b>Socket Converter Writer already stopped</b><br/>");
            pw.print("<b>Trying start</b><br/><br/>");
       }
       else {
            try {
                writer.stop();
                pw.print("<b>Socket Converter Writer stopped</b><br/><br/>");
            }
            catch (MessageLogException e) {
                pw.print("<b>Socket Converter Writer stop failed</b><br/>");
                e.printStackTrace(pw);
                pw.print("<br/>");
            }
       }
    try {
              writer.start();
              pw.print("<b>Socket Converter Writer started</b><br/><br/>");
            }
           catch (MessageLogException e) {
              pw.print("<b>Socket Converter Writer already started</b><br/>");
              e.printStackTrace(pw);
              pw.print("<br/>");
          } catch(Exception e) {
                  String msg = "Error in starting writer ";
                  msg += "\n" + "Detailed Error Message :: " + Utils.getDetailedErrorMessage(e);
                  msg += "\n" + "Stack Trace :: " + Utils.getErrorStackTrace(e);
                  pw.print("<b>" + msg + "</b><br/>");
          }
   }

    /**
     * Renders two tables, one with reader and writer state and one with counters. The counters are
     * read one after another without locking, so they form an approximate snapshot rather than a
     * consistent one.
     */
    private void printStatus(PrintWriter pw) {
        String readerStatus = getReaderStatus();
        String writerStatus = getWriterStatus();

        pw.println("<table border=\"1\">");
        pw.println("<tr>");
        pw.println("<td></td>");
        pw.println("<td>Status</td>");
        pw.println("</tr>");

        pw.println("<tr>");
        pw.println("<td>Reader</td>");
        pw.println("<td>" + readerStatus + "</td>");
        pw.println("</tr>");

        pw.println("<tr>");
        pw.println("<td>Writer</td>");
        pw.println("<td>" + writerStatus + "</td>");
        pw.println("</tr>");

        pw.println("</table><br/><br/>");

        pw.println("<table border=\"1\">");
        // stats
        pw.println("<tr>");
        pw.println("<td>Statistics as at</td>");
        // A field size of 20 selects the full "yyyy-MM-dd HH:mm:ss" pattern, which is 19
        // characters, so one leading space is added.
        pw.println("<td>" + formatDate(20, System.currentTimeMillis()) + "</td>");
        pw.println("</tr>");

        long nr = reader.getNumReads();
        long nw = writer.getNumWrites();
        // Current length of the shared queue, while the maximum is taken from the reader.
        long cqs = wq.size();
        long mqs = reader.getQMaxSize();

        pw.println("<tr>");
        pw.println("<td># Reads</td>");
        pw.println("<td>" + nr + "</td>");
        pw.println("</tr>");

        pw.println("<tr>");
        pw.println("<td># Writes</td>");
        pw.println("<td>" + nw + "</td>");
        pw.println("</tr>");

        pw.println("<tr>");
        pw.println("<td>Cur Q</td>");
        pw.println("<td>" + cqs + "</td>");
        pw.println("</tr>");

        pw.println("<tr>");
        pw.println("<td>Max Q</td>");
        pw.println("<td>" + mqs + "</td>");
        pw.println("</tr>");

        pw.println("</table>");
    }

    /**
     * Probes running, then stopped, then suspended, and the first true answer wins; when all three
     * are false it returns "Unknown". The isRunning variable is reused for each probe.
     */
    private String getReaderStatus()
    {
        String readerStatusStr = "Running";
        boolean isRunning = reader.isRunning();

        if(!isRunning)
        {
            isRunning = reader.isStopped();

            if(isRunning)
            {
                readerStatusStr = "Stopped";
            }
            else
            {
                isRunning = reader.isSuspended();
                if(isRunning)
                {
                    readerStatusStr = "Suspended";
                }
                else
                {
                    readerStatusStr = "Unknown";
                }
            }
        }

        return readerStatusStr;
    }

    /**
     * Same probe order and fallback as getReaderStatus, applied to the writer.
     */
    private String getWriterStatus()
    {
        String writerStatusStr = "Running";
        boolean isRunning = writer.isRunning();

        if(!isRunning)
        {
            isRunning = writer.isStopped();

            if(isRunning)
            {
                writerStatusStr = "Stopped";
            }
            else
            {
                isRunning = writer.isSuspended();
                if(isRunning)
                {
                    writerStatusStr = "Suspended";
                }
                else
                {
                    writerStatusStr = "Unknown";
                }
            }
        }

        return writerStatusStr;
    }

	/**
	 * The writer is stopped before the reader, and both calls share one try block. If writer.stop
	 * throws, reader.stop is skipped and the exception is only printed.
	 */
	public void destroy() {
	super.destroy();
	try {
		writer.stop();
		reader.stop();
	    }
	catch(MessageLogException e) {
	    e.printStackTrace();
	   }
    }

    /**
     * Returns fieldSz asterisks; zero or a negative size yields an empty string.
     */
    private static String formatStars(int fieldSz) {
        StringBuffer sb = new StringBuffer();

        for(int i = 0; i < fieldSz; i++)
            sb.append('*');

        return sb.toString();
    }

    private static String formatDate(int fieldSz, long millis) {
        return formatDate(fieldSz, new Date(millis));
    }

    /**
     * Picks the widest pattern that fits fieldSz and right-aligns the result with leading spaces.
     * For example, 10 gives "HH:mm:ss" with two leading spaces, 6 gives "HH:mm" with one, and 4
     * gives "****". A new SimpleDateFormat is created on each call and uses the default time zone.
     */
    private static String formatDate(int fieldSz, Date dt) {
        StringBuffer sb = new StringBuffer();

        DateFormat df;
        if(fieldSz >= 19)
            df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        else if(fieldSz >= 8)
            df = new SimpleDateFormat("HH:mm:ss");
        else if(fieldSz >= 5)
            df = new SimpleDateFormat("HH:mm");
        else
            return formatStars(fieldSz);

        String dstr = df.format(dt);

        // No padding is added when the formatted text is already as long as the field or longer.
        for(int i = dstr.length(); i < fieldSz; i++)
            sb.append(' ');

        sb.append(dstr);
        return sb.toString();
    }

    /**
     * Passes the servlet context, with null as the second argument, to the deployment unit
     * factory; init calls this before createInstance.
     */
    static void initializeServletDU(javax.servlet.ServletContext ctx)
    {
        ServletDeploymentUnitFactory.setContext(ctx, null);
    }
}
