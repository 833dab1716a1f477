/*
 * Holds one stored report record with activity-ranking, energy and sport, sleep and diet report
 * text, plus a food suggestion. The class is a GreenDAO active entity: delete, update and refresh
 * hand the object to myDao. myDao is filled only through __setDaoSession, so an object built with
 * a constructor must first be attached to a UserDaoSession; until then those three calls throw
 * DaoException.
 */
package com.galriza.doctor.data.user.model;

import com.galriza.doctor.data.user.DeepReportDao;
import com.galriza.doctor.data.user.UserDaoSession;

import de.greenrobot.dao.DaoException;

public class DeepReport {

    /**
     * A Long rather than long, so it can be null. The single-argument constructor sets only this
     * field and leaves every report string null.
     */
    private Long creat_time;
    
    /**
     * Every metric is kept as text, including the energy and day counts. Nothing here parses or
     * checks them, so any numeric reading and its error handling belong to callers.
     */
    private String sport_rank;
    private String energy_daily;
    private String energy_total;
    private String unfinish_days;
    private String energy_max_daily;
    private String sport_report;
    private String sleep_report;
    private String diet_report;
    private String food_suggestion;

    /** Used to resolve relations */
    private transient UserDaoSession daoSession;

    /** Used for active entity operations. */
    private transient DeepReportDao myDao;

    public DeepReport() {
    }

    public DeepReport(Long creat_time) {
        this.creat_time = creat_time;
    }

    /**
     * The arguments are positional and the nine after creat_time are all String. Swapping two of
     * them still compiles, but each value then lands in the wrong field.
     */
    public DeepReport(Long creat_time, String sport_rank, String energy_daily, String energy_total, String unfinish_days, String energy_max_daily, String sport_report, String sleep_report, String diet_report, String food_suggestion) {
        this.creat_time = creat_time;
        this.sport_rank = sport_rank;
        this.energy_daily = energy_daily;
        this.energy_total = energy_total;
        this.unfinish_days = unfinish_days;
        this.energy_max_daily = energy_max_daily;
        this.sport_report = sport_report;
        this.sleep_report = sleep_report;
        this.diet_report = diet_report;
        this.food_suggestion = food_suggestion;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(UserDaoSession daoSession) {
        // Passing null detaches the entity: both session and DAO become null, and later delete,
        // update or refresh calls throw.
        this.daoSession = daoSession;
        // The DAO is fetched once here and cached, so the entity keeps using this session's DAO
        // until __setDaoSession is called again.
        myDao = daoSession != null ? daoSession.getDeepReportDao() : null;
    }

    public Long getCreat_time() {
        return creat_time;
    }

    public void setCreat_time(Long creat_time) {
        this.creat_time = creat_time;
    }

    public String getSport_rank() {
        return sport_rank;
    }

    public void setSport_rank(String sport_rank) {
        this.sport_rank = sport_rank;
    }

    public String getEnergy_daily() {
        return energy_daily;
    }

    public void setEnergy_daily(String energy_daily) {
        this.energy_daily = energy_daily;
    }

    public String getEnergy_total() {
        return energy_total;
    }

    public void setEnergy_total(String energy_total) {
        this.energy_total = energy_total;
    }

    public String getUnfinish_days() {
        return unfinish_days;
    }

    public void setUnfinish_days(String unfinish_days) {
        this.unfinish_days = unfinish_days;
    }

    public String getEnergy_max_daily() {
        return energy_max_daily;
    }

    public void setEnergy_max_daily(String energy_max_daily) {
        this.energy_max_daily = energy_max_daily;
    }

    public String getSport_report() {
        return sport_report;
    }

    public void setSport_report(String sport_report) {
        this.sport_report = sport_report;
    }

    public String getSleep_report() {
        return sleep_report;
    }

    public void setSleep_report(String sleep_report) {
        this.sleep_report = sleep_report;
    }

    public String getDiet_report() {
        return diet_report;
    }

    public void setDiet_report(String diet_report) {
        this.diet_report = diet_report;
    }

    public String getFood_suggestion() {
        return food_suggestion;
    }

    public void setFood_suggestion(String food_suggestion) {
        this.food_suggestion = food_suggestion;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // This check turns use of an entity that was never attached, or was detached with null,
        // into a DaoException with a clear message instead of a NullPointerException.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        // The DAO decides which stored row to remove from this object's key. After the call this
        // object is unchanged and still attached.
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        // Writes the current field values of this object back to its stored row through the cached
        // DAO.
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        // Reloads the stored row into this object, overwriting any field changes that were not
        // saved with update.
        myDao.refresh(this);
    }

}
