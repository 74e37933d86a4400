/*
 * Reads and updates text values by name in the env table of a SQLite file named env.db, inside the
 * directory passed to the constructor. open creates one shared connection on first use and reuses
 * it until close clears it. If opening fails, the getters return the caller's default and the
 * setters do nothing.
 */
package jp.co.garmetec.voguetv;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class TvEnvDatabase
{

	static final boolean DEBUG = true;
	private final String TAG = "TunerEnvDatabase";
	private final String ENV_DB_PATH = "env.db";
	private String filePath = "";
	private SQLiteDatabase db = null;

	public TvEnvDatabase(String fileDirPath)
	{
		filePath = fileDirPath;
	}

	private SQLiteDatabase open()
	{
		if (db != null)
			return db;

		String dbFilePath = filePath + "/" + ENV_DB_PATH;
		try
		{
			db = SQLiteDatabase.openDatabase(dbFilePath, null, SQLiteDatabase.OPEN_READWRITE);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return db;
	}

	void close()
	{
		try
		{
			if (db != null)
			{
				db.close();
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		// Cleared even if close threw, so the next open tries a fresh connection.
		db = null;
	}

	/**
	 * Returns the stored text parsed as an int, so a row holding "12" gives 12; with no matching
	 * row the default comes back unchanged, and non-numeric text makes parseInt throw.
	 */
	public int getIntParam(String name, int dafault)
	{
		int value = dafault;
		SQLiteDatabase sqliteDatabase = open();
		if (sqliteDatabase == null)
			return value;
		Cursor cursor = db.rawQuery("select value from env where name = ?", new String[] { String.valueOf(name) });
		if (cursor.moveToFirst())
		{
			value = Integer.parseInt(cursor.getString(cursor.getColumnIndex("value")));
		}
		cursor.close();
		return value;
	}

	/**
	 * Writes inside a transaction, and endTransaction rolls back unless setTransactionSuccessful
	 * was reached; the connection is then closed, so the next call reopens it. UPDATE changes only
	 * an existing row, so a name missing from the table stays missing.
	 */
	public void setIntParam(String name, int value)
	{
		SQLiteDatabase sqliteDatabase = open();
		if (sqliteDatabase == null)
			return;
		String sql = "update env set value = ? where name = ?";
		db.beginTransaction();
		try
		{
			db.execSQL(sql, new Object[] { String.valueOf(value), String.valueOf(name) });
			db.setTransactionSuccessful();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		db.endTransaction();
		close();
		return;
	}

	public String getStringParam(String name, String dafault)
	{
		String value = dafault;
		SQLiteDatabase sqliteDatabase = open();
		if (sqliteDatabase == null)
			return value;
		Cursor cursor = db.rawQuery("select value from env where name = ?", new String[] { String.valueOf(name) });
		if (cursor.moveToFirst())
		{
			value = cursor.getString(cursor.getColumnIndex("value"));
		}
		cursor.close();
		return value;
	}

	/**
	 * Same UPDATE rule as setIntParam, but the connection stays open afterwards; a null value is
	 * stored as the text "null" by String.valueOf.
	 */
	public void setStringParam(String name, String value)
	{
		SQLiteDatabase sqliteDatabase = open();
		if (sqliteDatabase == null)
			return;
		String sql = "update env set value = ? where name = ?";
		db.beginTransaction();
		try
		{
			db.execSQL(sql, new Object[] { String.valueOf(value), String.valueOf(name) });
			db.setTransactionSuccessful();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		db.endTransaction();
		return;
	}

}
