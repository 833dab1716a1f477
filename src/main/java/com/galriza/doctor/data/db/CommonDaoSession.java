/*
 * greenDAO session that builds its single UserDao from a per-session copy of the User config and
 * registers it for the User entity, so entity-level session calls on User objects go to that DAO.
 */
package com.galriza.doctor.data.db;

import android.database.sqlite.SQLiteDatabase;

import com.galriza.doctor.data.model.User;

import java.util.Map;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

public class CommonDaoSession extends AbstractDaoSession {

    private final DaoConfig userDaoConfig;

    private final UserDao userDao;

    public CommonDaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The config is cloned so that setting the identity scope does not change the shared entry
        // in the map. The map must contain UserDao.class, or get returns null and clone throws.
        userDaoConfig = daoConfigMap.get(UserDao.class).clone();
        userDaoConfig.initIdentityScope(type);

        userDao = new UserDao(userDaoConfig, this);

        registerDao(User.class, userDao);
    }

    public UserDao getUserDao() {
        return userDao;
    }
}
