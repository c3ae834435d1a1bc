/*
 * Extends SQLiteOpenHelper so a database can live either in the internal data directory or on
 * external storage under Android/data/<map key>/databases/. The directory strings are static,
 * built once from ServerConfig.getMapKey() and shared by every instance, so the map key has to be
 * set before the first helper is built. For an external path the helper opens the file itself by
 * absolute path, runs onCreate or onUpgrade in a transaction keyed on the stored version, and
 * caches the handle. Internal paths use the inherited open logic.
 */
package app.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import app.util.AnimationGuard;

import java.io.File;

public abstract class CacheDbHelper extends SQLiteOpenHelper {
    /// Cursor factory given to the constructor.
    public final SQLiteDatabase.CursorFactory factory;

    public static String internalDbDir;
    public static String externalDbDir;

    public static  String getDbDirectory(boolean useExternal) {
        // If either directory is still unset, initDirs runs, and it only retries the ones that are
        // null. An unmounted card leaves externalDbDir null, so the next call tries again.
        if (internalDbDir == null || externalDbDir == null) {
            initDirs(useExternal);
        }
        return useExternal ? externalDbDir : internalDbDir;
    }

    public static void initDirs(boolean checkIt) {
        if (externalDbDir == null) {
            initExternalDir();
        }

        if (internalDbDir == null) {
            initInternalDir();
        }
    }


    public static void initExternalDir() {
        if (!StorageUtils.isExternalMounted()) {
            return;
        }

        final String key = ServerConfig.getMapKey();
        File externalRoot = Environment.getExternalStorageDirectory();

        File externalDir = new File(externalRoot, "Android/data/" + key + "/databases/");
        // mkdirs returns true only when it created the directory, so files from the older
        // data/<key>/databases/ location are moved in only on first creation.
        if (externalDir.mkdirs()) {
            File old = new File(externalRoot, "data/" + key + "/databases/");
            if (old.exists() && old.isDirectory()) {
                File[] oldFiles = old.listFiles();
                // Returning here leaves externalDbDir null, so the next getDbDirectory call runs
                // this method again. Because mkdirs then returns false, the existing directory is
                // simply recorded.
                if (!AnimationGuard.hasFiles(oldFiles)) {
                    return;
                }
                for (File file : oldFiles) {
                    File dest = new File(externalDir, file.getName());
                    file.renameTo(dest);
                }
            }
        }
        // The trailing slash lets the constructor append the database name directly.
        externalDbDir = externalDir.exists() ? externalDir.getAbsolutePath() + "/" : null;
    }

    public static void initInternalDir() {
        final String key = ServerConfig.getMapKey();
        File internalRoot = Environment.getDataDirectory();

        File dbDir = new File(internalRoot, "data/" + key + "/databases/");
        dbDir.mkdirs();
        internalDbDir = dbDir.exists() ? dbDir.getAbsolutePath() + "/" : null;
    }

    public final int version;

    public final String dbPath;

    /**
     * Cleared only for paths inside the external directory; then both getters go through the
     * custom open below.
     */
    public boolean useDefaultOpen = true;

    public SQLiteDatabase cachedDatabase = null;
    /**
     * Set while a custom open is in progress, so a nested getWritableDatabase call from onCreate,
     * onUpgrade or onOpen throws instead of opening a second handle.
     */
    public boolean opening = false;

    public String getDbPath() { return dbPath; }


    public CacheDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, boolean useExternal) {
        super(context, name, factory, version);
        this.factory = factory;
        this.version = version;

        // A null name gives a null dbPath and leaves useDefaultOpen true, so the inherited open
        // handles it.
        if (name == null) {
            this.dbPath = null;
        } else {
            final String dbDir = getDbDirectory(useExternal);
            this.dbPath = dbDir != null ? dbDir + name : null;
            // The reference comparison works because getDbDirectory returns the same static String
            // object. It holds only when useExternal was requested and the external directory
            // exists.
            if (dbDir != null && dbDir == externalDbDir) {
                useDefaultOpen = false;
            }
        }
    }

    /** The external file is read through the same handle that getWritableDatabase opens. */
    @Override
    public synchronized SQLiteDatabase getReadableDatabase() {
        return useDefaultOpen ? super.getReadableDatabase() : getWritableDatabase();
    }

    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        if (useDefaultOpen) {
            return super.getWritableDatabase();
        }

        // A closed or read-only cached handle is not reused; a fresh one is opened instead.
        if (cachedDatabase != null && cachedDatabase.isOpen() && !cachedDatabase.isReadOnly()) {
            return cachedDatabase;
        }

        if (opening) {
            throw new IllegalStateException("getWritableDatabase called recursively");
        }

        SQLiteDatabase db = null;
        try {
            opening = true;
            db = SQLiteDatabase.openOrCreateDatabase(dbPath, factory);

            // A stored user version of 0 means a new file and runs onCreate. Any other mismatch
            // calls onUpgrade: stored 2 with version 3 gives onUpgrade(db, 2, 3), and a stored
            // version above this.version also goes to onUpgrade.
            final int version = db.getVersion();
            if (version != this.version) {
                try {
                    db.beginTransaction();

                    if (version == 0) {
                        onCreate(db);
                    } else {
                        onUpgrade(db, version, this.version);
                    }

                    // The version is set inside the transaction, so if onCreate or onUpgrade
                    // throws, the old version stays and the step runs again on the next open.
                    db.setVersion(this.version);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }

            onOpen(db);
        } catch (Throwable t) {
            opening = false;
            if (db != null) {
                db.close();
            }
            throw t;
        }

        opening = false;
        // The earlier handle is closed only after the new one has opened, and errors from that
        // close are ignored.
        if (cachedDatabase != null) {
            try {
                cachedDatabase.close();
            } catch (Exception ignored) {
            }
        }
        cachedDatabase = db;
        return db;
    }
}
