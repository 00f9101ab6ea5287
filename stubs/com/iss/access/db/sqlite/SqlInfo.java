/* Stand-in for SqlInfo of the renamed xUtils-2 fork (com.iss.access): a SQL statement with its bound values. */
package com.iss.access.db.sqlite;

import java.util.ArrayList;
import java.util.List;

public class SqlInfo {
    final String sql;
    final List<Object> args = new ArrayList<>();

    public SqlInfo(String sql) {
        this.sql = sql;
    }

    public String getSql() {
        return sql;
    }

    public String[] getArgs() {
        String[] out = new String[args.size()];
        for (int i = 0; i < out.length; i++) out[i] = WhereBuilder.toArg(args.get(i));
        return out;
    }
}
