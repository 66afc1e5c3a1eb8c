// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: an SQL statement with its "?" values.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SqlInfo {
    private final String sql;
    private final List<Object> bindArgs = new ArrayList<Object>();

    public SqlInfo(String sql, Object... bindArgs) {
        this.sql = sql;
        if (bindArgs != null) {
            this.bindArgs.addAll(Arrays.asList(bindArgs));
        }
    }

    public String getSql() {
        return sql;
    }

    /** The values for the statement's "?" placeholders, in order. */
    public Object[] getBindArgs() {
        return bindArgs.toArray();
    }
}
