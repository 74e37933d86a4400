/*
 * Feeds a list view with programme rows built from the epg_list layout. Each row shows the event's
 * start and end times, shifted nine hours ahead and joined by the "bet" string, followed by the
 * title.
 */
package jp.co.garmetec.voguetv;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class EpgListInfoAdapter extends ArrayAdapter<TvEventInfo> {
	private Activity context;
	
    public EpgListInfoAdapter(Activity context, int textViewResourceId, TvEventInfo[] objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
    }
	public EpgListInfoAdapter(Activity context, int textViewResourceId, List<TvEventInfo> objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		TvEventInfo info = getItem(position);
		
		if(null == convertView){
			// A row is inflated only when there is no recycled view. A recycled view keeps its old
			// texts, so both texts are set again below on every call.
			convertView = context.getLayoutInflater().inflate(R.layout.epg_list, null);
		}
		// epgTime
		TextView epgTime = (TextView) convertView.findViewById(R.id.epgTime);
		String timeStart = formatTime(info.getStartTime());
		String timeEnd = formatTime(info.getEndTime());
		epgTime.setText(timeStart + context.getText(R.string.bet).toString() + timeEnd);
		
		// epgName
		TextView epgName = (TextView) convertView.findViewById(R.id.epgName);
		epgName.setText(info.getTitle());
		
		return convertView;
	}
	
	/**
	 * Same nine-hour shift as DateFormatUtil.formatTime, but 0 is not treated as empty and the
	 * hour is space-padded, e.g. 0 → " 9:00".
	 */
	private String formatTime(int time) {
		int timeShift = (time + 9*60) % (24*60); 
		int hour = timeShift / 60;
		int minute = timeShift % 60;
		return String.format("%2d:%02d", hour, minute);
	}
}
