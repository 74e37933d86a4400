/*
 * A Button that paints one programme cell of a guide grid. setEventInfo stores the event, wraps
 * its title (and its description for programmes over 30 minutes) into lines with Paint.breakText
 * against the layout width, and picks a background by category and icon size. onDraw paints a
 * start-minute box, the title lines and as many description lines as fit. onFocusChanged grows the
 * FrameLayout height to show every title line and shrinks it back when focus leaves. Layout params
 * must exist before setEventInfo, and setEventInfo must run before drawing, focus changes or
 * GetExpandHeight, because all of them read the wrapped title lines.
 */
package jp.co.garmetec.voguetv;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import android.widget.Button;
import android.widget.FrameLayout;

import java.util.ArrayList;

public class EventButton extends Button {
	private final String TAG = "EventButton";
	
	/**
	 * Top coordinate of the cell, used to turn heights into bottom coordinates in GetExpandHeight.
	 */
	private int event_top;
	/**
	 * Height and top margin saved when focus is gained, so the collapsed size can be restored when
	 * focus is lost.
	 */
	private int currentHeight = 0;
	private int currentY = 0;
	/**
	 * Height needed for every title line; compared with currentHeight to tell whether the cell was
	 * enlarged.
	 */
	private int expandHeight = 0;
	private int expandY = 0;
	/**
	 * Matched against the event's large category id to choose the background; -1 marks a filler
	 * cell that onDraw leaves without text.
	 */
	private static final int DUMMY = -1;
	private static final int NEWS = 0;
	private static final int SPORTS = 1;
	private static final int INFOMATION = 2;
	private static final int DRAMA = 3;
	private static final int MUSIC = 4;
	private static final int VARIETY = 5;
	private static final int MOVIE = 6;
	private static final int ANIME = 7;
	private static final int DOCUMENTARY = 8;
	private static final int THEATER = 9;
	private static final int EDUCATION = 10;
	private static final int WELFARE = 11;

	private final int TIME_BG_COLOR = 0xff202020;
	private final int TIME_REC_BG_COLOR = 0xffB02040;
	private final int TIME_TEXT_COLOR = 0xffFFFFFF;
	private final int TITLE_TEXT_COLOR = 0xffFFFFFF;
	private final int TIME_TEXT_SIZE = 18;
	private final int TITLE_TEXT_SIZE = 20;
	private final int DESC_TEXT_SIZE = 18;
	private final int ICON_SIZE = 13;
	private final int H_MARGIN = 5;
	private final int V_MARGIN = 3;
	/**
	 * The first title line starts right of the time box (rect spans x 2..27) and shares its row;
	 * later lines start at H_MARGIN.
	 */
	private final int TITLE_1ST_X = 28;
	private final int TITLE_1ST_Y = 23;
	private final int TITLE_LINE_HEIGHT = 24;
	private final int ICON_LINE_HEIGHT = 18;
	private final int TITLE_BETWEEN_ICON = V_MARGIN;
	private String timeStr = "";
	private Paint pt = null;
	private Rect rect = null;
	private ArrayList<String> titleWriteLines = null;
	private ArrayList<String> descWriteLines = null;
	private TvEventInfo eventInfo = null;
	public int show_count = 0;
	private static Bitmap bmps[] = null;
	
	public EventButton(Context context, int event_top) {
		super(context);
		
		this.event_top = event_top;

		pt = new Paint();
		pt.setAntiAlias(true);
		rect = new Rect();
		// Time box in the top-left corner, 25 px square. onDraw fills it grey, or red for a
		// reserved event.
		rect.set(2,2, 27, 27);
	}
	
	public void SetEventTop(int event_top){
		this.event_top = event_top;
	}
	
	/**
	 * Returns a bottom coordinate, not a height: the larger of the current bottom and the bottom
	 * that all title lines need. Example: event_top 100, height 40 and 3 lines → 100+3*24+3 = 175,
	 * which exceeds 140, so 175.
	 */
	public int GetExpandHeight(){
		int current_bottom = event_top + getHeight();
		int write_event_bottom = event_top + titleWriteLines.size()*TITLE_LINE_HEIGHT + TITLE_BETWEEN_ICON;
		
		if(current_bottom < write_event_bottom)
			return write_event_bottom;
		else
			return current_bottom;
	}
	
	public void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect)	{
		Log.i(TAG, "onFocusChange");
		
		// A zero size means the button has not been laid out yet. This case is only logged, and
		// the resize below still runs.
		if((getHeight() == 0) || (getWidth() == 0)){
			Log.w(TAG, "no redraw Buttons. id = " + getId());
		}
		
		if(gainFocus){
			Log.d(TAG, "to expandSize EventButton.");
			// Casts the layout params to FrameLayout.LayoutParams, so the parent must be a
			// FrameLayout.
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)getLayoutParams();
			currentHeight = params.height;
			currentY = params.topMargin;
			// Example: 3 title lines → 3*24+3 = 75 px. A cell already 75 px or taller keeps its
			// size.
			expandHeight = titleWriteLines.size()*TITLE_LINE_HEIGHT + TITLE_BETWEEN_ICON;
			if(expandHeight <= currentHeight){
			}else{
				expandY = currentY;
				
				Log.d(TAG, "expandY       : " + expandY);
				Log.d(TAG, "expandHeight  : " + expandHeight);
				
				// Raised above its neighbours so the taller cell overlaps the cells below instead
				// of being drawn under them.
				bringToFront();
				
				FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams)getLayoutParams();
				params2.height = expandHeight;
				this.setLayoutParams(params2);
			}
		}else{
			// Restores only if the last focus gain actually enlarged the cell; expandHeight and
			// currentHeight still hold that gain's values.
			if(expandHeight > currentHeight){
				FrameLayout.LayoutParams params3 = (FrameLayout.LayoutParams)getLayoutParams();
				params3.height = currentHeight;
				this.setLayoutParams(params3);

			}
		}
		
		requestLayout();
		
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
	}
	
	public void setEventInfo(TvEventInfo info, int iconSize){
		eventInfo = info;
		
		// Only the minute part of the start time is shown, e.g. start 605 → "05".
		timeStr = String.format("%1$02d", info.getStartTime() % 60);
		setTitle(info.getTitle());
		// 30分を超える番組の場合のみ、descriptionを表示
		descWriteLines = null;
		if(info.getEndTime()-info.getStartTime() > 30){
			setDesc(info.getDescription());
		}
		
		// For each category, icon sizes 80, 120 and 160 pick the variants numbered 3, 2 and 1; any
		// other size picks the plain drawable.
		switch(info.getCategoryIdLarge()){
		case DUMMY:
			setBackgroundResource(R.drawable.epg_00_dummy_action);
			break;
		case NEWS:
			if(iconSize == 80){
				setBackgroundResource(R.drawable.epg_01_news_action3);
			}else if(iconSize == 120){
				setBackgroundResource(R.drawable.epg_01_news_action2);
			}else if(iconSize == 160){
				setBackgroundResource(R.drawable.epg_01_news_action1);
			}else{
				setBackgroundResource(R.drawable.epg_01_news_action);
			}
			break;
		case SPORTS:
			if(iconSize == 80){
				setBackgroundResource(R.drawable.epg_02_sports_action3);
			}else if(iconSize == 120){
				setBackgroundResource(R.drawable.epg_02_sports_action2);
			}else if(iconSize == 160){
				setBackgroundResource(R.drawable.epg_02_sports_action1);
			}else{
				setBackgroundResource(R.drawable.epg_02_sports_action);
			}
			break;
		case INFOMATION:
			if(iconSize == 80){
				setBackgroundResource(R.drawable.epg_03_infomation_action3);
			}else if(iconSize == 120){
				setBackgroundResource(R.drawable.epg_03_infomation_action2);
			}else if(iconSize == 160){
				setBackgroundResource(R.drawable.epg_03_infomation_action1);
			}else{
				setBackgroundResource(R.drawable.epg_03_infomation_action);
			}
			break;
		case DRAMA:
			if(iconSize == 80){
				setBackgroundResource(R.drawable.epg_04_drama_action3);
			}else if(iconSize == 120){
				setBackgroundResource(R.drawable.epg_04_drama_action2);
			}else if(iconSize == 160){
				setBackgroundResource(R.drawable.epg_04_drama_action1);
			}else{
				setBackgroundResource(R.drawable.epg_04_drama_action);
			}
			break;
		case MUSIC:
			if(iconSize == 80){
				setBackgroundResource(R.drawable.epg_05_music_action3);
			}else if(iconSize == 120){
				setBackgroundResource(R.drawable.epg_05_music_action2);
			}else if(iconSize == 160){
				setBackgroundResource(R.drawable.epg_05_music_action1);
			}else{
				setBackgroundResource(R.drawable.epg_05_music_action);
			}
			break;
		case VARIETY:
			if(iconSize == 80){
				setBackgroundResource(R.drawable.epg_06_variety_action3);
			}else if(iconSize == 120){
				setBackgroundResource(R.drawable.epg_06_variety_action2);
			}else if(iconSize == 160){
				setBackgroundResource(R.drawable.epg_06_variety_action1);
			}else{
				setBackgroundResource(R.drawable.epg_06_variety_action);
			}
			break;
		case MOVIE:
			if(iconSize == 80){
				setBackgroundResource(R.drawable.epg_07_movie_action3);
			}else if(iconSize == 120){
				setBackgroundResource(R.drawable.epg_07_movie_action2);
			}else if(iconSize == 160){
				setBackgroundResource(R.drawable.epg_07_movie_action1);
			}else{
				setBackgroundResource(R.drawable.epg_07_movie_action);
			}
			break;
		case ANIME:
			if(iconSize == 80){
				setBackgroundResource(R.drawable.epg_08_anime_action3);
			}else if(iconSize == 120){
				setBackgroundResource(R.drawable.epg_08_anime_action2);
			}else if(iconSize == 160){
				setBackgroundResource(R.drawable.epg_08_anime_action1);
			}else{
				setBackgroundResource(R.drawable.epg_08_anime_action);
			}
			break;
		case DOCUMENTARY:
			if(iconSize == 80){
				setBackgroundResource(R.drawable.epg_09_documentary_action3);
			}else if(iconSize == 120){
				setBackgroundResource(R.drawable.epg_09_documentary_action2);
			}else if(iconSize == 160){
				setBackgroundResource(R.drawable.epg_09_documentary_action1);
			}else{
				setBackgroundResource(R.drawable.epg_09_documentary_action);
			}
			break;
		case THEATER:
			if(iconSize == 80){
				setBackgroundResource(R.drawable.epg_10_theater_action3);
			}else if(iconSize == 120){
				setBackgroundResource(R.drawable.epg_10_theater_action2);
			}else if(iconSize == 160){
				setBackgroundResource(R.drawable.epg_10_theater_action1);
			}else{
				setBackgroundResource(R.drawable.epg_10_theater_action);
			}
			break;
		case EDUCATION:
			if(iconSize == 80){
				setBackgroundResource(R.drawable.epg_11_education_action3);
			}else if(iconSize == 120){
				setBackgroundResource(R.drawable.epg_11_education_action2);
			}else if(iconSize == 160){
				setBackgroundResource(R.drawable.epg_11_education_action1);
			}else{
				setBackgroundResource(R.drawable.epg_11_education_action);
			}
			break;
		case WELFARE:
			if(iconSize == 80){
				setBackgroundResource(R.drawable.epg_12_welfare_action3);
			}else if(iconSize == 120){
				setBackgroundResource(R.drawable.epg_12_welfare_action2);
			}else if(iconSize == 160){
				setBackgroundResource(R.drawable.epg_12_welfare_action1);
			}else{
				setBackgroundResource(R.drawable.epg_12_welfare_action);
			}
			break;
		default:
			// Every category id outside -1..11 shares this background.
			setBackgroundResource(R.drawable.epg_13_last_action);
			break;
		}
	}
	
	public TvEventInfo getEventInfo(){
		return eventInfo;
	}

	private void setTitle(String text){
		titleWriteLines = new ArrayList<String>();
		// 最上行の描画可能幅を算出
		int writeWidth = getLayoutParams().width - (H_MARGIN*2);
		int firstWriteWidth = writeWidth - TITLE_1ST_X - H_MARGIN;
		
		pt.setTextSize(TITLE_TEXT_SIZE);
		int write_length = 0;
		int draw_total_length = text.length();
		while(draw_total_length > 0){
			if(titleWriteLines.size() == 0){
				// breakText measures forward and returns how many leading characters fit in the
				// given width.
				write_length = pt.breakText(text, true, firstWriteWidth, null);
			}else{
				write_length = pt.breakText(text, true, writeWidth, null);
			}
			
			if(write_length >= draw_total_length){
				// もう残りが一行で表示可能ならそのまま終了
            	titleWriteLines.add(text);
            	break;
			}else{
				// 一行に題名を表示可能な文字数分追加
				String tmpStr = text.substring(0, write_length);
				titleWriteLines.add(tmpStr);
				text = text.substring(write_length);
				draw_total_length -= write_length;
			}
		}
	}

	/**
	 * Same wrapping as setTitle, but every line gets the full width because description lines
	 * start at the left margin.
	 */
	private void setDesc(String text){
		descWriteLines = new ArrayList<String>();
		// 描画可能幅を算出
		int writeWidth = getLayoutParams().width - (H_MARGIN*2);
		
		pt.setTextSize(DESC_TEXT_SIZE);
		int write_length = 0;
		int draw_total_length = text.length();
		while(draw_total_length > 0){
			write_length = pt.breakText(text, true, writeWidth, null);
			
			if(write_length >= draw_total_length){
				// もう残りが一行で表示可能ならそのまま終了
            	descWriteLines.add(text);
            	break;
			}else{
				// 一行に表示可能な文字数分追加
				String tmpStr = text.substring(0, write_length);
				descWriteLines.add(tmpStr);
				text = text.substring(write_length);
				draw_total_length -= write_length;
			}
		}
	}
	
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Filler cells show only their background.
		if(eventInfo.getCategoryIdLarge() == DUMMY)
			return;

		int width = getLayoutParams().width;
		int height = getLayoutParams().height;

		int textLineCount = 0;
    	
		// 時間表示部
		if(eventInfo.getReserveId() <= 0){
			pt.setColor(TIME_BG_COLOR);
			canvas.drawRect(rect, pt);
			pt.setColor(TIME_TEXT_COLOR);
			pt.setTextSize(TIME_TEXT_SIZE);
			canvas.drawText(timeStr, 0+H_MARGIN, 0+V_MARGIN+TIME_TEXT_SIZE, pt);
		}else{
			pt.setColor(TIME_REC_BG_COLOR);
			canvas.drawRect(rect, pt);
			pt.setColor(TIME_TEXT_COLOR);
			pt.setTextSize(TIME_TEXT_SIZE);
			canvas.drawText("予", 0+H_MARGIN, 0+V_MARGIN+TIME_TEXT_SIZE, pt);
		}
		
		// 題名表示
		if(isFocused()){
			pt.setColor(TITLE_TEXT_COLOR);
		}else{
			pt.setColor(0xFF000000);
		}
		
		pt.setTextSize(TITLE_TEXT_SIZE);
		textLineCount = titleWriteLines.size();
		// Baseline of the first title line. Each further line adds TITLE_LINE_HEIGHT, so the first
		// description line falls one line below the last title line.
		int currentY = TITLE_1ST_Y;
		
		if(textLineCount != 0){
			// 最上行は常に描画
			canvas.drawText(titleWriteLines.get(0), TITLE_1ST_X, currentY, pt);
			currentY = currentY + TITLE_LINE_HEIGHT;
			// Checked against the layout height. Once the next baseline would fall below the cell,
			// the remaining title lines and the whole description are skipped.
			if(height < currentY)
				return;

			// 題名を表示
			for(int i = 1; i < textLineCount; ++i){
				canvas.drawText(titleWriteLines.get(i), 0+H_MARGIN, currentY, pt);
				currentY = currentY + TITLE_LINE_HEIGHT;
				// 描画領域を超えた場合は終了
				if(height < currentY)
					return;
			}
		}
		
		if(descWriteLines == null)
			return;
		
		pt.setTextSize(DESC_TEXT_SIZE);
		// The description uses the measured height instead, at DESC_TEXT_SIZE+1 = 19 px per line.
		// Example: getHeight 120 after two title lines (currentY 71) leaves 49 px → 2 lines.
		if((getHeight() - currentY) > DESC_TEXT_SIZE){
			int endLineCount = (getHeight() - currentY) / (DESC_TEXT_SIZE+1);
			// 番組説明文の表示
			for(int i = 0; endLineCount-1 >= 0; ++i){
				if(descWriteLines.size() > i){
					String displayStr = descWriteLines.get(i);
					// On the last line that fits, if more description remains, its last two
					// characters are replaced by " ...".
					if(endLineCount-1 == 0){
						if(descWriteLines.size() > i+1)
							displayStr = displayStr.substring(0, displayStr.length()-2) + " ...";
					}
					canvas.drawText(displayStr, H_MARGIN, currentY, pt);
				}
				currentY = currentY + (DESC_TEXT_SIZE+1);
				--endLineCount;
				// 描画領域を超えた場合は終了
				if(endLineCount < 0)
					return;
			}
		}
	}
}
