/* Stand-in for Selector of the xUtils-2 fork under the name com.cyvadex.access (no registry serves it), as DbHelper's
   callers name it: a query of one entity type with "and" conditions, handed on to the com.iss.access selector. */
package com.cyvadex.access.db.query;

public class QueryBuilder {
    final com.iss.access.db.sqlite.Selector selector;

    QueryBuilder(com.iss.access.db.sqlite.Selector selector) {
        this.selector = selector;
    }

    public static QueryBuilder from(Class<?> entityType) {
        return new QueryBuilder(com.iss.access.db.sqlite.Selector.from(entityType));
    }

    public QueryBuilder where(String column, String op, Object value) {
        selector.where(column, op, value);
        return this;
    }

    public QueryBuilder and(String column, String op, Object value) {
        selector.and(column, op, value);
        return this;
    }

    public com.iss.access.db.sqlite.Selector selector() {
        return selector;
    }
}
