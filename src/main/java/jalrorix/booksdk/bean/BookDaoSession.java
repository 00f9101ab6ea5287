/*
 * Builds the greenDAO session for two entity DAOs. Each DAO config is cloned from the supplied map
 * and given an identity scope of the requested type. A DAO is then created on that config and
 * registered against its entity class.
 */
package jalrorix.booksdk.bean;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class BookDaoSession extends AbstractDaoSession {

    private final DaoConfig bookAlertInfoDaoConfig;
    private final DaoConfig bookListItemDaoConfig;

    private final BookAlertInfoDao bookAlertInfoDao;
    private final BookListItemDao bookListItemDao;

    public BookDaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The clone gives this session its own identity scope. A map without this DAO class makes
        // get() return null, and clone() then throws.
        bookAlertInfoDaoConfig = daoConfigMap.get(BookAlertInfoDao.class).clone();
        bookAlertInfoDaoConfig.initIdentityScope(type);

        bookListItemDaoConfig = daoConfigMap.get(BookListItemDao.class).clone();
        bookListItemDaoConfig.initIdentityScope(type);

        bookAlertInfoDao = new BookAlertInfoDao(bookAlertInfoDaoConfig, this);
        bookListItemDao = new BookListItemDao(bookListItemDaoConfig, this);

        registerDao(BookAlertInfo.class, bookAlertInfoDao);
        // BookListItemDao is registered for BookItem, so generic session calls given a BookItem
        // are routed to that DAO.
        registerDao(BookItem.class, bookListItemDao);
    }
    
    /**
     * Empties both identity caches, so later loads read rows from the database again.
     */
    public void clear() {
        bookAlertInfoDaoConfig.clearIdentityScope();
        bookListItemDaoConfig.clearIdentityScope();
    }

    public BookAlertInfoDao getBookAlertInfoDao() {
        return bookAlertInfoDao;
    }

    public BookListItemDao getBookListItemDao() {
        return bookListItemDao;
    }

}
