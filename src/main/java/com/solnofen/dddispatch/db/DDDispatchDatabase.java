package com.solnofen.dddispatch.db;

import androidx.room.RoomDatabase;

/**
 * Description :
 * Room database holding the location entity and its dao access class
 */
public abstract class DDDispatchDatabase extends RoomDatabase {
    /**
     * DDDispatchDatabase_Impl returns a single, lazily created instance of this DAO.
     */
    public abstract DDLocationDaoAccess locDaoAccess();
}
