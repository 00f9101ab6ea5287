/* Stand-in for Selector of the xUtils-2 fork under the name com.cyvadex.access (no registry serves it), as Database's
   callers name it: a query of one entity type, handed on to the com.iss.access selector. */
package com.cyvadex.access.db.query;

public class Selector {
    final com.iss.access.db.sqlite.Selector selector;

    Selector(com.iss.access.db.sqlite.Selector selector) {
        this.selector = selector;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(com.iss.access.db.sqlite.Selector.from(entityType));
    }

    public Selector where(String column, String op, Object value) {
        selector.where(column, op, value);
        return this;
    }

    public com.iss.access.db.sqlite.Selector selector() {
        return selector;
    }
}
