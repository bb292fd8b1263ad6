/*
 * Loads one cursor's metadata row by result id and wraps it, together with the query type stored
 * beside it, in a CursorMetadata subclass. getCursorMetadata builds a four-column select on the
 * cursor metadata table through the SQL generator and runs it on the given executor. It then hands
 * the first row's values to the constructor. getQueryType and toString expose the query type that
 * the base class does not hold.
 */
package com.raldevik.msglogdb;

import com.raldevik.datastore.broker.query.QueryResult;
import com.raldevik.datastore.msglog.SQLExecutor;
import com.raldevik.datastore.msglog.SQLGenerator;
import com.raldevik.datastore.msglog.SQLGeneratorColumn;
import com.raldevik.datastore.msglog.SQLGeneratorExpr;
import com.raldevik.datastore.msglog.SQLGeneratorFromEntry;
import com.raldevik.datastore.msglog.SQLGeneratorSelectStmt;
import com.raldevik.datastore.msglog.SQLGeneratorUtils;
import com.raldevik.datastore.types.msglog.ICursorMetadata;
import com.raldevik.datastore.types.msglog.impl.CursorMetadata;

import java.util.ArrayList;
import java.util.List;

/**
 * This class encapsulates the connection to the persistent form of the cursor metadata.
 */
public class CursorMetadataImpl extends CursorMetadata {

   /** the persistent form also has the query type. */
   long mQueryType;



   /**
    * Everything except the query type goes to the base class; qt is kept only in this subclass.
    */
   public CursorMetadataImpl(String n, long resultId, long exp, long qt, long numrows, String msgkey) {
      super(n, resultId, exp, numrows, msgkey);
      mQueryType = qt;
   }

   /**
    * Throws a RuntimeException when no row matches resultId; if several rows match, only the first
    * returned is used. The name passed on is always AmbPt_QryResult.
    */
   public static ICursorMetadata getCursorMetadata(SQLExecutor se, int dbms, long resultId) {
      List sl = new ArrayList(); // select list
      List fc = new ArrayList(); // from clause
      QueryResult qr = null;
      // The where clause is an equality test on cm.resultId, with identifier delimiting chosen for
      // the given dbms.
      SQLGeneratorExpr wc = SQLGeneratorUtils.genQual("cm", "resultId", new Long(resultId), "=", null, true, SQLGenerator.useDelimitedIDs(dbms));
      fc.add(new SQLGeneratorFromEntry("AmbPt_cursor_metadata", "cm"));
      sl.add(new SQLGeneratorColumn("lease_expiration", "cm"));
      sl.add(new SQLGeneratorColumn("query_type", "cm"));
      sl.add(new SQLGeneratorColumn("numrows", "cm"));
      sl.add(new SQLGeneratorColumn("logkey", "cm"));
      String sel = new SQLGeneratorSelectStmt(sl, fc, wc, null, null, null).toSQL(dbms, false);
      // qr is assigned before the try, so if runSelect throws there is nothing to release.
      qr = se.runSelect(sel);
      try {
         if (!qr.next()) {
            // qr released in finally
            throw new RuntimeException(Package.messages.getFormatted("cursor-not-exist", ""+resultId));
         }
         // Column positions follow the select list order: lease expiration, query type, row count,
         // log key.
         return new CursorMetadataImpl("AmbPt_QryResult", resultId, qr.getLong(1), qr.getLong(2), qr.getLong(3), qr.getString(4));
      } finally {
         if (qr != null) {
            qr.release();
         }
      }
   }

   public long getQueryType() {
      return (mQueryType);
   }

   @Override
   public String toString() {
      StringBuffer sb = new StringBuffer();
      sb.append(super.toString());
      // The query type is appended after the base class text, so the base fields keep their order.
      sb.append(",query type=" + mQueryType);
      return sb.toString();
   }

}
