/*
 * Carries out the location DAO against emp_location: inserts map each request field onto one of
 * eighteen positional parameters, deletes reuse a shared statement, and fetches read every column
 * by name back into new request objects. Each write runs in its own transaction that is ended in a
 * finally block, so a failed statement rolls back instead of leaving the transaction open. Because
 * epochTime is the primary key and inserts use OR REPLACE, writing two requests with the same
 * epochTime keeps only the later one.
 */
package com.solnofen.dddispatch.db;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.solnofen.dddispatch.webservice.app.requestbeans.DDAddLocRequest;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class DDLocationDaoAccess_Impl implements DDLocationDaoAccess {
  // The database that every query and transaction here runs against.
  private final RoomDatabase __db;

  // Holds the insert SQL and the bind logic, and applies them to one request per insert.
  private final EntityInsertionAdapter<DDAddLocRequest> __insertionAdapterOfDDAddLocRequest;

  // A reusable compiled DELETE statement that is acquired and released around each call, so it is
  // not recompiled every time.
  private final SharedSQLiteStatement __preparedStmtOfDeleteLocationData;

  public DDLocationDaoAccess_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDDAddLocRequest = new EntityInsertionAdapter<DDAddLocRequest>(__db) {
      @Override
      public String createQuery() {
        // The parameter positions 1 to 18 follow this column order exactly, and bind must use the
        // same order; reordering one without the other stores values in the wrong columns.
        return "INSERT OR REPLACE INTO `emp_location` (`sessid`,`lat`,`lng`,`speed`,`hAccuracy`,`hasSpeedAccuracy`,`altitude`,`bearing`,`time`,`currEtaId`,`oldImp`,`provider`,`isFromMock`,`isCharging`,`batteryLevel`,`isFromCache`,`empId`,`epochTime`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DDAddLocRequest value) {
        // Nullable string fields are bound as SQL NULL when absent, because a null string cannot
        // be bound with bindString.
        if (value.sessid == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.sessid);
        }
        if (value.lat == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.lat);
        }
        if (value.lng == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.lng);
        }
        // Primitive numeric fields always have a value, which is why their columns are NOT NULL
        // and they are bound without null checks.
        stmt.bindDouble(4, value.speed);
        stmt.bindDouble(5, value.hAccuracy);
        final int _tmp;
        // Booleans are stored as 1 or 0 in INTEGER columns, for example true becomes 1.
        _tmp = value.hasSpeedAccuracy ? 1 : 0;
        stmt.bindLong(6, _tmp);
        stmt.bindDouble(7, value.altitude);
        stmt.bindDouble(8, value.bearing);
        if (value.time == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.time);
        }
        if (value.currEtaId == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.currEtaId);
        }
        stmt.bindLong(11, value.oldImp);
        if (value.provider == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.provider);
        }
        stmt.bindLong(13, value.isFromMock);
        stmt.bindLong(14, value.isCharging);
        stmt.bindLong(15, value.batteryLevel);
        final int _tmp_1;
        _tmp_1 = value.isFromCache ? 1 : 0;
        stmt.bindLong(16, _tmp_1);
        if (value.empId == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.empId);
        }
        // epochTime is bound last and decides which existing row, if any, this insert replaces.
        stmt.bindLong(18, value.epochTime);
      }
    };
    this.__preparedStmtOfDeleteLocationData = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM emp_location";
        return _query;
      }
    };
  }

  @Override
  public void insertLocation(final DDAddLocRequest location) {
    // Fails fast when called from inside a suspending transaction, since this method uses blocking
    // transaction calls.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfDDAddLocRequest.insert(location);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteLocationData() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction begins and released only after it ends, so
    // it is never handed to another caller while still in use.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteLocationData.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteLocationData.release(_stmt);
    }
  }

  @Override
  public List<DDAddLocRequest> fetchLocationData(long time) {
    // The comparison is strict: with time 1000, a row with epochTime 1001 is returned and a row
    // with exactly 1000 is not; a time of 0 returns every row with a positive epochTime.
    final String _sql = "SELECT * FROM emp_location where epochTime > ? ";
    // A pooled query with one bind slot for the time argument; it is returned to the pool in the
    // finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, time);
    __db.assertNotSuspendingTransaction();
    // Runs outside any explicit transaction and without a cancellation signal; an empty table
    // gives an empty cursor and so an empty list.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are found by name, so the column order of SELECT * does not matter; a missing
      // column throws before any row is read.
      final int _cursorIndexOfSessid = CursorUtil.getColumnIndexOrThrow(_cursor, "sessid");
      final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
      final int _cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(_cursor, "lng");
      final int _cursorIndexOfSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "speed");
      final int _cursorIndexOfHAccuracy = CursorUtil.getColumnIndexOrThrow(_cursor, "hAccuracy");
      final int _cursorIndexOfHasSpeedAccuracy = CursorUtil.getColumnIndexOrThrow(_cursor, "hasSpeedAccuracy");
      final int _cursorIndexOfAltitude = CursorUtil.getColumnIndexOrThrow(_cursor, "altitude");
      final int _cursorIndexOfBearing = CursorUtil.getColumnIndexOrThrow(_cursor, "bearing");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _cursorIndexOfCurrEtaId = CursorUtil.getColumnIndexOrThrow(_cursor, "currEtaId");
      final int _cursorIndexOfOldImp = CursorUtil.getColumnIndexOrThrow(_cursor, "oldImp");
      final int _cursorIndexOfProvider = CursorUtil.getColumnIndexOrThrow(_cursor, "provider");
      final int _cursorIndexOfIsFromMock = CursorUtil.getColumnIndexOrThrow(_cursor, "isFromMock");
      final int _cursorIndexOfIsCharging = CursorUtil.getColumnIndexOrThrow(_cursor, "isCharging");
      final int _cursorIndexOfBatteryLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryLevel");
      final int _cursorIndexOfIsFromCache = CursorUtil.getColumnIndexOrThrow(_cursor, "isFromCache");
      final int _cursorIndexOfEmpId = CursorUtil.getColumnIndexOrThrow(_cursor, "empId");
      final int _cursorIndexOfEpochTime = CursorUtil.getColumnIndexOrThrow(_cursor, "epochTime");
      // The list is sized to the row count so it does not grow while rows are added.
      final List<DDAddLocRequest> _result = new ArrayList<DDAddLocRequest>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DDAddLocRequest _item;
        _item = new DDAddLocRequest();
        _item.sessid = _cursor.getString(_cursorIndexOfSessid);
        _item.lat = _cursor.getString(_cursorIndexOfLat);
        _item.lng = _cursor.getString(_cursorIndexOfLng);
        _item.speed = _cursor.getDouble(_cursorIndexOfSpeed);
        _item.hAccuracy = _cursor.getDouble(_cursorIndexOfHAccuracy);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfHasSpeedAccuracy);
        // Any nonzero stored value reads back as true, so only 0 gives false.
        _item.hasSpeedAccuracy = _tmp != 0;
        _item.altitude = _cursor.getDouble(_cursorIndexOfAltitude);
        _item.bearing = _cursor.getDouble(_cursorIndexOfBearing);
        _item.time = _cursor.getString(_cursorIndexOfTime);
        _item.currEtaId = _cursor.getString(_cursorIndexOfCurrEtaId);
        _item.oldImp = _cursor.getInt(_cursorIndexOfOldImp);
        _item.provider = _cursor.getString(_cursorIndexOfProvider);
        _item.isFromMock = _cursor.getInt(_cursorIndexOfIsFromMock);
        _item.isCharging = _cursor.getInt(_cursorIndexOfIsCharging);
        _item.batteryLevel = _cursor.getInt(_cursorIndexOfBatteryLevel);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsFromCache);
        _item.isFromCache = _tmp_1 != 0;
        _item.empId = _cursor.getString(_cursorIndexOfEmpId);
        _item.epochTime = _cursor.getLong(_cursorIndexOfEpochTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query returned to the pool even when reading a row throws.
      _cursor.close();
      _statement.release();
    }
  }
}
