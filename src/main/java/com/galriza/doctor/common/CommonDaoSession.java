/*
 * Holds one DAO for each of six tables, all bound to one database and one identity scope type. The
 * constructor copies each DaoConfig from the map that CommonDaoMaster built and gives each copy
 * its own identity scope. It then builds the DAOs from those copies and registers the
 * HealthActionCat, FoodSuggestion, FoodCombo, Food and Sport DAOs under their entity classes. The
 * getters return the same DAO instances for the whole life of the session, and clear() empties the
 * caches of all six.
 */
package com.galriza.doctor.common;

import android.database.sqlite.SQLiteDatabase;

import com.galriza.doctor.common.model.Food;
import com.galriza.doctor.common.model.FoodCombo;
import com.galriza.doctor.common.model.FoodSuggestion;
import com.galriza.doctor.common.model.HealthActionCat;
import com.galriza.doctor.common.model.Sport;
import com.galriza.doctor.data.user.UserDao;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class CommonDaoSession extends AbstractDaoSession {

    /**
     * Per-session copies, so entities cached by one session are not seen by another.
     */
    private final DaoConfig healthActionCatDaoConfig;
    private final DaoConfig foodSuggestionDaoConfig;
    private final DaoConfig foodComboDaoConfig;
    private final DaoConfig foodDaoConfig;
    private final DaoConfig sportDaoConfig;
    private final DaoConfig userDaoConfig;

    private final HealthActionCatDao healthActionCatDao;
    private final FoodSuggestionDao foodSuggestionDao;
    private final FoodComboDao foodComboDao;
    private final FoodDao foodDao;
    private final SportDao sportDao;
    private final UserDao userDao;

    /**
     * daoConfigMap must hold entries for all six DAO classes; a missing one makes get return null
     * and the clone call throw NullPointerException.
     */
    public CommonDaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The clone is taken before initIdentityScope so the master's shared config stays
        // unchanged and this session gets its own cache of the requested type.
        healthActionCatDaoConfig = daoConfigMap.get(HealthActionCatDao.class).clone();
        healthActionCatDaoConfig.initIdentityScope(type);

        foodSuggestionDaoConfig = daoConfigMap.get(FoodSuggestionDao.class).clone();
        foodSuggestionDaoConfig.initIdentityScope(type);

        foodComboDaoConfig = daoConfigMap.get(FoodComboDao.class).clone();
        foodComboDaoConfig.initIdentityScope(type);

        foodDaoConfig = daoConfigMap.get(FoodDao.class).clone();
        foodDaoConfig.initIdentityScope(type);

        sportDaoConfig = daoConfigMap.get(SportDao.class).clone();
        sportDaoConfig.initIdentityScope(type);

        userDaoConfig = daoConfigMap.get(UserDao.class).clone();
        userDaoConfig.initIdentityScope(type);

        // Built after their configs because each DAO takes its config; passing this links each DAO
        // back to the session.
        healthActionCatDao = new HealthActionCatDao(healthActionCatDaoConfig, this);
        foodSuggestionDao = new FoodSuggestionDao(foodSuggestionDaoConfig, this);
        foodComboDao = new FoodComboDao(foodComboDaoConfig, this);
        foodDao = new FoodDao(foodDaoConfig, this);
        sportDao = new SportDao(sportDaoConfig, this);
        userDao = new UserDao(userDaoConfig, this);

        // Maps each entity class to its DAO so AbstractDaoSession's generic methods, given an
        // entity, reach the right DAO.
        registerDao(HealthActionCat.class, healthActionCatDao);
        registerDao(FoodSuggestion.class, foodSuggestionDao);
        registerDao(FoodCombo.class, foodComboDao);
        registerDao(Food.class, foodDao);
        registerDao(Sport.class, sportDao);
    }
    
    /**
     * Drops cached entity objects only; rows in the database are untouched.
     */
    public void clear() {
        healthActionCatDaoConfig.getIdentityScope().clear();
        foodSuggestionDaoConfig.getIdentityScope().clear();
        foodComboDaoConfig.getIdentityScope().clear();
        foodDaoConfig.getIdentityScope().clear();
        sportDaoConfig.getIdentityScope().clear();
        userDaoConfig.getIdentityScope().clear();
    }

    public HealthActionCatDao getHealthActionCatDao() {
        return healthActionCatDao;
    }

    public FoodSuggestionDao getFoodSuggestionDao() {
        return foodSuggestionDao;
    }

    public FoodComboDao getFoodComboDao() {
        return foodComboDao;
    }

    public FoodDao getFoodDao() {
        return foodDao;
    }

    public SportDao getSportDao() {
        return sportDao;
    }

    public UserDao getUserDao() {
        return userDao;
    }

}
