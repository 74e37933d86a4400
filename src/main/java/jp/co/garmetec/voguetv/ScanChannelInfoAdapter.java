/*
 * Turns TvChannelInfo items, from an array or a list, into rows of the scan_channel_list layout.
 * getView reuses convertView when one is given and otherwise inflates a new row. It then fills
 * five TextViews with the channel number, frequency, name, a one-decimal maxCn value and the
 * maxPower integer.
 */
package jp.co.garmetec.voguetv;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class ScanChannelInfoAdapter extends ArrayAdapter<TvChannelInfo> {

    /**
     * Held as an Activity because getView needs its LayoutInflater and its string resources.
     */
    private Activity context;

    public ScanChannelInfoAdapter(
            Activity context,
            int resource,
            TvChannelInfo[] channelInfoList)
    {
        super(context, resource, channelInfoList);
        this.context = context;
    }

    public ScanChannelInfoAdapter(Activity context,
                                  int resource,
                                  List<TvChannelInfo> channelInfoList)
    {
        super(context, resource, channelInfoList);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        TvChannelInfo item = this.getItem(position);

        if (null == convertView) {
            // Inflated with a null parent, so the row is not attached to any view here.
            convertView = context.getLayoutInflater().inflate(R.layout.scan_channel_list,null);
        }

        // Formatted for every item, though only type 1 rows display it.
        String channelNoStr = DateFormatUtil.formatChannelNo(item.getType(), item.getChannelNo());

        TextView channelNoView = (TextView) convertView.findViewById(R.id.channelNo);

        // Only channel type 1 shows its number
        if (item.getType() == 1) {
            channelNoView.setText(channelNoStr);
        } else {
            channelNoView.setText("---");
        }

        TextView frequencyView = (TextView) convertView.findViewById(R.id.frequency);
        // Right-aligned in five characters, so a frequency of 473 becomes "  473".
        frequencyView.setText(String.format("%5d", item.getFrequency()));

        String channelNameStr = "";
        if (item.getFreeCa() == 0) {
            // A freeCa of 0 puts the scramble string and a space before the name; any other value
            // shows the name alone.
            channelNameStr = context.getString(R.string.scramble) + " "+ item.getChannelName();
        } else {
            channelNameStr = item.getChannelName();
        }

        TextView chNameView = (TextView) convertView.findViewById(R.id.channelName);
        chNameView.setText(channelNameStr);

        double maxCn = item.getMaxCn();
        TextView recStrongsView = (TextView) convertView.findViewById(R.id.recStrongs);
        // One decimal place in the default locale, so 23.46 shows as 23.5.
        recStrongsView.setText(String.format("%.1f", maxCn));

        int maxPower = item.getMaxPower();
        TextView recPowerView = (TextView) convertView.findViewById(R.id.recPower);
        recPowerView.setText(String.format("%d", maxPower));

        return convertView;
    }
}
