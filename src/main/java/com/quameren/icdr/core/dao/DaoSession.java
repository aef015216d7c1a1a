/*
 * Built by DaoMaster.newSession from the master's config map, it makes the session's one VPFileDao
 * and registers it for VPBean entities.
 */
package com.quameren.icdr.core.dao;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Holds the DAO instances of one session, each with its own identity scope.
 */
public class DaoSession extends AbstractDaoSession {

    private final VPFileDao vpFileDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type,
                      Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        // The config is cloned so the identity scope set next belongs to this session alone. The
        // master's shared map entry is left unchanged for later sessions.
        DaoConfig vpFileDaoConfig = daoConfigMap.get(VPFileDao.class).clone();
        vpFileDaoConfig.initIdentityScope(type);
        vpFileDao = new VPFileDao(vpFileDaoConfig, this);
        registerDao(VPBean.class, vpFileDao);
    }

    public VPFileDao getVPFileDao() {
        return vpFileDao;
    }
}
