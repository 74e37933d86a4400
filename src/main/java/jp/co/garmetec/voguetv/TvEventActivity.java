/*
 * Shows a one-week program grid, one column per main channel and one row per hour, filled from a
 * bound tuner service. SetChannelType rebuilds every per-grid table and posts a message that
 * starts an EpgRetrieveTask thread. That thread watches the scroll position and sends cell build
 * and removal requests to EpgUpdateHandler, which creates or recycles EventButton views on the
 * main thread. The thread's scrollFlg is the shared state that key presses, focus changes and scan
 * callbacks check before acting, while selectedServiceId and selectedStartTime decide which button
 * gets focus. Pressing center on a button opens a detail dialog that can tune its channel.
 */
package jp.co.garmetec.voguetv;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.FocusFinder;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Queue;

/**
 * Lifecycle order matters: onCreate binds the service, onServiceConnected does the first grid
 * build, onPause stops the worker thread and the scan, onResume moves the start time to the
 * current minute and rebuilds, and onDestroy stops the scan and unregisters the callback before
 * unbinding.
 */
public class TvEventActivity extends Activity {
	private final String TAG = "TvEventActivity";

	/* サービス */
	private ITvService mTunerService = null;
	/* Viewのサイズなど */
	private final int BTN_SIZE_WIDTH = 304; // ボタンの幅
	/**
	 * Pixels per hour of airtime; every minute-to-pixel conversion in the grid is minutes * 220 /
	 * 60, so a 30-minute event is 110 px tall and one day is 5280 px.
	 */
	private final int BTN_SIZE_HEIGHT = 220; // ボタンの高さ
	/**
	 * 168 hour rows, one week; it sizes eventButtons and each buttonExistCheck row, and sets where
	 * every event list stops padding (scrollTopTime + 10080 minutes).
	 */
	private final int BTN_TOTAL_COUNT_HOUR = 24 * 7; // ボタンの個数（時間）
	private final int BTN_DISPLAY_COUNT_CHANNEL = 6; // 一画面内に表示するチャンネル数
	/**
	 * Visible hour rows; together with BTN_HIDE_RANGE_HOUR it sets the built window, and onKeyDown
	 * uses it to refuse the next-day jump once the top row is 164 or later.
	 */
	private final int BTN_DISPLAY_COUNT_HOUR = 4; // 一画面内に表示する時間数
	private final int BTN_HIDE_RANGE_CHANNEL = 1; // メモリ解放対象となるチャンネル数
	/**
	 * Rows kept built above and below the visible ones: the window runs from max(0, top - 4) up to
	 * min(top + 4 + 4, 168) exclusive, so scrollY 2200 (top row 10) keeps rows 6 through 17 and
	 * frees the rest.
	 */
	private final int BTN_HIDE_RANGE_HOUR = 4; // メモリ解放対象となる時間数
	/**
	 * Visible grid height in pixels; the focus listener scrolls so a focused button's bottom edge
	 * lies no lower than scrollY + 540.
	 */
	private final int LAYOUT_HEIGHT = 540; // アクティビティの高さ

	/**
	 * One day of rows (24 * 220 = 5280 px), the distance the 1 and 2 keys move the grid.
	 */
	private final int SCROLL_HEIGHT = BTN_SIZE_HEIGHT * 24;
	private final int SCROLL_SUBTHREAD_DURATION = 10 * BTN_SIZE_HEIGHT;

	/**
	 * Vertical grid scroll; its scrollY picks which hour rows the worker builds, and
	 * customSmoothScrollTo drives the day jump.
	 */
	private CustomScrollView scrollVertical = null;
	private HorizontalScrollView scrollHorizontal = null;
	private FrameLayout frame = null;
	private LinearLayout epgTimeLine = null;
	private ScrollView scrollTime = null;
	private LinearLayout channelLayout = null;
	private HorizontalScrollView scrollChannel = null;
	private ImageView channelIcon = null;
	private TextView channelTitle = null;

	/**
	 * Minutes since the epoch at the top edge of row 0, set to the current minute in onResume; row
	 * h covers scrollTopTime + 60h up to scrollTopTime + 60h + 60, and event times are compared
	 * with it directly.
	 */
	private int scrollTopTime = 0; // 表示開始時間(分単位)
	/**
	 * Broadcast type currently built: values 1 to 3 choose logo and title, and the value is passed
	 * to startEventScan and getEventList.
	 */
	private int space = 0; // space情報
	/**
	 * Type used for the first build after connecting, and the only type whose scan notifications
	 * (message 4) are acted on.
	 */
	private int currentType = 1; // 地上波をデフォルトに
	// key = (type << 16) + service_id, val = チャンネル情報
	private HashMap<Integer, TvChannelInfo> channelName = new HashMap<Integer, TvChannelInfo>();
	/**
	 * Detail dialog opened by showEventInfo and reset to null on dismiss; it and the other dialog
	 * fields are dismissed when the screen turns off.
	 */
	private Dialog dialog = null; // イベント情報ダイアログ
	private Dialog dialog2 = null;
	private Dialog dialog3 = null;
	private Dialog dialog4 = null;
	private Dialog format_dialog = null;

	/* 表示すべきイベント（ボタン）の場所を特定するためのデータ */
	private boolean doRequestFocus = false;
	/**
	 * Service whose button should hold focus; 0 means no service filter in createEventButtons.
	 * Updated whenever a button gains focus, and used to choose the starting column and the
	 * day-jump target.
	 */
	private int selectedServiceId = 0;
	/**
	 * Start minute of the focused event; -1 lets the first button of the service qualify. The 1
	 * and 2 keys shift it by 1440 so focus lands on the same time of the adjacent day.
	 */
	private int selectedStartTime = -1;

	private FocusFinder mFocusFinder = null;
	private ViewGroup mRoot = null;

	/**
	 * Pool of detached EventButtons: removals add to it only while it holds fewer than 300, and
	 * createEventButton polls it before constructing a new button.
	 */
	private Queue<EventButton> reuse_button = new ArrayDeque<>();

	/**
	 * Connection callbacks run on the main thread; the first grid build happens here once the
	 * binder is available.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder binder) {
			mTunerService = ITvService.Stub.asInterface(binder);
			try {
				mTunerService.setMaintenanceMode(0);
				// Registered before SetChannelType starts a scan, so status for that scan can
				// reach cb.
				mTunerService.registerEventScanCallback(cb);

				TvChannelInfo[] ChannelInfo = mTunerService.getChannelList();
				if (ChannelInfo != null) {
					for (int i = 0; i < ChannelInfo.length; i++) {
						// The key packs the type into the upper 16 bits: type 1 and service 1024
						// give 65536 + 1024 = 66560. showEventInfo builds the same key to find a
						// channel's number and name.
						channelName.put((ChannelInfo[i].getType() << 16) + ChannelInfo[i].getServiceId(),
								ChannelInfo[i]);
					}
				}

				// The last tuned service chooses the starting column and focus; without one, 0
				// turns off the service filter and column 0 is shown.
				TvChannelInfo channelInfo = mTunerService.getLastChannel();
				int last_service_id = 0;
				if (channelInfo != null) {
					last_service_id = channelInfo.getServiceId();
				}
				// The first build uses currentType, which also becomes space for later rebuilds in
				// onResume.
				SetChannelType(currentType, last_service_id);
			} catch (RemoteException ex) {
				ex.printStackTrace();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			// A null service makes onResume skip its rebuild until the next connection.
			mTunerService = null;
		}
	};

	/**
	 * When set, createEventButtons focuses the button with this service and start time ahead of
	 * the doShift rule, then clears it; any button gaining focus also clears it.
	 */
	private TvEventInfo focus_event_info = null;
	private EventScanCallback cb = new EventScanCallback();

	public TvEventActivity() {
		super();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		final String TAG = "onCreate";

		Log.d("TvEventActivity", TAG);
		super.onCreate(savedInstanceState);

		/* broadcastreceiverを登録 */
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		// Screen-off broadcasts close open dialogs and finish the screen.
		registerReceiver(mPowerReceiver, filter);

		/* レイアウトのロード */
		mFocusFinder = FocusFinder.getInstance();

		LayoutInflater inflater = getLayoutInflater();
		mRoot = (ViewGroup) inflater.inflate(R.layout.event_activity, null);
		setContentView(mRoot);

		channelIcon = (ImageView) findViewById(R.id.channelIcon);
		// Header views are made non-focusable so D-pad focus moves only among event buttons.
		channelIcon.setFocusable(false);
		channelIcon.setFocusableInTouchMode(false);
		channelTitle = (TextView) findViewById(R.id.channelTitle);

		epgTimeLine = (LinearLayout) findViewById(R.id.time_layout);
		scrollTime = (ScrollView) findViewById(R.id.time_scroll);
		scrollTime.setFocusable(false);
		scrollTime.setFocusableInTouchMode(false);

		channelLayout = (LinearLayout) findViewById(R.id.channel_layout);
		scrollChannel = (HorizontalScrollView) findViewById(R.id.channel_scroll);
		scrollChannel.setFocusable(false);
		scrollChannel.setFocusableInTouchMode(false);

		scrollHorizontal = (HorizontalScrollView) findViewById(R.id.scroll_horizontal);
		scrollVertical = (CustomScrollView) findViewById(R.id.scroll_vertical);

		frame = (FrameLayout) findViewById(R.id.layout);
		// Full week height before the channel count is known; SetChannelType later sets the
		// frame's exact width and height.
		frame.setMinimumHeight(24 * 7 * BTN_SIZE_HEIGHT);

		// サービスの読み出し
		Intent service_intent = new Intent("jp.co.garmetec.voguetv.ACTION_BIND");
		// The package limits the action intent to this app's service; BIND_AUTO_CREATE starts it
		// if needed, and the grid first appears from onServiceConnected.
		service_intent.setPackage("jp.co.garmetec.voguetv");
		bindService(service_intent, serviceConnection, BIND_AUTO_CREATE);
	}

	@Override
	public void onDestroy() {
		Log.d("TvEventActivity", "onDestroy");
		super.onDestroy();

		// The worker polls terminate between steps, so it may still send a message before exiting;
		// dropping the reference makes the handler paths that check epgThread ignore late
		// messages.
		if (epgThread != null) {
			epgThread.terminate = true;
			epgThread = null;
		}

		if (mTunerService != null) {
			try {
				// The scan is stopped before the callback is removed.
				mTunerService.stopEventScan();
				mTunerService.unregisterEventScanCallback(cb);
			} catch (RemoteException ex) {
				ex.printStackTrace();
			}
			mTunerService = null;
		}

		// Unbinding does not trigger onServiceDisconnected, so mTunerService is cleared above
		// instead.
		unbindService(serviceConnection);

		/* broadcastreceiverを解除 */
		unregisterReceiver(mPowerReceiver);
	}

	@Override
	public void onResume() {
		final String TAG = "onResume";
		Log.d("TvEventActivity", TAG);

		super.onResume();

		// 開始時間の設定
		scrollTopTime = (int) (System.currentTimeMillis() / 1000 / 60);

		// 表示の初期化
		SetTimeLine();

		// onPause stopped the thread and the scan: the grid is built again from the new start time.
		// Before the service connects, onServiceConnected builds it.
		if (mTunerService != null) {
			// space keeps the type last built, so the same type is shown again from the new start
			// time, positioned on the last focused service.
			SetChannelType(space, selectedServiceId);
		}
	}

	@Override
	protected void onPause() {
		Log.d("TvEventActivity", "onPause");
		super.onPause();

		// Stopping the thread and the scan here pairs with the rebuild in onResume; the button
		// views stay until that rebuild removes them.
		if (epgThread != null) {
			epgThread.terminate = true;
			epgThread = null;
		}

		if (mTunerService != null) {
			try {
				mTunerService.stopEventScan();
			} catch (RemoteException ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Rebuilds the hour labels of the time column: an optional partial first cell up to the next
	 * full hour, then 170 full-hour cells whose heights match grid rows.
	 */
	private void SetTimeLine() {
		// 日付の表示
		epgTimeLine.removeAllViews();
		// Labels use scrollTopTime shifted by nine hours, while grid rows use unshifted
		// scrollTopTime offsets.
		int tmp = scrollTopTime + 9 * 60;
		// Example: if tmp is 20 minutes past an hour, time_min is that hour, time_max is the next,
		// time_remain is 40 and the first cell is 220 * 40 / 60 = 146 px with the earlier hour's
		// label. On an exact hour time_min equals time_max and no partial cell is made.
		int time_min = tmp / 60 * 60;
		int time_max = (tmp + 59) / 60 * 60;
		int time_remain = time_max - tmp;
		int time_hour = time_max / 60;
		if (time_min / 60 != time_hour) {
			TextView text = new TextView(this);
			// A partial cell of 30 minutes or less is drawn without a label.
			if (time_remain > 30) {
				text.setText(String.format("%d\n時", (time_min / 60) % 24));
			}
			text.setTextSize(18);
			text.setTextColor(Color.WHITE);
			text.setHeight(BTN_SIZE_HEIGHT * time_remain / 60);
			text.setGravity(Gravity.CENTER);
			text.setFocusable(false);
			text.setFocusableInTouchMode(false);
			LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(26,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// With 2 px margins above and below, the cell occupies its height + 4 px.
			textViewParams.setMargins(0, 2, 0, 2);
			text.setLayoutParams(textViewParams);
			// Background by quarter of the day: hours 0-5, 6-11, 12-17 and 18-23.
			if ((time_min / 60) % 24 < 6) {
				text.setBackgroundResource(R.drawable.time_color_btn1);
			} else if ((time_min / 60) % 24 < 12) {
				text.setBackgroundResource(R.drawable.time_color_btn2);
			} else if ((time_min / 60) % 24 < 18) {
				text.setBackgroundResource(R.drawable.time_color_btn3);
			} else {
				text.setBackgroundResource(R.drawable.time_color_btn4);
			}
			epgTimeLine.addView(text);
		}
		// 170 labels, two more than grid rows.
		for (int i = 0; i < BTN_TOTAL_COUNT_HOUR + 2; i++) {
			TextView text = new TextView(this);
			text.setText(String.format("%d\n時", time_hour % 24));
			text.setTextSize(18);
			text.setTextColor(Color.WHITE);
			// 216 px plus the two 2 px margins gives exactly one 220 px grid row, keeping labels
			// aligned with rows.
			text.setHeight(BTN_SIZE_HEIGHT - 4);
			text.setGravity(Gravity.CENTER);
			text.setFocusable(false);
			text.setFocusableInTouchMode(false);
			LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(26,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			textViewParams.setMargins(0, 2, 0, 2);
			text.setLayoutParams(textViewParams);
			if (time_hour % 24 < 6) {
				text.setBackgroundResource(R.drawable.time_color_btn1);
			} else if (time_hour % 24 < 12) {
				text.setBackgroundResource(R.drawable.time_color_btn2);
			} else if (time_hour % 24 < 18) {
				text.setBackgroundResource(R.drawable.time_color_btn3);
			} else {
				text.setBackgroundResource(R.drawable.time_color_btn4);
			}
			epgTimeLine.addView(text);
			time_hour += 1;
		}
	}

	/**
	 * Rebuilds the grid for a broadcast type: stops the worker, clears headers and buttons,
	 * reloads the channel list, starts a scan, rebuilds the per-column tables and posts the scroll
	 * that starts a new worker.
	 */
	private void SetChannelType(int next_space, int next_service_id) {
		final String TAG = "SetChannelType";

		Log.d("TvEventActivity", TAG + " : next_space      = " + next_space);
		Log.d("TvEventActivity", TAG + " : next_service_id = " + next_service_id);

		// 番組表処理停止
		if (epgThread != null) {
			// The worker must stop first because it reads MainChannelIndex and buttonExistCheck,
			// which are replaced below.
			epgThread.terminate = true;
			epgThread = null;
		}

		// チャンネル情報の初期化
		channelLayout.removeAllViews();
		scrollChannel.setScrollX(0);

		scrollHorizontal.setScrollX(0);
		frame.removeAllViews();

		// チャンネルタイプ設定
		space = next_space;
		// Types other than 1, 2 and 3 keep the previous logo, title and space_moji.
		switch (next_space) {
		case 1:
			channelIcon.setImageResource(R.drawable.isdb_t_logo);
			space_moji = getString(R.string.epg_title_t);
			channelTitle.setText(space_moji + " " + DateFormatUtil.formatDate(scrollTopTime));
			break;
		case 2:
			channelIcon.setImageResource(R.drawable.isdb_s_bs_logo);
			space_moji = getString(R.string.epg_title_bs);
			channelTitle.setText(space_moji + " " + DateFormatUtil.formatDate(scrollTopTime));
			break;
		case 3:
			channelIcon.setImageResource(R.drawable.isdb_s_cs_logo);
			space_moji = getString(R.string.epg_title_cs);
			channelTitle.setText(space_moji + " " + DateFormatUtil.formatDate(scrollTopTime));
			break;
		}

		try {
			// A null list ends the method here, before the scan starts and before message 1 is
			// posted, so no worker thread runs and the grid stays empty.
			AllChannelInfo = mTunerService.getChannelList();
		} catch (RemoteException ex) {
			ex.printStackTrace();
		}
		if (AllChannelInfo == null)
			return;

		// イベントスキャン開始
		try {
			mTunerService.startEventScan(space);
		} catch (RemoteException ex) {
			ex.printStackTrace();
		}

		// メインチャンネルの数を取得
		mainChannelNum = 0;
		// Column index of next_service_id among main channels; it stays 0 when that id is a sub
		// channel or absent.
		int main_service_pos = 0;
		// One header per main channel (sub channel number 0), labelled by transport name or, when
		// that is empty, by channel name.
		for (int i = 0; i < AllChannelInfo.length; i++) {
			if (AllChannelInfo[i].getSubChannelNo() == 0) {
				if (AllChannelInfo[i].getServiceId() == next_service_id) {
					main_service_pos = mainChannelNum;
				}
				++mainChannelNum;
				TextView text1 = new TextView(this);
				String str = AllChannelInfo[i].getTransportName();
				if (str.equals("")) {
					str = AllChannelInfo[i].getChannelName();
				}
				text1.setText(str);
				text1.setTextSize(18);
				text1.setTextColor(Color.WHITE);
				text1.setWidth(BTN_SIZE_WIDTH - 8);
				text1.setHeight(30);
				text1.setGravity(Gravity.CENTER);
				text1.setFocusable(false);
				text1.setFocusableInTouchMode(false);
				text1.setBackgroundResource(R.drawable.channel_color_btn);
				// 296 px plus 4 px margins on each side equals one 304 px grid column.
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(BTN_SIZE_WIDTH - 8, 30);
				layoutParams.setMargins(4, 0, 4, 0);
				text1.setLayoutParams(layoutParams);
				channelLayout.addView(text1);
			}
		}
		MainChannelIndex = new int[mainChannelNum];
		SubChannelNums = new int[mainChannelNum];

		// m_event_mapを初期化する
		m_event_maps = new HashMap<Integer, HashMap<Integer, EventButton>>();
		// Columns follow list order: each main channel's index goes into MainChannelIndex, and
		// SubChannelNums counts it plus the entries after it up to the next main. Example: [main
		// A, sub A2, main B] gives [0, 2] and [2, 1]. Entries before the first main get an event
		// map but belong to no column.
		int channel_idx = -1;
		for (int i = 0; i < AllChannelInfo.length; i++) {
			if (AllChannelInfo[i].getSubChannelNo() == 0) {
				++channel_idx;
				MainChannelIndex[channel_idx] = i;
				SubChannelNums[channel_idx] = 0;
			}
			if (channel_idx >= 0) {
				SubChannelNums[channel_idx] += 1;
			}
			m_event_maps.put(AllChannelInfo[i].getServiceId(), new HashMap<Integer, EventButton>());
		}

		// layoutのサイズ設定
		frame.setLayoutParams(new FrameLayout.LayoutParams(BTN_SIZE_WIDTH * mainChannelNum,
				BTN_SIZE_HEIGHT * BTN_TOTAL_COUNT_HOUR));

		// チャンネルの初期化
		buttonExistCheck = new boolean[mainChannelNum][];
		// true marks a (column, hour) cell whose build has been requested; the worker and the
		// focus listener set it before building, and the removal paths clear it.
		for (int i = 0; i < mainChannelNum; ++i) {
			buttonExistCheck[i] = new boolean[BTN_TOTAL_COUNT_HOUR];
			for (int j = 0; j < BTN_TOTAL_COUNT_HOUR; ++j) {
				buttonExistCheck[i][j] = false;
			}
		}

		// イベント情報の初期化
		eventLists = new HashMap<Integer, ArrayList<TvEventInfo>>();
		// A null list means not yet loaded; createEventButtons fetches and pads it the first time
		// that service is built.
		for (int i = 0; i < AllChannelInfo.length; i++) {
			eventLists.put(AllChannelInfo[i].getServiceId(), null);
		}

		// 番組ボタンの初期化
		eventButtons = new Object[BTN_TOTAL_COUNT_HOUR];
		// Per-hour lists of the buttons overlapping each row, used by removeEventButton to free
		// one row.
		for (int i = 0; i < eventButtons.length; i++) {
			eventButtons[i] = new ArrayList<EventButton>();
		}

		// 選択中のチャンネル位置へスクロール
		selectedServiceId = next_service_id;
		// doRequestFocus asks createEventButtons to focus the first matching button it meets.
		doRequestFocus = true;
		Log.d("TvEventActivity", "viewIndex = " + main_service_pos);
		// Message 1 scrolls to the column (position 3 gives 912 px) and starts the worker; pending
		// starts from an earlier rebuild are removed so one worker is started per rebuild.
		ScrollUpdateHandler.removeMessages(1);
		Message msg = ScrollUpdateHandler.obtainMessage(1, main_service_pos * BTN_SIZE_WIDTH, 0);
		ScrollUpdateHandler.sendMessageDelayed(msg, 100);
	}

	/**
	 * Frees one hour row. A button spanning several rows sits in each row's list with show_count
	 * equal to that number, so it leaves the frame and its map and joins the pool only when its
	 * last row is freed: a button in rows 5-7 stays until all three are freed. Null entries come
	 * from the scan reload and are skipped.
	 */
	private void removeEventButton(int hour_idx) {
		ArrayList<EventButton> list = (ArrayList<EventButton>) eventButtons[hour_idx];
		for (int i = 0; i < list.size(); i++) {
			EventButton bb = list.get(i);
			if (bb != null) {
				bb.show_count -= 1;
				if (bb.show_count == 0) {
					// The low 16 bits of the view id are the event's index in its service's list,
					// which is the key in m_event_maps.
					int event_no = bb.getId() & 0xFFFF;
					m_event_maps.get(bb.getEventInfo().getServiceId()).remove(event_no);
					frame.removeView(bb);
					if (reuse_button.size() < 300) {
						reuse_button.add(bb);
					}
				}
			}
		}
		list.clear();
	}

	/**
	 * Builds one column's buttons for one hour row. For each service in the column, main first,
	 * then sub channels, the event list is built once, with filler events (category -1) inserted
	 * into gaps. Every event overlapping the row then gets a button, reused from m_event_maps when
	 * present. Returns whether focus is still being sought, after trying to set nextFocusButton.
	 */
	private boolean createEventButtons(int channel_idx, int hour_idx, boolean doShift) {
		int main_ch_idx = MainChannelIndex[channel_idx];
		int num_of_sub_ch = SubChannelNums[channel_idx];

		if (doShift == true && selectedServiceId != 0) {
			for (int i = 0; i < num_of_sub_ch; i++) {
				if (AllChannelInfo[main_ch_idx + i].getServiceId() == selectedServiceId) {
					if (AllChannelInfo[main_ch_idx + i].getSubChannelNo() != 0) {
						selectedServiceId = AllChannelInfo[main_ch_idx + i].getSubChannelNo();
					}
					break;
				}
			}
		}
		// Main channel service of the column; sub channel buttons whose neighbour in their own
		// list is not contiguous take their up/down target from this service's list.
		int my_bg_service_id = AllChannelInfo[main_ch_idx].getServiceId();

		// Events with a share count above 0, inserted at the walk position j across the column's
		// services. Such an event is widened over share count + 1 sub channel slots, so later sub
		// channels k up to that count drop their own overlapping events, and higher ones get
		// filler there.
		LinkedList<TvEventInfo> shareEvents = null;
		for (int k = 0; k < num_of_sub_ch; k++) {
			int service_id = AllChannelInfo[main_ch_idx + k].getServiceId();
			HashMap<Integer, EventButton> channel_map = m_event_maps.get(service_id);

			ArrayList<TvEventInfo> eventlist = eventLists.get(service_id);
			if (eventlist == null) {
				eventlist = new ArrayList<TvEventInfo>();
				TvEventInfo list[] = null;
				try {
					list = mTunerService.getEventList(space, service_id);
				} catch (RemoteException ex) {
					// 取得できない場合は空き枠のみで埋める
				}

				// start is the fill cursor in minutes. Each filler piece ends at the next full
				// hour or at the next event, whichever comes first: cursor 10:20 with an event at
				// 11:30 gives 10:20-11:00 and 11:00-11:30.
				int start = scrollTopTime;
				int j = 0;
				if (shareEvents == null) {
					shareEvents = new LinkedList<TvEventInfo>();
				}

				if (list != null) {
					for (int i = 0; i < list.length; ++i) {
						// Events already over at the cursor are dropped, including those ending
						// before scrollTopTime.
						if (start < list[i].getEndTime()) {
							// The event starts after the cursor: first walk the shared events that
							// begin no later than it, filling gaps before them, and skip this
							// event if it overlaps one that already covers slot k.
							if (start < list[i].getStartTime()) {
								boolean is_skip = false;
								while (j < shareEvents.size()) {
									TvEventInfo info2 = shareEvents.get(j);
									if (info2.getStartTime() > list[i].getStartTime()) {
										break;
									}
									if (list[i].getStartTime() < info2.getEndTime()) {
										if (k <= info2.getShareCount()) {
											is_skip = true;
											break;
										}
									} else {
										while (start < info2.getStartTime()) {
											TvEventInfo info = new TvEventInfo();
											info.setCategoryIdLarge(-1);
											info.setServiceId(service_id);
											info.setStartTime(start);
											start += 60;
											start = start / 60 * 60;
											if (info2.getStartTime() < start) {
												start = info2.getStartTime();
											}
											info.setEndTime(start);
											eventlist.add(info);
										}
									}
									start = info2.getEndTime();
									j++;
								}
								if (is_skip == false) {
									while (start < list[i].getStartTime()) {
										TvEventInfo info = new TvEventInfo();
										info.setCategoryIdLarge(-1);
										info.setServiceId(service_id);
										info.setStartTime(start);
										start += 60;
										start = start / 60 * 60;
										if (list[i].getStartTime() < start) {
											start = list[i].getStartTime();
										}
										info.setEndTime(start);
										eventlist.add(info);
									}
									// Shared events are inserted at j and j advances, keeping the
									// walk position right for the next sub channel.
									eventlist.add(list[i]);
									if (list[i].getShareCount() > 0) {
										shareEvents.add(j, list[i]);
										++j;
									}
									start = list[i].getEndTime();
								}
							} else {
								// The event is already running at the cursor: no leading filler,
								// but the same overlap rule against shared events applies.
								boolean is_skip = false;
								while (j < shareEvents.size()) {
									TvEventInfo info2 = shareEvents.get(j);
									if (info2.getStartTime() > list[i].getStartTime()) {
										break;
									}
									if (list[i].getStartTime() < info2.getEndTime()
											&& k <= info2.getShareCount()) {
										is_skip = true;
										break;
									}
									j++;
								}
								if (is_skip == false) {
									eventlist.add(list[i]);
									if (list[i].getShareCount() > 0) {
										shareEvents.add(j, list[i]);
										++j;
									}
								}
								start = list[i].getEndTime();
							}
						}
					}
				}

				// Shared events after the last own event: sub channels beyond the share count get
				// filler across the shared span, others move the cursor past it.
				while (j < shareEvents.size()) {
					TvEventInfo info2 = shareEvents.get(j);
					if (info2.getStartTime() <= start) {
						if (k > info2.getShareCount()) {
							while (start < info2.getEndTime()) {
								TvEventInfo info = new TvEventInfo();
								info.setCategoryIdLarge(-1);
								info.setServiceId(service_id);
								info.setStartTime(start);
								start += 60;
								start = start / 60 * 60;
								if (info2.getEndTime() < start) {
									start = info2.getEndTime();
								}
								info.setEndTime(start);
								eventlist.add(info);
							}
						}
						start = info2.getEndTime();
						j++;
					} else {
						while (start < info2.getStartTime()) {
							TvEventInfo info = new TvEventInfo();
							info.setCategoryIdLarge(-1);
							info.setServiceId(service_id);
							info.setStartTime(start);
							start += 60;
							start = start / 60 * 60;
							if (info2.getStartTime() < start) {
								start = info2.getStartTime();
							}
							info.setEndTime(start);
							eventlist.add(info);
						}
					}
				}

				// Pads with hourly filler up to the end of the week so every row has buttons in
				// every column.
				while (start < scrollTopTime + BTN_TOTAL_COUNT_HOUR * 60) {
					TvEventInfo info = new TvEventInfo();
					info.setCategoryIdLarge(-1);
					info.setServiceId(service_id);
					info.setStartTime(start);
					start += 60;
					start = start / 60 * 60;
					info.setEndTime(start);
					eventlist.add(info);
				}
				// Cached until a scan notification resets it to null.
				eventLists.put(service_id, eventlist);
			}

			// Row window in minutes. Events ending before it are skipped, and the loop stops at
			// the first event starting after its end, relying on the list being in time order.
			// Both bounds are inclusive, so an event touching the row edge is visited too, but the
			// map lookup keeps one button per event.
			int show_time = scrollTopTime + hour_idx * 60;
			if (eventlist != null) {
				for (int i = 0; i < eventlist.size(); i++) {
					TvEventInfo info = eventlist.get(i);
					if (info.getEndTime() < show_time) {
						continue;
					} else if (info.getStartTime() > show_time + 60) {
						break;
					}

					EventButton button = null;
					// Buttons already built for another row come from the map, so they still take
					// part in focus selection.
					if (channel_map.containsKey(i)) {
						button = channel_map.get(i);
					} else {
						// Example: 3 services in the column, k = 1 and share count 1 give an x
						// offset of 101 and a width of 202 px.
						int main_width_pos = k * BTN_SIZE_WIDTH / num_of_sub_ch;
						int event_width = BTN_SIZE_WIDTH * (info.getShareCount() + 1) / num_of_sub_ch;

						int next_up;
						int next_down;
						// View id = (service << 16) + index, so setNextFocusUpId and
						// setNextFocusDownId can target neighbouring events; the ends of the list
						// point to themselves.
						int mm = (service_id << 16) + i;
						if (service_id == my_bg_service_id) {
							if (i > 0) {
								next_up = mm - 1;
							} else {
								next_up = mm;
							}
							if (i < eventlist.size() - 1) {
								next_down = mm + 1;
							} else {
								next_down = mm;
							}
						} else {
							// 直前の番組と連続していなければメインチャンネルの番組へ移動する
							if (i != 0 && info.getStartTime() == eventlist.get(i - 1).getEndTime()) {
								next_up = mm - 1;
							} else {
								ArrayList<TvEventInfo> my_bg_eventlist = eventLists
										.get(my_bg_service_id);
								next_up = mm;
								// Searches the main service's list for an event ending where this
								// one starts; for the first event the search stops at the first
								// main event still running, leaving the target on itself. The main
								// list is already built because k = 0 ran first in this call.
								for (int l = 0; l < my_bg_eventlist.size(); l++) {
									TvEventInfo info2 = my_bg_eventlist.get(l);
									if (info.getStartTime() == info2.getEndTime()) {
										next_up = (my_bg_service_id << 16) + l;
										break;
									}
									if (i == 0 && info.getStartTime() < info2.getEndTime()) {
										break;
									}
								}
							}
							// 直後の番組と連続していなければメインチャンネルの番組へ移動する
							if (i != eventlist.size() - 1
									&& info.getEndTime() == eventlist.get(i + 1).getStartTime()) {
								next_down = mm + 1;
							} else {
								ArrayList<TvEventInfo> my_bg_eventlist = eventLists
										.get(my_bg_service_id);
								next_down = mm;
								// Mirror search for a main event starting where this one ends; for
								// the last event it stops once main events start later.
								for (int l = 0; l < my_bg_eventlist.size(); l++) {
									TvEventInfo info2 = my_bg_eventlist.get(l);
									if (info.getEndTime() == info2.getStartTime()) {
										next_down = (my_bg_service_id << 16) + l;
										break;
									}
									if (i == eventlist.size() - 1 && info.getEndTime() < info2.getStartTime()) {
										break;
									}
								}
							}
						}

						button = createEventButton(channel_idx, main_width_pos, event_width, info, mm, next_up,
								next_down);
						channel_map.put(i, button);
					}

					if (button == null) {
						continue;
					}

					// A pending explicit target wins over the selection filter and ends further
					// searching in this call.
					if (focus_event_info != null) {
						TvEventInfo info2 = button.getEventInfo();
						if (focus_event_info.getServiceId() == info2.getServiceId()
								&& focus_event_info.getStartTime() == info2.getStartTime()) {
							doShift = false;
							nextFocusButton = button;
							focus_event_info = null;
						}
					} else if (doShift == true) {
						// Otherwise the first button whose service equals selectedServiceId (any
						// service when it is 0) and whose span contains selectedStartTime (any
						// time when it is -1) becomes the focus target.
						TvEventInfo option_event_info = button.getEventInfo();
						int event_service_id = option_event_info.getServiceId();

						if (selectedServiceId != 0 && selectedServiceId != event_service_id) {
							continue;
						}

						if (selectedStartTime != -1) {
							if (option_event_info.getStartTime() > selectedStartTime) {
								continue;
							} else if (selectedStartTime >= option_event_info.getEndTime()) {
								continue;
							}
						}

						// 設定されているIDで、その時刻があればFocusを設定する。
						// 設定されていない時は、先頭に。
						doShift = false;
						nextFocusButton = button;
					}
				}
			}
		}

		// false once a target was found, so callers stop searching.
		return doShift;
	}

	// 番組表へのキーイベントをハンドリング（1キーで前日、2キーで翌日へ移動）
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		// Keys are ignored while the worker is in any state other than idle (1), such as during a
		// day jump; returning true consumes them.
		if (epgThread != null && epgThread.scrollFlg != 1) {
			Log.d("TvEventActivity",
					"### Skip ### onKeyDown : keyCode = " + keyCode + ", scrollFlg = " + epgThread.scrollFlg);
			return true;
		}

		Log.d("TvEventActivity", "### Proc ### onKeyDown : keyCode = " + keyCode);

		switch (keyCode) {
		case KeyEvent.KEYCODE_2:
			int tmpX = scrollHorizontal.getScrollX();
			int tmpY = scrollVertical.getScrollY();

			{
				int currY = scrollVertical.getScrollY();
				Log.d("TvEventActivity", "currY = " + currY);
				// From 164 * 220 = 36080 px on, the visible rows already end at the last grid row,
				// so no later day can be reached.
				if (BTN_SIZE_HEIGHT * (BTN_TOTAL_COUNT_HOUR - BTN_DISPLAY_COUNT_HOUR) <= currY) {
					Log.d("TvEventActivity", "skip currY is end");
					return true;
				} else {
					if (epgThread != null)
						epgThread.oldY = currY;
				}
			}
			// Selection time and scroll target move one day later; toFront false makes message 103
			// prefer the latest-starting fallback button.
			selectedStartTime += 24 * 60;
			tmpY += SCROLL_HEIGHT;
			Log.d("TvEventActivity", "onKeyDown down.  scrollY=" + tmpY);
			toFront = false;

			ToScroolX = tmpX;
			ToScroolY = tmpY;

			if (epgThread != null) {
				// State 5 hands the jump to the worker, which prebuilds the target rows before
				// scrolling.
				epgThread.scrollFlg = 5;
			}
			return true;

		case KeyEvent.KEYCODE_1:
			tmpX = scrollHorizontal.getScrollX();
			tmpY = scrollVertical.getScrollY();
			{
				int currY = scrollVertical.getScrollY();
				Log.d("TvEventActivity", "currY = " + currY);
				// At the top there is no earlier day to move to.
				if (currY == 0) {
					Log.d("TvEventActivity", "skip currY = 0");
					return true;
				} else {
					if (epgThread != null)
						epgThread.oldY = currY;
				}
			}
			selectedStartTime -= 24 * 60;
			tmpY -= SCROLL_HEIGHT;
			Log.d("TvEventActivity", "onKeyDown up.    scrollY=" + tmpY);
			// toFront true makes message 103 prefer the earliest-starting fallback button.
			toFront = true;

			ToScroolX = tmpX;
			ToScroolY = tmpY;

			if (epgThread != null) {
				epgThread.scrollFlg = 5;
			}
			return true;
		}
		return super.onKeyDown(keyCode, keyEvent);
	}

	/**
	 * Button chosen by createEventButtons during message 1, focused and cleared right after.
	 */
	private EventButton nextFocusButton = null;

	final Handler ScrollUpdateHandler = new Handler() {
		// Message 1 sets the horizontal scroll and starts a fresh worker, the previous one having
		// been stopped by SetChannelType; message 2 sets the vertical scroll; message 3 focuses
		// the button in obj.
		public void handleMessage(Message msg) {
			if (msg.what == 1) // 横スクロールして番組表処理開始
			{
				scrollHorizontal.setScrollX(msg.arg1);
				epgThread = new EpgRetrieveTask();
				epgThread.start();
			} else if (msg.what == 2) {
				scrollVertical.setScrollY(msg.arg1);
			} else if (msg.what == 3) {
				EventButton bb = (EventButton) msg.obj;
				bb.requestFocus();
			}
		}
	};

	private String space_moji = "";
	private EpgRetrieveTask epgThread = null;

	/**
	 * Worker loop polled every 50 ms and driven by scrollFlg. From 1 it syncs the headers and
	 * builds or frees rows around the scroll position, then asks the handler to return it to 1.
	 * From 5 it prebuilds the jump target and asks for the smooth scroll, which sets 2. From 2 it
	 * waits for the scroll to settle, requests focus and returns to 1 after 300 ms. The handler
	 * sets 41 while a scan reload runs.
	 */
	public class EpgRetrieveTask extends Thread {
		// 1: 定期更新待ち、11: 定期更新中
		// 5: 日付移動要求、15: 日付移動の準備中
		// 2: スクロール完了待ち、12: スクロール監視中
		// 41: EPG更新中
		public int scrollFlg = 1;

		/**
		 * Set from the main thread to stop the loop; checked at the top of the loop and between
		 * cells.
		 */
		public boolean terminate = false;
		/**
		 * Last synced scroll positions; -1 forces the first pass to sync the headers and the
		 * title.
		 */
		public int oldX = -1;
		public int oldY = -1;

		@Override
		public void run() {
			final String TAG = "EpgRetrieveTask.run";
			Log.d("TvEventActivity", TAG + " - Start");

			oldX = -1;
			oldY = -1;

			while (true) {
				if (terminate) {
					break;
				}

				if (scrollFlg == 1) {
					// 11 に設定
					scrollFlg = 11;

					int currX = scrollHorizontal.getScrollX();
					int currY = scrollVertical.getScrollY();

					if (oldX != currX) {
						scrollChannel.setScrollX(currX);
						oldX = currX;
					}

					// The title date follows the top row: scrollY 5280 sends 5280 * 60 / 220 =
					// 1440 minutes, one day after scrollTopTime.
					if (oldY != currY) {
						scrollTime.setScrollY(currY);
						oldY = currY;
						Message msg = new Message();
						msg.what = 2;
						msg.arg1 = (currY * 60 / BTN_SIZE_HEIGHT);
						EpgUpdateHandler.sendMessage(msg);
					}

					int currYIdx = currY / BTN_SIZE_HEIGHT;

					// チャンネル方向は全チャンネルを対象にする
					int chS = 0;
					int hoS = Math.max(0, currYIdx - BTN_HIDE_RANGE_HOUR);

					int chE = MainChannelIndex.length;
					int hoE = Math.min((currYIdx + BTN_DISPLAY_COUNT_HOUR + BTN_HIDE_RANGE_HOUR),
							BTN_TOTAL_COUNT_HOUR);

					// Rows above the window: each row with any built column is cleared in
					// buttonExistCheck and freed by message 11, with 5 ms between messages.
					for (int h = 0; h < hoS; ++h) {
						boolean do_delete = false;
						for (int c = 0; c < MainChannelIndex.length; ++c) {
							if (buttonExistCheck[c][h] == true) {
								buttonExistCheck[c][h] = false;
								do_delete = true;
							}
						}

						if (do_delete == true) {
							Message msg = new Message();
							msg.what = 11;
							msg.arg1 = 0;
							msg.arg2 = h;
							EpgUpdateHandler.sendMessage(msg);
							try {
								Thread.sleep(5);
							} catch (InterruptedException ex) {
								ex.printStackTrace();
							}
						}
					}

					// Rows below the window are freed the same way.
					int start = BTN_TOTAL_COUNT_HOUR;
					for (int h = hoE; h < start; ++h) {
						boolean do_delete = false;
						for (int c = 0; c < MainChannelIndex.length; ++c) {
							if (buttonExistCheck[c][h] == true) {
								buttonExistCheck[c][h] = false;
								do_delete = true;
							}
						}

						if (do_delete == true) {
							Message msg = new Message();
							msg.what = 11;
							msg.arg1 = 0;
							msg.arg2 = h;
							EpgUpdateHandler.sendMessage(msg);

							try {
								Thread.sleep(5);
							} catch (InterruptedException ex) {
								ex.printStackTrace();
							}
						}
					}

					// Missing cells in the window are flagged before message 1 is sent, so each
					// cell is requested only once per build.
					for (int c = chS; c < chE; ++c) {
						for (int h = hoS; h < hoE; ++h) {
							if (buttonExistCheck[c][h] == false) {
								buttonExistCheck[c][h] = true;

								Message msg = new Message();
								msg.what = 1;
								msg.arg1 = c;
								msg.arg2 = h;
								EpgUpdateHandler.sendMessage(msg);

								try {
									Thread.sleep(5);
								} catch (InterruptedException ex) {
									ex.printStackTrace();
								}
							}

							if (terminate) {
								return;
							}
						}
					}

					// 更新中(11)のままなら定期更新待ち(1)に戻す
					Message msg = new Message();
					// Sent after all build messages, and the main thread handles messages in
					// order, so the return to 1 comes after the builds. The handler restores 1
					// only while the state is still 11, so a 5 or 41 set meanwhile is kept.
					msg.what = 99;
					msg.arg1 = 1;
					msg.arg2 = 11;
					EpgUpdateHandler.sendMessage(msg);

				} else if (scrollFlg == 5) {
					// 15 に設定
					scrollFlg = 15;

					// Uses the jump target, not the current scroll, so the new day's rows are
					// ready before scrolling.
					int currY = ToScroolY;

					int currYIdx = currY / BTN_SIZE_HEIGHT;

					// チャンネル方向は全チャンネルを対象にする
					int chS = 0;
					int hoS = Math.max(0, currYIdx - BTN_HIDE_RANGE_HOUR);

					int chE = MainChannelIndex.length;
					int hoE = Math.min((currYIdx + BTN_DISPLAY_COUNT_HOUR + BTN_HIDE_RANGE_HOUR),
							BTN_TOTAL_COUNT_HOUR);

					// 選択中サービスのメインチャンネル位置（見つからなければ先頭）
					int channel_idx = 0;
					// Only a main channel entry appears in MainChannelIndex, so a selected sub
					// channel leaves column 0.
					for (int ch = 0; ch < AllChannelInfo.length; ++ch) {
						if (AllChannelInfo[ch].getServiceId() == selectedServiceId) {
							for (int num = 0; num < MainChannelIndex.length; ++num) {
								if (MainChannelIndex[num] == ch) {
									channel_idx = num;
									break;
								}
							}
							break;
						}
					}

					// Row of the selected time: 1500 minutes after scrollTopTime gives row 25;
					// clamped to 0..167.
					int event_idx = (selectedStartTime - scrollTopTime) / 60;
					if (event_idx < 0) {
						event_idx = 0;
					}
					if (BTN_TOTAL_COUNT_HOUR <= event_idx) {
						event_idx = BTN_TOTAL_COUNT_HOUR - 1;
					}

					// The target cell is queued first; since the handler clears doRequestFocus
					// after each message 21, only this first one runs createEventButtons with the
					// focus search on.
					buttonExistCheck[channel_idx][event_idx] = true;

					doRequestFocus = true;
					nextFocusButton = null;

					Message msg = new Message();
					msg.what = 21;
					msg.arg1 = channel_idx;
					msg.arg2 = event_idx;
					EpgUpdateHandler.sendMessage(msg);

					// Then the rest of the target window, with no pauses between messages.
					for (int c = chS; c < chE; ++c) {
						for (int h = hoS; h < hoE; ++h) {
							if (buttonExistCheck[c][h] == false) {
								buttonExistCheck[c][h] = true;

								msg = new Message();
								msg.what = 21;
								msg.arg1 = c;
								msg.arg2 = h;
								EpgUpdateHandler.sendMessage(msg);
							}
							if (terminate) {
								return;
							}
						}
					}

					msg = new Message();
					// Queued after all builds, so the scroll starts after they are processed.
					msg.what = 102;
					EpgUpdateHandler.sendMessage(msg);

				} else if (scrollFlg == 2) {
					// 12に設定
					scrollFlg = 12;

					// Polls the scroll every 100 ms at most 80 times: once movement has been seen,
					// the first unchanged poll ends the wait; with no movement at all it waits the
					// full 8 s.
					boolean scrolled = false;
					// マージン100ms * 80 = 8000ms の間、監視
					for (int i = 0; i < 80; ++i) {
						try {
							Thread.sleep(100);
						} catch (InterruptedException ex) {
							ex.printStackTrace();
						}
						if (terminate) {
							return;
						}

						int currY = scrollVertical.getScrollY();
						// スクロールしていれば、終わるのを待つ
						if (oldY != currY) {
							scrollTime.setScrollY(currY);
							oldY = currY;
							Message msg = new Message();
							msg.what = 2;
							msg.arg1 = (currY * 60 / BTN_SIZE_HEIGHT);
							EpgUpdateHandler.sendMessage(msg);
							scrolled = true;
							continue;
						}
						if (scrolled)
							break;
					}

					// フォーカスを求める
					Message msg = new Message();
					// Message 103 chooses the focus among the selected service's buttons.
					msg.what = 103;
					msg.arg1 = 1;
					EpgUpdateHandler.sendMessage(msg);

					// 0.3s後に有効化する
					msg = new Message();
					msg.what = 99;
					msg.arg1 = 1;
					msg.arg2 = 12;
					EpgUpdateHandler.sendMessageDelayed(msg, 300);
				}

				try {
					// Poll interval of the state loop.
					Thread.sleep(50);
				} catch (InterruptedException ex) {
					ex.printStackTrace();
				}
			}
			Log.d("TvEventActivity", TAG + " - Stop");
		}
	}

	/**
	 * Per-hour ArrayList<EventButton> stored as Object, indexed 0..167.
	 */
	private Object[] eventButtons = null;
	/**
	 * Service id to its time-ordered event list with fillers, or null when not yet loaded.
	 */
	private HashMap<Integer, ArrayList<TvEventInfo>> eventLists = null;
	/**
	 * Service id to a map from event-list index to the button built for it.
	 */
	private HashMap<Integer, HashMap<Integer, EventButton>> m_event_maps = null;

	/**
	 * [column][hour] build-requested flags.
	 */
	private boolean[][] buttonExistCheck = null;
	/**
	 * Column to the index of its main channel in AllChannelInfo; SubChannelNums gives how many
	 * consecutive entries the column spans.
	 */
	private int[] MainChannelIndex = null;
	private int[] SubChannelNums = null;
	private int mainChannelNum = 0;

	/**
	 * Channel list as returned by the service; columns assume each main channel is followed by its
	 * sub channels.
	 */
	private TvChannelInfo[] AllChannelInfo = null;

	// eventを表示
	final Handler EpgUpdateHandler = new Handler() {
		// Main-thread handler for the worker and the scan callback: 1 builds a cell and focuses
		// any target found, 2 updates the title date, 11 frees a row, 99 restores a state if
		// unchanged, 21 builds during a jump, 102 starts the jump scroll, 103 chooses focus, 4
		// reloads channels after a scan update.
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// The return value carries the search forward: once a target is found, later cells
				// stop searching.
				doRequestFocus = createEventButtons(msg.arg1, msg.arg2, doRequestFocus);
				if (nextFocusButton != null) {
					nextFocusButton.getEventInfo();
					nextFocusButton.requestFocus();
					nextFocusButton = null;
				}
			} else if (msg.what == 2) {
				int time = scrollTopTime + msg.arg1;
				channelTitle.setText(space_moji + " " + DateFormatUtil.formatDate(time));
			} else if (msg.what == 11) {
				removeEventButton(msg.arg2);
			} else if (msg.what == 99) {
				if (epgThread == null) {
					return;
				}
				// arg2 is the state the sender left behind; the restore is skipped if another path
				// changed it.
				if (epgThread.scrollFlg == msg.arg2) {
					epgThread.scrollFlg = msg.arg1; // 前の状態に戻す
				}
			} else if (msg.what == 21) {
				createEventButtons(msg.arg1, msg.arg2, doRequestFocus);
				doRequestFocus = false;
			} else if (msg.what == 102) {
				if (epgThread == null) {
					return;
				}

				// Only a jump still being prepared starts scrolling; the state becomes 2 so the
				// worker waits for the scroll to finish.
				if (epgThread.scrollFlg == 15) {
					epgThread.scrollFlg = 2; // スクロールを流し込む
					scrollVertical.customSmoothScrollTo(ToScroolX, ToScroolY);
				}
			} else if (msg.what == 103) {
				// The first button of the selected service whose span contains selectedStartTime
				// gets focus. Otherwise the fallback b is the latest-starting button when moving
				// forward (toFront false) or the earliest when moving back; every visited button
				// updates b before the span check.
				Log.d("TvEventActivity", "+++ 103 +++");
				Log.d("TvEventActivity", "selectedServiceId = " + selectedServiceId);
				EventButton b = null;
				for (EventButton p : m_event_maps.get(selectedServiceId).values()) {
					if (p == null) {
						continue;
					}
					if (b == null) {
						b = p;
					} else {
						if (!toFront) {
							if (b.getEventInfo().getStartTime() < p.getEventInfo().getStartTime()) {
								b = p;
							}
						} else {
							if (b.getEventInfo().getStartTime() > p.getEventInfo().getStartTime()) {
								b = p;
							}
						}
					}
					Log.d("TvEventActivity", "selectedStartTime = " + selectedStartTime);
					Log.d("TvEventActivity", "getStartTime      = " + p.getEventInfo().getStartTime());
					Log.d("TvEventActivity", "getEndTime        = " + p.getEventInfo().getEndTime());

					if (p.getEventInfo().getStartTime() > selectedStartTime) {
						continue;
					} else if (selectedStartTime >= p.getEventInfo().getEndTime()) {
						continue;
					}

					Log.d("TvEventActivity", "SetFocus");
					p.requestFocus();
					return;
				}
				if (b != null) {
					Log.d("TvEventActivity", "SetFocus - koho");
					b.requestFocus();
				}
			} else if (msg.what == 4) {
				// Scan notifications are handled only while a worker exists and is idle; otherwise
				// they are dropped, not queued.
				if (epgThread == null)
					return;

				// サービスからのスキャン状態通知
				EventStatusMessage mes = (EventStatusMessage) msg.obj;

				// The type is compared with currentType, not space.
				if (mes.type != currentType) {
					return;
				}

				if (epgThread.scrollFlg != 1) {
					return;
				}
				Log.d("TvEventActivity", "### UpdateEPG From EpgScan");

				// 41 blocks keys, focus handling and other notifications until the reload ends.
				epgThread.scrollFlg = 41; // イベント更新中

				// Only columns whose main channel matches the notified frequency and transport
				// stream id are checked.
				for (int i = 0; i < mainChannelNum; i++) {
					int main_ch_idx = MainChannelIndex[i];
					if (!(AllChannelInfo[main_ch_idx].getFrequency() == mes.freq
							&& AllChannelInfo[main_ch_idx].getTsId() == mes.tsid)) {
						continue;
					}

					boolean has_focus = false;
					boolean need_reload = false;
					int num_of_sub_ch = SubChannelNums[i];

					// A focused button in any service of the column blocks the reload; a filler
					// button (category -1) shows there are gaps the scan may have filled.
					for (int k = 0; k < num_of_sub_ch; k++) {
						int service_id = AllChannelInfo[main_ch_idx + k].getServiceId();
						HashMap<Integer, EventButton> channel_map = m_event_maps.get(service_id);
						for (EventButton p : channel_map.values()) {
							if (p == null) {
								continue;
							}
							if (p.hasFocus()) {
								has_focus = true;
								break;
							}
							if (p.getEventInfo().getCategoryIdLarge() == -1) {
								need_reload = true;
							}
						}
					}

					// Reload: views are removed and pooled, maps cleared, event lists set to null
					// so the next build fetches again, hour-list entries set to null so
					// removeEventButton skips them, and the column's row flags reset so the worker
					// rebuilds its visible cells on the next idle pass.
					if (need_reload == true) {
						if (has_focus == false) {
							for (int k = 0; k < num_of_sub_ch; k++) {
								int service_id = AllChannelInfo[main_ch_idx + k].getServiceId();

								HashMap<Integer, EventButton> channel_map = m_event_maps.get(service_id);
								for (EventButton p : channel_map.values()) {
									if (p != null) {
										frame.removeView(p);
										if (reuse_button.size() < 300) {
											reuse_button.add(p);
										}
									}
								}
								channel_map.clear();

								eventLists.put(service_id, null);

								for (int j = 0; j < BTN_TOTAL_COUNT_HOUR; j++) {
									ArrayList<EventButton> list = (ArrayList<EventButton>) eventButtons[j];
									for (int l = 0; l < list.size(); l++) {
										EventButton bb = list.get(l);
										if (bb != null) {
											if (service_id == bb.getEventInfo().getServiceId()) {
												list.set(l, null);
											}
										}
									}
								}
							}
							buttonExistCheck[i] = new boolean[BTN_TOTAL_COUNT_HOUR];
							for (int j = 0; j < BTN_TOTAL_COUNT_HOUR; j++) {
								buttonExistCheck[i][j] = false;
							}
						}
					}
				}
				// Back to idle, even when no column matched.
				epgThread.scrollFlg = 1; // 常時更新動作に戻す
			}
		}
	};

	/**
	 * Counts buttons constructed rather than taken from the pool.
	 */
	private int total_button_num = 0;
	/**
	 * Scroll target of a day jump, set by onKeyDown and read by the worker and by message 102.
	 */
	private int ToScroolX = 0;
	private int ToScroolY = 0;
	/**
	 * Direction of the last day jump; selects the fallback in message 103.
	 */
	private boolean toFront = false;

	/**
	 * Places one event's button. Example: scrollTopTime at 18:30 and an event 19:00-19:45 give pos
	 * 30, end 75, top 110 px and height 165 px. Times are clamped to the grid, so events starting
	 * earlier begin at the top and those running past the week are cut at 10080 minutes.
	 */
	private EventButton createEventButton(final int channel_idx, int main_width_pos, int event_width,
			final TvEventInfo info, int event_mm, int next_up, int next_down) {
		int event_time_pos = Math.max(0, info.getStartTime() - scrollTopTime);
		int event_end = Math.min(60 * BTN_TOTAL_COUNT_HOUR, info.getEndTime() - scrollTopTime);
		int event_height = BTN_SIZE_HEIGHT * (event_end - event_time_pos) / 60;
		// Happens when end equals start after clamping; the button gets 1 px instead.
		if (event_height == 0) {
			Log.d("TvEventActivity", "WARN : event_height = 0 : idx = " + channel_idx);
			event_height = 1;
		}

		EventButton button = null;
		int event_time_top = event_time_pos * BTN_SIZE_HEIGHT / 60;

		// A pooled button only gets its top reset here; id, layout, info, listeners and focus
		// links are all set again below.
		if (reuse_button.isEmpty()) {
			button = new EventButton(this, event_time_top);
			total_button_num += 1;
		} else {
			button = reuse_button.poll();
			button.SetEventTop(event_time_top);
		}

		// The button is listed in every row from its start row to its end row, clamped to 167, and
		// show_count counts them: the example above lands in rows 0 and 1 with show_count 2. An
		// event ending exactly on an hour, say at 120, is listed in row 2 as well.
		final int idx1 = event_time_pos / 60;
		int idx2 = event_end / 60;
		idx2 = Math.min(eventButtons.length - 1, idx2);

		button.show_count = 0;
		for (int i = idx1; i <= idx2; i++) {
			button.show_count += 1;
			((ArrayList<EventButton>) eventButtons[i]).add(button);
		}

		button.setId(event_mm);

		FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(event_width, event_height);
		// x = column * 304 + offset inside the column.
		lParams.setMargins(main_width_pos + channel_idx * BTN_SIZE_WIDTH, event_time_top, 0, 0);
		button.setLayoutParams(lParams);
		button.setEventInfo(info, event_width);

		// Keys are consumed while the worker is busy; a center key press opens the detail dialog
		// and the key still passes on.
		button.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (epgThread == null) {
					return false;
				}
				if (epgThread.scrollFlg != 1) {
					Log.d("TvEventActivity", "### Skip ### onKeyDown : keyCode = " + keyCode
							+ ", scrollFlg = " + epgThread.scrollFlg);
					return true;
				}

				if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
					EventButton button = (EventButton) v;
					TvEventInfo info = button.getEventInfo();
					showEventInfo(button, info);
				}
				return false;
			}
		});
		// Gaining focus records the selection even while busy. When idle it builds missing cells
		// around the current scroll directly on the main thread, then, if the button's expanded
		// bottom lies below the viewport, scrolls after 300 ms so it shows: scrollY 1000 and
		// bottom 1800 scroll to 1260.
		button.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (epgThread == null) {
					return;
				}

				if (hasFocus) {
					focus_event_info = null;
					EventButton button = (EventButton) v;
					selectedServiceId = button.getEventInfo().getServiceId();
					selectedStartTime = button.getEventInfo().getStartTime();

					if (epgThread.scrollFlg != 1) {
						Log.d("TvEventActivity", "### SKIP ### onFocusChange : scrollFlg = "
								+ epgThread.scrollFlg);
						return;
					}

					int currY = scrollVertical.getScrollY();
					int currYIdx = currY / BTN_SIZE_HEIGHT;
					// チャンネル方向は全チャンネルを対象にする
					int chS = 0;
					int hoS = Math.max(0, currYIdx - BTN_HIDE_RANGE_HOUR);
					int chE = MainChannelIndex.length;
					int hoE = Math.min((currYIdx + BTN_DISPLAY_COUNT_HOUR + BTN_HIDE_RANGE_HOUR),
							BTN_TOTAL_COUNT_HOUR);
					for (int c = chS; c < chE; ++c) {
						for (int h = hoS; h < hoE; ++h) {
							if (buttonExistCheck[c][h] == false) {
								buttonExistCheck[c][h] = true;
								createEventButtons(c, h, false);
							}
						}
					}

					int currentHight = button.GetExpandHeight();
					currY += LAYOUT_HEIGHT;
					if (currY < currentHight) {
						// ボタンの下端が見えるように再ポジする
						currY = currentHight - LAYOUT_HEIGHT;

						ScrollUpdateHandler.removeMessages(2);
						Message msg = ScrollUpdateHandler.obtainMessage(2, currY, 0);
						ScrollUpdateHandler.sendMessageDelayed(msg, 300);
					}
				}
			}
		});
		// Up and down use the event ids computed in createEventButtons; left and right are left to
		// the default focus search.
		button.setNextFocusUpId(next_up);
		button.setNextFocusDownId(next_down);

		frame.addView(button);
		return button;
	}

	/**
	 * Fetches full details; a failed call or a null result opens no dialog. The view button tunes
	 * the event's channel through setLiveService only for events that have started.
	 */
	private void showEventInfo(EventButton button, TvEventInfo info) {
		selectedEventButton = button;
		selectedEventInfo = info;

		TvEventDetailInfo details;
		try {
			details = mTunerService.getEventDetailInfo(info.getType(),
					selectedEventInfo.getServiceId(), selectedEventInfo.getEventId());
		} catch (RemoteException ex) {
			ex.printStackTrace();
			details = null;
		}

		if (details == null) {
			return;
		}

		dialog = new Dialog(this, R.style.dialog_style);
		// タイトル非表示
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.event_info_dialog);

		// 放送局情報の表示
		TextView channel_no_txt = (TextView) dialog.findViewById(R.id.channel_no);
		TextView channel_name_txt = (TextView) dialog.findViewById(R.id.channel_name);

		TextView event_date_txt = (TextView) dialog.findViewById(R.id.event_date);
		TextView event_time_txt = (TextView) dialog.findViewById(R.id.event_time);

		TextView event_txt = (TextView) dialog.findViewById(R.id.event_title);
		ScrollView event_desc_scr = (ScrollView) dialog.findViewById(R.id.event_desc_scr);
		TextView event_desc_txt = (TextView) dialog.findViewById(R.id.event_desc);

		// Same type << 16 + service key as channelName.
		int key = (selectedEventInfo.getType() << 16) + selectedEventInfo.getServiceId();
		if (channelName.containsKey(key)) {
			TvChannelInfo channel_info = channelName.get(key);
			switch (channel_info.getType()) {
			case 1: {
				int num = channel_info.getChannelNo();
				// Type 1 numbers carry a sub number in the last digit: 41 shows 004-1 and 40 shows
				// 004.
				int sub_num = num % 10;
				if (sub_num == 0) {
					channel_no_txt.setText(String.format("地デジ %03d", num / 10));
				} else {
					channel_no_txt.setText(String.format("地デジ %03d-%d", num / 10, sub_num));
				}
				break;
			}
			case 2: {
				int num = channel_info.getChannelNo();
				channel_no_txt.setText(String.format("BS %03d", num));
				break;
			}
			// Any type other than 1 and 2 is shown with the CS prefix.
			default: {
				int num = channel_info.getChannelNo();
				channel_no_txt.setText(String.format("CS %03d", num));
				break;
			}
			}
			channel_name_txt.setText(channel_info.getChannelName());
		} else {
			channel_no_txt.setText("");
			channel_name_txt.setText("");
		}

		int startTime = details.getStartTime();
		event_date_txt.setText(DateFormatUtil.formatDateShort(startTime));
		event_time_txt.setText(DateFormatUtil.formatTime(startTime) + " \uff5e "
				+ DateFormatUtil.formatTime(details.getEndTime()));

		event_txt.setText(details.getTitle());
		// The focused title and description scroll get a dark grey background so focus shows
		// against black.
		event_txt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					event_txt.setBackgroundColor(Color.rgb(32, 32, 32));
				} else {
					event_txt.setBackgroundColor(Color.rgb(0, 0, 0));
				}
			}
		});

		// Extended text, when not empty, follows the description after a blank line.
		String desc = details.getDescription();
		String exc = details.getExtended();
		if (!exc.isEmpty()) {
			desc += "\n\n";
			desc += exc;
		}
		event_desc_txt.setText(desc);
		event_desc_scr.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					event_desc_scr.setBackgroundColor(Color.rgb(32, 32, 32));
				} else {
					event_desc_scr.setBackgroundColor(Color.rgb(0, 0, 0));
				}
			}
		});

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface d) {
				dialog = null;
			}
		});

		Button buttonView = (Button) dialog.findViewById(R.id.buttonView);
		// Events not yet started hide the view button; for the others it takes focus.
		int curr_time = (int) (System.currentTimeMillis() / 1000 / 60);
		if (curr_time < startTime) {
			buttonView.setVisibility(View.GONE);
		} else {
			buttonView.requestFocus();
			buttonView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					setLiveService(selectedEventInfo.getType(), selectedEventInfo.getServiceId());
					dialog.dismiss();
				}
			});
		}
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface d) {
				dialog = null;
			}
		});

		dialog.show();
	}

	/**
	 * Stores the service's frequency and id as the last channel and finishes. The first entry with
	 * that service id wins, type is only logged, and the screen closes even if the call fails.
	 */
	private void setLiveService(int type, int serviceId) {
		Log.d("TvEventActivity", "setLiveService");
		Log.d("TvEventActivity", "type      = " + type);
		Log.d("TvEventActivity", "serviceId = " + serviceId);

		try {
			for (int i = 0; i < AllChannelInfo.length; i++) {
				if (AllChannelInfo[i].getServiceId() == serviceId) {
					mTunerService.setLastChannel(AllChannelInfo[i].getFrequency(),
							AllChannelInfo[i].getServiceId());
					break;
				}
			}
		} catch (RemoteException ex) {
			ex.printStackTrace();
		}

		finish();
	}

	private EventButton selectedEventButton = null;
	private TvEventInfo selectedEventInfo = null;

	/**
	 * Service calls arrive on a binder thread, so the status is posted as message 4 for the main
	 * thread.
	 */
	class EventScanCallback extends ITvEventScanCallback.Stub {
		@Override
		public void onTvEventScanStatus(int type, int freq, int tsid) {
			Log.d("TvEventActivity", "onTvEventScanStatus");
			Log.v("TvEventActivity", "type = " + type);
			Log.v("TvEventActivity", "freq = " + freq);
			Log.v("TvEventActivity", "tsid = " + tsid);

			EventStatusMessage info = new EventStatusMessage();
			info.type = type;
			info.freq = freq;
			info.tsid = tsid;

			Message msg = EpgUpdateHandler.obtainMessage(4, info);
			EpgUpdateHandler.sendMessage(msg);
		}
	}

	/**
	 * Plain holder for one scan notification.
	 */
	private class EventStatusMessage {
		public int type;
		public int freq;
		public int tsid;
	}

	/**
	 * On screen off every open dialog is dismissed before finishing.
	 */
	private final BroadcastReceiver mPowerReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("TvEventActivity", "onReceive");
			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				Log.d("TvEventActivity", "--- ACTION_SCREEN_OFF ---");
				if (dialog4 != null) {
					dialog4.dismiss();
				}
				if (dialog2 != null) {
					dialog2.dismiss();
				}
				if (dialog3 != null) {
					dialog3.dismiss();
				}
				if (dialog != null) {
					dialog.dismiss();
				}
				if (format_dialog != null) {
					format_dialog.dismiss();
				}
				finish();
			}
		}
	};

	/**
	 * Keeps the unwrapped base context.
	 */
	Context newBase2 = null;
	@Override
	protected void attachBaseContext(Context newBase) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(newBase);
		int lang_type = pref.getInt("DISP_LANG", 0);
		this.newBase2 = newBase;
		super.attachBaseContext(MyContextWrapper.wrap(newBase, lang_type == 0 ? Locale.JAPAN : Locale.ENGLISH));
	}
}
