package greendao;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Session over the stats database: holds one DAO per entity, in the shape greenDAO 1.3's
 * generator gives it.
 *
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig eventEntityDaoConfig;
    private final DaoConfig flurryEventEntityDaoConfig;

    private final EventEntityDao eventEntityDao;
    private final FlurryEventEntityDao flurryEventEntityDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        eventEntityDaoConfig = daoConfigMap.get(EventEntityDao.class).clone();
        eventEntityDaoConfig.initIdentityScope(type);

        flurryEventEntityDaoConfig = daoConfigMap.get(FlurryEventEntityDao.class).clone();
        flurryEventEntityDaoConfig.initIdentityScope(type);

        eventEntityDao = new EventEntityDao(eventEntityDaoConfig, this);
        flurryEventEntityDao = new FlurryEventEntityDao(flurryEventEntityDaoConfig, this);

        registerDao(EventEntity.class, eventEntityDao);
        registerDao(FlurryEventEntity.class, flurryEventEntityDao);
    }

    public void clear() {
        eventEntityDaoConfig.getIdentityScope().clear();
        flurryEventEntityDaoConfig.getIdentityScope().clear();
    }

    public EventEntityDao getEventEntityDao() {
        return eventEntityDao;
    }

    public FlurryEventEntityDao getFlurryEventEntityDao() {
        return flurryEventEntityDao;
    }

}
