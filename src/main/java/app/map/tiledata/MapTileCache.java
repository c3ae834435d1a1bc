/*
 * Keeps downloaded map tiles in a SQLite table keyed by tile uid, with one database per tile kind.
 * saveTile finds where each response header ends and stores the whole buffer along with that body
 * offset. loadTile reads it back as a stream that starts at the body. A running tileCount, seeded
 * from the row count on open, decides when the whole database file is deleted and reopened empty;
 * clearCache does the same on demand. loadTile, saveTile and clearCache are synchronized on the
 * cache.
 */
package app.map.tiledata;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.io.File;

import app.data.DbAdapter;
import app.data.GzipAwareInputStream;
import app.data.StorageUtils;
import model.TypedValue;

public class MapTileCache extends DbAdapter {
	public static final String[] TILE_COLUMNS;
	
	public enum TileTable
	implements TableSchema {
		MapTile(
				"create table if not exists MapTile (uid integer primary key, created long, imgsize int, bodyindex int, tileimg blob);"
		);
		
		public String sql;
		
		TileTable(String sql) {
			this.sql = sql;
		}
		

		@Override
		public String getTableName() {
			return name();
		}
		
		@Override
		public String getCreateSql() {
			return sql;
		}
		
		@Override
		public String getIndexSql() {
			return null;
		}
	}
	
	public Context context = null;
	public String dbName = null;
	
	/**
	 * Count at which saveTile wipes the database before inserting.
	 */
	private static final int MAX_CACHED_TILES = 100;
	public int tileCount = 0;
	
	public MapTileCache(Context context, String dbName) {
		boolean isWritable = false;
		// The five listed database names are opened with 1 and any other name with 0.
		if( dbName.equals("mapTile.db") || dbName.equals("SatelliteTile.db") || dbName.equals("OverlayTile.db"))
		{
				isWritable = true;
		}
		else if( dbName.equals("TrafficTile.db") || dbName.equals("BicycleTile.db") )
		{
			isWritable = true;
		}
		
		super.open(context, dbName, isWritable? 1:0, false );
		this.context = context;
		this.dbName = dbName;
		
		if (database != null) {
			// Counting rows once here lets saveTile track size with tileCount instead of querying
			// on every save.
			Cursor c = query(TileTable.MapTile, TILE_COLUMNS, null, null, null, null, null, null);
			if (c != null) {
				tileCount = c.getCount();
				c.close();
			}
		}
	}
	
	
	static {
		TILE_COLUMNS = new String[] { "uid", "imgsize", "bodyindex", "tileimg" };
	}
	
	@Override
	public TableSchema[] buildTables() {
		return TileTable.values();
	}
	
	@Override
	public void migrate(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	public synchronized TypedValue loadTile(int uid) {
		TypedValue result = null;
		try {
			// An early return for a null cursor still reaches the finally, which ends the
			// transaction without marking it successful.
			database.beginTransaction();
			Cursor tiles = query(TileTable.MapTile, TILE_COLUMNS, "uid=" + uid, null, null, null, null, null);
			if (tiles == null) {
				return null;
			}
			try {
				if (tiles.getCount() != 0) {
					tiles.moveToFirst();
					byte[] tileImage = tiles.getBlob(tiles.getColumnIndexOrThrow("tileimg"));
					final int bodyIndex = tiles.getInt(tiles.getColumnIndexOrThrow("bodyindex"));
					final int imgSize = tiles.getInt(tiles.getColumnIndexOrThrow("imgsize"));
					
					result = new TypedValue();
					// saveTile stored imgsize as fileSize + bodyIndex, so this difference gives
					// back the original fileSize; for example, fileSize 3000 with bodyIndex 24 is
					// stored as 3024 and yields 3000.
					result.kind = (imgSize - bodyIndex);
					// value에 GzipAwareInputStream타입의 객체 생성
					result.value = new GzipAwareInputStream(tileImage, bodyIndex, result.kind);
				}
			}
			finally {
				tiles.close();
			}	
			database.setTransactionSuccessful();
		} catch (Exception e) {
			// A failure is printed and the method returns whatever result held at that point,
			// which is null if it was not yet built.
			e.printStackTrace();
		} finally {
			database.endTransaction();
		}
		return result;
	}

	public synchronized boolean saveTile(int uid, Object value, int fileSize) {	
		if( StorageUtils.hasFreeSpace(fileSize, false) == false )
		{
			return false;
		}
		
		// Once the limit is reached, the whole database file is removed and reopened, dropping
		// every cached tile at once rather than the oldest ones.
		if (tileCount >= MAX_CACHED_TILES) {
			String dbPath = super.getDatabaseName();
			if (dbPath == null) {
				return false;
			}

			File dbFile = new File(dbPath);
			if (dbFile.exists()) {
				close();
				dbFile.delete();

				super.open(context, dbName, 1,false);
				tileCount = 0;
			}
		}
		
		GzipAwareInputStream proxy = (GzipAwareInputStream) value;
		byte[] buffer = proxy.getBuffer();
		
		// body index를 구한다.
		int bodyIndex = 0;
		// A zero offset means the buffer still begins with the response header, so the body start
		// is found by scanning; otherwise the stream's offset is used as the body index.
		if (proxy.offset == 0) {
			int i = 0;
			// Scans for the first CR LF CR LF; if the blank line spans bytes 20 to 23, the loop
			// stops at i = 20 and bodyIndex becomes 24.
			for (; i + 4 < fileSize; ++i) {
				if (buffer[i] != 0x0d
						|| buffer[i + 1] != 0x0a
						|| buffer[i + 2] != 0x0d
						|| buffer[i + 3] != 0x0a) {
					continue;
				}
				break;
			}
			// the body starts right after the blank line ending the header
			bodyIndex = i + 4;
		} else {
			bodyIndex = proxy.offset;
		}
		
		// INSERT OR REPLACE overwrites a row with the same uid, and tileCount is incremented below
		// either way, so it counts saves rather than distinct rows.
		SQLiteStatement statement = database.compileStatement("INSERT OR REPLACE INTO MapTile (uid,created,imgsize,bodyindex,tileimg) VALUES (?,?,?,?,?)");
		statement.bindLong(1, uid);
		statement.bindLong(2, System.currentTimeMillis());
		statement.bindLong(3, fileSize + bodyIndex);
		statement.bindLong(4, bodyIndex);
		statement.bindBlob(5, buffer);
		statement.execute();
		statement.close();

		++tileCount;
		return false;
	}
	
	/**
	 * Does nothing when the database has no path or its file is absent; otherwise it deletes the
	 * file, reopens it with 1 and resets tileCount.
	 */
	public synchronized void clearCache() {
		String dbPath = super.getDatabaseName();
		if (dbPath == null) {
			return;
		}

		File dbFile = new File(dbPath);
		if (dbFile.exists()) {
			close();
			dbFile.delete();

			super.open(context, dbName,1, false);
			tileCount = 0;
		}
	}
}
