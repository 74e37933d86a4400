/*
 * Fills channel_result_list rows with each TvChannelInfo's formatted channel number and name,
 * inflating a row only when none is offered for reuse.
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

public class ChannelResultAdapter extends ArrayAdapter<TvChannelInfo>{
	private Activity context;
	
	/**
	 * The resource id only reaches ArrayAdapter; getView always inflates channel_result_list.
	 */
	public ChannelResultAdapter(Activity context, int resource, TvChannelInfo[] objects) {
		super(context, resource, objects);

		this.context = context;
	}

	public ChannelResultAdapter(Activity context, int resouce, List<TvChannelInfo> objs) {
		super(context, resouce, objs);

		this.context = context;
	}

	@SuppressLint("InflateParams")
	public View getView(int pos, View convertView, ViewGroup parent) {
		TvChannelInfo tvChInfo;

		tvChInfo = this.getItem(pos);

		if(convertView == null) {
			LayoutInflater inflater = this.context.getLayoutInflater();
			convertView = inflater.inflate(R.layout.channel_result_list, null);
		}

		String strChNo = DateFormatUtil.formatChannelNo(tvChInfo.getType(),tvChInfo.getChannelNo());
		
		((TextView)convertView.findViewById(R.id.channelNo)).setText(strChNo);
		((TextView)convertView.findViewById(R.id.channelName)).setText(tvChInfo.getChannelName());

		return convertView;
	}
}
