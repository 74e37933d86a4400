/*
 * Fills channel_koho rows from TvChannelInfo items with the frequency, the transport name, a
 * signal icon and the getCurrentCn value to one decimal. Unlike the channel list adapters it shows
 * no channel number and fills the name field from getTransportName.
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

public class ChannelKohoAdapter extends ArrayAdapter<TvChannelInfo>{
	private Activity context;
	
	/**
	 * The resource id only reaches ArrayAdapter; getView always inflates channel_koho.
	 */
	public ChannelKohoAdapter(Activity context, int resource, TvChannelInfo[] objects) {
		super(context, resource, objects);

		this.context = context;
	}

	public ChannelKohoAdapter(Activity context, int resouce, List<TvChannelInfo> objs) {
		super(context, resouce, objs);

		this.context = context;
	}

	@SuppressLint("InflateParams")
	public View getView(int pos, View convertView, ViewGroup parent) {
		TvChannelInfo tvChInfo;

		tvChInfo = this.getItem(pos);

		if(convertView == null) {
			LayoutInflater inflater = this.context.getLayoutInflater();
			convertView = inflater.inflate(R.layout.channel_koho, null);
		}
		
		((TextView)convertView.findViewById(R.id.frequency)).setText(String.format("%d", tvChInfo.getFrequency()));
		((TextView)convertView.findViewById(R.id.channelName)).setText(tvChInfo.getTransportName());

		// The same strict thresholds as the channel adapters, here applied to the recAntena view:
		// 26.3 shows signal_4 and the text "26.3".
		double cn = tvChInfo.getCurrentCn();
		ImageView icon = (ImageView) convertView.findViewById(R.id.recAntena);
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
		
		return convertView;
	}
}
