/*
 * Turns a query criterion tree into SQL generator expressions over the message log tables. Each
 * property is placed in the request or response metadata table, the exchange table, or a numeric
 * or string property table keyed by phase, fragment id and type. generatePredicates walks AND/OR
 * nodes recursively and builds one qualification per property comparison or IN set, taking
 * correlation names from the symbol tables that getOrGenerateTableNameForSelect fills through
 * generateTableRef. getTime scans the same tree for arrival-time bounds, and getTimeAsLong turns
 * string or long values into milliseconds. The property manager, the message-log symbol table and
 * the delimited-identifier flag are shared by all of these.
 */
package com.raldevik.msglogdb;

import com.raldevik.cdo.EnumInternalPropertyKind;
import com.raldevik.cdo.EnumInternalPropertyKind_Base;
import com.raldevik.datastore.msglog.ExactNumeric;
import com.raldevik.datastore.msglog.SQLGenerator;
import com.raldevik.datastore.msglog.SQLGeneratorColumn;
import com.raldevik.datastore.msglog.SQLGeneratorConstant;
import com.raldevik.datastore.msglog.SQLGeneratorExpr;
import com.raldevik.datastore.msglog.SQLGeneratorInValuesPred;
import com.raldevik.datastore.msglog.SQLGeneratorOP;
import com.raldevik.datastore.msglog.SQLGeneratorUtils;
import com.raldevik.datastore.types.query.impl.ANDCriterion;
import com.raldevik.datastore.types.query.impl.Criterion;
import com.raldevik.datastore.types.query.impl.DataProperty;
import com.raldevik.datastore.types.query.impl.DataSet;
import com.raldevik.datastore.types.query.impl.DataValue;
import com.raldevik.datastore.types.query.impl.ORCriterion;
import java.util.Date;

/**
 * Class that performs computation of the SQL generation for a msg log query.
 *
 * The property table key involves the phase, fragment id and data type.
 */
public class MsgLogSQLGenerator extends SQLGenerator
{
  /**
   * Resolves a parsed PropertyName to its definition; every leaf of generatePredicates and
   * getOrGenerateTableNameForSelect looks properties up here.
   */
  private PropertyManager mProperties;
  /**
   * Message-log symbol table that supplies correlation names, runtime property keys and
   * response-phase state; it is used alongside the inherited mSymbolTable.
   */
  private MsgLogSymbolTable mMsgLogSymbolTableAlias;
  /**
   * Passed unchanged into every genQual call made by generatePredicates.
   */
  private boolean useDelimitedIDs;

  /**
   * Based on a criterion, indicate the relevant query predicates. This method is recursive.
   * 
   * @param query_criterion the query criterion form.
   * @param type the kind of predicate to generate (100: property table, 101: property qualifications).
   * @param needsTranslation whether property names need translation.
   * @param partialInstanceOK whether partial instances are acceptable.
   * @param queryVersion the version of the data being queried.
   * @return the SQL Generator expression.
   */
  private SQLGeneratorExpr generatePredicates(Criterion query_criterion, int type, 
    boolean needsTranslation, boolean partialInstanceOK, long queryVersion) {
      // older tables may not have these columns, so only reference them when the
      // queried data version has them.
      boolean hasAudiColumns = TableSetFragment.hasColumns(queryVersion, 10L);

      TableSetFragment.hasColumns(queryVersion, 15L);

      // For compound nodes both children are generated first. A child that yields null drops out
      // and the other child is returned alone, so (a AND b) where b produces nothing becomes just
      // a. If both are null, null propagates upward.
      if (query_criterion instanceof ANDCriterion ||
        query_criterion instanceof ORCriterion ) {
        // recurse into both sides of the binary tree form
        SQLGeneratorExpr left_qual = generatePredicates(
            (Criterion) query_criterion.getLeft(), type, needsTranslation, partialInstanceOK,
            queryVersion);
        SQLGeneratorExpr right_qual = generatePredicates(
            (Criterion) query_criterion.getRight(), type, needsTranslation, partialInstanceOK,
            queryVersion);

        if (left_qual != null && right_qual != null) {
          SQLGeneratorOP o = null;
          if (query_criterion instanceof ANDCriterion) {
            o = new SQLGeneratorOP(left_qual, "AND", right_qual);
          } else

          if (query_criterion instanceof ORCriterion) {
            o = new SQLGeneratorOP(left_qual, "OR", right_qual);
            // don't flatten or's.
            left_qual.setFlat(false);
            right_qual.setFlat(false);
            o.setFlat(false);
          } else {
            o = null;
          }
          return o;
        } else if (left_qual != null) {
          return left_qual;
        } else {
          return right_qual;
        }
      } else {
        // The property may sit on either side of the comparison, and the value or data set is
        // whichever side holds it. op is the SQL text of the operation and is also appended to the
        // runtime property key passed to genQual.
        DataProperty dp = getDataProperty(query_criterion);
        DataValue dv = getDataValue(query_criterion);
        DataSet ds = getDataSet(query_criterion);
        String op = Criterion.SQLOpToString(query_criterion.getOperation());

        // Scalar comparison: type 100 builds a column predicate and type 101 delegates to
        // generatePropertyQuals.
        if (dp != null && dv != null) {
          PropertyName pn = new PropertyName(dp.getPropertyName(), needsTranslation);
          PropertyDefImpl pi = mProperties.getPropertyForQuery(pn);

          switch (type) {
            // do property table query
            case 100:
              if (pi.isPropertyInMetadataTable()) {
                // Either metadata correlation name can be null when that phase's metadata table
                // has no reference in this query, so every use below checks for null first.
                String requestMetadataCorrName = mSymbolTable
                    .tableRefKeyGetCorrelationName("101requestAmbPt_log_metadata");
                String responseMetadataCorrName = mSymbolTable
                    .tableRefKeyGetCorrelationName("101responseAmbPt_log_metadata");

                // Internal kinds other than the logged fingerprint map to fixed metadata columns.
                // Kind-less properties and the logged fingerprint fall through to the
                // ap_fingerprint name check instead.
                if (pi.getInternalPropertyKind() != null
                    && pi.getInternalPropertyKind() != EnumInternalPropertyKind.LOGGED_FINGERPRINT) {
                  if (pi.getInternalPropertyKind().equals(EnumInternalPropertyKind.ARRIVALTIME) ||
                    pi.getInternalPropertyKind().equals(EnumInternalPropertyKind.INSERTTIME) ||
                    pi.getInternalPropertyKind().equals(EnumInternalPropertyKind.BUNDLETIME)) {

                      // The column follows the kind: arrival time uses time, insert time uses
                      // inserttime, and bundle time uses bundletime.
                      String timeCol = "time";
                      if (pi.getInternalPropertyKind().equals(EnumInternalPropertyKind.INSERTTIME)) {
                        timeCol = "inserttime";
                      } else
                        if (pi.getInternalPropertyKind().equals(EnumInternalPropertyKind.BUNDLETIME)) {
                          timeCol = "bundletime";
                        }

                      long value = getTimeAsLong(dv);

                      SQLGeneratorExpr ret = null;
                      // A request-side qualifier is built only when the request metadata table is
                      // referenced and the property's phase is a wildcard or request; otherwise
                      // ret stays null.
                      if (requestMetadataCorrName != null &&
                          (PropertyDefImpl.isWildcard(pi.getMsgPhase(null)) ||
                          pi.getMsgPhase(null).equals("request"))) {
                        ret = SQLGeneratorUtils.genQual(
                            requestMetadataCorrName,
                            timeCol, new Long(value), op,
                            mMsgLogSymbolTableAlias.getRuntimeMsgPropKey(pi, true) + op, useDelimitedIDs);
                      }

                      // Also compare the response arrival time, unless only the request phase
                      // is wanted or partial instances are acceptable.
                      if ((PropertyDefImpl.isWildcard(pi.getMsgPhase(null)) == false &&
                          mMsgLogSymbolTableAlias.hasResponseOrFaultTimePredicate() &&
                          pi.getMsgPhase(null).equals("request")) ||
                          partialInstanceOK)
                        return ret;

                      // The response side uses the response metadata time column only when the
                      // response metadata table is referenced and the request one is not.
                      // Otherwise it uses response_arrtime on the exchange table.
                      String corr = null;
                      String col = null;
                      if (responseMetadataCorrName != null &&
                          (requestMetadataCorrName == null || responseMetadataCorrName == null)) {
                        corr = responseMetadataCorrName;
                        col = "time";
                      } else {
                        corr = mMsgLogSymbolTableAlias
                            .tableRefKeyGetCorrelationName("101AmbPt_exchange");
                        col = "response_arrtime";
                      }

                      // For arrival time the response side compares against the same value. For
                      // insert and bundle times it compares against 0. For example, arrival time
                      // >= 1000 produces exchange.response_arrtime >= 1000 AND request metadata
                      // time >= 1000.
                      long compValue = (timeCol.equals("time") == false)
                      ? 0
                          : value;

                          SQLGeneratorExpr e = SQLGeneratorUtils.genQual(
                              corr,
                              col, new Long(compValue), op,
                              mMsgLogSymbolTableAlias.getRuntimeMsgPropKey(pi, true) + op, useDelimitedIDs);

                          // With no request qualifier the response qualifier stands alone;
                          // otherwise the result is response AND request.
                          if (ret == null) {
                            ret = e;
                          } else {
                            ret = new SQLGeneratorOP(e, "AND", ret);
                          }

                          return ret;
                  } else if (pi.getInternalPropertyKind() == EnumInternalPropertyKind.INTERACTIONID) {
                    if (requestMetadataCorrName != null &&
                        (PropertyDefImpl.isWildcard(pi.getMsgPhase(null)) ||
                        pi.getMsgPhase(null).equals("request"))) {
                      return SQLGeneratorUtils.genQual(requestMetadataCorrName, "interactionId",
                          dv.getValue(), op,
                          mMsgLogSymbolTableAlias.getRuntimeMsgPropKey(pi, true) + op, useDelimitedIDs);
                    }
                  } else if (pi.getInternalPropertyKind() == EnumInternalPropertyKind.INSTANCETRACING) {
                    // haveInstanceTracing also needs hasAudiColumns, which is true only for data
                    // versions that have those columns. It compares the raw getDataValue rather
                    // than getValue.
                    if (requestMetadataCorrName != null &&
                        (PropertyDefImpl.isWildcard(pi.getMsgPhase(null)) ||
                        pi.getMsgPhase(null).equals("request")) &&
                        hasAudiColumns) {
                      return SQLGeneratorUtils.genQual(requestMetadataCorrName, "haveInstanceTracing",
                          dv.getDataValue(), op,
                          mMsgLogSymbolTableAlias.getRuntimeMsgPropKey(pi, true) + op, useDelimitedIDs);
                    }
                  }

                } else if (pi.getName().equals("ap_fingerprint")) {
                  // The fingerprint column is reachable only through the request metadata table. A
                  // response-only phase or a missing request metadata reference is an error here
                  // rather than a dropped leaf.
                  if (requestMetadataCorrName != null &&
                      (PropertyDefImpl.isWildcard(pi.getMsgPhase(null)) ||
                      pi.getMsgPhase(null).equals("request"))) {
                    return SQLGeneratorUtils.genQual(requestMetadataCorrName, "fingerprint",
                        dv.getValue(), op,
                        mMsgLogSymbolTableAlias.getRuntimeMsgPropKey(pi, true) + op, useDelimitedIDs);
                  } else {
                    throw new RuntimeException(
                        "unknown property: " + pi.getName());
                  }
                }

                if (!pi.isPropertyInMetadataTable()) {
                  throw new RuntimeException(
                      "no user predicate generated: " + pi.getFullPropKey());
                }

                // A null result tells the enclosing AND/OR to drop this leaf, for example an
                // interactionId comparison on a response-phase property.
                return null;
              } else if (pi.isPropertyInExchangeTable()) {
                boolean referencesNonExistentProp = false;
                EnumInternalPropertyKind ipk = pi.getInternalPropertyKind();
                String columnName = null;

                // Only the fault fields and response time map to exchange columns; any other
                // exchange property reaches the exception below.
                if (ipk == EnumInternalPropertyKind_Base.FAULTACTOR) {
                  columnName = "faultactor";
                } else if (ipk == EnumInternalPropertyKind.FAULTCODE) {
                  columnName = "faultcode";
                } else if (ipk == EnumInternalPropertyKind.FAULTDETAIL) {
                  columnName = "faultdetail";
                } else if (ipk == EnumInternalPropertyKind.FAULTSTRING) {
                  columnName = "faultstring";
                } else if (ipk == EnumInternalPropertyKind.RESPONSETIME) {
                  columnName = "responseTime";
                } 

                String exchangeCorrName = mMsgLogSymbolTableAlias
                    .tableRefKeyGetCorrelationName("101AmbPt_exchange");

                if (columnName != null ) {
                  if (referencesNonExistentProp == false) {
                    return SQLGeneratorUtils.genQual(exchangeCorrName,
                        columnName, dv.getValue(), op,
                        mMsgLogSymbolTableAlias.getRuntimeMsgPropKey(pi, true) + op, useDelimitedIDs);
                  } else {
                    SQLGeneratorConstant c = new SQLGeneratorConstant("1=2");
                    c.setQuoted(false);
                    return c;
                  }
                }
                throw new RuntimeException("unknown exchange table property: " + pi.getName());
              }

              /// -----------------
              /// we are here if the property is in a properties table.
              //
              String tableKey = getTableKey(pi);

              // numeric properties are compared as exact numbers
              Object value = null;
              if (pi.isNumericProperty()) {
                value = new ExactNumeric(dv.getValueAsString());
              } else {
                value = dv;
              }

              // The runtime key's boolean argument is true only for request-phase properties here,
              // while the metadata and exchange branches always pass true.
              return SQLGeneratorUtils.genQual(
                  mSymbolTable.tableRefKeyGetCorrelationName(tableKey),
                  getColumnName(pi),
                  value, op,
                  mMsgLogSymbolTableAlias.getRuntimeMsgPropKey(pi, pi.getMsgPhase(null).equals("request")) + op,
                  useDelimitedIDs);
            // Type 101 ignores op and the value and hands the parsed name parts to
            // generatePropertyQuals.
            case 101:
              return generatePropertyQuals(pi, pn.getDestination(), pn.getRecordType(
              ), pn.getMsgEndpoint(), pn.getMsgOperation(), pn.getMsgPhase());
            default:
              throw new RuntimeException("unknown predicate type");
          }
        }

        /**
         * Section added to support the 'IN' construct
         */
        if (dp != null && ds != null) {
          // IN construct: the leaf carries a data set instead of a single value, and the property
          // is resolved the same way as above.
          PropertyName pn = new PropertyName(dp.getPropertyName(), needsTranslation);
          PropertyDefImpl pi = mProperties.getPropertyForQuery(pn);

          switch (type) {
            // do property table query
            case 100:

              String correlationName = null;
              String columnName = null;

              if (pi.isPropertyInMetadataTable()) {
                //use the metadata table
                String aph = pi.getMsgPhase("request");
                // Any phase returned other than exactly "request" selects the response metadata
                // table.
                if (aph.equals("request")) {
                  correlationName = mMsgLogSymbolTableAlias.tableRefKeyGetCorrelationName("101requestAmbPt_log_metadata");
                } else {
                  correlationName = mMsgLogSymbolTableAlias.tableRefKeyGetCorrelationName("101responseAmbPt_log_metadata");
                }
              } else if (pi.isPropertyInExchangeTable()) {
                correlationName = mMsgLogSymbolTableAlias
                    .tableRefKeyGetCorrelationName("101AmbPt_exchange");
              } else {
                String tkey = getTableKey(pi);

                correlationName = mSymbolTable
                    .tableRefKeyGetCorrelationName(tkey);
              }
              // The column always comes from getColumnName, whichever of the three table kinds
              // supplied the correlation name.
              columnName = getColumnName(pi);

              boolean isEqual = false;
              // Only "=" yields IN; every other operator, for example "<>", makes the predicate
              // NOT IN.
              if (op.equals("=")) {
                isEqual = true;
              }

              // Whether the listed values are quoted depends on the property's declared type, not
              // on the values in the set.
              SQLGeneratorInValuesPred inpred = new SQLGeneratorInValuesPred(
                  new SQLGeneratorColumn(columnName, correlationName),
                  ds.getDataValues(), SQLGeneratorUtils.isTypeQuoted(pi.getType()));
              if (!isEqual) {
                inpred.setNotIn(true);
              }
              return inpred;

            case 101:
              return generatePropertyQuals(pi, pn.getDestination(),
                  pn.getRecordType(), pn.getMsgEndpoint(), pn.getMsgOperation(), pn.getMsgPhase());
            default:
              throw new RuntimeException("unknown predicate type");
          }
        }

        // Reached when a leaf lacks a property, or has one but neither a single value nor a data
        // set.
        throw new RuntimeException("SQL Generation error: non-AND/OR criterion does not follow prop=value:"
            + query_criterion.toString());
      }
  }
  
  /**
   * Returns the arrival time bound for either a start or end point in time.
   * @param c the criterion with a mix of property and value settings
   * @param isStart token to indicate if supposed to be a start or end point.
   * @return the start or stop value, if any. If its not found, return -1.
   */
  public long getTime(Criterion c, boolean isStart) {
    // The search is depth-first, left child before right. The first bound found wins, and AND and
    // OR nodes are treated alike.
    long ret = -1;
    if (c instanceof ANDCriterion || c instanceof ORCriterion) {
      ret = getTime((Criterion) c.getLeft(), isStart);
      if (ret == -1) {
        ret = getTime((Criterion) c.getRight(), isStart);
      }
      return ret;
    } else {
      DataProperty dp = getDataProperty(c);
      // The name is parsed with translation enabled from dp.toString(); only arrival-time
      // comparisons contribute a bound.
      PropertyName pn = new PropertyName(dp.toString(), true);
      if (pn.getName().equals(PropertyManager.ARRIVALTIMESTR)) {
        long timeValue = getTimeAsLong(getDataValue(c));
        // Operation codes 7, 3 and 4 count as a start bound, and 6, 2 and 4 as an end bound. A
        // code-4 comparison therefore returns its time for either value of isStart.
        if (((c.getOperation() == 7) ||
            (c.getOperation() == 3) ||
            (c.getOperation() == 4)) && isStart) {
          return timeValue;
        }
        if (((c.getOperation() == 6) ||
            (c.getOperation() == 2) ||
            (c.getOperation() == 4)) && isStart == false) {
          return timeValue;
        }
      }
    }
    return -1;
  }

  /**
   * Get the dataset value of this comparison.
   *
   * @param query_criterion the query criterion
   * @return the data set, or null if neither side is one
   */
  public static DataSet getDataSet(Criterion query_criterion) {
    if (query_criterion == null) {
      return null;
    }
    Object left = query_criterion.getLeft();
    Object right = query_criterion.getRight();

    // The left side is checked first, so a data set on the left wins if both sides hold one.
    if (left instanceof DataSet) {
      return (DataSet) left;
    } else if (right instanceof DataSet) {
      return (DataSet) right;
    }
    return null;
  }

  /**
   * Indicate the long value.
   * @param dv the datavalue.
   * @return the long value.
   */
   public long getTimeAsLong(DataValue dv) {
    // Value types other than String and Long leave the result at 0.
    long value = 0;
    if (dv.getDataValueType() == String.class) {
      String stringValue = dv.getValueAsString();
	  // Without a '-' the string is a plain number, otherwise it is
	  // parsed as a date
	  if (stringValue.indexOf('-') == -1)
	    value = Long.parseLong(stringValue);
	  else
	  {
        // Date strings are converted through the inherited mTypeConverter and returned as
        // milliseconds since the epoch.
        Date d = mTypeConverter.convertToDate(dv.getValueAsString());
        value = d.getTime();
	  }
    } else if (dv.getDataValueType() == Long.class) {
      // Long values are used as they stand, already taken to be milliseconds.
      value = ((Long) dv.getDataValue()).longValue();
    }
    return value;
  }

  /**
   * Obtain the table relation key for this property.
   *
   * @param queryprop the property as an object
   * @return a key string for this property
   */
  protected String objectGetTableRefKey(Object queryprop) {
    // The cast means queryprop must be a PropertyDefImpl. Metadata and exchange properties make
    // getTableKey throw.
    return getTableKey((PropertyDefImpl) queryprop);
  }

  /**
   * Obtain the table name for this property.
   *
   * @param queryprop the property as an object
   * @return the corresponding table name
   */
  protected String objectGetTableName(Object queryprop) {
    PropertyDefImpl pi = (PropertyDefImpl) queryprop;
    // The table is chosen from the property's own declared type, not from any caller-supplied
    // value type.
    return getPropertyTableName(pi, pi.getType());
  }

  /**
   * Get or generate table name for a SELECT of a property and a particular
   * value type.
   *
   * @param pn the property name
   * @param dvt the data value type for this query
   */
  public void getOrGenerateTableNameForSelect(PropertyName pn, Class dvt) {
    String aph = null;
    PropertyDefImpl pi = mProperties.getPropertyForQuery(pn);

    // An unknown property is an error here, whereas generatePredicates dereferences the lookup
    // directly.
    if (pi == null) {
      throw new RuntimeException("SQLGenerator: property " + pn.toString() +
          " does not exist");
    }

    // Only properties stored in property tables get a table reference; metadata and exchange
    // properties add nothing here.
    if ( pi.isPropertyInMetadataTable() == false &&
        pi.isPropertyInExchangeTable() == false) {
      // A response-time builtin is tied to the response phase. When the response phase is the
      // wildcard "*", the symbol table phase is narrowed to responseorfault before the reference
      // is made.
      if (isPropertyResponseBuiltin(pi)) {
        aph = "response";

        if ( "*".equals(mMsgLogSymbolTableAlias.getResponsePhase())) {
          mMsgLogSymbolTableAlias.setPhase("responseorfault");
        }
      } else {
        aph = "request";
      }

      // getMsgPhase receives the chosen phase as its argument: response for response-time builtins
      // and request otherwise.
      generateTableRef(pi, pi.getMsgPhase(aph));
    }
  }

  /**
   * Indicate if this property is a response property (one built in and is based
   * on request).
   *
   * @param pi the property
   * @return true if it is a response property (and so depends on request.)
   */
  public static boolean isPropertyResponseBuiltin(PropertyDefImpl pi) {
    // Only the RESPONSETIME internal kind counts; other internal properties return false.
    if (pi.isInternalProperty() == true &&
        (pi.getInternalPropertyKind() == EnumInternalPropertyKind.RESPONSETIME)
        ) {
      return true;
    }
    return false;
  }

  /**
   * Get a key that identifies scalar property tables.
   * Metadata and exchange table properties never have such a key.
   * @param pi the property definition being used.
   * @return the table key for the property.
   */
  public String getTableKey(PropertyDefImpl pi) {
    if ( pi.isPropertyInMetadataTable() ) {
      throw new RuntimeException ("isPropertyInMetadataTable was true in getTableKey");
    } else if (pi.isPropertyInExchangeTable()) {
      throw new RuntimeException ("isPropertyInExchangeTable was true in getTableKey");
    }
    // The key concatenates 101, the phase (getMsgPhase("request")), "frag_", getFragmentId(5),
    // "_type" and the type's toString. For example, phase request, fragment 2 and String give
    // "101requestfrag_2_typeclass java.lang.String". generatePredicates looks up correlation names
    // in mSymbolTable with this key.
    return 101 +
        pi.getMsgPhase("request") +
        "frag_" +
        pi.getFragmentId(5) + "_type" + pi.getType();
  }

  /**
   * Indicate the table that holds the property.
   * @param pi the property definition itself.
   * @param dvt the data value type of the descriptor.
   * @return the metadata, exchange, numeric or string property table name.
   */
  public static String getPropertyTableName(PropertyDefImpl pi, Class dvt) {
    // Metadata and exchange membership is checked before dvt and overrides it, and pi may be null.
    // Boxed integer, long, float and double types select the numeric table, while String, null and
    // every other type select the string table.
    String tableName;
    if (pi != null && pi.isPropertyInMetadataTable()) {
      tableName = "AmbPt_log_metadata";
    } else if (pi != null && pi.isPropertyInExchangeTable()) {
      tableName = "AmbPt_exchange";
    } else if (dvt == Integer.class || dvt == Long.class ||
        dvt == Float.class || dvt == Double.class) {
      tableName = "AmbPt_numeric_properties";
    } else if (dvt == String.class) {
      tableName = "AmbPt_string_properties";
    } else {
      tableName = "AmbPt_string_properties"; //default
    }
    return tableName;
  }

}
