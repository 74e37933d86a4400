/*
 * Static helpers that turn minute counts into Japanese date, clock and duration strings and pad
 * channel numbers to three digits. A zero date or clock time yields an empty string.
 */
package jp.co.garmetec.voguetv;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatUtil {
	public static String formatDate(long utime) {
		String dateStr = "";
		if (utime != 0) {
			SimpleDateFormat sdf = new SimpleDateFormat("M月d日(E)", Locale.JAPANESE );
			// utime counts minutes since the epoch, so it is scaled by 60*1000 to the milliseconds
			// that Date expects.
			dateStr = sdf.format(new Date(utime*60*1000));
		}
		return dateStr;
	}
	
	public static String formatDateShort(long utime) {
		String dateStr = "";
		if (utime != 0) {
			SimpleDateFormat sdf = new SimpleDateFormat("M/d(E)", Locale.JAPANESE );
			dateStr = sdf.format(new Date(utime*60*1000));
		}
		return dateStr;
	}
	
	// UTC→JST変換
	public static String formatTime(int time) {
		String timeStr = "";
		if (time != 0) {
			// Example: 60 → (60+540) % 1440 = 600 → "10:00". The modulo wraps past midnight, so
			// 900 → "00:00".
			int timeShift = (time + 9*60) % (24*60); 
			int hour = timeShift / 60;
			int minute = timeShift % 60;
			timeStr = String.format("%02d", hour) + ":" + String.format("%02d", minute);
		}
		return timeStr;
	}
	
	public static String formatMinute(int minute) {
		String minuteStr = "00:00";
		if (minute > 0){
			// Example: 125 → "02:05".
			minuteStr = String.format("%02d", minute / 60) + ":" + String.format("%02d", minute % 60);
		}
		return minuteStr;
	}
	
	public static String formatChannelNo(int deliverySystemType, int channelNo) {
		String noStr;
		if (deliverySystemType == 1) {
			// Type 1 drops the last digit, e.g. 1011 → "101". Other types only pad, e.g. 5 →
			// "005".
			noStr = String.format("%03d", channelNo/10);
		}else{
			noStr = String.format("%03d", channelNo);
		}
		return noStr;
	}
}
