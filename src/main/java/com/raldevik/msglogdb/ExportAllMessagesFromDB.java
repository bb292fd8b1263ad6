/*
 * Command-line tool that reads every table set listed in the bundle info table, walks its
 * fragments in starting-bundle-time order, reads each fragment's metadata rows and fetches the
 * matching message bodies, printing a dot per message. Progress for each table set is kept as a
 * state string "bundleTime,count,address,...". That string is loaded from an optional properties
 * file and passed from fragment to fragment through processMessagesForFragment. It is written back
 * to the same file at the end. The connection runs without auto-commit and is committed after each
 * fragment.
 */
package com.raldevik.msglogdb;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class ExportAllMessagesFromDB {

   private static boolean _apDoNotTranslate = false;

   public static void main(String[] args) throws IOException, ClassNotFoundException, SQLException {
      // Exactly one or two arguments are accepted; anything else prints usage and exits with
      // status 1.
      if (args.length < 1 || args.length > 2) {
         System.out.println("usage: exportMessagesFromDB connectionString [stateFile]");
         System.out.println("    connectionStringFormat: username,password,driver,url");
         System.out.println("    stateFile: Properties file mapping table_set_id to state_string.");
         System.out.println("               A stateFile, if present, determines *where* the next run will resume.");
         System.out.println("               Thus, if missing, the run will start from the beginning of time.");
         System.out.println("               NOTE: This file will be overwritten with *new* state values");
         System.out.println("               at the end of the program.");
         System.exit(1);
      }

      String connString = args[0];
      String stateFile = null; // stays null if no state file argument is given
      Properties tableSetState = new Properties();
      if (args.length > 1) {
         stateFile = args[1];
         // A named but missing state file means every table set starts from bundle time 0, yet the
         // file is still created at the end.
         if ((new File(stateFile)).exists()) {
            try {
               FileInputStream in = new FileInputStream(stateFile);
               try {
                  tableSetState.load(in);
               } finally {
                  in.close();
               }
            } catch (IOException e) {
               System.out.println("cannot open state file " + e.getMessage());
               System.exit(1);
            }
         }
      }

      // "username,password,driver,url"
      String[] parts = connString.split(",");
      // Fewer than four comma-separated fields in the connection string makes this index throw
      // ArrayIndexOutOfBoundsException.
      Class.forName(parts[2]);
      Connection c1 = DriverManager.getConnection(parts[3], parts[0], parts[1]);

      try {
         // With auto-commit off, work is committed once per fragment, after its messages have been
         // read.
         c1.setAutoCommit(false);
         List tableSets = getTableSets(c1);

         for (Iterator i = tableSets.iterator(); i.hasNext();) {
            Long tableSetId = (Long) i.next();

            // The default "0" gives start bundle time 0, count 0 and no addresses to skip.
            String tablesetProcessingState = tableSetState.getProperty("" + tableSetId, "0");

            List alreadyProcessed = new ArrayList();
            long startingBundleTime = 0;
            long numberProcessedSoFar = 0; // count the messages processed so a
                                          // total counter can be printed out

            String[] stateValues = tablesetProcessingState.split(",");
            // Example: state "1500,42,a1,a2" gives start time 1500, count 42 and skip list [a1,
            // a2].
            startingBundleTime = Long.parseLong(stateValues[0]);
            if (stateValues.length > 1) {
               numberProcessedSoFar = Long.parseLong(stateValues[1]);
            }
            for (int j = 2; j < stateValues.length; j++) {
               alreadyProcessed.add(stateValues[j]);
            }

            // An end time of -1 adds no upper bound, so every fragment whose ending bundle time is
            // at or after the start is returned.
            List fragments = getFragmentsBetweenBundleTime(c1, tableSetId, startingBundleTime, -1);

            FragmentInfo lastFragment = null; // previous fragment, used to detect
                                             // a break in bundle times

            for (Iterator fragIter = fragments.iterator(); fragIter.hasNext();) {
               FragmentInfo currentFragInfo = (FragmentInfo) fragIter.next();

               long fragNumber = currentFragInfo.getFragmentNumber();

               // The skip list only carries over when the previous fragment ends at the bundle
               // time the next one starts at (say 2000 and 2000), since only then can one bundle
               // span both; otherwise the addresses cannot recur and are dropped.
               if (lastFragment != null && !lastFragment.sharesSameBundleTimeWithFragment(currentFragInfo)) {
                  // fragments don't share a bundle time, so the processed
                  // addresses no longer apply
                  alreadyProcessed.clear();
               }
               lastFragment = currentFragInfo;

               System.out.print("dumping data for tableset=" + tableSetId + " fragment=" + fragNumber + ":");

               // alreadyProcessed is changed in place, so it carries into the next fragment
               // alongside the returned state string.
               tablesetProcessingState = processMessagesForFragment(c1, tableSetId, fragNumber, startingBundleTime, alreadyProcessed, numberProcessedSoFar);

               System.out.println("   done");

               c1.commit();

               // The stored state is updated only after the commit succeeds.
               tableSetState.setProperty("" + tableSetId, tablesetProcessingState);

               // The next fragment is read from the last bundle time seen, inclusive, which is why
               // its rows must be checked against the skip list.
               startingBundleTime = getBundleTimeFromProcessingState(tablesetProcessingState);

               numberProcessedSoFar = getNumberProcessedFromProcessingState(tablesetProcessingState);

            }
         }

         // Without a state file argument, progress from this run is not saved anywhere.
         if (stateFile != null) {
            FileOutputStream out = new FileOutputStream(stateFile);
            try {
               tableSetState.store(out, "");
            } finally {
               out.close();
            }
         }

         // now print out totals
         long totalMessagesProcessed = 0;
         // Totals cover every entry in the properties, including table sets loaded from the file
         // but not found in the database on this run.
         for (Iterator i = tableSetState.entrySet().iterator(); i.hasNext();) {
            Map.Entry e = (Map.Entry) i.next();
            String key = (String) e.getKey();
            String value = (String) e.getValue();
            long messagesPressedThisTableset = getNumberProcessedFromProcessingState(value);
            System.out.println("total messages processed for tableset " + key + " across all runs is "
                  + messagesPressedThisTableset);
            totalMessagesProcessed += messagesPressedThisTableset;
         }

         System.out.println("total messages processed across all runs is  " + totalMessagesProcessed);
      } finally {
         if (c1 != null)
            c1.close();
      }
   }

   /**
    * The count is the second comma field; a null state or one with a single field gives 0, e.g.
    * "1500" gives 0.
    */
   private static long getNumberProcessedFromProcessingState(String tablesetProcessingState) {
      if (tablesetProcessingState == null)
         return 0;
      String[] stateValues = tablesetProcessingState.split(",");
      if (stateValues.length > 1) {
         return Long.parseLong(stateValues[1]);
      } else {
         return 0;
      }
   }

   private static long getBundleTimeFromProcessingState(String tablesetProcessingState) {
      if (tablesetProcessingState == null)
         return 0;
      // Needs a comma in the state; strings built by processMessagesForFragment always have one,
      // e.g. "1500,42" gives 1500.
      return Long.parseLong(tablesetProcessingState.substring(0, tablesetProcessingState.indexOf(",")));
   }

   /**
    * Reads metadata rows of one fragment from the given bundle time onward, fetches each message
    * not in the skip list, and returns the new state string. Table names are built from the table
    * set and fragment numbers.
    */
   private static String processMessagesForFragment(Connection conn, long table_set, long fragment,
         long startingBundleTime, List alreadyProcessed, long numberProcessedSoFar) throws SQLException {

      // for all records in mm_*_*
      String fetchMetadata = "select bundletime,time, log_address from AmbPt_mm_" + table_set + "_" + fragment
            + " where bundletime >= ? order by bundletime asc";
      String fetchMessage = "select message from AmbPt_msgs_" + table_set + "_" + fragment + " where time=? and "
            + "log_address=?";
      PreparedStatement metadata = conn.prepareStatement(fetchMetadata);
      PreparedStatement message = conn.prepareStatement(fetchMessage);

      metadata.setLong(1, startingBundleTime);
      ResultSet rs = metadata.executeQuery();
      // Tracks the bundle time of the last row so the skip list can be reset when it changes.
      long lastSeenBundleTime = startingBundleTime; // used to see the bundle
                                                   // change so we don't keep
                                                   // track of all
                                                   // alreadyProcessed data as
                                                   // we go
      long bundleTime = startingBundleTime; // might be returned and if so it is
                                           // set below at the first row read
      try {
         while (rs.next()) {
            bundleTime = rs.getLong(1);
            long time = rs.getLong(2);
            String log_address = rs.getString(3);
            // look if we have processed it
            if (alreadyProcessed.contains(log_address)) {
               System.out.print('S');
               continue;
            }

            // Rows come in ascending bundle time, so once it advances the earlier addresses cannot
            // appear again and the list is reset to hold only the current bundle time's addresses.
            if (lastSeenBundleTime != bundleTime) {
               alreadyProcessed.clear();
               lastSeenBundleTime = bundleTime;
            }

            processMessages(message, time, log_address);

            numberProcessedSoFar++;
            // Recording the address after processing means a failure before this point leaves the
            // row to be read again.
            alreadyProcessed.add(log_address);
         }
         // The state is the last bundle time, the running count, then every address read at that
         // bundle time, e.g. "2000,45,a7,a9".
         StringBuffer stateString = new StringBuffer();
         stateString.append(bundleTime).append(',') // bundletime (so we don't
                                                   // have to look in table)
               .append(numberProcessedSoFar); // number processed
                                                         // (so there is a
                                                         // checkpoint)

         for (Iterator i = alreadyProcessed.iterator(); i.hasNext();) {
            String address = (String) i.next();
            stateString.append(",").append(address);

         }

         return stateString.toString();

      } finally {
         // The message statement is closed here too, since it is created and owned by this method.
         if (rs != null)
            rs.close();
         if (message != null)
            message.close();
         if (metadata != null)
            metadata.close();
      }
   }

   /**
    * Each matching message body is read as a string, but only a dot is printed per row.
    */
   private static void processMessages(PreparedStatement message, long time, String log_address) throws SQLException {
      ResultSet rs = null;
      try {

         // The statement is reused for every metadata row, so old parameters are cleared before
         // binding time and address.
         message.clearParameters();
         message.setLong(1, time);
         message.setString(2, log_address);
         rs = message.executeQuery();
         while (rs.next()) {
            String mesgAsString = rs.getString(1);
            System.out.print('.');
         }
      } finally {
         if (rs != null)
            rs.close();
      }

   }

   private static List getFragmentsBetweenBundleTime(Connection conn, long tableSetId, long startTime, long endTime)
         throws SQLException {
      List ret = new ArrayList();

      // Selects fragments that end at or after startTime; the ids and times are numbers
      // concatenated directly into the SQL.
      String where = (" where table_set_id=" + tableSetId + " and " + "ending_bundle_time >= " + startTime);
      // Only a positive endTime adds the upper bound on the starting bundle time.
      if (endTime > 0) {
         where += (" and starting_bundle_time <= " + endTime);
      }

      String sql = "select fragment_number, starting_bundle_time, ending_bundle_time from "
            + "AmbPt_tablesetfragments " + where + " " + "order by " + "starting_bundle_time";

      Statement s = null;
      ResultSet r = null;
      try {
         s = conn.createStatement();
         r = s.executeQuery(sql);
         while (r.next()) {
            long fragmentnumber = r.getLong(1);
            long startingBundleTime = r.getLong(2);
            long endingBundleTime = r.getLong(3);
            ret.add(new FragmentInfo(fragmentnumber, startingBundleTime, endingBundleTime));
         }
      } finally {
         if (r != null)
            r.close();
         if (s != null)
            s.close();
      }

      return ret;
   }

   private static List getTableSets(Connection c) throws SQLException {
      List ret = new ArrayList();

      Statement s = null;
      ResultSet rs = null;
      try {
         s = c.createStatement();
         // Each dest_id row becomes one table set id; a repeated dest_id would appear twice in the
         // list.
         rs = s.executeQuery("select dest_id from AmbPt_Indexer_Bundle_Info");
         while (rs.next()) {
            ret.add(new Long(rs.getLong(1)));
         }
      } finally {
         if (rs != null)
            rs.close();
         if (s != null)
            s.close();
      }

      return ret;
   }

   /**
    * Holds a fragment's number and the bundle time range it covers, as read from the fragments
    * table.
    */
   private static class FragmentInfo {
      private long mFragmentNumber;
      private long mStartingBundleTime;
      private long mEndingBundleTime;

      public long getFragmentNumber() {
         return mFragmentNumber;
      }

      public long getStartingBundleTime() {
         return mStartingBundleTime;
      }

      public long getEndingBundleTime() {
         return mEndingBundleTime;
      }

      /**
       * Called on the earlier fragment: true when its ending bundle time equals the later
       * fragment's starting bundle time.
       */
      public boolean sharesSameBundleTimeWithFragment(FragmentInfo f) {
         return mEndingBundleTime == f.getStartingBundleTime();
      }

      public FragmentInfo(long fragmentnumber, long startingBundleTime, long endingBundleTime) {
         mFragmentNumber = fragmentnumber;
         mStartingBundleTime = startingBundleTime;
         mEndingBundleTime = endingBundleTime;
      }

   }
}
