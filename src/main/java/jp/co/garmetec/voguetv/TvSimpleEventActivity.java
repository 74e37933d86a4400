/*
 * Shows a one-channel programme guide backed by a bound tuner service. Once connected, it reads
 * the last tuned channel, computes a minute-based time window, fetches the channel list and loads
 * that channel's events into one of two list pages held by a ViewFlipper. Left and right keys step
 * through the channel list with wrap-around while toggling mPage between the pages. Scan-status
 * callbacks for the shown channel's frequency schedule a redraw through EpgUpdateHandler. Clicking
 * an event opens a detail dialog whose button stores the current channel as the last channel and
 * closes the activity, and turning the screen off also finishes it.
 */
package jp.co.garmetec.voguetv;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.Locale;

public class TvSimpleEventActivity extends Activity {
	private static final String TAG = "TvSimpleEventActivity";

	private TextView eventChannelText = null;
	private TextView eventDateText = null;
	private ViewFlipper viewflipper = null;
	private Animation in_from_left = null;
	private Animation in_from_right = null;
	private Animation out_to_left = null;
	private Animation out_to_right = null;
	private LinearLayout linear_layout_1 = null;
	private LinearLayout linear_layout_2 = null;
	/**
	 * Channel list from the service, in the order used for left/right stepping; null until the
	 * connection has delivered it.
	 */
	private TvChannelInfo[] channel = null;
	/**
	 * Both bounds are minutes since the epoch, set on connection and passed unchanged to every
	 * event-list query.
	 */
	private int startTime = 0;
	private int endTime = 0;
	/**
	 * Which flipper child is filled: 0 for linear_layout_1, 1 for linear_layout_2; each left or
	 * right key press toggles it.
	 */
	private int mPage = 0;
	/**
	 * Channel whose events are listed; null until the service connects.
	 */
	private TvChannelInfo currentChannelInfo = null;
	private int mConnectType = 0;

	private ServiceConnection serviceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className,
				IBinder service) {
			// All of this runs on each connection, so a reconnect recomputes the window and resets
			// to page 0.
			mTunerService = ITvService.Stub.asInterface(service);
			try {
				mTunerService.setMaintenanceMode(0);
				// Registered before the scan starts so that status reports from startEventScan
				// reach cb.
				mTunerService.registerEventScanCallback(cb);
				TvChannelInfo now_channel = mTunerService.getLastChannel();
				int mChannel = 0;
				if (now_channel != null) {
					mChannel = now_channel.getServiceId();
				}
				Log.d(TAG, "mChannel = " + mChannel);

				// Calc start and end time
				long now = System.currentTimeMillis();
				startTime = (int) (now / 60 / 1000);
				Log.d(TAG, "startTime = " + startTime);
				endTime = startTime + (60 * 9); // 9Hour
				// Example: at 600 minutes past a day boundary, 600+540 = 1140 stays in that day,
				// so endTime is that boundary plus 1440-180 = 1260; at 1000 minutes, 1540 crosses
				// into the next day and endTime becomes 2700. The window ends 180 minutes before
				// the first day boundary after start plus nine hours.
				endTime = ((endTime / (60*24)) + 1) * (60 * 24) - (60 * 3);
				Log.d(TAG, "endTime   = " + endTime);

				channel = mTunerService.getEpgChannelList(1, startTime);
				if (channel == null) {
					Log.d(TAG, "Error: channel = null");
					return;
				}
				Log.d(TAG, "channel num = " + channel.length);

				int target_index = 0;
				for (int i = 0; i < channel.length; i++) {
					Log.d(TAG, "[" + i + "] "
							+ channel[i].getServiceId() + ","
							+ channel[i].getSubChannelNo() + ","
							+ channel[i].getAffilicationId() + ":"
							+ channel[i].getChannelName());
					// A channel matches on its own service id, or, when its affiliation id is not
					// -1, on its sub channel number; with no break the last match wins, and with
					// no match index 0 is used.
					if ((channel[i].getServiceId() == mChannel)
							|| ((channel[i].getAffilicationId() != -1)
							&& (channel[i].getSubChannelNo() == mChannel))) {
						Log.d(TAG, "### target ###");
						target_index = i;
					}
				}
				Log.d(TAG, "target_index = " + target_index);

				currentChannelInfo = channel[target_index];
				mPage = 0;
				eventChannelText.setText(currentChannelInfo.getChannelName());
				// Drawing is posted 100 ms later through the handler instead of being done here.
				Message msg = EpgUpdateHandler.obtainMessage(0);
				EpgUpdateHandler.sendMessageDelayed(msg, 100);
				try {
					mTunerService.startEventScan(1);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		// Clearing the reference makes onResume, onPause, onDestroy and UpdateEventView skip
		// service calls until a new connection.
		public void onServiceDisconnected(ComponentName className) {
			mTunerService = null;
		}
	};
	/**
	 * Null until onServiceConnected, and again after onServiceDisconnected or onDestroy.
	 */
	private ITvService mTunerService = null;

	/**
	 * Compared with the shown channel's service id and sub channel number when a what-1 message
	 * arrives.
	 */
	private int update_service_id = 0;
	/**
	 * True only while a what-1 refresh rebuilds the list.
	 */
	private boolean doing_refresh = false;

	static final int MSG_CHANGE_CONNECTION_TYPE = 12;

	/* 更新のための画面ハンドラ */
	final Handler EpgUpdateHandler = new Handler() {
		// Created on the main thread, so list updates run there; what 0 redraws after a page
		// change or scan report, what 1 refreshes in place.
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				UpdateEventView();
			}
			// what 1 refills the page already shown, so it keeps the selection from that same
			// page's list, unlike UpdateEventView, which reads the other page.
			if (msg.what == 1) {
				int serviceId = currentChannelInfo.getServiceId();
				int main_serviceId = currentChannelInfo.getSubChannelNo();
				Log.d(TAG, "serviceId      = " + serviceId);
				Log.d(TAG, "main_serviceId = " + main_serviceId);
				if ((serviceId == update_service_id) || (main_serviceId == update_service_id)) {
					doing_refresh = true;
					int event_start_time = -1;
					if (mPage == 0) {
						ListView lv = (ListView)linear_layout_1.findViewById(R.id.listView);
						TvEventInfo info = (TvEventInfo)lv.getSelectedItem();
						if (info != null) {
							event_start_time = info.getStartTime();
						}
						UpdateEventViewList(linear_layout_1, serviceId, startTime, endTime, event_start_time);
					} else {
						ListView lv = (ListView)linear_layout_2.findViewById(R.id.listView);
						TvEventInfo info = (TvEventInfo)lv.getSelectedItem();
						if (info != null) {
							event_start_time = info.getStartTime();
						}
						UpdateEventViewList(linear_layout_2, serviceId, startTime, endTime, event_start_time);
					}
					doing_refresh = false;
				}
			}
		}
	};

	private EventScanCallback cb = new EventScanCallback();
	/**
	 * Binder callback from the service; it only posts a message and never touches views itself.
	 */
	class EventScanCallback extends ITvEventScanCallback.Stub {
		public void onTvEventScanStatus(int type, int freq, int tsid) {
			Log.d(TAG, "onTvEventScanStatus");
			Log.v(TAG, "type = " + type);
			Log.v(TAG, "freq = " + freq);
			Log.v(TAG, "tsid = " + tsid);
			// Only reports for the frequency carrying the shown channel cause a redraw.
			if ((currentChannelInfo != null)
					&& (currentChannelInfo.getFrequency() == freq)) {
				Message msg = EpgUpdateHandler.obtainMessage(0);
				EpgUpdateHandler.sendMessageDelayed(msg, 100);					
			}
		}
	}

    private final BroadcastReceiver mPowerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) 
        {
			Log.d(TAG, "onReceive");
            // Any screen-off broadcast finishes the activity, which leads to onDestroy and the
            // unbinding there.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            	Log.d(TAG, "--- ACTION_SCREEN_OFF ---");
            	finish();
            }
        }
    };

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // onDestroy unregisters this receiver.
        this.registerReceiver(mPowerReceiver, filter); 

		setContentView(R.layout.simple_epg_viewer);

		eventChannelText = (TextView)findViewById(R.id.eventChannel);
		eventDateText = (TextView)findViewById(R.id.eventDate);
		viewflipper = (ViewFlipper) findViewById(R.id.viewflipper);
		in_from_left = AnimationUtils.loadAnimation(this, R.anim.in_from_left);
		in_from_right = AnimationUtils.loadAnimation(this, R.anim.in_from_right);
		out_to_left = AnimationUtils.loadAnimation(this, R.anim.out_to_left);
		out_to_right = AnimationUtils.loadAnimation(this, R.anim.out_to_right);

		LayoutInflater inflater = getLayoutInflater();
		// Two identical list pages; onKeyDown flips between them and the page now shown is
		// refilled for the new channel.
		linear_layout_1 = (LinearLayout)inflater.inflate(R.layout.epg_list_area, null);
		linear_layout_2 = (LinearLayout)inflater.inflate(R.layout.epg_list_area, null);
	
		viewflipper.addView(linear_layout_1);
		viewflipper.addView(linear_layout_2);

		// All setup that needs the service waits for onServiceConnected; BIND_AUTO_CREATE starts
		// the service if needed.
		Intent intent = new Intent("jp.co.garmetec.voguetv.ACTION_BIND");
		intent.setPackage("jp.co.garmetec.voguetv");
		bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy");
		super.onDestroy();

		// Scan is stopped and the callback removed while still bound; the unbind below runs even
		// if the service never connected.
		if (mTunerService != null) {
			try {
				mTunerService.stopEventScan();
				mTunerService.unregisterEventScanCallback(cb);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			mTunerService = null;
		}
		unbindService(serviceConnection);
		this.unregisterReceiver(mPowerReceiver);
	}

	@Override
	protected void onResume() {
		Log.d(TAG, "onResume");
		super.onResume();
		// onPause stopped the scan; before the service connects, onServiceConnected starts it.
		if (mTunerService != null) {
			try {
				mTunerService.startEventScan(1);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onPause() {
		Log.d(TAG, "onPause");
		super.onPause();
		// Stops scanning while the activity is in the background; onResume restarts it.
		if (mTunerService != null) {
			try {
				mTunerService.stopEventScan();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// No channel to move from until the service has given the list.
		if (currentChannelInfo == null)
			return super.onKeyDown(keyCode, event);
		/* Channel up/down */
		switch(keyCode){
			case KeyEvent.KEYCODE_DPAD_LEFT:
				Log.d(TAG, "### LEFT ###");
				// Both keys toggle the page and call showPrevious; with exactly two children this
				// reaches the same other page, so only the animations differ.
				if (mPage == 0) {
					mPage = 1;
				} else {
					mPage = 0;
				}
				Log.d(TAG, "Page = " + mPage);
				viewflipper.setInAnimation(in_from_left);
				viewflipper.setOutAnimation(out_to_right);
				viewflipper.showPrevious();

				int serviceId = currentChannelInfo.getServiceId();
				int target_index = 0;
				// The current channel is found by service id alone; the first match wins.
				for (int i = 0; i < channel.length; i++) {
					Log.d(TAG, "[" + i + "] "
							+ channel[i].getServiceId() + ","
							+ channel[i].getSubChannelNo() + ","
							+ channel[i].getAffilicationId() + ":"
							+ channel[i].getChannelName());
					if (channel[i].getServiceId() == serviceId) {
						Log.d(TAG, "### target ###");
						target_index = i;
						break;
					}
				}
				// Example: with 5 channels and the current one at index 0, the index becomes -1
				// and wraps to 4; a channel that was not found also leaves 0 and lands on the
				// last.
				target_index--;
				if (target_index < 0) {
					target_index = channel.length - 1;
				}
				currentChannelInfo = channel[target_index];
				eventChannelText.setText(currentChannelInfo.getChannelName());
				UpdateEventView();
				return true;

			case KeyEvent.KEYCODE_DPAD_RIGHT:
				Log.d(TAG, "### RIGHT ###");
				if (mPage == 0) {
					mPage = 1;
				} else {
					mPage = 0;
				}
				Log.d(TAG, "Page = " + mPage);
				viewflipper.setInAnimation(in_from_right);
				viewflipper.setOutAnimation(out_to_left);
				viewflipper.showPrevious();

				serviceId = currentChannelInfo.getServiceId();
				target_index = 0;
				for (int i = 0; i < channel.length; i++) {
					Log.d(TAG, "[" + i + "] "
							+ channel[i].getServiceId() + ","
							+ channel[i].getSubChannelNo() + ","
							+ channel[i].getAffilicationId() + ":"
							+ channel[i].getChannelName());
					if (channel[i].getServiceId() == serviceId) {
						Log.d(TAG, "### target ###");
						target_index = i;
						break;
					}
				}
				// Example: with 5 channels, index 4 becomes 5 and wraps to 0; a channel that was
				// not found steps from 0 to 1.
				target_index++;
				if (channel.length == target_index) {
					target_index = 0;
				}
				currentChannelInfo = channel[target_index];
				eventChannelText.setText(currentChannelInfo.getChannelName());
				UpdateEventView();
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Refills the page named by mPage for currentChannelInfo, taking the selected event's start
	 * time from the other page, which was shown before the flip, so the cursor stays near the same
	 * time on the new channel.
	 */
	private void UpdateEventView() {
		Log.d(TAG, "UpdateEventView");
		if (mTunerService == null) {
			Log.d(TAG, "Error: mService = null");
			return;
		}
		if (channel == null) {
			Log.d(TAG, "Error: channel = null");
			return;
		}
		int serviceId = currentChannelInfo.getServiceId();
		Log.d(TAG, "serviceId = " + serviceId);
		int event_start_time = -1;
		if (mPage == 0) {
			ListView lv = (ListView)linear_layout_2.findViewById(R.id.listView);
			TvEventInfo info = (TvEventInfo)lv.getSelectedItem();
			if (info != null) {
				event_start_time = info.getStartTime();
			}
			UpdateEventViewList(linear_layout_1, serviceId, startTime, endTime, event_start_time);
		} else {
			ListView lv = (ListView)linear_layout_1.findViewById(R.id.listView);
			TvEventInfo info = (TvEventInfo)lv.getSelectedItem();
			if (info != null) {
				event_start_time = info.getStartTime();
			}
			UpdateEventViewList(linear_layout_2, serviceId, startTime, endTime, event_start_time);
		}
	}

	/**
	 * Fetches events for serviceId between startTime and endTime and binds them to this page's
	 * list; a null result only hides the list, leaving its old adapter in place.
	 */
	private void UpdateEventViewList(LinearLayout laytout_widget, int serviceId, int startTime, int endTime, int event_start_time) {
		Log.d(TAG, "UpdateEventViewList");
		TvEventInfo[] list = null;
		Log.d(TAG, "event_start_time = " + event_start_time);
		try {
			ListView lv = (ListView)laytout_widget.findViewById(R.id.listView);
			// Orange, fully opaque highlight for the selected row.
			lv.setSelector(new PaintDrawable(Color.argb(255, 255, 128, 0)));

			list = mTunerService.getEventInfoList(1, serviceId, startTime, endTime);
			if (list == null) {
				lv.setVisibility(View.GONE);
			} else {
				int select_index = 0;
				// Picks the event whose start is at or before event_start_time and whose end is
				// after it; example: an event 600–660 matches 630. With no match the first item is
				// selected.
				for (int i = 0; i < list.length; i++) {
					if ((list[i].getStartTime() <= event_start_time) &&
						(event_start_time < list[i].getEndTime())) {
						select_index = i;
						break;
					}
				}
				lv.setVisibility(View.VISIBLE);
				EpgListInfoAdapter mAdapter = new EpgListInfoAdapter(this, R.layout.epg_list, list);
				lv.setAdapter(mAdapter);
				// Focus plus selection make the chosen row the one key navigation starts from.
				lv.requestFocus();
				lv.setSelectionFromTop(select_index, 0);
				lv.setSelected(true);
				lv.setOnItemClickListener(new ListView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						ListView lv = (ListView)parent;
						TvEventInfo item = (TvEventInfo)lv.getItemAtPosition(position);
						TvEventDetailInfo detail_info = null;
						try {
							// Details are fetched with the clicked item's own type, service and
							// event ids; on failure no dialog opens.
							detail_info = mTunerService.getEventDetailInfo(item.getType(), item.getServiceId(), item.getEventId());
						} catch (RemoteException e) {
							e.printStackTrace();
							return;
						}
						final Dialog dialog = new Dialog(TvSimpleEventActivity.this, R.style.dialog_style);
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.setContentView(R.layout.event_info2);
						TextView ch_text = (TextView)dialog.findViewById(R.id.reserveChannel);
						TextView chname_text = (TextView)dialog.findViewById(R.id.reserveChannelName);
						TextView date_text = (TextView)dialog.findViewById(R.id.reserveDate);
						TextView start_text = (TextView)dialog.findViewById(R.id.reserveStart);
						TextView end_text = (TextView)dialog.findViewById(R.id.reserveEnd);
						TextView name_text = (TextView)dialog.findViewById(R.id.reserveName);
						TextView detail_text = (TextView)dialog.findViewById(R.id.reserveDetail);

						// Example: a channel number of 211 shows as "021".
						int ch = currentChannelInfo.getChannelNo() / 10;
						ch_text.setText(String.format("%03d", ch));
						chname_text.setText(currentChannelInfo.getChannelName());
						date_text.setText(DateFormatUtil.formatDate(detail_info.getStartTime()));
						start_text.setText(DateFormatUtil.formatTime(detail_info.getStartTime()));
						end_text.setText(DateFormatUtil.formatTime(detail_info.getEndTime()));
						name_text.setText(detail_info.getTitle());
						String show_text = detail_info.getDescription();
						// Extended text, when present, follows the description after a blank line.
						if (!detail_info.getExtended().isEmpty()) {
							show_text += "\n\n";
							show_text += detail_info.getExtended();
						}
						detail_text.setText(show_text);
						View select_button = dialog.findViewById(R.id.buttonSelectChannel);
						select_button.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								// Passes the current channel rather than the clicked event's; the
								// dialog is dismissed before the activity finishes.
								setLiveService(currentChannelInfo.getType(), currentChannelInfo.getServiceId());
								dialog.dismiss();
								finish();
							}
						});
						dialog.show();
					}
				});
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores the first channel whose service id equals sid as the last channel, with its
	 * frequency; type is only logged, and nothing is stored if no id matches. The activity
	 * finishes in every case, including after a RemoteException.
	 */
	private void setLiveService(int type, int sid) {
		Log.d(TAG, "setLiveService");
		Log.d(TAG, "type      = " + type);
		Log.d(TAG, "serviceId = " + sid);
		try {
			int i = 0;
			for (i = 0; i < channel.length; i++) {
				if (channel[i].getServiceId() == sid) {
					mTunerService.setLastChannel(channel[i].getFrequency(), channel[i].getServiceId());
					break;
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		finish();
	}

	/**
	 * Keeps the unwrapped base context; the activity itself runs on the locale-wrapped one.
	 */
	Context newBase2 = null;
    @Override
    protected void attachBaseContext(Context newBase)
    {        
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(newBase);
		final int disp_lang = pref.getInt("DISP_LANG", 0);
        newBase2 = newBase;

		// DISP_LANG 0, also the default when unset, selects Japanese; any other value selects
		// English.
		final Locale locale = (disp_lang == 0) ? Locale.JAPAN : Locale.ENGLISH;
		final Context wrapContext = MyContextWrapper.wrap(newBase, locale);

        // Wrapping before super makes resources loaded by this activity use that locale.
        super.attachBaseContext(wrapContext);
    }
}
