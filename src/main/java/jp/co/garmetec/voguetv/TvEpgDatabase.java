/*
 * Reads and updates a SQLite program-guide database (epg_work.db under a given directory) and
 * turns rows into TvEventInfo or TvEventDetailInfo objects. Every query method first calls open(),
 * which lazily opens the file read-write and caches the handle in the db field, so all later calls
 * share one connection. Each query is built by joining strings, run with rawQuery, and the cursor
 * is copied row by row into a new array. Failures are printed and turned into null, -1 or 0 rather
 * than thrown. findEventList widens keyword searches with full-width/half-width and
 * hiragana/katakana variants made by the static converters at the end.
 */
package jp.co.garmetec.voguetv;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class TvEpgDatabase {
	
	/**
	 * Gates only the entry log of each method; the "sql = " logs are written whether or not this
	 * is set.
	 */
	static final boolean DEBUG = true;
	private final String TAG = "TvEpgDatabase";
	private final String EPG_DB_PATH = "epg_work.db";	// EPGデータベースのファイル名
	
	/**
	 * Directory that holds the database; open() appends "/" and EPG_DB_PATH, so it should not end
	 * with a slash.
	 */
	private String filePath = "";
	
	/**
	 * Cached handle shared by every method; set only by open().
	 */
	private SQLiteDatabase db = null;
	
	public TvEpgDatabase(String filePath) {
		this.filePath = filePath;
	}
	
	/**
	 * Returns the cached handle if one exists, otherwise opens the file read-write without
	 * creating it. On failure the trace is printed and null is returned, leaving db null so the
	 * next call tries again.
	 */
	public SQLiteDatabase open() {
		if (db != null) return db;
		try {
			db = SQLiteDatabase.openDatabase(filePath + "/" + EPG_DB_PATH, null, SQLiteDatabase.OPEN_READWRITE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return db;
	}
	
	/**
	 * Closes the handle passed in, not the db field, and ignores null. Errors while closing are
	 * printed, not thrown.
	 */
	void close(SQLiteDatabase db) {
		if (db == null) return;
		try {
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Looks up the event on a service at a time value and returns the event_id of the first
	 * matching row. Returns -1 when the database cannot be opened, no row matches, or the query
	 * throws.
	 */
	public int getEventId(int type, int serviceId, int time) {
		if(DEBUG) Log.d(TAG, "getEventId");
		int eventId = -1;
		try{
			SQLiteDatabase db = open();
	        if(null == db){
	        	return -1;
	        } else {
				String table = GetTable(type);
	
				String sql = "select event_id from " + table + " where";
				
				sql += " service_id = " + serviceId;
				sql += " and ((";
				sql += time + " <= starttime and endtime < " + time + ")";
				sql += " or (";
				sql += time + " < endtime and starttime <= " + time + "))";
				
				Log.d(TAG, "sql = " + sql);
				Cursor cursor = db.rawQuery(sql, null);
				if (cursor.moveToFirst()) {
					
					eventId = cursor.getInt(cursor.getColumnIndex("event_id"));
				}
				cursor.close();
	        }
		} catch(Exception e) {
			e.printStackTrace();
		}
		return eventId;
	}
	
	/**
	 * Returns every event on one service in start-time order, or null when none exist or on error;
	 * an empty result gives null, not an empty array. The type argument is copied into each
	 * result, not read from a column.
	 */
	public TvEventInfo[] getEventList(int type, int serviceId) {
		if(DEBUG) Log.d(TAG, "getEventList");
		TvEventInfo[] eventList = null;
		try{
			SQLiteDatabase db = open();
	        if(null == db){
	        	return null;
	        } else {
				String table = GetTable(type);
	
				String sql = "select event_id, starttime, endtime, title, description, category_id_large, share_count, reserve_id from " + table + " where";
				
				sql += " service_id = " + serviceId;
				sql += " order by starttime";
	
				Log.d(TAG, "sql = " + sql);
				Cursor cursor = db.rawQuery(sql, null);
				// The array is sized from getCount and filled by stepping the cursor once per
				// slot, so slot i holds the i-th row of the ordered result.
				if (cursor.moveToFirst()) {
					int count = cursor.getCount();
					eventList = new TvEventInfo[count];
					
					for (int i = 0; i < count; i++) {
						TvEventInfo event = new TvEventInfo();
						event.setType(type);
						event.setServiceId(serviceId);
						event.setEventId(cursor.getInt(0));
						event.setStartTime(cursor.getInt(1));
						event.setEndTime(cursor.getInt(2));
						event.setTitle(cursor.getString(3));
						event.setDescription(cursor.getString(4));
						event.setCategoryIdLarge(cursor.getInt(5));
						event.setShareCount(cursor.getInt(6));
						event.setReserveId(cursor.getInt(7));
			
						eventList[i] = event;
						cursor.moveToNext();
					}
				}
				cursor.close();
	        }
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return eventList;
	}
	
	
	/**
	 * Returns the events airing now on every service of a table, sorted by service_id, or null
	 * when none match or on error.
	 */
	public TvEventInfo[] getCurrentEventList(int type) {
		if(DEBUG) Log.d(TAG, "getCurrentEventList");
		TvEventInfo[] eventList = null;
		try {
			SQLiteDatabase db = open();
			if(null == db){
				return null;
			} else {
				String table = GetTable(type);

				// Minutes since the Unix epoch, the same unit the query compares with starttime
				// and endtime; for example 1,700,000,000,000 ms becomes 28,333,333.
				int now = (int) (System.currentTimeMillis() / 1000 / 60);
				String sql = "select service_id, event_id, starttime, endtime, title, description, category_id_large, share_count from " + table + " where";

				sql += " starttime" + " <= " + now + " and " + now + " < endtime";
				sql += " order by service_id";

				Log.d(TAG, "sql = " + sql);
				Cursor cursor = db.rawQuery(sql, null);
				if (cursor.moveToFirst()) {
					int count = cursor.getCount();
					Log.d(TAG, "count = " + count);
					eventList = new TvEventInfo[count];

					for (int i = 0; i < count; i++) {
						TvEventInfo event = new TvEventInfo();
						event.setType(type);
						event.setServiceId(cursor.getInt(0));
						event.setEventId(cursor.getInt(1));
						event.setStartTime(cursor.getInt(2));
						event.setEndTime(cursor.getInt(3));
						event.setTitle(cursor.getString(4));
						event.setDescription(cursor.getString(5));
						event.setCategoryIdLarge(cursor.getInt(6));
						event.setShareCount(cursor.getInt(7));

						eventList[i] = event;
						cursor.moveToNext();
					}
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return eventList;
	}
	
	
	/**
	 * 検索
	 * @param keyword
	 * @param categoryId -1 で指定なし
	 * @param searchType
	 * 0=種別1～3(epg_t, epg_bs, epg_cs)をまとめて検索, それ以外=指定した種別のみ
	 * @return 最大501件
	 */
	public TvEventInfo[] findEventList(String keyword, int categoryId, int searchType) {
		// Builds a WHERE fragment from the keyword and category, then either queries one type or
		// unions types 1 to 3. Results are limited to channels listed in search_channel and to
		// events whose end is still ahead of the current minute.
		if(DEBUG) Log.d(TAG, "findEventList");
		TvEventInfo[] eventList = null;
		try {
			SQLiteDatabase db = open();
			if(null == db){
				return null;
			} else {
				
				String condition = "";
				// A null or empty keyword adds no text filter, so only the category and channel
				// rules apply.
				if (keyword != null && keyword.length() != 0) {
					
					// SQL文字列リテラル用にシングルクォートをエスケープ
					keyword = keyword.replace("'", "''");
					
					// Each variant is matched against title, description and extended, fifteen
					// LIKE clauses joined by OR. For example "ＴＶてれび" yields "TVてれび", "ＴＶてれび",
					// "TVテレビ" and "ＴＶてれび".
					String keyHankaku = zenkakuNumToHankaku(keyword); // 英数(全角→半角)
					String keyZenkaku = hankakuNumberToZenkakuNumber(keyword); // 英数(半角→全角)
					String keyZenkakuKatakana = zenkakuHiraganaToZenkakuKatakana(keyHankaku); // 「ひらがな」→「カタカナ」
					String keyZenkakuHiragana = zenkakuKatakanaToZenkakuHiragana(keyZenkaku); // 「カタカナ」→「ひらがな」

					condition += "(";
					condition += "title like '%" + keyword + "%'";
					condition += " or title like '%" + keyHankaku + "%'"; // 英数(全角→半角)
					condition += " or title like '%" + keyZenkaku + "%'"; // 英数(半角→全角)
					condition += " or title like '%" + keyZenkakuKatakana + "%'"; // 「ひらがな」→「カタカナ」
					condition += " or title like '%" + keyZenkakuHiragana + "%'"; // 「カタカナ」→「ひらがな」
					condition += " or description like '%" + keyword + "%'";
					condition += " or description like '%" + keyHankaku + "%'"; // 英数(全角→半角)
					condition += " or description like '%" + keyZenkaku + "%'"; // 英数(半角→全角)
					condition += " or description like '%" + keyZenkakuKatakana + "%'"; // 「ひらがな」→「カタカナ」
					condition += " or description like '%" + keyZenkakuHiragana + "%'"; // 「カタカナ」→「ひらがな」
					condition += " or extended like '%" + keyword + "%'";
					condition += " or extended like '%" + keyHankaku + "%'"; // 英数(全角→半角)
					condition += " or extended like '%" + keyZenkaku + "%'"; // 英数(半角→全角)
					condition += " or extended like '%" + keyZenkakuKatakana + "%'"; // 「ひらがな」→「カタカナ」
					condition += " or extended like '%" + keyZenkakuHiragana + "%'"; // 「カタカナ」→「ひらがな」
					condition += ")";
				}
				// Any negative categoryId skips the category filter; 0 and above filter on
				// category_id_large.
				if (categoryId > -1) {
					if (condition.length() != 0) {
						condition += " and";
					}
					condition += " category_id_large = " + categoryId;
				}

				int now = (int) (System.currentTimeMillis() / 1000 / 60);
				String sql;
				
				// A non-zero searchType reads the table from GetTable and keeps rows whose type
				// column equals it and whose service is enabled for that type in search_channel.
				if (searchType != 0) {
					// 指定した種別のみ
					sql = "select distinct type, service_id, event_id, starttime, endtime, title, description, category_id_large, reserve_id from " + GetTable(searchType);
					
					sql += " where type = " + searchType;
					sql += " and service_id in (select service_id from search_channel where type = " + searchType + ")";
					
					sql += " and endtime > " + now;
					
					if (condition.length() != 0) {
						sql += " and " + condition;
					}
				} else {
					// 種別1～3をまとめて検索
					sql = "select distinct type, service_id, event_id, starttime, endtime, title, description, category_id_large, reserve_id from (";
					
					sql += "select type, service_id, event_id, starttime, endtime, title, description, category_id_large, reserve_id from epg_t";
					sql += " where type = 1 and service_id in (select service_id from search_channel where type = 1)";
					sql += " and endtime > " + now;
					if (condition.length() != 0) {
						sql += " and " + condition;
					}
					sql += " union ";
					
					sql += "select type, service_id, event_id, starttime, endtime, title, description, category_id_large, reserve_id from epg_bs";
					sql += " where type = 2 and service_id in (select service_id from search_channel where type = 2)";
					sql += " and endtime > " + now;
					if (condition.length() != 0) {
						sql += " and " + condition;
					}
					sql += " union ";
					
					sql += "select type, service_id, event_id, starttime, endtime, title, description, category_id_large, reserve_id from epg_cs";
					sql += " where type = 3 and service_id in (select service_id from search_channel where type = 3)";
					sql += " and endtime > " + now;
					if (condition.length() != 0) {
						sql += " and " + condition;
					}
					sql += ")";
				}
				
				// Sorting by starttime then title applies to the whole union; the limit is 501
				// rows.
				sql += " order by starttime, title" + " limit " + 501;
				
					Log.d(TAG, "sql = " + sql);
					Cursor cursor = db.rawQuery(sql, null);
					// As in the other list methods, no rows gives a null array, not an empty one.
					if (cursor.moveToFirst()) {
						int count = cursor.getCount();
						Log.d(TAG, "count = " + count);
						eventList = new TvEventInfo[count];
						

						for (int i = 0; i<count; i++) {

							TvEventInfo event = new TvEventInfo();
								event.setType(cursor.getInt(0));
								event.setServiceId(cursor.getInt(1));
								event.setEventId(cursor.getInt(2));
								event.setStartTime(cursor.getInt(3));
								event.setEndTime(cursor.getInt(4));
								event.setTitle(cursor.getString(5));
								event.setDescription(cursor.getString(6));
								event.setCategoryIdLarge(cursor.getInt(7));
								event.setReserveId(cursor.getInt(8));
								eventList[i] = event;
								cursor.moveToNext();

						}
					}
					cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return eventList;
	}
	
	/**
	 * Returns the events on one service that fall within or overlap the range from startTime to
	 * endTime, ordered by start. For a range 600 to 660, an event 590 to 610 matches the second
	 * clause because 600 < 610 and 590 <= 660.
	 */
	public TvEventInfo[] getEventList(int type, int serviceId, int startTime, int endTime) {
		if(DEBUG) Log.v(TAG, "getEventList");
		TvEventInfo[] eventList = null;
		try{
			SQLiteDatabase db = open();
	        if(null == db){
	        	return null;
	        } else {
				String table = GetTable(type);
	
				String sql = "select type, service_id, event_id, starttime, endtime, title, description, category_id_large, share_count, reserve_id from " + table + " where";
				
				sql += " service_id = " + serviceId;
				sql += " and ((";
				sql += startTime + " <= starttime and endtime < " + endTime + ")";
				sql += " or (";
				sql += startTime + " < endtime and starttime <= " + endTime + "))";
				sql += " order by starttime";
	
				Log.v(TAG, "sql = " + sql);
				Cursor cursor = db.rawQuery(sql, null);
				if (cursor.moveToFirst()) {
					int count = cursor.getCount();
					eventList = new TvEventInfo[count];
					
					for (int i = 0; i < count; i++) {
						TvEventInfo event = new TvEventInfo();
						event.setType(cursor.getInt(0));
						event.setServiceId(cursor.getInt(1));
						event.setEventId(cursor.getInt(2));
						event.setStartTime(cursor.getInt(3));
						event.setEndTime(cursor.getInt(4));
						event.setTitle(cursor.getString(5));
						event.setDescription(cursor.getString(6));
						event.setCategoryIdLarge(cursor.getInt(7));
						event.setShareCount(cursor.getInt(8));
						event.setReserveId(cursor.getInt(9));
						
						eventList[i] = event;
						cursor.moveToNext();
					}
				}
				cursor.close();
	        }
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return eventList;
	}
	
	
	/**
	 * Maps full-width digits and Latin letters to ASCII by subtracting the full-width base and
	 * adding the ASCII base; 'Ｂ' becomes 'B'. Other characters, including half-width ones, are
	 * left alone, and the length never changes.
	 */
	private String zenkakuNumToHankaku(String str) {
		
		// 全角英数字を半角に変換
		StringBuffer sb = new StringBuffer(str);
		
		for (int i = 0; i<sb.length(); i++) {
			char c = sb.charAt(i);// 取得文字
			
			if(c >= '０' && c <= '９'){// 全角数値
				c = (char) ((c - '０')+'0');
				sb.setCharAt(i, c);
			} else if( c >= 'ａ' && c<= 'ｚ') { // 全角文字（小文字）
				c = (char) ((c - 'ａ') + 'a');
				sb.setCharAt(i, c);

			} else if( c >= 'Ａ' && c<= 'Ｚ') { // 全角文字（大文字）
				c = (char) ((c - 'Ａ') + 'A');
				sb.setCharAt(i, c);
			}
		}
		return sb.toString();
	}
	
	/**
	 * Maps ASCII digits and letters to full-width by indexing the table: digits 0 to 9, lowercase
	 * from 10, uppercase from 36. For example 'c' gives index 2 + 10 = 12, which is 'ｃ'.
	 */
	public static String hankakuNumberToZenkakuNumber(String str) {
		
		final String[] ZENKAKU_NUMBER = {"０","１","２","３","４","５","６","７","８","９",
				"ａ","ｂ","ｃ","ｄ","ｅ","ｆ","ｇ","ｈ","ｉ","ｊ","ｋ","ｌ","ｍ","ｎ","ｏ","ｐ","ｑ","ｒ","ｓ","ｔ","ｕ","ｖ","ｗ","ｘ","ｙ","ｚ",
				"Ａ","Ｂ","Ｃ","Ｄ","Ｅ","Ｆ","Ｇ","Ｈ","Ｉ","Ｊ","Ｋ","Ｌ","Ｍ","Ｎ","Ｏ","Ｐ","Ｑ","Ｒ","Ｓ","Ｔ","Ｕ","Ｖ","Ｗ","Ｘ","Ｙ","Ｚ",

		};
		StringBuffer sb = new StringBuffer(str);
		
		// Reads from str but writes into sb; this works because no character is inserted or
		// removed, so positions match.
		for (int i = 0; i<str.length(); i++) {
			char c = str.charAt(i);
			int index = 0;

			if(c >= '0' && c <= '9'){// 半角数値
				index = (c-'0');
				sb.setCharAt(i, ZENKAKU_NUMBER[index].charAt(0));
			} else if( c >= 'a' && c<= 'z') { // 半角文字（小文字）
				index = (c-'a');
				sb.setCharAt(i, ZENKAKU_NUMBER[index+10].charAt(0));
			} else if( c >= 'A' && c<= 'Z') { // 半角文字（大文字）
				index = (c-'A');
				sb.setCharAt(i, ZENKAKU_NUMBER[index+36].charAt(0));
			}
		}
		return sb.toString();
	}

	/**
	 * Shifts each hiragana from 'ぁ' to 'ん' by the fixed offset between the two kana blocks; 'て'
	 * becomes 'テ'. Other characters are kept, including ones outside that range.
	 */
	public static String zenkakuHiraganaToZenkakuKatakana(String str) {
		StringBuffer sb = new StringBuffer(str);
		
		for (int i = 0; i<sb.length(); i++) {
			int c = sb.charAt(i);
			
			if(c >= 'ぁ' && c <= 'ん'){// 全角ひらがな
				sb.setCharAt(i, Character.valueOf((char) (c - 'ぁ' + 'ァ'))); // カタカナに変換
			}
		}
		return sb.toString();
	}
	
	/**
	 * Shifts 'ァ' to 'ン' back to hiragana by the same offset; 'ビ' becomes 'び'. 'ヵ', 'ヶ' and 'ヴ' lie
	 * past 'ン' and have no hiragana at that offset, so they are handled separately.
	 */
	public static String zenkakuKatakanaToZenkakuHiragana(String str) {
		StringBuffer sb = new StringBuffer(str);
		
		for (int i = 0; i<sb.length(); i++) {
			int c = sb.charAt(i);
			
			if(c >= 'ァ' && c <= 'ン'){// 全角カタカナ
				sb.setCharAt(i, Character.valueOf((char) (c - 'ァ' + 'ぁ'))); // ひらがなに変換
			
				// ひらがなに対応する文字がないもの：ヵ、ヶ、ヴ
			} else if ( c == 'ヵ') {
				sb.setCharAt(i, Character.valueOf('か')); // かに変換
			} else if ( c == 'ヶ') {
				sb.setCharAt(i, Character.valueOf('け')); // けに変換
			} else if ( c == 'ヴ') {
				sb.setCharAt(i, Character.valueOf('う'));// うに変換し
				// The index is advanced so the inserted mark is skipped on the next pass; the
				// string grows by one, which is why the loop rereads sb.length().
				i++; // 次の位置に
				sb.insert(i, '゛'); // 濁点を挿入
			}
		}
		return sb.toString();
	}
	
	/**
	 * Fetches one event by service and event id, or null when missing or on error. Type and
	 * service id are copied from the arguments; reserve_id is not read here.
	 */
	public TvEventInfo getEventInfo(int type, int serviceId, int eventId) {
		if(DEBUG) Log.d(TAG, "getEventInfo");
		TvEventInfo event = null;
		try{
			SQLiteDatabase db = open();
	        if(null == db){
	        	return null;
	        } else {
				String table = GetTable(type);
	
				String sql = "select event_id, starttime, endtime, title, description, category_id_large, share_count from " + table + " where";
				
				sql += " service_id = " + serviceId;
				sql += " and event_id = " + eventId;
	
				Log.d(TAG, "sql = " + sql);
				Cursor cursor = db.rawQuery(sql, null);
				if (cursor.moveToFirst()) {
					
					event = new TvEventInfo();
					event.setType(type);
					event.setServiceId(serviceId);
					event.setEventId(cursor.getInt(0));
					event.setStartTime(cursor.getInt(1));
					event.setEndTime(cursor.getInt(2));
					event.setTitle(cursor.getString(3));
					event.setDescription(cursor.getString(4));
					event.setCategoryIdLarge(cursor.getInt(5));
					event.setShareCount(cursor.getInt(6));
				}
				cursor.close();
	        }
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return event;
	}
	
	/**
	 * Same lookup as getEventInfo, but also reads the extended text into a TvEventDetailInfo.
	 * share_count and reserve_id are not read.
	 */
	public TvEventDetailInfo getEventDetailInfo(int type, int serviceId, int eventId) {
		if(DEBUG) Log.d(TAG, "getEventDetailInfo");
		TvEventDetailInfo event = null;
		try{
			SQLiteDatabase db = open();
	        if(null == db){
	        	return null;
	        } else {
				String table = GetTable(type);
	
				String sql = "select starttime, endtime, title, description, extended, category_id_large from " + table + " where";
				
				sql += " service_id = " + serviceId;
				sql += " and event_id = " + eventId;
	
				Log.d(TAG, "sql = " + sql);
				Cursor cursor = db.rawQuery(sql, null);
				if (cursor.moveToFirst()) {
					
					event = new TvEventDetailInfo();
					event.setType(type);
					event.setServiceId(serviceId);
					event.setEventId(eventId);
					event.setStartTime(cursor.getInt(0));
					event.setEndTime(cursor.getInt(1));
					event.setTitle(cursor.getString(2));
					event.setDescription(cursor.getString(3));
					event.setExtended(cursor.getString(4));
					event.setCategoryIdLarge(cursor.getInt(5));
				}
				cursor.close();
	        }
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return event;
	}
	
	/**
	 * Counts events on a service whose endtime is strictly before time. Returns 0 when none match,
	 * the database cannot be opened, or the query fails.
	 */
	public int getEventInfoCount(int type, int serviceId, int time) {
		if(DEBUG)Log.d(TAG, "getEventInfoCount");
		int count = 0;
		try{
			SQLiteDatabase db = open();
	        if(null == db){
	        	return 0;
	        } else {
				String table = GetTable(type);
	
				String sql = "select count(*) from " + table + " where";
				
				sql += " service_id = " + serviceId;
				sql += " and endtime < " + time;
	
				Log.d(TAG, "sql = " + sql);
				Cursor cursor = db.rawQuery(sql, null);
				if (cursor.moveToFirst()) {
					
					count = cursor.getInt(0);
				}
				cursor.close();
	        }
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return count;
	}
	
	/**
	 * Removes the channel from both search_channel and keyword_channel, then adds it back to
	 * search_channel only when enable is 1. Deleting first means repeated calls with enable 1
	 * leave one row, and any other enable value leaves the channel out of findEventList.
	 */
	public void updateChannelInfo(TvChannelInfo channelInfo) {
		if(DEBUG) Log.d(TAG, "updateChannelInfo");
		try{
			SQLiteDatabase db = open();
	        if(null == db){
	        	return;
	        } else {
	        	String sql;
	        	sql = "delete from search_channel where type = " + channelInfo.getType() + " and service_id = " + channelInfo.getServiceId();
	        	Log.d(TAG, "sql = " + sql);
	        	db.execSQL(sql);
	        	
	        	sql = "delete from keyword_channel where type = " + channelInfo.getType() + " and service_id = " + channelInfo.getServiceId();
	        	Log.d(TAG, "sql = " + sql);
	        	db.execSQL(sql);
	        	
	        	if (channelInfo.getEnable() == 1) {
		        	sql = "insert into search_channel (type, service_id) values (" + channelInfo.getType() + ", " + channelInfo.getServiceId() + ")";
		        	Log.d(TAG, "sql = " + sql);
		        	db.execSQL(sql);
	        	}
	        }
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Because of this, the single-type branch of findEventList reads epg_t and relies on its type
	 * column to filter.
	 */
	private String GetTable(int type) {
		// 種別に関わらず常に epg_t を使う
		return "epg_t";
	}
}
