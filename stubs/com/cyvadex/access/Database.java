/* Stand-in for DbUtils of the xUtils-2 fork under the name com.cyvadex.access (no registry serves it), as the
   textbook page names it: finds entities through the com.iss.access stand-in of the same library. */
package com.cyvadex.access;

import com.cyvadex.access.db.query.Selector;
import com.cyvadex.access.exception.DatabaseException;
import com.iss.access.b;
import com.iss.access.exception.DbException;

public class Database {
    private final b db;

    private Database(b db) {
        this.db = db;
    }

    public static Database create(b.a_2 config) {
        return new Database(b.a(config));
    }

    public Object findFirst(Selector selector) throws DatabaseException {
        try {
            return db.a(selector.selector());
        } catch (DbException e) {
            throw new DatabaseException(e);
        }
    }
}
