/*
 * Stores and reads Beacon rows in the Beacons table through Room, on the RoomDatabase passed to
 * the constructor. Writes use one insertion adapter that binds thirteen columns in a fixed order,
 * plus one shared delete statement; the constructor builds both once and they are reused.
 * addBeacon and deleteAllBeacons run their own transaction on the calling thread. addBeacons and
 * the three lookups return RxJava types that do no database work until subscribed. Reads map each
 * cursor row back into a Beacon column by column, and the provider enum is stored as its name text
 * through the two private converters at the end.
 */
package com.soldelio.lib.cache;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.rxjava3.EmptyResultSetException;
import androidx.room.rxjava3.RxRoom;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.soldelio.data.BeaconProvider;
import com.soldelio.data.web.Beacon;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Implements BeaconDao against Room. Its only state is the three final fields set in the
 * constructor, so one instance can be shared by every caller of the same database.
 */
@SuppressWarnings("unchecked")
public final class BeaconDao_Impl implements BeaconDao {
  /**
   * Database every statement and transaction in this class runs against; the constructor stores it
   * and never replaces it.
   */
  private final RoomDatabase __db;

  /**
   * Reusable insert helper; addBeacon and addBeacons both write through it, so a column added here
   * must also be read back in each lookup.
   */
  private final EntityInsertionAdapter<Beacon> __insertionAdapterOfBeacon;

  /**
   * Pooled DELETE statement; deleteAllBeacons must release every instance it acquires so that
   * later calls can reuse it.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllBeacons;

  /**
   * Builds both statement helpers up front; no SQL runs here, since each helper only compiles its
   * query when first used.
   */
  public BeaconDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBeacon = new EntityInsertionAdapter<Beacon>(__db) {
      @Override
      protected String createQuery() {
        // OR REPLACE means a new row that clashes with an existing row on a unique constraint
        // replaces that row instead of failing the insert. The placeholder order here must match
        // the numeric indexes used in bind below.
        return "INSERT OR REPLACE INTO `Beacons` (`id`,`parentPlace`,`parentInstitution`,`instance`,`major`,`minor`,`namespace`,`lat`,`lng`,`floor`,`txPower`,`provider`,`rssi`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, Beacon value) {
        // Each nullable String column gets an explicit bindNull, because binding a null through
        // bindString would not store SQL NULL; a Beacon with no id is written with NULL in column
        // 1.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getParentPlace() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getParentPlace());
        }
        if (value.getParentInstitution() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getParentInstitution());
        }
        if (value.getBeaconInstance() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getBeaconInstance());
        }
        if (value.getBeaconMajor() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getBeaconMajor());
        }
        if (value.getBeaconMinor() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getBeaconMinor());
        }
        if (value.getBeaconNamespace() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getBeaconNamespace());
        }
        // Latitude, longitude, txPower and rssi are bound without null checks, because their
        // getters return primitives here.
        stmt.bindDouble(8, value.getLat());
        stmt.bindDouble(9, value.getLng());
        if (value.getFloor() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getFloor());
        }
        stmt.bindLong(11, value.getTxPower());
        // The null check must come before the enum conversion, since a switch on a null enum
        // throws NullPointerException; a null provider is stored as SQL NULL.
        if (value.getProvider() == null) {
          stmt.bindNull(12);
        } else {
          String _tmp;
          // Stores the enum as its name, for example ESTIMOTE becomes the text "ESTIMOTE", and the
          // read paths turn that text back with the matching converter.
          _tmp = __BeaconProvider_enumToString(value.getProvider());
          stmt.bindString(12, _tmp);
        }
        // rssi is written last as column 13 and is read back through a setter rather than the
        // constructor.
        stmt.bindLong(13, value.getRssi());
      }
    };
    // Has no placeholders, so it removes every row in Beacons regardless of content.
    this.__preparedStmtOfDeleteAllBeacons = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM Beacons";
        return _query;
      }
    };
  }

  /**
   * Inserts all given beacons in one transaction on the calling thread: if any insert throws,
   * endTransaction runs without setTransactionSuccessful and every row from this call is rolled
   * back. An empty varargs array commits a transaction that writes nothing.
   */
  @Override
  public void addBeacon(final Beacon... beacons) {
    // Room checks here that the call is not made from inside a suspending transaction, where
    // blocking work on this thread would not belong.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfBeacon.insert(beacons);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Same all-or-nothing insert as addBeacon, but deferred: nothing is written until the returned
   * Completable is subscribed, and it runs again on each new subscription. A thrown exception
   * reaches the subscriber as an error rather than the caller.
   */
  @Override
  public Completable addBeacons(final List<Beacon> beacons) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        // The Callable runs on whatever scheduler the subscriber picks, so the transaction starts
        // on that thread, not on the thread that called addBeacons.
        __db.beginTransaction();
        try {
          __insertionAdapterOfBeacon.insert(beacons);
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  /**
   * Clears the whole table synchronously inside a transaction, so a failure part way through
   * leaves the table unchanged.
   */
  @Override
  public void deleteAllBeacons() {
    __db.assertNotSuspendingTransaction();
    // acquire hands out the shared compiled statement; the outer finally must release it even when
    // the transaction throws, or later calls could not reuse the statement.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllBeacons.acquire();
    try {
      // The transaction is nested inside the acquire and release pair so the statement is returned
      // only after endTransaction has committed or rolled back.
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteAllBeacons.release(_stmt);
    }
  }

  /**
   * Looks up one beacon by id. The query is bound immediately, but runs only when the Single is
   * subscribed; a missing row makes the Single fail with EmptyResultSetException instead of
   * emitting null.
   */
  @Override
  public Single getBeacon(final String id) {
    final String _sql = "SELECT * FROM Beacons WHERE id = ?";
    // RoomSQLiteQuery comes from a shared pool sized by the argument count, here 1; it is handed
    // back in finalize below, not after the query.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id is bound as SQL NULL. Because NULL = NULL is never true in SQL, such a lookup
    // matches no row and ends in EmptyResultSetException.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    return RxRoom.createSingle(new Callable<Beacon>() {
      @Override
      public Beacon call() throws Exception {
        // Each subscription opens a new cursor, which the finally block closes even if mapping
        // throws.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are resolved by name, so a table missing any of these columns fails
          // here with IllegalArgumentException, before any row is read.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfParentPlace = CursorUtil.getColumnIndexOrThrow(_cursor, "parentPlace");
          final int _cursorIndexOfParentInstitution = CursorUtil.getColumnIndexOrThrow(_cursor, "parentInstitution");
          final int _cursorIndexOfBeaconInstance = CursorUtil.getColumnIndexOrThrow(_cursor, "instance");
          final int _cursorIndexOfBeaconMajor = CursorUtil.getColumnIndexOrThrow(_cursor, "major");
          final int _cursorIndexOfBeaconMinor = CursorUtil.getColumnIndexOrThrow(_cursor, "minor");
          final int _cursorIndexOfBeaconNamespace = CursorUtil.getColumnIndexOrThrow(_cursor, "namespace");
          final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
          final int _cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(_cursor, "lng");
          final int _cursorIndexOfFloor = CursorUtil.getColumnIndexOrThrow(_cursor, "floor");
          final int _cursorIndexOfTxPower = CursorUtil.getColumnIndexOrThrow(_cursor, "txPower");
          final int _cursorIndexOfProvider = CursorUtil.getColumnIndexOrThrow(_cursor, "provider");
          final int _cursorIndexOfRssi = CursorUtil.getColumnIndexOrThrow(_cursor, "rssi");
          final Beacon _result;
          // Only the first row is used. If several rows matched, which one comes first is not
          // fixed, because the query has no ORDER BY.
          if(_cursor.moveToFirst()) {
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            final String _tmpParentPlace;
            if (_cursor.isNull(_cursorIndexOfParentPlace)) {
              _tmpParentPlace = null;
            } else {
              _tmpParentPlace = _cursor.getString(_cursorIndexOfParentPlace);
            }
            final String _tmpParentInstitution;
            if (_cursor.isNull(_cursorIndexOfParentInstitution)) {
              _tmpParentInstitution = null;
            } else {
              _tmpParentInstitution = _cursor.getString(_cursorIndexOfParentInstitution);
            }
            final String _tmpBeaconInstance;
            if (_cursor.isNull(_cursorIndexOfBeaconInstance)) {
              _tmpBeaconInstance = null;
            } else {
              _tmpBeaconInstance = _cursor.getString(_cursorIndexOfBeaconInstance);
            }
            final String _tmpBeaconMajor;
            if (_cursor.isNull(_cursorIndexOfBeaconMajor)) {
              _tmpBeaconMajor = null;
            } else {
              _tmpBeaconMajor = _cursor.getString(_cursorIndexOfBeaconMajor);
            }
            final String _tmpBeaconMinor;
            if (_cursor.isNull(_cursorIndexOfBeaconMinor)) {
              _tmpBeaconMinor = null;
            } else {
              _tmpBeaconMinor = _cursor.getString(_cursorIndexOfBeaconMinor);
            }
            final String _tmpBeaconNamespace;
            if (_cursor.isNull(_cursorIndexOfBeaconNamespace)) {
              _tmpBeaconNamespace = null;
            } else {
              _tmpBeaconNamespace = _cursor.getString(_cursorIndexOfBeaconNamespace);
            }
            final double _tmpLat;
            _tmpLat = _cursor.getDouble(_cursorIndexOfLat);
            final double _tmpLng;
            _tmpLng = _cursor.getDouble(_cursorIndexOfLng);
            final String _tmpFloor;
            if (_cursor.isNull(_cursorIndexOfFloor)) {
              _tmpFloor = null;
            } else {
              _tmpFloor = _cursor.getString(_cursorIndexOfFloor);
            }
            final int _tmpTxPower;
            _tmpTxPower = _cursor.getInt(_cursorIndexOfTxPower);
            final BeaconProvider _tmpProvider;
            if (_cursor.isNull(_cursorIndexOfProvider)) {
              _tmpProvider = null;
            } else {
              final String _tmp;
              _tmp = _cursor.getString(_cursorIndexOfProvider);
              // Text that is not one of the three enum names, for example "kontakt" in lowercase,
              // makes the converter throw; inside the Callable this becomes an error on the
              // Single.
              _tmpProvider = __BeaconProvider_stringToEnum(_tmp);
            }
            // Builds the Beacon from twelve values in this exact order; rssi is not a constructor
            // argument.
            _result = new Beacon(_tmpId,_tmpParentPlace,_tmpParentInstitution,_tmpBeaconInstance,_tmpBeaconMajor,_tmpBeaconMinor,_tmpBeaconNamespace,_tmpLat,_tmpLng,_tmpFloor,_tmpTxPower,_tmpProvider);
            final int _tmpRssi;
            _tmpRssi = _cursor.getInt(_cursorIndexOfRssi);
            // rssi is applied after construction, so it overwrites whatever value the constructor
            // left for that field.
            _result.setRssi(_tmpRssi);
          } else {
            _result = null;
          }
          // Converts the no-row case into an error, since an RxJava Single cannot emit null.
          if (_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The pooled query is released only when this Callable object is finalized, so the Single
      // can be subscribed again and rerun the same bound query until then.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Same as getBeacon but matches on the instance column; a null instanceID never matches and ends
   * in EmptyResultSetException, and with duplicate instances one matching row is returned.
   */
  @Override
  public Single getBeaconFromInstance(final String instanceID) {
    final String _sql = "SELECT * FROM Beacons WHERE instance = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (instanceID == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, instanceID);
    }
    return RxRoom.createSingle(new Callable<Beacon>() {
      @Override
      public Beacon call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfParentPlace = CursorUtil.getColumnIndexOrThrow(_cursor, "parentPlace");
          final int _cursorIndexOfParentInstitution = CursorUtil.getColumnIndexOrThrow(_cursor, "parentInstitution");
          final int _cursorIndexOfBeaconInstance = CursorUtil.getColumnIndexOrThrow(_cursor, "instance");
          final int _cursorIndexOfBeaconMajor = CursorUtil.getColumnIndexOrThrow(_cursor, "major");
          final int _cursorIndexOfBeaconMinor = CursorUtil.getColumnIndexOrThrow(_cursor, "minor");
          final int _cursorIndexOfBeaconNamespace = CursorUtil.getColumnIndexOrThrow(_cursor, "namespace");
          final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
          final int _cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(_cursor, "lng");
          final int _cursorIndexOfFloor = CursorUtil.getColumnIndexOrThrow(_cursor, "floor");
          final int _cursorIndexOfTxPower = CursorUtil.getColumnIndexOrThrow(_cursor, "txPower");
          final int _cursorIndexOfProvider = CursorUtil.getColumnIndexOrThrow(_cursor, "provider");
          final int _cursorIndexOfRssi = CursorUtil.getColumnIndexOrThrow(_cursor, "rssi");
          final Beacon _result;
          if(_cursor.moveToFirst()) {
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            final String _tmpParentPlace;
            if (_cursor.isNull(_cursorIndexOfParentPlace)) {
              _tmpParentPlace = null;
            } else {
              _tmpParentPlace = _cursor.getString(_cursorIndexOfParentPlace);
            }
            final String _tmpParentInstitution;
            if (_cursor.isNull(_cursorIndexOfParentInstitution)) {
              _tmpParentInstitution = null;
            } else {
              _tmpParentInstitution = _cursor.getString(_cursorIndexOfParentInstitution);
            }
            final String _tmpBeaconInstance;
            if (_cursor.isNull(_cursorIndexOfBeaconInstance)) {
              _tmpBeaconInstance = null;
            } else {
              _tmpBeaconInstance = _cursor.getString(_cursorIndexOfBeaconInstance);
            }
            final String _tmpBeaconMajor;
            if (_cursor.isNull(_cursorIndexOfBeaconMajor)) {
              _tmpBeaconMajor = null;
            } else {
              _tmpBeaconMajor = _cursor.getString(_cursorIndexOfBeaconMajor);
            }
            final String _tmpBeaconMinor;
            if (_cursor.isNull(_cursorIndexOfBeaconMinor)) {
              _tmpBeaconMinor = null;
            } else {
              _tmpBeaconMinor = _cursor.getString(_cursorIndexOfBeaconMinor);
            }
            final String _tmpBeaconNamespace;
            if (_cursor.isNull(_cursorIndexOfBeaconNamespace)) {
              _tmpBeaconNamespace = null;
            } else {
              _tmpBeaconNamespace = _cursor.getString(_cursorIndexOfBeaconNamespace);
            }
            final double _tmpLat;
            _tmpLat = _cursor.getDouble(_cursorIndexOfLat);
            final double _tmpLng;
            _tmpLng = _cursor.getDouble(_cursorIndexOfLng);
            final String _tmpFloor;
            if (_cursor.isNull(_cursorIndexOfFloor)) {
              _tmpFloor = null;
            } else {
              _tmpFloor = _cursor.getString(_cursorIndexOfFloor);
            }
            final int _tmpTxPower;
            _tmpTxPower = _cursor.getInt(_cursorIndexOfTxPower);
            final BeaconProvider _tmpProvider;
            if (_cursor.isNull(_cursorIndexOfProvider)) {
              _tmpProvider = null;
            } else {
              final String _tmp;
              _tmp = _cursor.getString(_cursorIndexOfProvider);
              _tmpProvider = __BeaconProvider_stringToEnum(_tmp);
            }
            _result = new Beacon(_tmpId,_tmpParentPlace,_tmpParentInstitution,_tmpBeaconInstance,_tmpBeaconMajor,_tmpBeaconMinor,_tmpBeaconNamespace,_tmpLat,_tmpLng,_tmpFloor,_tmpTxPower,_tmpProvider);
            final int _tmpRssi;
            _tmpRssi = _cursor.getInt(_cursorIndexOfRssi);
            _result.setRssi(_tmpRssi);
          } else {
            _result = null;
          }
          if (_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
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
    });
  }

  /**
   * Returns every beacon whose parentPlace equals the argument. Unlike the single-row lookups, no
   * match gives an empty list rather than an error, and a null parentPlace always gives an empty
   * list.
   */
  @Override
  public Single getBeacons(final String parentPlace) {
    final String _sql = "SELECT * FROM Beacons WHERE parentPlace = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (parentPlace == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, parentPlace);
    }
    return RxRoom.createSingle(new Callable<List<Beacon>>() {
      @Override
      public List<Beacon> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfParentPlace = CursorUtil.getColumnIndexOrThrow(_cursor, "parentPlace");
          final int _cursorIndexOfParentInstitution = CursorUtil.getColumnIndexOrThrow(_cursor, "parentInstitution");
          final int _cursorIndexOfBeaconInstance = CursorUtil.getColumnIndexOrThrow(_cursor, "instance");
          final int _cursorIndexOfBeaconMajor = CursorUtil.getColumnIndexOrThrow(_cursor, "major");
          final int _cursorIndexOfBeaconMinor = CursorUtil.getColumnIndexOrThrow(_cursor, "minor");
          final int _cursorIndexOfBeaconNamespace = CursorUtil.getColumnIndexOrThrow(_cursor, "namespace");
          final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
          final int _cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(_cursor, "lng");
          final int _cursorIndexOfFloor = CursorUtil.getColumnIndexOrThrow(_cursor, "floor");
          final int _cursorIndexOfTxPower = CursorUtil.getColumnIndexOrThrow(_cursor, "txPower");
          final int _cursorIndexOfProvider = CursorUtil.getColumnIndexOrThrow(_cursor, "provider");
          final int _cursorIndexOfRssi = CursorUtil.getColumnIndexOrThrow(_cursor, "rssi");
          // The list is sized from the cursor row count, so it does not need to grow while the
          // loop adds items.
          final List<Beacon> _result = new ArrayList<Beacon>(_cursor.getCount());
          // moveToNext starts before the first row, so this visits each matching row once, in
          // whatever order SQLite returns them.
          while(_cursor.moveToNext()) {
            final Beacon _item;
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            final String _tmpParentPlace;
            if (_cursor.isNull(_cursorIndexOfParentPlace)) {
              _tmpParentPlace = null;
            } else {
              _tmpParentPlace = _cursor.getString(_cursorIndexOfParentPlace);
            }
            final String _tmpParentInstitution;
            if (_cursor.isNull(_cursorIndexOfParentInstitution)) {
              _tmpParentInstitution = null;
            } else {
              _tmpParentInstitution = _cursor.getString(_cursorIndexOfParentInstitution);
            }
            final String _tmpBeaconInstance;
            if (_cursor.isNull(_cursorIndexOfBeaconInstance)) {
              _tmpBeaconInstance = null;
            } else {
              _tmpBeaconInstance = _cursor.getString(_cursorIndexOfBeaconInstance);
            }
            final String _tmpBeaconMajor;
            if (_cursor.isNull(_cursorIndexOfBeaconMajor)) {
              _tmpBeaconMajor = null;
            } else {
              _tmpBeaconMajor = _cursor.getString(_cursorIndexOfBeaconMajor);
            }
            final String _tmpBeaconMinor;
            if (_cursor.isNull(_cursorIndexOfBeaconMinor)) {
              _tmpBeaconMinor = null;
            } else {
              _tmpBeaconMinor = _cursor.getString(_cursorIndexOfBeaconMinor);
            }
            final String _tmpBeaconNamespace;
            if (_cursor.isNull(_cursorIndexOfBeaconNamespace)) {
              _tmpBeaconNamespace = null;
            } else {
              _tmpBeaconNamespace = _cursor.getString(_cursorIndexOfBeaconNamespace);
            }
            final double _tmpLat;
            _tmpLat = _cursor.getDouble(_cursorIndexOfLat);
            final double _tmpLng;
            _tmpLng = _cursor.getDouble(_cursorIndexOfLng);
            final String _tmpFloor;
            if (_cursor.isNull(_cursorIndexOfFloor)) {
              _tmpFloor = null;
            } else {
              _tmpFloor = _cursor.getString(_cursorIndexOfFloor);
            }
            final int _tmpTxPower;
            _tmpTxPower = _cursor.getInt(_cursorIndexOfTxPower);
            final BeaconProvider _tmpProvider;
            if (_cursor.isNull(_cursorIndexOfProvider)) {
              _tmpProvider = null;
            } else {
              final String _tmp;
              _tmp = _cursor.getString(_cursorIndexOfProvider);
              _tmpProvider = __BeaconProvider_stringToEnum(_tmp);
            }
            _item = new Beacon(_tmpId,_tmpParentPlace,_tmpParentInstitution,_tmpBeaconInstance,_tmpBeaconMajor,_tmpBeaconMinor,_tmpBeaconNamespace,_tmpLat,_tmpLng,_tmpFloor,_tmpTxPower,_tmpProvider);
            final int _tmpRssi;
            _tmpRssi = _cursor.getInt(_cursorIndexOfRssi);
            _item.setRssi(_tmpRssi);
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
    });
  }

  /**
   * Turns each of the three providers into its exact name; the default branch is reached only by
   * an enum value not listed here, and it throws rather than store unknown text.
   */
  private String __BeaconProvider_enumToString(BeaconProvider value) {
    switch (value) {
      case KONTAKT:
      return "KONTAKT";
      case ESTIMOTE:
      return "ESTIMOTE";
      case DEFAULT:
      return "DEFAULT";
      default:
      throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + value);
    }
  }

  /**
   * Inverse of the converter above and case sensitive: "DEFAULT" maps to BeaconProvider.DEFAULT,
   * while any other spelling throws IllegalArgumentException. A null argument would throw
   * NullPointerException from the string switch, so callers check for SQL NULL first.
   */
  private BeaconProvider __BeaconProvider_stringToEnum(String value) {
    switch(value) {
      case "KONTAKT":
      return BeaconProvider.KONTAKT;
      case "ESTIMOTE":
      return BeaconProvider.ESTIMOTE;
      case "DEFAULT":
      return BeaconProvider.DEFAULT;
      default:
      throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + value);
    }
  }

  /**
   * Reports no separate type converter classes, because the only non-primitive column type,
   * BeaconProvider, is converted by the private methods above.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
