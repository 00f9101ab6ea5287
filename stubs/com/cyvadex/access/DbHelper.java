/* Stand-in for DbUtils of the xUtils-2 fork under the name com.cyvadex.access (no registry serves it), as the
   textbook reader names it: finds, saves and updates entities through the com.iss.access stand-in of the same
   library. */
package com.cyvadex.access;

import com.cyvadex.access.db.query.QueryBuilder;
import com.cyvadex.access.exception.DatabaseException;
import com.iss.access.DbUtils;
import com.iss.access.exception.DbException;

public class DbHelper {
    private final DbUtils db;

    private DbHelper(DbUtils db) {
        this.db = db;
    }

    public static DbHelper create(DbUtils.DaoConfig config) {
        return new DbHelper(DbUtils.create(config));
    }

    public Object findFirst(QueryBuilder query) throws DatabaseException {
        try {
            return db.findFirst(query.selector());
        } catch (DbException e) {
            throw new DatabaseException(e);
        }
    }

    public void save(Object entity) throws DatabaseException {
        try {
            db.saveOrUpdate(entity);
        } catch (DbException e) {
            throw new DatabaseException(e);
        }
    }

    public void update(Object entity) throws DatabaseException {
        try {
            db.update(entity, new String[0]);
        } catch (DbException e) {
            throw new DatabaseException(e);
        }
    }
}
