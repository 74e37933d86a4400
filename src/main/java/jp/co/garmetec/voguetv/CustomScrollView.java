/*
 * ScrollView that can scroll smoothly over a fixed 2000 ms. The constructor reads ScrollView's
 * private mScroller by reflection and keeps it. customSmoothScrollBy starts that scroller directly
 * and invalidates, so ScrollView's own frame updates move the view. If the field could not be
 * read, scrolls fall back to smoothScrollBy with its default timing.
 */
package jp.co.garmetec.voguetv;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.OverScroller;
import android.widget.ScrollView;

import java.lang.reflect.Field;

public class CustomScrollView extends ScrollView {

	private final String TAG = "CustomScrollView";
	private final int SCROLL_DURATION = 2000;
	private OverScroller myScroller;

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Log.i(TAG, "construct start.");
		this.initScroller();
	}

	// mScroller変数を有効にする
	private void initScroller() {
		try {
			Class<?> s = this.getClass();
			// Walks up from the runtime class to ScrollView, the class that declares the field, so
			// this also works for further subclasses.
			do {
				s = s.getSuperclass();
			} while (!s.getName().equals("android.widget.ScrollView"));
			Log.i(TAG, "class: " + s.getName() + "is Scroller ");
			Field mScroller = s.getDeclaredField("mScroller");
			mScroller.setAccessible(true);
			this.myScroller = (OverScroller) mScroller.get(this);

		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	// スクロール距離をY方向で指定するメソッド
	public void customSmoothScrollBy(int dx, int dy) {
		long duration = SCROLL_DURATION;
		// ScrollViewに子ビューが存在しない場合は処理なし
		if (getChildCount() == 0) {
			Log.d(TAG, "customSmoothScrollBy no exist child view.");
		} else {
			// myScrollerがnullの場合は、通常のscroll処理を実行
			if (myScroller == null) {
				Log.d(TAG, "customSmoothScrollBy no exist myScroller. be running smoothscroll.");
				smoothScrollBy(dx, dy);
			} else {
				final int height = getHeight() - getPaddingBottom() - getPaddingTop();
				// スクロールできる最大値を算出
				int maxScroll = Math.max(0, getChildAt(0).getHeight() - height);
				// 現在のscrollY座標を取得
				int scrollY = getScrollY();
				// The target is kept between the top and the last position the content allows.
				dy = Math.max(0, Math.min(scrollY + dy, maxScroll)) - scrollY;
				// Only vertical: dx is not used on this path. With a 1000 px viewport, a 3000 px
				// child (maxScroll 2000) and scrollY 1900, a dy of 300 is cut to 100.
				myScroller.startScroll(getScrollX(), scrollY, 0, dy, (int) duration);
				invalidate();
			}
		}
	}

	/**
	 * Turns an absolute target into offsets; destX has an effect only on the smoothScrollBy
	 * fallback.
	 */
	public void customSmoothScrollTo(int destX, int destY) {
		int scrollX = getScrollX();
		int scrollY = getScrollY();
		customSmoothScrollBy(destX - scrollX, destY - scrollY);
	}
}
