/*
 * Command-line check that reports, for each message log destination, request fingerprints logged
 * more than once for the same operation, and can also print the duplicated messages. main reads
 * the destinations and their table set ids, then collects the fragments whose bundle times overlap
 * the requested window. It unions the metadata tables of those fragments into one grouped query,
 * which findDuplicates runs. When dumping is on, the duplicate fingerprints feed a second union
 * query; its rows, ordered by operation and fingerprint, drive dumpMessages, which fetches each
 * message text from the matching fragment's message table. All steps share one JDBC connection,
 * which is closed at the end.
 */
package com.raldevik.msglogdb;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class CheckForDuplicateFingerprints
{
	/**
	 * Holds one row of the fragment table: its table set, its fragment number and its bundle time
	 * range. The table set id and fragment number together name the fragment's tables; for
	 * example, table set 7 with fragment 3 gives AmbPt_mm_7_3 and AmbPt_msgs_7_3.
	 */
	private static class FragmentInfo
	{
		private long mFragmentNumber;
		private float mStartingBundleTime;
		private long mEndingBundleTime;
		private long mTableSetId;

		public  long getFragmentNumber()
		{
			return mFragmentNumber;
		}

		public float getStartingBundleTime()
		{
			return mStartingBundleTime;
		}

		public long getEndingBundleTime()
		{
			return mEndingBundleTime;
		}
		
		public boolean sharesSameBundleTimeWithFragment(FragmentInfo f)
		{
			return mEndingBundleTime == f.getStartingBundleTime();
		}
		public FragmentInfo(long   tableSetId,
				long   fragmentnumber,
				long   startingBundleTime,
				long   endingBundleTime)
		{
			mTableSetId = tableSetId;
			mFragmentNumber = fragmentnumber;
			mStartingBundleTime = startingBundleTime;
			mEndingBundleTime = endingBundleTime;
		}
		public long getTableSetId()
		{
			return mTableSetId;
		}
	}
	/**
	 * Groups all table set ids found for one destination name and keeps the friendly name from the
	 * first row of the group. addTableSetId ignores an id that is already present.
	 */
	private static class DestinationInfo
	{
		private ArrayList mTsid = new ArrayList();
		private String    mFriendlyName;
		private String    mDestName;

		public DestinationInfo(String destName, String epfiendlyName)
		{
			mDestName = destName;
			mFriendlyName = epfiendlyName;
		}
		public List getTableSetIds()
		{
			return mTsid;
		}

		public String getFriendlyName()
		{
			return mFriendlyName;
		}
		public void addTableSetId(long tsid)
		{
			Long tsidAsLong = tsid;
			if (!mTsid.contains(tsidAsLong))
			{
				mTsid.add(tsidAsLong);
			}
		}
	}
	private static boolean _apDoNotTranslate;

	/**
	 * Arguments are the connection string, then an optional dump flag, start time and end time, in
	 * that order, so giving an end time needs both earlier ones. Times are parsed as yyyy-MM-dd
	 * HH:mm:ss in the JVM's default time zone and become epoch milliseconds; -1 means no bound.
	 */
	public static void main(String args[])
	throws IOException, ClassNotFoundException, SQLException, ParseException
	{
		if ((args.length < 1) || (args.length > 4))
		{
			System.out.println(
			"usage: findDuplicateFingerprintsByEndpoint connectionString [dumpMessages] [startTime] [endTime]");
			System.out.println(
		    "    connectionStringFormat: username,password,driver,url");
			System.out.println("    dumpMessages- true or false");
			System.out.println("    startTime - a start time using format yyyy-MM-dd HH:mm:ss");
			System.out.println("    endTime - an end time using format yyyy-MM-dd HH:mm:ss ");

			System.exit(1);
		}
		String connString = args[0];
		String user = null;
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		long startMs = -1;
		long endMs = -1;
		boolean dumpMessages = false;

		if (args.length >= 2)
		{
			// Any value other than "true", in any case, gives false.
			dumpMessages = Boolean.parseBoolean(args[1]);
		}
		
		System.out.println("dump messages=" + dumpMessages);
		
		
		if (args.length >= 3)
		{
			String start = args[2];
			Date startDate = df.parse(start);
			startMs = startDate.getTime();

			System.out.println("start time >= " + startDate);
		}


		if (args.length >= 4)
		{
			String start = args[3];
			Date endDate = df.parse(start);
			endMs = endDate.getTime();
			System.out.println("end time <= " + endDate);

		}

		// The connection string must split on commas into exactly four parts: user, password,
		// driver class and JDBC URL. None of the four values may therefore contain a comma.
		String[] parts = connString.split(",");
		if (parts.length != 4)
		{
			System.out.println(
			"invalid connection string format... expected:user,pass,jdbcDriverClass,JdbcUrl");
			System.exit(1);
		}
		// Loads the driver class by name so it can register with DriverManager before the
		// connection is requested.
		Class.forName (parts[2]);  
		Connection c1 = DriverManager.getConnection (parts[3], parts[0], parts[1]);

		try
		{
			List destinationInfos = getDestinationInfo(c1, user);

			for (Iterator i=destinationInfos.iterator();i.hasNext();)
			{
				DestinationInfo destInfo = (DestinationInfo)(i.next());

				// Allocate arrays to hold information we will need.

				List fragments = new ArrayList();

				// Get a list of fragments for the specified destination
				// that are valid between the specified times
				for (Iterator tsIter = destInfo.getTableSetIds().iterator();tsIter.hasNext();)
				{
					Long tableSetId = (Long)tsIter.next();

					fragments.addAll
					(getFragmentsBetweenBundleTime(
							c1, user, tableSetId, startMs, endMs));
				}

				// A missing bound becomes the always-true 1=1, so with neither time given the
				// filter is " 1=1  and  1=1", and with only a start of 1000 it is "time >= 1000
				// and  1=1".
				String timeCrit = (startMs>=0? "time >= " + startMs: " 1=1 " ) + " and " + (endMs >= 0? "time <= " + endMs : " 1=1");

				boolean first=true;

				StringBuffer allTableSQL=new StringBuffer(1000);
				
				// Joins the request rows of every fragment's metadata table with union all, so
				// duplicates are counted across fragments and not only inside each one. first
				// stays true only when there were no fragments.
				for (Iterator fragIter = fragments.iterator();fragIter.hasNext();)
				{
					FragmentInfo currentFragInfo = (FragmentInfo)fragIter.next();

					long fragNumber = currentFragInfo.getFragmentNumber();

					String table_name = "AmbPt_mm_" + currentFragInfo.getTableSetId() + "_" + fragNumber;

					if (user != null)
					{
						table_name = user + "." + table_name;
					}
					

			        String sql = " select operation, fingerprint from " +  
			        table_name + " where phase='request' and  " + timeCrit;

					if (!first)
					{
						allTableSQL.append(" union all ");
					}

					allTableSQL.append(sql);

					first = false;
				}

				// Skipped when the destination has no fragments in the window, because the union
				// would be empty and the SQL would not be valid.
				if (!first)
				{

					// A group counts as a duplicate only when at least two rows share the same
					// operation and fingerprint.
					String sql =
						"select operation, fingerprint, count(*) from ( " + allTableSQL +
						") group by operation, fingerprint having count(*) > 1";

					Set dups = findDuplicates(c1, 
							destInfo.getFriendlyName(),
							sql);

					if ( dups.size() > 0 && dumpMessages )
					{
						String fpToTableAndLogAddress = getLogAddressQuery(dups, fragments, timeCrit);
						
						dumpMessages(fpToTableAndLogAddress, c1);
					}
				}
			}
		}
		finally
		{
			if (c1 != null)
				c1.close();
		}
	}

	/**
	 * Reads the six columns in the order getLogAddressQuery selects them. Rows arrive sorted by
	 * operation and then fingerprint, so comparing fingerprint plus operation with the previous
	 * row prints one header before each group's messages.
	 */
	private static void dumpMessages(String fpToTableAndLogAddress, 
			Connection c)
	throws SQLException
	{
		Statement s = null;
		ResultSet rs= null;

		try
		{
			s =   c.createStatement();
			rs = s.executeQuery(fpToTableAndLogAddress);

			String lastfpop = null;

			while (rs.next())
			{
				long tsid = rs.getLong(1);
				long frag  = rs.getLong(2);
				String fp  = rs.getString(3);
				String op = rs.getString(4);
				String addr = rs.getString(5);
				long time = rs.getLong(6);

				if (lastfpop == null || !lastfpop.equals(fp + op))
				{
					lastfpop = fp + op;
					System.out.println("dumping duplicate messages for op=" + op + " and fp=" + fp);
				}

				processMessage(c, tsid, frag, time, addr);
			}
		}
		finally
		{
			if (rs != null) rs.close();
			if ( s != null) s.close();
		}
	}

	/**
	 * Fetches the stored message text for one log address and time from the message table of the
	 * given table set and fragment, and prints every matching row.
	 */
	private static void processMessage(Connection c,
									   long tsid,
			                           long frag,
			                           long time,
			                           String log_address)
	throws SQLException
	{
		ResultSet rs = null;
		PreparedStatement s  = null;

		try
		{
			s =   c.prepareStatement("select message from AmbPt_msgs_" + tsid + "_" + frag + " where log_address=? " + " and time=?");
			s.setString(1, log_address);
			s.setLong(2, time);

			rs = 
				s.executeQuery();

			while (rs.next())
			{
				String msgText = rs.getString(1);

				System.out.println(msgText);
			}
		}
		finally
		{
			if (rs != null) rs.close();
			if ( s != null) s.close();
		}
	}

	/**
	 * Builds the second query: the request rows of every fragment whose fingerprint is among the
	 * duplicates and that meet the same time filter. Rows are matched on fingerprint alone, not on
	 * operation. Each branch selects its table set id and fragment number as literal columns so
	 * the caller knows which message table to read, and order by 4,3 sorts by operation, then
	 * fingerprint.
	 */
	private static String getLogAddressQuery(Set dups,
										   List fragments,
				                           String timeCrit)
	{

		String in_clause = generateInClause("fingerprint", dups);

		String where = "phase='request' and (" + in_clause + ") AND " + timeCrit;

		StringBuffer allFragmentsSQL = new StringBuffer();
		
		boolean first = true;
		
		for (Iterator i=fragments.iterator();i.hasNext();)
		{
			FragmentInfo fi = (FragmentInfo)i.next();
			
			String sql = " select " + fi.getTableSetId() + ", " + fi.getFragmentNumber() + ", fingerprint, operation, log_address, time " +
				" from AmbPt_mm_" + fi.getTableSetId() + "_" + fi.getFragmentNumber() + " where  " + where;
			
			if (!first)
			{
				allFragmentsSQL.append(" union all ");
			}
			
			allFragmentsSQL.append(sql);
			
			first = false;
		}
		String ret = " select * from ( " + allFragmentsSQL.toString() + ") order by 4,3";
		          
		return ret;
	}

	/**
	 * For the column fingerprint and the values a and b, the result is fingerprint in ('a','b').
	 * The only caller reaches this with at least one value, so the list is never empty.
	 */
	private static String generateInClause(String column, Set dups)
	{
		StringBuffer in = new StringBuffer();
		in.append(column).append(" in (");
		boolean first=true;
		for (Iterator i=dups.iterator();i.hasNext();)
		{
			String fp = (String)i.next();

			if (!first)
			{
				in.append(',');
			}

			// Quotes inside the value are doubled to keep the literal intact
			in.append("'").append(fp == null ? fp : fp.replace("'", "''")).append("'");

			first =false;
		}

		in.append(')');
	    return in.toString();
	}



	/**
	 * Runs the grouped duplicate query, printing each operation, fingerprint and count, and
	 * returns the distinct fingerprints. The operation is used only in the printout.
	 */
	private static Set findDuplicates(Connection conn,
			                            String ep,
								String sql) throws SQLException
	{
		HashSet ret = new HashSet();

		PreparedStatement dups = conn.prepareStatement(sql);

		ResultSet rs = dups.executeQuery();		
		try
		{
			while (rs.next())
			{
				String operation = rs.getString(1);
				String fingerprint = rs.getString(2);
				long count = rs.getLong(3);

				ret.add(fingerprint);
				System.out.println("endpoint " + ep + ", op= " + operation + " had fingerprint " + fingerprint + " " + count + " times");
			}
		}
		finally
		{
			if (rs != null) rs.close();
			if ( dups != null) dups.close();
		}

		return ret;
	}

	/**
	 * Selects this table set's fragments whose bundle range reaches into the window, ordered by
	 * starting bundle time. The lower test is always added: with no start, startTime is -1, and
	 * ending_bundle_time >= -1 keeps every row. The upper test is added only when endTime is above
	 * 0.
	 */
	private static List getFragmentsBetweenBundleTime(Connection conn, 
			                                            String user,
														long tableSetId,
			                                            long startTime,
			                                            long endTime) 
	throws SQLException
	{
		List ret = new ArrayList();

		String tableName = "AmbPt_tablesetfragments";
		if (user != null)
		{
			tableName = user + "." + tableName;
		}

		String where = " where table_set_id=" + tableSetId + " and ending_bundle_time >= "  + startTime;

		if (endTime > 0)
		{
			where = where + " and starting_bundle_time <= " + endTime;
		}
		String sql = "select fragment_number, starting_bundle_time, ending_bundle_time from  " + tableName + " "
		+ where + " " + "order by " + "starting_bundle_time"; 

		Statement s = null;
		ResultSet r = null;
		try
		{
			s = conn.createStatement();
			r = s.executeQuery(sql);	

			while (r.next())
			{
				long fragmentnumber = r.getLong(1);
				long startingBundleTime = r.getLong(2);
				long  endingBundleTime = r.getLong(3);	

				ret.add(new FragmentInfo(tableSetId,
						fragmentnumber,
						startingBundleTime,
						endingBundleTime));
			}
		}
		finally
		{
			if (r != null) r.close();
			if (s != null) s.close();
		}

		return ret;
	}

	/**
	 * Rows sorted by destination name are folded into one DestinationInfo per name. A new one
	 * starts whenever the name changes, and each row's dest_id is added as a table set id. The
	 * last group is added after the loop, because no later name change adds it.
	 */
	private static List getDestinationInfo(Connection c, String user)
	throws SQLException
	{
		List ret = new ArrayList();

		Statement s = null;
		ResultSet rs = null;

		String table = "AmbPt_Indexer_Bundle_Info";
		if (user != null)
		{
			table = user + "." + table;
		}
		DestinationInfo current = null;
		try
		{
			s=   c.createStatement();
			rs = s.executeQuery("select dest_id,  destination_name, friendly_name from " + table +
					" order by destination_name");

			String last_dest = null;

			while (rs.next())
			{
				long dest_id = rs.getLong(1);
				String dest_name = rs.getString(2);
				String ep_friendly_name = rs.getString(3);

				if (current == null || !dest_name.equals(last_dest))
				{
					if (current != null)
					{
						ret.add(current);
					}

					current = new DestinationInfo(dest_name, ep_friendly_name);
					last_dest = dest_name;
				}

				current.addTableSetId(dest_id);
			}
		}
		finally
		{
			if (rs != null) rs.close();
			if (s != null) s.close();
		}

		if (current != null)
		{
			ret.add(current);
			current = null;
		}

		return ret;
	}
}
