/*
 * Fills channel_edit_list_item rows from TvChannelInfo items with the formatted channel number,
 * the name, the remote number and the enable state. A row is inflated only when the list offers
 * none to reuse, and because a reused row keeps its old text, every field is set on each call.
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

public class ChannelEditInfoAdapter extends ArrayAdapter<TvChannelInfo>{
	private Activity context;
	
	/**
	 * The resource id only reaches ArrayAdapter; getView always inflates channel_edit_list_item.
	 */
	public ChannelEditInfoAdapter(Activity context, int resource, TvChannelInfo[] objects) {
		super(context, resource, objects);

		this.context = context;
	}

	public ChannelEditInfoAdapter(Activity context, int resouce, List<TvChannelInfo> objs) {
		super(context, resouce, objs);

		this.context = context;
	}

	@SuppressLint("InflateParams")
	public View getView(int pos, View convertView, ViewGroup parent) {
		TvChannelInfo tvChInfo;

		tvChInfo = this.getItem(pos);

		if(convertView == null) {
			LayoutInflater inflater = this.context.getLayoutInflater();
			// With a null parent the layout attributes of the row's root are not applied; the
			// SuppressLint above silences that warning.
			convertView = inflater.inflate(R.layout.channel_edit_list_item, null);
		}

		String strChNo = DateFormatUtil.formatChannelNo(tvChInfo.getType(),tvChInfo.getChannelNo());
		
		((TextView)convertView.findViewById(R.id.channelNo)).setText(strChNo);
		((TextView)convertView.findViewById(R.id.channelName)).setText(tvChInfo.getChannelName());

		TextView textView = (TextView)convertView.findViewById(R.id.remokonNo);
		// 0 shows "---" (that format has no placeholder, so the argument is dropped); any other
		// value shows as a number, e.g. 5 as "5".
		if (tvChInfo.getRemokonNo() == 0){
			textView.setText(String.format("---", tvChInfo.getRemokonNo()));
		} else {
			textView.setText(String.format("%d", tvChInfo.getRemokonNo()));
		}

		TextView enableView = (TextView)convertView.findViewById(R.id.enableCh);
		// 0 shows proc_type_2 and any other value proc_type_1.
		if (tvChInfo.getEnable() == 0){
			enableView.setText(R.string.proc_type_2);
		} else {
			enableView.setText(R.string.proc_type_1);
		}
		
		return convertView;
	}
}
