/* Stand-in for WhereBuilder of the renamed xUtils-2 fork (com.iss.access): a(col, op, value) starts a condition,
   b(col, op, value) adds one with AND; values are bound as parameters. */
package com.iss.access.db.sqlite;

import com.iss.access.db.a.f;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class h {
    private final StringBuilder clause = new StringBuilder();
    final List<Object> args = new ArrayList<>();

    public static h a(String column, String op, Object value) {
        return new h().add(null, column, op, value);
    }

    public h b(String column, String op, Object value) {
        return add(clause.length() == 0 ? null : "AND", column, op, value);
    }

    private h add(String join, String column, String op, Object value) {
        if (join != null) clause.append(' ').append(join).append(' ');
        clause.append('"').append(column).append("\" ");
        if (value == null) {
            clause.append("=".equals(op) || "==".equals(op) ? "IS NULL" : "IS NOT NULL");
        } else {
            clause.append(op).append(" ?");
            args.add(value);
        }
        return this;
    }

    public String getClause() {
        return clause.toString();
    }

    public String[] getArgs() {
        String[] out = new String[args.size()];
        for (int i = 0; i < out.length; i++) out[i] = toArg(args.get(i));
        return out;
    }

    static String toArg(Object value) {
        if (value instanceof Boolean) return (Boolean) value ? "1" : "0";
        if (value instanceof Date) return String.valueOf(((Date) value).getTime());
        Object column = f.toColumnValue(value);
        return column == null ? null : String.valueOf(column);
    }
}
