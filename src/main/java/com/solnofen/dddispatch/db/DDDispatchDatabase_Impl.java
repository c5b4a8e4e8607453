/*
 * Builds the SQLite open helper for the location database: it creates the emp_location table,
 * checks on each open that the stored table still has the expected columns, and passes create,
 * open and destructive-migration events on to registered callbacks. An identity hash kept in a
 * master table lets the library tell on later opens whether the stored layout changed. The
 * invalidation tracker watches emp_location so observers learn of writes, and clearAllTables
 * empties it away from the main thread. The DAO is built lazily, once per database instance, and
 * shared by all callers.
 */
package com.solnofen.dddispatch.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class DDDispatchDatabase_Impl extends DDDispatchDatabase {
  // Volatile so a DAO built under the lock in locDaoAccess is fully visible to threads that read
  // it without the lock.
  private volatile DDLocationDaoAccess _locDaoAccess;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The number 3 is the schema version passed to the library; the two hash strings after this
    // delegate are compared with the one stored in the database to decide whether validation or
    // migration is needed.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // epochTime is the only primary key, so two rows can never share the same epochTime; TEXT
        // columns accept null, while numeric and flag columns are NOT NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `emp_location` (`sessid` TEXT, `lat` TEXT, `lng` TEXT, `speed` REAL NOT NULL, `hAccuracy` REAL NOT NULL, `hasSpeedAccuracy` INTEGER NOT NULL, `altitude` REAL NOT NULL, `bearing` REAL NOT NULL, `time` TEXT, `currEtaId` TEXT, `oldImp` INTEGER NOT NULL, `provider` TEXT, `isFromMock` INTEGER NOT NULL, `isCharging` INTEGER NOT NULL, `batteryLevel` INTEGER NOT NULL, `isFromCache` INTEGER NOT NULL, `empId` TEXT, `epochTime` INTEGER NOT NULL, PRIMARY KEY(`epochTime`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single master row, so recreating tables overwrites the stored
        // hash instead of adding a second one.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'a2fed2d463bd94145b83481137e5f052')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Runs on destructive migration: the table and all saved locations are dropped, and then
        // each callback is told so it can react before the tables are recreated.
        _db.execSQL("DROP TABLE IF EXISTS `emp_location`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The open database is stored before the invalidation tracker is set up, and both happen
        // before user callbacks run, so callbacks that query see a ready database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Clears full-text sync triggers before any migration steps run so they cannot fire
        // against tables being changed.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Expected layout of emp_location, one entry per column, matching the CREATE statement in
        // name, type and nullability; the map is sized for the 18 columns.
        final HashMap<String, TableInfo.Column> _columnsEmpLocation = new HashMap<String, TableInfo.Column>(18);
        _columnsEmpLocation.put("sessid", new TableInfo.Column("sessid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEmpLocation.put("lat", new TableInfo.Column("lat", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEmpLocation.put("lng", new TableInfo.Column("lng", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEmpLocation.put("speed", new TableInfo.Column("speed", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEmpLocation.put("hAccuracy", new TableInfo.Column("hAccuracy", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEmpLocation.put("hasSpeedAccuracy", new TableInfo.Column("hasSpeedAccuracy", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEmpLocation.put("altitude", new TableInfo.Column("altitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEmpLocation.put("bearing", new TableInfo.Column("bearing", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEmpLocation.put("time", new TableInfo.Column("time", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEmpLocation.put("currEtaId", new TableInfo.Column("currEtaId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEmpLocation.put("oldImp", new TableInfo.Column("oldImp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEmpLocation.put("provider", new TableInfo.Column("provider", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEmpLocation.put("isFromMock", new TableInfo.Column("isFromMock", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEmpLocation.put("isCharging", new TableInfo.Column("isCharging", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEmpLocation.put("batteryLevel", new TableInfo.Column("batteryLevel", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEmpLocation.put("isFromCache", new TableInfo.Column("isFromCache", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEmpLocation.put("empId", new TableInfo.Column("empId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // epochTime is the only column with primary-key position 1; all others use 0, meaning not
        // part of the key.
        _columnsEmpLocation.put("epochTime", new TableInfo.Column("epochTime", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysEmpLocation = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesEmpLocation = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoEmpLocation = new TableInfo("emp_location", _columnsEmpLocation, _foreignKeysEmpLocation, _indicesEmpLocation);
        // Reads the actual table description from the open database so it can be compared with the
        // expected one.
        final TableInfo _existingEmpLocation = TableInfo.read(_db, "emp_location");
        // Any difference in columns, types, nullability, keys or indices fails validation, and the
        // message lists both the expected and found layouts so the mismatch can be seen.
        if (! _infoEmpLocation.equals(_existingEmpLocation)) {
          return new RoomOpenHelper.ValidationResult(false, "emp_location(com.solnofen.dddispatch.webservice.app.requestbeans.DDAddLocRequest).\n"
                  + " Expected:\n" + _infoEmpLocation + "\n"
                  + " Found:\n" + _existingEmpLocation);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "a2fed2d463bd94145b83481137e5f052", "9fe057a9d4144b37429d6fccdee45be8");
    // The open helper uses the configured database name and routes lifecycle events through the
    // callback built above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only emp_location is tracked; there are no shadow tables or views to map.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "emp_location");
  }

  @Override
  public void clearAllTables() {
    // Deleting and vacuuming can be slow, so calling this on the main thread fails straight away.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `emp_location`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // A full WAL checkpoint moves pending writes into the main file before VACUUM compacts it.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite cannot VACUUM inside a transaction, so when this runs within an outer transaction
      // the compaction is skipped and only the delete takes effect.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public DDLocationDaoAccess locDaoAccess() {
    // Fast path: once the DAO exists, it is returned without taking the lock.
    if (_locDaoAccess != null) {
      return _locDaoAccess;
    } else {
      // The second null check under the lock stops two threads that both missed the fast path from
      // each building their own DAO.
      synchronized(this) {
        if(_locDaoAccess == null) {
          _locDaoAccess = new DDLocationDaoAccess_Impl(this);
        }
        return _locDaoAccess;
      }
    }
  }
}
