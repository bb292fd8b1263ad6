/*
 * Builds a select statement from lists of select columns, from entries, group-by items and
 * order-by columns, plus where and having expressions, and renders it for a DBMS code. render
 * writes the first query, then each union part, then one order by for the whole result, then the
 * row limit. renderOne writes a single query up to its having clause, and it is also called on
 * each union part. Bound values are appended to params in the order the text is written, and
 * setValues binds them in that same order.
 */
package com.raldevik.datastore.msglog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * select [hints] list from tables [where expr] [group by list] [having expr] [union [all] select ...]
 * [order by list]; a top-k limit applies to each query of a union.
 */
public class SQLGeneratorSelectStmt extends SQLGeneratorStmt {

    private List mSelect;
    /**
     * May hold SQLGeneratorFromEntrySubq entries, whose work-table statements
     * getDependentSubquerySQL collects.
     */
    private List mFrom;
    private SQLGeneratorExpr mWhere;
    private List mGroupBy;
    private SQLGeneratorExpr mHaving;
    /**
     * Holds SQLGeneratorColumn items only; render casts each one and adds desc where isDescending
     * says so.
     */
    private List mOrderBy;
    private List mHints = new ArrayList();
    /**
     * These are parallel lists: entry i of mUnionAll says whether union part i is joined with
     * union all or plain union.
     */
    private List mUnions = new ArrayList();
    private List mUnionAll = new ArrayList();
    /**
     * Zero or less means no row limit.
     */
    private int mTopK;

    public SQLGeneratorSelectStmt() {
        // Where, group by, having and order by start null, so their clauses are left out until
        // they are set.
        this(new ArrayList(), new ArrayList(), null, null, null, null);
    }

    public SQLGeneratorSelectStmt(List select, List from, SQLGeneratorExpr where, List groupBy,
                                  SQLGeneratorExpr having, List orderBy) {
        mSelect = select;
        mFrom = from;
        mWhere = where;
        mGroupBy = groupBy;
        mHaving = having;
        mOrderBy = orderBy;
    }

    public void addSelectListEntry(String column, String corr) {
        mSelect.add(new SQLGeneratorColumn(column, corr));
    }

    public void addFromEntry(String table, String corr) {
        mFrom.add(new SQLGeneratorFromEntry(table, corr));
    }

    public void setWhereClause(SQLGeneratorExpr where) {
        mWhere = where;
    }

    public void addHint(String hint) {
        mHints.add(hint);
    }

    public void addUnionAllQuery(SQLGeneratorSelectStmt s) {
        mUnions.add(s);
        mUnionAll.add(Boolean.TRUE);
    }

    public void addUnionQuery(SQLGeneratorSelectStmt s) {
        mUnions.add(s);
        mUnionAll.add(Boolean.FALSE);
    }

    public void setTopKForAllQueries(int k) {
        mTopK = k;
    }

    /**
     * The statements that fill (mode 1) or empty (mode 2) the work tables of the subqueries in
     * the from lists, or null when there are none.
     */
    public List getDependentSubquerySQL(int dbms, int mode) {
        List sql = new ArrayList();
        collectDependentSQL(dbms, mode, sql);
        return sql.isEmpty() ? null : sql;
    }

    private void collectDependentSQL(int dbms, int mode, List sql) {
        // Only subquery from entries contribute statements; union parts are searched the same way,
        // so their statements follow those of this query.
        for (Iterator i = mFrom.iterator(); i.hasNext(); ) {
            Object f = i.next();
            if (f instanceof SQLGeneratorFromEntrySubq) {
                sql.addAll(((SQLGeneratorFromEntrySubq) f).getDependentSQL(dbms, mode));
            }
        }
        for (Iterator i = mUnions.iterator(); i.hasNext(); ) {
            ((SQLGeneratorSelectStmt) i.next()).collectDependentSQL(dbms, mode, sql);
        }
    }

    private String renderOne(int dbms, List params, int topK) {
        StringBuffer sb = new StringBuffer("select ");
        // For 903 the limit is a top clause right after select; hints are written only for 900.
        if (dbms == 903 && topK > 0) {
            sb.append("top ").append(topK).append(' ');
        }
        if (dbms == 900) {
            for (Iterator i = mHints.iterator(); i.hasNext(); ) {
                sb.append("/*+ ").append(i.next()).append(" */ ");
            }
        }
        appendList(sb, mSelect, dbms, params);
        sb.append(" from ");
        appendList(sb, mFrom, dbms, params);
        if (mWhere != null) {
            sb.append(" where ").append(mWhere.toSQL(dbms, params));
        }
        if (mGroupBy != null) {
            sb.append(" group by ");
            appendList(sb, mGroupBy, dbms, params);
        }
        if (mHaving != null) {
            sb.append(" having ").append(mHaving.toSQL(dbms, params));
        }
        // For 900 the finished query is wrapped: topK 5 gives select * from (select ...) where
        // rownum <= 5. Codes other than 903 append fetch first 5 rows only.
        if (topK > 0 && dbms == 900) {
            return "select * from (" + sb + ") where rownum <= " + topK;
        }
        if (topK > 0 && dbms != 903) {
            sb.append(" fetch first ").append(topK).append(" rows only");
        }
        return sb.toString();
    }

    protected String render(int dbms, List params) {
        StringBuffer sb = new StringBuffer();
        // With unions, each part is parenthesised and limited on its own. Without unions and
        // outside 903, the limit is applied once after the order by, so renderOne gets 0 for the
        // first query.
        boolean paren = mTopK > 0 && !mUnions.isEmpty();
        boolean last = mTopK > 0 && mUnions.isEmpty() && dbms != 903;
        String first = renderOne(dbms, params, last ? 0 : mTopK);
        sb.append(paren ? "(" + first + ")" : first);
        for (int i = 0; i < mUnions.size(); i++) {
            sb.append(Boolean.TRUE.equals(mUnionAll.get(i)) ? " union all " : " union ");
            // Each part renders with this statement's mTopK, not its own, and only from select to
            // having; a part's own unions and order by are not written.
            String next = ((SQLGeneratorSelectStmt) mUnions.get(i)).renderOne(dbms, params, mTopK);
            sb.append(paren ? "(" + next + ")" : next);
        }
        // A null or an empty order-by list both leave the clause out.
        if (mOrderBy != null && !mOrderBy.isEmpty()) {
            sb.append(" order by ");
            for (Iterator i = mOrderBy.iterator(); i.hasNext(); ) {
                SQLGeneratorColumn c = (SQLGeneratorColumn) i.next();
                sb.append(c.toSQL(dbms, 3));
                if (c.isDescending()) {
                    sb.append(" desc");
                }
                if (i.hasNext()) {
                    sb.append(", ");
                }
            }
        }
        // For 900, mTopK 10 and no unions, select a from t order by a becomes select * from
        // (select a from t order by a) where rownum <= 10, so the limit counts sorted rows.
        if (last && dbms == 900) {
            return "select * from (" + sb + ") where rownum <= " + mTopK;
        }
        if (last) {
            sb.append(" fetch first ").append(mTopK).append(" rows only");
        }
        return sb.toString();
    }
}
