/*
 * Provides one process-wide SQLite handle to an airport database shipped in the app's assets. On
 * the first call to open, the asset db/airport_4.db is copied to the app's database path if no
 * file is there yet. The file is then opened read-write and cached in a static field for all later
 * callers.
 */
package com.talrobex.aps.flt.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class AirportDbUtils {
	
	public static final String AIRPORT_DB_NAME = "airport_4.db";
	public static final String AIRPORT_TBL_NAME = "tbl_airport";
	public static final String AIRPORT_COL_ID = "airport_id";
	public static final String AIRPORT_COL_NAME = "name";
	public static final String AIRPORT_COL_NAME_PY = "name_py";
	public static final String AIRPORT_COL_NAME_PINYIN = "name_pinyin";
	public static final String AIRPORT_COL_CODE = "code";
	public static final String AIRPORT_COL_AORD = "aord";

	private static SQLiteDatabase mSQLiteDatabase;
	
	public static SQLiteDatabase open(Context context) {
		// Any exception is only printed and the field stays null. open then returns null, and the
		// next call tries the copy and open again.
		if (mSQLiteDatabase == null) {
			try {
				File dbFile = context.getDatabasePath(AIRPORT_DB_NAME);
				// copy the bundled database out of the assets on first use
				if(!dbFile.exists()) {
					File dir = dbFile.getParentFile();
					if (!dir.exists()){
						dir.mkdirs();
					}
					
					InputStream is = context.getAssets().open("db/" + AIRPORT_DB_NAME);
					// copied under a temporary name first, so a failed copy leaves no database file
					File tmpFile = new File(dbFile.getPath() + ".tmp");
					OutputStream os = new FileOutputStream(tmpFile);
					
					byte[] buffer = new byte[1024];
					int length;
					// Copies in 1024-byte chunks until read reports no more bytes.
					while ((length = is.read(buffer)) > 0) {
						os.write(buffer, 0, length);
					}
					
					os.flush();
					os.close();
					is.close();
					tmpFile.renameTo(dbFile);
				}
				
				mSQLiteDatabase = SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return mSQLiteDatabase;
	}
}
