/*
 * Fills channel_list_scan rows from TvChannelInfo items with channel number, frequency, name and
 * the getMaxCn and getMaxPower values. Only rows of type 1 show their formatted number; other
 * types show "---".
 */
package jp.co.garmetec.voguetv;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class ChannelInfoAdapter2 extends ArrayAdapter<TvChannelInfo>{
	private Activity context;
	
	/**
	 * The resource id only reaches ArrayAdapter; getView always inflates channel_list_scan.
	 */
	public ChannelInfoAdapter2(Activity context, int resource, TvChannelInfo[] objects) {
		super(context, resource, objects);

		this.context = context;
	}

	public ChannelInfoAdapter2(Activity context, int resouce, List<TvChannelInfo> objs) {
		super(context, resouce, objs);

		this.context = context;
	}

	@SuppressLint("InflateParams")
	public View getView(int pos, View convertView, ViewGroup parent) {
		TvChannelInfo tvChInfo;

		tvChInfo = this.getItem(pos);

		if(convertView == null) {
			LayoutInflater inflater = this.context.getLayoutInflater();
			convertView = inflater.inflate(R.layout.channel_list_scan, null);
		}

		// The number is formatted for every row but shown only when the type is 1.
		String strChNo = DateFormatUtil.formatChannelNo(tvChInfo.getType(), tvChInfo.getChannelNo());
		
		TextView channelNoView = ((TextView)convertView.findViewById(R.id.channelNo));
		if(tvChInfo.getType() == 1) {
			channelNoView.setText(strChNo);
		} else {
			channelNoView.setText("---");
		}
		
		((TextView)convertView.findViewById(R.id.frequency)).setText(String.format("%5d", tvChInfo.getFrequency()));
		((TextView)convertView.findViewById(R.id.channelName)).setText(tvChInfo.getChannelName());
		((TextView)convertView.findViewById(R.id.recStrongs)).setText(String.format("%.1f", tvChInfo.getMaxCn()));
		((TextView)convertView.findViewById(R.id.recPower)).setText(String.format("%d", tvChInfo.getMaxPower()));
		
		// The frequency above is right-aligned in five characters, e.g. 473 becomes "  473", and
		// the max value has one decimal.
		return convertView;
	}
}
