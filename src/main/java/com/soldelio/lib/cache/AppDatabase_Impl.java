/*
 * Implements the Room database. createOpenHelper builds a RoomOpenHelper delegate that creates,
 * drops, validates and opens the Beacons table, then wraps it with the configured SQLite
 * open-helper factory. On open, the delegate records the database and starts invalidation tracking
 * before running registered callbacks. clearAllTables empties Beacons inside a transaction, then
 * checkpoints the log and vacuums. beaconDao builds its DAO once, using double-checked locking.
 */
package com.soldelio.lib.cache;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;

import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

/**
 * Room database holding a single Beacons table at schema version 2, with one lazily created
 * BeaconDao.
 */
public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Volatile, so the unsynchronized first read in beaconDao sees a fully built DAO that another
   * thread published.
   */
  private volatile BeaconDao _beaconDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // Version 2 here must match the version AppDatabase declares, or Room treats the file as
    // needing migration.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        // The primary key is the pair namespace and instance. The id column is nullable TEXT and
        // not part of the key, so two rows may share an id but never the same namespace and
        // instance.
        db.execSQL("CREATE TABLE IF NOT EXISTS `Beacons` (`id` TEXT, `parentPlace` TEXT NOT NULL, `parentInstitution` TEXT NOT NULL, `instance` TEXT NOT NULL, `major` TEXT NOT NULL, `minor` TEXT NOT NULL, `namespace` TEXT NOT NULL, `lat` REAL NOT NULL, `lng` REAL NOT NULL, `floor` TEXT, `txPower` INTEGER NOT NULL, `provider` TEXT, `rssi` INTEGER NOT NULL, PRIMARY KEY(`namespace`, `instance`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The identity hash stored here is compared on later opens to detect a schema that differs
        // from this build.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '7ae384a4cb800642f01bcc5d71a45765')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        // Runs on destructive migration. After the drop, each registered callback gets
        // onDestructiveMigration; a null callback list just skips that step.
        db.execSQL("DROP TABLE IF EXISTS `Beacons`");
        if (mCallbacks != null) {
          Iterator _iterator = mCallbacks.iterator();
          while (_iterator.hasNext()) {
            ((androidx.room.RoomDatabase.Callback) _iterator.next()).onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase db) {
        if (mCallbacks != null) {
          Iterator _iterator = mCallbacks.iterator();
          while (_iterator.hasNext()) {
            ((androidx.room.RoomDatabase.Callback) _iterator.next()).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // Set before invalidation tracking starts and before any callback runs, so both see this
        // database as the current one.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          Iterator _iterator = mCallbacks.iterator();
          while (_iterator.hasNext()) {
            ((androidx.room.RoomDatabase.Callback) _iterator.next()).onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase db) {
        // Drops Room's full-text-search sync triggers before any migration runs.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        // Each Column gives the name, type, not-null flag and primary-key position. For example,
        // namespace is 1 and instance is 2, matching PRIMARY KEY(namespace, instance), while 0
        // means the column is not in the key.
        final HashMap<String, TableInfo.Column> _columnsBeacons = new HashMap<String, TableInfo.Column>(13);
        _columnsBeacons.put("id", new TableInfo.Column("id", "TEXT", false, 0, null, 1));
        _columnsBeacons.put("parentPlace", new TableInfo.Column("parentPlace", "TEXT", true, 0, null, 1));
        _columnsBeacons.put("parentInstitution", new TableInfo.Column("parentInstitution", "TEXT", true, 0, null, 1));
        _columnsBeacons.put("instance", new TableInfo.Column("instance", "TEXT", true, 2, null, 1));
        _columnsBeacons.put("major", new TableInfo.Column("major", "TEXT", true, 0, null, 1));
        _columnsBeacons.put("minor", new TableInfo.Column("minor", "TEXT", true, 0, null, 1));
        _columnsBeacons.put("namespace", new TableInfo.Column("namespace", "TEXT", true, 1, null, 1));
        _columnsBeacons.put("lat", new TableInfo.Column("lat", "REAL", true, 0, null, 1));
        _columnsBeacons.put("lng", new TableInfo.Column("lng", "REAL", true, 0, null, 1));
        _columnsBeacons.put("floor", new TableInfo.Column("floor", "TEXT", false, 0, null, 1));
        _columnsBeacons.put("txPower", new TableInfo.Column("txPower", "INTEGER", true, 0, null, 1));
        _columnsBeacons.put("provider", new TableInfo.Column("provider", "TEXT", false, 0, null, 1));
        _columnsBeacons.put("rssi", new TableInfo.Column("rssi", "INTEGER", true, 0, null, 1));
        final HashSet _foreignKeysBeacons = new HashSet(0);
        final HashSet _indicesBeacons = new HashSet(0);
        final TableInfo _infoBeacons = new TableInfo("Beacons", _columnsBeacons, _foreignKeysBeacons, _indicesBeacons);
        // Reads the real table from the file. Any difference in columns, keys, foreign keys or
        // indices fails validation, and the message carries both descriptions.
        final TableInfo _existingBeacons = TableInfo.read(db, "Beacons");
        if (! _infoBeacons.equals(_existingBeacons)) {
          return new RoomOpenHelper.ValidationResult(false, "Beacons(com.soldelio.data.web.Beacon).\n"
                  + " Expected:\n" + _infoBeacons + "\n"
                  + " Found:\n" + _existingBeacons);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "7ae384a4cb800642f01bcc5d71a45765", "f8710c0d71242a66e0de30d7abdf6e36");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no FTS shadow tables and no views, so Beacons is the only table the tracker
    // watches.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Beacons");
  }

  @Override
  public void clearAllTables() {
    // Guards against running this blocking delete and vacuum on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `Beacons`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs after the transaction ends, whether or not it succeeded. The full checkpoint flushes
      // the write-ahead log so VACUUM can shrink the file. VACUUM is skipped while an outer
      // transaction is still open, since SQLite can't vacuum inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Maps the DAO class to the type converters its implementation reports needing.
    _typeConvertersMap.put(BeaconDao.class, BeaconDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // Left empty, as is the auto-migration list below, because this database declares no
    // auto-migrations.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  @Override
  public BeaconDao beaconDao() {
    // This fast path takes no lock. The second null check inside the lock stops two threads that
    // both saw null from each creating a DAO.
    if (_beaconDao != null) {
      return _beaconDao;
    } else {
      synchronized(this) {
        if(_beaconDao == null) {
          _beaconDao = new BeaconDao_Impl(this);
        }
        return _beaconDao;
      }
    }
  }
}
