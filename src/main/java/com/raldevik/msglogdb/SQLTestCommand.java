/*
 * Pairs a result object with an integer result type and, through one of its constructors, a query
 * type, and exposes all three through getters. The public constants are the codes that callers
 * pass for either type. Their values are not a dense range, so code that maps them to arrays or
 * switch tables must not assume every number between 100 and 130 is used.
 */
package com.raldevik.msglogdb;

public class SQLTestCommand{
  /**
   * Result and query type codes. The values are not contiguous: SUMMARY_QUERY is 122,
   * NEXT_LOGADDR 129, FETCHMESSAGES 130, CREATEUPGRADETESTTABLE 200 and DOTNETTEST 500.
   */
  public static final int  INSERT             = 100,
                           SELECT             = 101,
                           CURSORED_SELECT    = 102,
                           FETCH              = 103,
                           FETCHMESSAGES      = 130,
                           SET_LOGADDR        = 104,
                           CLOSE              = 105,
                           BEGIN              = 106,
                           COMMIT             = 107,
                           ROLLBACK           = 108,
                           CREATE_DBMS        = 109,
                           DROP_DBMS          = 110,
                           MSGINSERT          = 111,
													 CURSOR_INFO        = 112,
													 SUMMARY_QUERY      = 122,
                           NEXT_LOGADDR       = 129,
                           SET_VAR            = 113,
                           EXPIRE_CURSORS     = 114,
                           EXCHANGE_REQUEST   = 115,
                           EXCHANGE_RESPONSE  = 116,
                           CMDFILE            = 117,
                           SQLDDL             = 118,
                           SQLSELECT          = 119,
                           STARTLOGGING       = 120,
                           STOPLOGGING        = 121,
                           CLEAN = 123,
                           REMOVEDEST = 124,
                           DOTNETTEST         = 500,
                           DIRECT_SELECT      = 125,
                           CREATEUPGRADETESTTABLE = 200,
                           CLEAN_NEW = 126,
						   REMOVEDEST_NEW = 127,
                           GETNUMROWS = 128;

  /**
   * Package-private, so other classes in this package can read or change the type and the object
   * directly rather than only through the getters.
   */
  int mResultType;
  Object mResultObject;
  /**
   * Stays 0 when the two-argument constructor is used. No constant has the value 0, because all of
   * them start at 100.
   */
  private int mQueryType;

  /**
   * The query type comes before the result type here. For example, new SQLTestCommand(rows,
   * SELECT, FETCH) makes getQueryType() return 101 and getResultType() return 103.
   */
  public SQLTestCommand(Object resultObject, int query_type, int type){
    mResultType = type;
    mQueryType = query_type;
    mResultObject = resultObject;
  }
  public SQLTestCommand(Object resultObject, int type){
    mResultType = type;
    mResultObject = resultObject;
  }
  public int getResultType(){
    return mResultType;
  }
  /**
   * Returns the stored reference itself, so the caller and this command share one object.
   */
  public Object getResultObject(){
    return mResultObject;
  }
  public int getQueryType(){
    return mQueryType;
  }
}
