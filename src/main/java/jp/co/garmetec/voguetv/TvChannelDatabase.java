/*
 * Reads and updates rows of channeltbl in the SQLite file channel_t_work.db, which lives in the
 * directory given to the constructor, and maps each row to a TvChannelInfo. Each public query
 * calls open(), runs its SQL and then calls close(), so no handle stays open between calls. The
 * list queries return rows ordered by space and channel_no, and sortSubChannel then moves each
 * sub-channel up behind its parent. The methods return null when the database cannot be opened or
 * no row matches.
 */
package jp.co.garmetec.voguetv;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class TvChannelDatabase  
{
	private final String TAG = "TvChannelDatabase";
	final static boolean DEBUG = true;

	private final String CHANNEL_WW_DB_PATH = "channel_t_work.db";
	private String filePath = "";
	/**
	 * This cached handle is shared by open() and close(). It is null whenever the database is
	 * closed or the last open attempt failed.
	 */
	private SQLiteDatabase channel_ww_db = null;


	public TvChannelDatabase(String inFilePath) {
		filePath = inFilePath;
	}
	
	public SQLiteDatabase open()
	{
		// An already-open handle is reused. After a failed open the field stays null, so the next
		// call tries again.
		if (channel_ww_db != null) {
			return channel_ww_db;
		}
		try {
			String filename = filePath + "/" + CHANNEL_WW_DB_PATH;
			channel_ww_db = SQLiteDatabase.openDatabase(filename, null, 
					SQLiteDatabase.OPEN_READWRITE);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		
		return channel_ww_db;
	}
	
	void close()
	{
		try {
			if (channel_ww_db != null)
				channel_ww_db.close();
			
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		// Resetting the handle to null makes the next open() reopen the file instead of returning
		// a closed handle.
		channel_ww_db = null;
	}
	
	public TvChannelInfo[] getAllChannelList()
	{
		Log.d(TAG, "Enter getAllChannelList");
		SQLiteDatabase channel_ww_db = open();
		if (channel_ww_db == null) {
			// A null result means the file could not be opened, and it is also returned below when
			// the query finds no rows.
			return null;
		}
		
		TvChannelInfo[] chInfoArray = null;
		String sql = "select * from channeltbl where service_type = 1 order by space, channel_no";
		Log.v(TAG, "sql = " + sql);
		Cursor c = channel_ww_db.rawQuery(sql, null);
		if (c.moveToFirst()) {
			int cnt = c.getCount();
			Log.v(TAG, "channel record count = " + cnt);
			chInfoArray = new TvChannelInfo[cnt];
			for (int i = 0; i < cnt; i++) {
				chInfoArray[i] = channelData(c);
				c.moveToNext();
			}
		}		
		c.close();
		close();
		// When there are no rows, the array stays null and sortSubChannel passes the null through.
		chInfoArray = sortSubChannel(chInfoArray);

		Log.v(TAG, "Exit getScanChannelList");
		return chInfoArray;
	}

	public TvChannelInfo[] getChannelList()
	{
		Log.v(TAG, "getChannelList");
		TvChannelInfo[] chInfoArray = null;
		SQLiteDatabase channel_ww_db = open();
		if (channel_ww_db == null) {
			return null;
		}		
		String sql = "select * from channeltbl where service_type = 1 order by space, channel_no";
		Log.v(TAG, "sql = " + sql);
		Cursor c = channel_ww_db.rawQuery(sql, null);
		int enableCount = 0;
		if (c.moveToFirst()) {
			int cnt = c.getCount();
			Log.v(TAG, "channel record count = " + cnt);
			chInfoArray = new TvChannelInfo[cnt];
			for (int i = 0; i < cnt; i++) {
				chInfoArray[i] = channelData(c);
				// Enabled rows are counted while reading, so the filtered array below can be sized
				// before it is filled.
				if (chInfoArray[i].getEnable() == 1) {
					enableCount++;
				}
				c.moveToNext();
			}
		}
		c.close();
		close();
		TvChannelInfo[] cinfo = sortSubChannel(chInfoArray);
		TvChannelInfo[] enablecinfo = null;
		// If no channel is enabled, the result is null, not an empty array.
		if (cinfo != null && enableCount > 0) {
			enablecinfo = new TvChannelInfo[enableCount];
			int index = 0;
			for (int i = 0; i < chInfoArray.length; i++) {
				if (cinfo[i].getEnable() == 1) {
					enablecinfo[index++] = cinfo[i];
				}
			}
		}

		Log.v(TAG, "Exit getChannelList");
		return enablecinfo;
	}

	/**
	 * Rows with sub_channel_no 0 keep their index. A sub-channel row, whose sub_channel_no holds
	 * its parent's service id, is inserted by shifting earlier entries right until it reaches its
	 * parent or a sibling, and it never moves below index 1. For example, with A(sid 10), B(sid
	 * 20), C(sid 30) and D(sub 10) at index 3, C and B shift right and D lands at index 1, giving
	 * A, D, B, C.
	 */
	public TvChannelInfo[] sortSubChannel(TvChannelInfo[] cInfo)
	{
		if (cInfo == null)
			return null;

		TvChannelInfo[] cInfo2 = null;
		// 副チャンネルの並び替え
		int count = cInfo.length;
		if (count > 0)
			cInfo2 = new TvChannelInfo[count];
		else
			return cInfo2;

		for (int i = 0; i < cInfo.length; i++) {
			int serviceId = cInfo[i].getSubChannelNo();
			if (serviceId != 0) {
				int j = i;		// 副チャンネルの追い抜き数
				while (j > 1) {
					if (cInfo2[j-1].getServiceId() == serviceId) {
						break;		// 親チャンネルの発見
					} else if (cInfo2[j-1].getSubChannelNo() == serviceId) {
						break;		// 兄弟副チャンネルの発見
					} else {
						cInfo2[j] = cInfo2[j-1];
					}
					j--;
				}
				cInfo2[j] = cInfo[i];
			} else {
				cInfo2[i] = cInfo[i];	// 親チャンネルと単発チャンネル
			}
		}
		return cInfo2;
	}

	/**
	 * Maps one cursor row to a TvChannelInfo. The space column becomes the type, and the column
	 * spelled affilication_id is read as it is stored.
	 */
	private TvChannelInfo channelData(Cursor c) {
		TvChannelInfo  cInfo = new TvChannelInfo();
		cInfo.setType(c.getInt(c.getColumnIndex("space")));
		cInfo.setFrequency(c.getInt(c.getColumnIndex("frequency")));
		cInfo.setServiceId(c.getInt(c.getColumnIndex("service_id")));
		cInfo.setChannelNo(c.getInt(c.getColumnIndex("channel_no")));
		cInfo.setSubChannelNo(c.getInt(c.getColumnIndex("sub_channel_no")));
		cInfo.setRemokonNo(c.getInt(c.getColumnIndex("remokon")));
		cInfo.setTransportName(c.getString(c.getColumnIndex("transport_stream_name")));
		cInfo.setChannelName(c.getString(c.getColumnIndex("service_name")));
		cInfo.setOneSegServiceId(c.getInt(c.getColumnIndex("one_seg_service_id")));
		cInfo.setCurrentCn(c.getDouble(c.getColumnIndex("current_cn")));
		cInfo.setMaxCn(c.getDouble(c.getColumnIndex("max_cn")));
		cInfo.setEnable(c.getInt(c.getColumnIndex("enable")));
		cInfo.setAffilicationId(c.getInt(c.getColumnIndex("affilication_id")));
		return cInfo;
	}

	public TvChannelInfo[] getAffiliationChannelList(int services_id) {
		SQLiteDatabase channel_ww_db = open();
		if (channel_ww_db == null) {
			return null;
		}

		TvChannelInfo[] chInfoArray = null;
		// serviceIdに対応するafflication_idを検索する
		int affiliation_id = -2;
		String sql = "select affilication_id from channeltbl where service_id = " + services_id;
		Cursor c = channel_ww_db.rawQuery(sql, null);
		if (c.moveToFirst()) {
			affiliation_id = c.getInt(c.getColumnIndex("affilication_id"));				
		}
		c.close();

		if (affiliation_id >= 0) {
			// Selects disabled top-level channels (no parent) that share the affiliation, with the
			// strongest current C/N value first.
			sql = "select distinct * from channeltbl where sub_channel_no = 0 and enable = 0 and affilication_id = " 
					+ affiliation_id + " order by current_cn desc";
			c = channel_ww_db.rawQuery(sql, null);
			if (c.moveToFirst()) {
				int cnt = c.getCount();
				chInfoArray = new TvChannelInfo[cnt];
				for (int i = 0; i < cnt; i++) {
					chInfoArray[i] = channelData(c);
					c.moveToNext();
				}
			}
			c.close();
		}
		close();
		return chInfoArray;		
	}
	
	public void updateChannelInfo(TvChannelInfo rinfo) {
		Log.v(TAG, "updateChannelInfo");
		SQLiteDatabase channel_ww_db = open();
		if (channel_ww_db == null)
			return;
		
		// A non-zero remote number is first removed from every row that holds it, so each number
		// stays on at most one channel. Zero means no number and is never cleared.
		if (rinfo.getRemokonNo() != 0) {
			String sql = "update channelTbl set remokon = 0 where remokon = " + rinfo.getRemokonNo();
			Log.v(TAG, "sql = " + sql);
			channel_ww_db.execSQL(sql);
		}
		
		String sql = "update channeltbl set remokon = " 
				+ rinfo.getRemokonNo() + ", enable = " 
				+ rinfo.getEnable() + " where service_id = " + rinfo.getServiceId();
		Log.v(TAG, "sql = " + sql);
		channel_ww_db.execSQL(sql);
		// The enable flag spreads through the group. For a parent, it goes to all rows whose
		// sub_channel_no is its service id. For a sub-channel with sub_channel_no 10, it goes to
		// service 10 and to every row with sub_channel_no 10.
		if (rinfo.getSubChannelNo() == 0) {
			sql = "update channeltbl set enable = " + rinfo.getEnable() + " where sub_channel_no = " + rinfo.getServiceId();
			Log.v(TAG, "sql = " + sql);
			channel_ww_db.execSQL(sql);
		} else {
			sql = "update channeltbl set enable = " + rinfo.getEnable() 
					+ " where service_id = " + rinfo.getSubChannelNo() 
					+ " or sub_channel_no = " + rinfo.getSubChannelNo();
			Log.v(TAG, "sql = " + sql);
			channel_ww_db.execSQL(sql);
		}
		close();
	}
}
