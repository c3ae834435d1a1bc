/*
 * A base class for SQLite stores whose tables come from TableSchema objects supplied by
 * subclasses. open builds the schema list, creates the helper and opens a writable database. Each
 * writable open reapplies every table's create and index SQL, and version upgrades go through the
 * subclass's migrate with SQLException only logged. Queries retry up to three times and then drop
 * and rebuild the table. Only open assigns database, so every other method that touches it
 * requires open to have run first.
 */
package app.data;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import app.util.ThreadUtils;

/**
 * TableSchema 목록으로 테이블을 구성하는 SQLite DbAdapter.
 */
public abstract class DbAdapter {

    /**
     * Supplies the DDL for one table. The index SQL may be empty, in which case it is skipped.
     */
    public interface TableSchema {
        String getCreateSql();
        String getIndexSql();
        String getTableName();
    }
    
    public class OpenHelper extends CacheDbHelper {
    	public final DbAdapter adapter;
    	
    	public OpenHelper(Context context, String dbPath, int dbVersion, boolean useExternal, DbAdapter adapter) {
            super(context, dbPath, null, dbVersion, useExternal);
            this.adapter = adapter;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        }
        
        @Override
        public void onOpen(SQLiteDatabase db) {
            // A read-only database cannot run DDL, so schemas are applied only when it is
            // writable. The create SQL runs on every open, so it must succeed when the table
            // already exists, or execSQL throws.
            if(db.isReadOnly()) return;
            // 모든 테이블 스키마 적용
            for (TableSchema schema : getTables(DbAdapter.this)) {
                applySchema(DbAdapter.this, db, schema);
            }
        }
        
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        	// Migration errors are logged rather than rethrown, and the onCreate call that follows
        	// does nothing.
        	if(adapter != null) adapter.upgradeSafely(db, oldVersion, newVersion);
            onCreate(db);
        }

    }
	
    public OpenHelper openHelper;
    public SQLiteDatabase database; 
    public TableSchema[] tables;
    
    //======================================================================================================================
    //<initing 전용>==================================================================================================================
    //======================================================================================================================
	
    public void open(Context context, String defPath, int defVersion, boolean useExternal) {
    	// tables must be set before the database opens, because onOpen iterates over it.
    	tables = buildTables();
    	openHelper = new OpenHelper(context, defPath, defVersion, useExternal, this);
        openDatabase();
    }
    
    public abstract TableSchema[] buildTables();
    public abstract void migrate(SQLiteDatabase db, int oldVersion, int newVersion);
    
    /** 업그레이드 중 발생한 SQLException은 로그만 남김 */
    public final void upgradeSafely(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            migrate(db, oldVersion, newVersion);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    
    public void openDatabase() throws SQLException {
        database = openHelper.getWritableDatabase();
    }
    
    public static void applySchema(DbAdapter adapter, SQLiteDatabase db, TableSchema tb) {
    	adapter.executeSchema(db, tb);
    }
    
    public static TableSchema[] getTables(DbAdapter adapter) {
    	return adapter.tables;
    }
    
    /** TableSchema 통한 실제 테이블 스키마 생성 작업 */
    public final void executeSchema(SQLiteDatabase db, TableSchema schema) {
		db.execSQL(schema.getCreateSql());
		String indexSql = schema.getIndexSql();
		if(TextUtils.isEmpty(indexSql) == false) {
			db.execSQL(indexSql);
		}
	}
    
    /**
     * isOpen and close both need database to have been assigned by open.
     */
    public boolean isOpen() {
    	return database.isOpen();
    }
    public void close() {
    	database.close();
    }
    
    public String getDatabaseName() {
    	return openHelper.getDbPath();
    }
    public static void setDebugEnabled(boolean enable) {
    	CacheDbHelper.initDirs(enable);
    }
    
    //======================================================================================================================
    //<reader 전용>==================================================================================================================
    //======================================================================================================================
    
    public Cursor query(TableSchema schema, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
    	return queryWithRetry(schema, columns, selection, selectionArgs, groupBy, having, orderBy, limit, 0);
    }
    
    /**
     * Calls with counts 0, 1 and 2 run the query, and on a SQLException each sleeps 10 ms and
     * recurses. When the count reaches 3 the table is dropped and recreated, losing its rows, and
     * null is returned, so callers must handle a null cursor.
     */
    public Cursor queryWithRetry(TableSchema schema, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit, int retryCount) {
        if (retryCount == 3) {
        	recreateTable(schema); // 쿼리가 계속 실패하면 테이블 재생성
            return null;
        }
        Cursor c = null;
        try {
            c = database.query(schema.getTableName(), columns, selection, selectionArgs, groupBy, having, orderBy, limit);
        } catch (SQLException e) {
            e.printStackTrace();
            ThreadUtils.sleep(10L);
            return queryWithRetry(schema, columns, selection, selectionArgs, groupBy, having, orderBy, limit, retryCount + 1);
        }
        return c;
    }
    	
    	
  //======================================================================================================================
    //<writer 전용>==================================================================================================================
    //======================================================================================================================
    
    
    public final void recreateTable(TableSchema schema) {
    	// Drops the table, then recreates it through executeSchema, index included.
    	dropTable(schema.getTableName());
		executeSchema(database, schema); 
    }
    
    public void dropTable(String tableName) {
    	database.execSQL("DROP TABLE IF EXISTS "+tableName);
    }
    
}
