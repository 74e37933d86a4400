/*
 * Fills channel_list rows from TvChannelInfo items with a signal icon chosen from getCurrentCn,
 * that value to one decimal, and the formatted channel number and name. A view offered for reuse
 * is refilled in full; otherwise a new row is inflated with the activity's LayoutInflater.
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

public class ChannelInfoAdapter extends ArrayAdapter<TvChannelInfo>{
	private Activity context;
	
	/**
	 * The resource id only reaches ArrayAdapter; getView always inflates channel_list.
	 */
	public ChannelInfoAdapter(Activity context, int resource, TvChannelInfo[] objects) {
		super(context, resource, objects);

		this.context = context;
	}

	public ChannelInfoAdapter(Activity context, int resouce, List<TvChannelInfo> objs) {
		super(context, resouce, objs);

		this.context = context;
	}

	@SuppressLint("InflateParams")
	public View getView(int pos, View convertView, ViewGroup parent) {
		TvChannelInfo tvChInfo;

		tvChInfo = this.getItem(pos);

		if(convertView == null) {
			LayoutInflater inflater = this.context.getLayoutInflater();
			convertView = inflater.inflate(R.layout.channel_list, null);
		}

		ImageView icon = (ImageView) convertView.findViewById(R.id.channelIcon);

		// The same value picks the icon and fills recStrongs. The thresholds are strict: 25.0 gets
		// signal_3, 18.0 gets signal_2 and 8.0 or less signal_0. String.format uses the default
		// locale, so the decimal separator can be a comma.
		double cn = tvChInfo.getCurrentCn();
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

		((TextView)convertView.findViewById(R.id.recStrongs)).setText(String.format("%.1f", cn));

		String strChNo = DateFormatUtil.formatChannelNo(tvChInfo.getType(), tvChInfo.getChannelNo());
		
		((TextView)convertView.findViewById(R.id.channelNo)).setText(strChNo);
		((TextView)convertView.findViewById(R.id.channelName)).setText(tvChInfo.getChannelName());
		
		return convertView;
	}
}
