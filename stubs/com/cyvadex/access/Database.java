/* Stand-in for DbUtils of the xUtils-2 fork under the name com.cyvadex.access (no registry serves it), as the
   textbook page names it: finds entities through the com.iss.access stand-in of the same library. */
package com.cyvadex.access;

import com.cyvadex.access.db.query.Selector;
import com.cyvadex.access.exception.DatabaseException;
import com.iss.access.DbUtils;
import com.iss.access.exception.DbException;

public class Database {
    private final DbUtils db;

    private Database(DbUtils db) {
        this.db = db;
    }

    public static Database create(DbUtils.DaoConfig config) {
        return new Database(DbUtils.create(config));
    }

    public Object findFirst(Selector selector) throws DatabaseException {
        try {
            return db.findFirst(selector.selector());
        } catch (DbException e) {
            throw new DatabaseException(e);
        }
    }
}
