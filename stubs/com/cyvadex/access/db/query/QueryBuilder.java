/* Stand-in for Selector of the xUtils-2 fork under the name com.cyvadex.access (no registry serves it), as DbHelper's
   callers name it: a query of one entity type with "and" conditions, handed on to the com.iss.access selector. */
package com.cyvadex.access.db.query;

import com.iss.access.db.sqlite.e;

public class QueryBuilder {
    final e selector;

    QueryBuilder(e selector) {
        this.selector = selector;
    }

    public static QueryBuilder from(Class<?> entityType) {
        return new QueryBuilder(e.a(entityType));
    }

    public QueryBuilder where(String column, String op, Object value) {
        selector.a(column, op, value);
        return this;
    }

    public QueryBuilder and(String column, String op, Object value) {
        selector.b(column, op, value);
        return this;
    }

    public e selector() {
        return selector;
    }
}
