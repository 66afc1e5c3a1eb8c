// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: a WHERE clause built from
// "column op value" terms joined by AND / OR; the values are bound as "?" arguments.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

public class WhereBuilder {
    private final StringBuilder clause = new StringBuilder();
    private final List<Object> bindArgs = new ArrayList<Object>();

    private WhereBuilder() {
    }

    /** A clause with one term, e.g. b("status", "=", 2) gives "status = ?". */
    public static WhereBuilder b(String columnName, String op, Object value) {
        return new WhereBuilder().append(null, columnName, op, value);
    }

    public WhereBuilder and(String columnName, String op, Object value) {
        return append("AND", columnName, op, value);
    }

    WhereBuilder or(String columnName, String op, Object value) {
        return append("OR", columnName, op, value);
    }

    /** The clause text without the WHERE keyword; empty when there is no term. */
    public String getWhereClause() {
        return clause.toString();
    }

    /** The values of the clause's "?" placeholders, in order. */
    public List<Object> getBindArgs() {
        return bindArgs;
    }

    private WhereBuilder append(String conj, String columnName, String op, Object value) {
        if (clause.length() > 0 && conj != null) {
            clause.append(' ').append(conj).append(' ');
        }
        clause.append(columnName);
        String o = op.trim();
        if (value == null && (o.equals("=") || o.equals("=="))) {
            // "= NULL" never matches in SQL
            clause.append(" IS NULL");
        } else if (value == null && (o.equals("!=") || o.equals("<>"))) {
            clause.append(" IS NOT NULL");
        } else {
            clause.append(' ').append(o).append(" ?");
            bindArgs.add(value);
        }
        return this;
    }
}
