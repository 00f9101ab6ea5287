/* Stand-in for Selector of the xUtils-2 fork under the name com.cyvadex.access (no registry serves it), as Database's
   callers name it: a query of one entity type, handed on to the com.iss.access selector. */
package com.cyvadex.access.db.query;

import com.iss.access.db.sqlite.e;

public class Selector {
    final e selector;

    Selector(e selector) {
        this.selector = selector;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(e.a(entityType));
    }

    public Selector where(String column, String op, Object value) {
        selector.a(column, op, value);
        return this;
    }

    public e selector() {
        return selector;
    }
}
