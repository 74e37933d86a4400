/*
 * Fills channel_list3 rows from TvChannelInfo items with a signal icon and the formatted channel
 * number and name. The icon uses the same getCurrentCn thresholds as ChannelInfoAdapter, but no
 * numeric value is written, so strength shows only as the icon.
 */
package jp.co.garmetec.voguetv;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class ChannelInfoAdapter3 extends ArrayAdapter<TvChannelInfo>{
	private Activity context;
	
	/**
	 * The resource id only reaches ArrayAdapter; getView always inflates channel_list3.
	 */
	public ChannelInfoAdapter3(Activity context, int resource, TvChannelInfo[] objects) {
		super(context, resource, objects);

		this.context = context;
	}

	public ChannelInfoAdapter3(Activity context, int resouce, List<TvChannelInfo> objs) {
		super(context, resouce, objs);

		this.context = context;
	}

	@SuppressLint("InflateParams")
	public View getView(int pos, View convertView, ViewGroup parent) {
		TvChannelInfo tvChInfo;

		tvChInfo = this.getItem(pos);

		// A reused row keeps its old content until every field below is set again.
		if(convertView == null) {
			LayoutInflater inflater = this.context.getLayoutInflater();
			convertView = inflater.inflate(R.layout.channel_list3, null);
		}

		ImageView icon = (ImageView) convertView.findViewById(R.id.channelIcon);

		double cn = tvChInfo.getCurrentCn();
		// The thresholds are strict: 10.5 is above 10 but not above 18 and gets signal_2, while
		// exactly 10 gets signal_1.
		if (cn > 25 ) {
			icon.setImageResource(R.drawable.signal_4);
		} else if (cn > 18){
			icon.setImageResource(R.drawable.signal_3);
		} else if (cn > 10){
			icon.setImageResource(R.drawable.signal_2);
		} else if (cn > 8 ){
			icon.setImageResource(R.drawable.signal_1);
		} else {
			icon.setImageResource(R.drawable.signal_0);
		}
		String strChNo = DateFormatUtil.formatChannelNo(tvChInfo.getType(), tvChInfo.getChannelNo());
		
		((TextView)convertView.findViewById(R.id.channelNo)).setText(strChNo);
		((TextView)convertView.findViewById(R.id.channelName)).setText(tvChInfo.getChannelName());
		
		return convertView;
	}
}
