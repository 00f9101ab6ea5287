/* Stand-in for WhereBuilder of the renamed xUtils-2 fork (com.iss.access): b(col, op, value) starts a condition,
   and(col, op, value) adds one with AND; values are bound as parameters. */
package com.iss.access.db.sqlite;

import com.iss.access.db.converter.ColumnConverterFactory;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WhereBuilder {
    private final StringBuilder clause = new StringBuilder();
    final List<Object> args = new ArrayList<>();

    public static WhereBuilder b(String column, String op, Object value) {
        return new WhereBuilder().add(null, column, op, value);
    }

    public WhereBuilder and(String column, String op, Object value) {
        return add(clause.length() == 0 ? null : "AND", column, op, value);
    }

    private WhereBuilder add(String join, String column, String op, Object value) {
        if (join != null) clause.append(' ').append(join).append(' ');
        clause.append('"').append(column).append("\" ");
        if (value == null) {
            clause.append("=".equals(op) || "==".equals(op) ? "IS NULL" : "IS NOT NULL");
        } else {
            // This stub binds each non-null value as a ? parameter kept in args, unlike xUtils 2,
            // whose WhereBuilder writes the value, quoted, into the clause text itself.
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
        Object column = ColumnConverterFactory.toColumnValue(value);
        return column == null ? null : String.valueOf(column);
    }
}
