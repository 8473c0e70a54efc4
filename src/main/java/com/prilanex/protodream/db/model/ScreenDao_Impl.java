/*
 * Stores and reads Screen rows in a Room database, grouped by ownerId and ordered within each
 * owner by orderNumber. Each write method runs one statement inside its own transaction, so a
 * failing statement is rolled back. The constructor builds the insert, delete and update adapters
 * and the five shared statements once, and every DAO method reuses them. The two shift methods
 * open or close a slot in an owner's ordering, and getLastOrder reports the highest value in use.
 * getProjectScreens returns LiveData that runs its query again whenever the screen table changes,
 * while getLastOrder and getProjectThumbnailInfo query once, synchronously.
 */
package com.prilanex.protodream.db.model;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.lifecycle.LiveData;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ScreenDao_Impl implements ScreenDao {
  /**
   * Every adapter and shared statement below is bound to this database, and each method opens its
   * transactions on it.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfScreen;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfScreen;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfScreen;

  /**
   * Each shared statement reuses one compiled statement between calls, so every acquire() in the
   * methods below is paired with a release() in a finally block.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateScreenName;

  private final SharedSQLiteStatement __preparedStmtOfUpdateScreen;

  private final SharedSQLiteStatement __preparedStmtOfDecreaseOrderNumber;

  private final SharedSQLiteStatement __preparedStmtOfIncreaseOrderNumber;

  private final SharedSQLiteStatement __preparedStmtOfDeleteScreenBySid;

  public ScreenDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfScreen = new EntityInsertionAdapter<Screen>(__db) {
      @Override
      public String createQuery() {
        // Placeholders 1 to 7 follow the column list in this order, and bind() fills them by
        // position. With OR ABORT, a constraint conflict such as a duplicate sid makes the insert
        // throw, and insert() then rolls back.
        return "INSERT OR ABORT INTO `Screen`(`sid`,`ownerId`,`name`,`orderNumber`,`screenColor`,`hierarchy`,`hierarchyLastSaveMillis`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Screen value) {
        // The boxed fields (sid, ownerId, name, hierarchy, hierarchyLastSaveMillis) are bound as
        // SQL NULL when null. orderNumber and screenColor are primitives and are always bound as
        // numbers.
        if (value.getSid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getSid());
        }
        if (value.getOwnerId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getOwnerId());
        }
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        stmt.bindLong(4, value.getOrderNumber());
        stmt.bindLong(5, value.getScreenColor());
        if (value.getHierarchy() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getHierarchy());
        }
        if (value.getHierarchyLastSaveMillis() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getHierarchyLastSaveMillis());
        }
      }
    };
    this.__deletionAdapterOfScreen = new EntityDeletionOrUpdateAdapter<Screen>(__db) {
      @Override
      public String createQuery() {
        // Only the key is used. A Screen with a null sid binds NULL, and `sid = NULL` is never
        // true in SQL, so no row is deleted.
        return "DELETE FROM `Screen` WHERE `sid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Screen value) {
        if (value.getSid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getSid());
        }
      }
    };
    this.__updateAdapterOfScreen = new EntityDeletionOrUpdateAdapter<Screen>(__db) {
      @Override
      public String createQuery() {
        // All seven columns are written, sid included. The WHERE key is bound to the same sid, so
        // the row keeps its key and every other column is overwritten from the object.
        return "UPDATE OR ABORT `Screen` SET `sid` = ?,`ownerId` = ?,`name` = ?,`orderNumber` = ?,`screenColor` = ?,`hierarchy` = ?,`hierarchyLastSaveMillis` = ? WHERE `sid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Screen value) {
        if (value.getSid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getSid());
        }
        if (value.getOwnerId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getOwnerId());
        }
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        stmt.bindLong(4, value.getOrderNumber());
        stmt.bindLong(5, value.getScreenColor());
        if (value.getHierarchy() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getHierarchy());
        }
        if (value.getHierarchyLastSaveMillis() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getHierarchyLastSaveMillis());
        }
        // Placeholder 8 is the WHERE key; it repeats placeholder 1 so the matched row is the one
        // being rewritten.
        if (value.getSid() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getSid());
        }
      }
    };
    this.__preparedStmtOfUpdateScreenName = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE screen SET name = ? WHERE sid LIKE ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateScreen = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Only colour and the saved hierarchy with its save time change here; name, owner and
        // position stay as they are.
        final String _query = "UPDATE screen SET screenColor = ?, hierarchy = ? , hierarchyLastSaveMillis = ? WHERE sid LIKE ?";
        return _query;
      }
    };
    this.__preparedStmtOfDecreaseOrderNumber = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // This closes a gap: every row of the owner at or above the given position moves down
        // one. Example: orders 0,1,3,4 with argument 2 become 0,1,2,3.
        final String _query = "UPDATE screen SET orderNumber = (orderNumber - 1) WHERE ownerId = ? AND orderNumber >= ?";
        return _query;
      }
    };
    this.__preparedStmtOfIncreaseOrderNumber = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // This opens a gap: every row of the owner at or above the given position moves up one.
        // Example: orders 0,1,2,3 with argument 2 become 0,1,3,4, freeing slot 2 for an insert.
        final String _query = "UPDATE screen SET orderNumber = (orderNumber + 1) WHERE ownerId = ? AND orderNumber >= ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteScreenBySid = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM screen WHERE sid LIKE ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(Screen screen) {
    // If the adapter throws, setTransactionSuccessful is skipped and endTransaction rolls the
    // transaction back, so a failed insert leaves no partial row.
    __db.beginTransaction();
    try {
      __insertionAdapterOfScreen.insert(screen);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(Screen screen) {
    __db.beginTransaction();
    try {
      // The affected-row count from handle() is discarded, so deleting a screen that is not stored
      // finishes silently.
      __deletionAdapterOfScreen.handle(screen);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(Screen screen) {
    __db.beginTransaction();
    try {
      // An update whose sid matches no row changes nothing and reports nothing.
      __updateAdapterOfScreen.handle(screen);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateScreenName(long sid, String name) {
    // The statement is acquired before the transaction begins and released only after
    // endTransaction, so it goes back for reuse even when binding or execution throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateScreenName.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // A null name is stored as SQL NULL, not as empty text.
      if (name == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, name);
      }
      _argIndex = 2;
      _stmt.bindLong(_argIndex, sid);
      // The number of updated rows is ignored; an unknown sid is not reported to the caller.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateScreenName.release(_stmt);
    }
  }

  @Override
  public void updateScreen(long sid, int screenColor, String hierarchy, long hierarchyLastSaveMillis) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateScreen.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, screenColor);
      _argIndex = 2;
      // Only hierarchy can be null here; the other three arguments are primitives and are bound
      // directly, with screenColor widened to long.
      if (hierarchy == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, hierarchy);
      }
      _argIndex = 3;
      _stmt.bindLong(_argIndex, hierarchyLastSaveMillis);
      _argIndex = 4;
      _stmt.bindLong(_argIndex, sid);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateScreen.release(_stmt);
    }
  }

  @Override
  public void decreaseOrderNumber(long pid, int orderNumber) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDecreaseOrderNumber.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, pid);
      _argIndex = 2;
      _stmt.bindLong(_argIndex, orderNumber);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDecreaseOrderNumber.release(_stmt);
    }
  }

  @Override
  public void increaseOrderNumber(long pid, int orderNumber) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfIncreaseOrderNumber.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, pid);
      _argIndex = 2;
      _stmt.bindLong(_argIndex, orderNumber);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfIncreaseOrderNumber.release(_stmt);
    }
  }

  @Override
  public void deleteScreenBySid(long sid) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteScreenBySid.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, sid);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteScreenBySid.release(_stmt);
    }
  }

  @Override
  public LiveData<List<Screen>> getProjectScreens(long ownerId) {
    final String _sql = "SELECT * FROM screen WHERE ownerId LIKE ? ORDER BY orderNumber ASC";
    // The query is acquired and bound once per call and kept by the LiveData below. Every
    // recomputation reruns this same bound statement, so the owner cannot change afterwards.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, ownerId);
    return new ComputableLiveData<List<Screen>>() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<Screen> compute() {
        // The observer is created on the first compute only, so repeated recomputations do not
        // register duplicates. Because it is added as a weak observer, the tracker does not by
        // itself keep this LiveData alive.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("screen") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              // Any write to the screen table, through this DAO or elsewhere in the database,
              // marks the data stale and leads to another compute() with a fresh list.
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfSid = _cursor.getColumnIndexOrThrow("sid");
          final int _cursorIndexOfOwnerId = _cursor.getColumnIndexOrThrow("ownerId");
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
          final int _cursorIndexOfOrderNumber = _cursor.getColumnIndexOrThrow("orderNumber");
          final int _cursorIndexOfScreenColor = _cursor.getColumnIndexOrThrow("screenColor");
          final int _cursorIndexOfHierarchy = _cursor.getColumnIndexOrThrow("hierarchy");
          final int _cursorIndexOfHierarchyLastSaveMillis = _cursor.getColumnIndexOrThrow("hierarchyLastSaveMillis");
          // The list is presized to the row count; an owner with no screens yields an empty list,
          // not null.
          final List<Screen> _result = new ArrayList<Screen>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Screen _item;
            final Long _tmpSid;
            if (_cursor.isNull(_cursorIndexOfSid)) {
              _tmpSid = null;
            } else {
              _tmpSid = _cursor.getLong(_cursorIndexOfSid);
            }
            final Long _tmpOwnerId;
            if (_cursor.isNull(_cursorIndexOfOwnerId)) {
              _tmpOwnerId = null;
            } else {
              _tmpOwnerId = _cursor.getLong(_cursorIndexOfOwnerId);
            }
            final String _tmpName;
            // getString returns null for SQL NULL, so name and hierarchy need no isNull check.
            // orderNumber and screenColor are read as plain int because Screen takes them as
            // primitives.
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final int _tmpOrderNumber;
            _tmpOrderNumber = _cursor.getInt(_cursorIndexOfOrderNumber);
            final int _tmpScreenColor;
            _tmpScreenColor = _cursor.getInt(_cursorIndexOfScreenColor);
            final String _tmpHierarchy;
            _tmpHierarchy = _cursor.getString(_cursorIndexOfHierarchy);
            final Long _tmpHierarchyLastSaveMillis;
            if (_cursor.isNull(_cursorIndexOfHierarchyLastSaveMillis)) {
              _tmpHierarchyLastSaveMillis = null;
            } else {
              _tmpHierarchyLastSaveMillis = _cursor.getLong(_cursorIndexOfHierarchyLastSaveMillis);
            }
            // Arguments follow the Screen constructor's parameter order, which must match the
            // column order used in the adapters above.
            _item = new Screen(_tmpSid,_tmpOwnerId,_tmpName,_tmpOrderNumber,_tmpScreenColor,_tmpHierarchy,_tmpHierarchyLastSaveMillis);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public int getLastOrder(long ownerId) {
    // Descending order with LIMIT 1 gives the owner's highest position. Example: positions 0, 1
    // and 4 give 4.
    final String _sql = "SELECT orderNumber FROM screen WHERE ownerId LIKE ? ORDER BY orderNumber DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, ownerId);
    // RoomDatabase.query checks the calling thread, so unless the database allows main-thread
    // queries this method must be called off the main thread.
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        // An owner with no screens gives 0, the same value as an owner whose only screen is at
        // position 0, so this result alone cannot tell the two apart.
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      // Closing the cursor and releasing the pooled query both happen in finally, so neither is
      // left open if reading throws.
      _statement.release();
    }
  }

  @Override
  public ProjectThumbnailInfo getProjectThumbnailInfo(long ownerId) {
    // Selects the owner's first screen by position and only the two columns the thumbnail info
    // needs.
    final String _sql = "SELECT sid, hierarchyLastSaveMillis FROM screen WHERE ownerId LIKE ? ORDER BY orderNumber ASC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, ownerId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfSid = _cursor.getColumnIndexOrThrow("sid");
      final int _cursorIndexOfHierarchyLastSaveMillis = _cursor.getColumnIndexOrThrow("hierarchyLastSaveMillis");
      final ProjectThumbnailInfo _result;
      if(_cursor.moveToFirst()) {
        final long _tmpSid;
        _tmpSid = _cursor.getLong(_cursorIndexOfSid);
        final Long _tmpHierarchyLastSaveMillis;
        // The save time may be null, for example when no hierarchy save time has been stored, and
        // it is passed on as null.
        if (_cursor.isNull(_cursorIndexOfHierarchyLastSaveMillis)) {
          _tmpHierarchyLastSaveMillis = null;
        } else {
          _tmpHierarchyLastSaveMillis = _cursor.getLong(_cursorIndexOfHierarchyLastSaveMillis);
        }
        _result = new ProjectThumbnailInfo(_tmpSid,_tmpHierarchyLastSaveMillis);
      } else {
        // An owner with no screens gives null rather than an empty ProjectThumbnailInfo, so
        // callers must check for it.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
