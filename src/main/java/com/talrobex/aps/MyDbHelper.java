/*
 * Creates and upgrades the app's SQLite database through ORMLite. onCreate builds three entity
 * tables. onUpgrade drops all three and then calls onCreate, so a version bump discards every
 * stored row instead of migrating it. SQL errors are printed and swallowed, so the helper carries
 * on with whatever tables exist.
 */
package com.talrobex.aps;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.talrobex.aps.main.entity.PushMessageEntity;
import com.talrobex.aps.park.entity.ParkEntity;
import com.talrobex.aps.park.entity.ParkHghEntity;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class MyDbHelper extends OrmLiteSqliteOpenHelper {

	/**
	 * Raising this number makes existing installs run onUpgrade, which empties all three tables.
	 */
	private static final int DATABASE_VERSION = 10;
	private static final String DATABASE_NAME = MyDbHelper.class.getName();

	public MyDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			TableUtils.createTable(connectionSource, ParkEntity.class);
			TableUtils.createTable(connectionSource, PushMessageEntity.class);
			TableUtils.createTable(connectionSource, ParkHghEntity.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion,
			int newVersion) {
		try {
			// The true flag tells ORMLite to ignore drop errors, such as a table that was never
			// created, so a partial earlier create doesn't block the upgrade.
			TableUtils.dropTable(connectionSource, ParkEntity.class, true);
			TableUtils.dropTable(connectionSource, PushMessageEntity.class, true);
			TableUtils.dropTable(connectionSource, ParkHghEntity.class, true);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// This runs even when a drop threw, because the catch above swallows the exception.
		onCreate(database, connectionSource);
	}
}
