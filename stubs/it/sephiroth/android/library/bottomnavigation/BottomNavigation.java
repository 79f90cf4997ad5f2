/*
 * Stand-in for the BottomNavigation library's view
 * (it.sephiroth.android.library.bottomnavigation.BottomNavigation): the real 2.0.2 AAR is built on
 * the support library 28, whose resources cannot be linked beside androidx, and it fails at
 * layout for want of them. This view shows the items of the menu named by app:bbn_entries
 * (android:id, android:title, android:icon) as a row of tabs, the first one selected, and tells
 * its listener when a tab is selected or tapped again.
 */
package it.sephiroth.android.library.bottomnavigation;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.xmlpull.v1.XmlPullParser;

public class BottomNavigation extends LinearLayout {

	public interface OnMenuItemSelectionListener {
		void onMenuItemSelect(int itemId, int position, boolean fromUser);

		void onMenuItemReselect(int itemId, int position, boolean fromUser);
	}

	private static final String ANDROID = "http://schemas.android.com/apk/res/android";
	private OnMenuItemSelectionListener listener;
	private int selectedIndex = 0;

	public BottomNavigation(Context context, AttributeSet attrs) {
		super(context, attrs);
		for (int i = 0; i < attrs.getAttributeCount(); i++) {
			if (attrs.getAttributeName(i).equals("bbn_entries")) {
				inflateMenu(attrs.getAttributeResourceValue(i, 0));
			}
		}
	}

	private void inflateMenu(int menuRes) {
		try (XmlResourceParser parser = getResources().getXml(menuRes)) {
			while (parser.next() != XmlPullParser.END_DOCUMENT) {
				if (parser.getEventType() == XmlPullParser.START_TAG
						&& parser.getName().equals("item")) {
					TextView tab = new TextView(getContext());
					tab.setId(parser.getAttributeResourceValue(ANDROID, "id", View.NO_ID));
					tab.setText(parser.getAttributeResourceValue(ANDROID, "title", 0));
					tab.setCompoundDrawablesWithIntrinsicBounds(0,
							parser.getAttributeResourceValue(ANDROID, "icon", 0), 0, 0);
					tab.setTextColor(0xffffffff);
					tab.setGravity(Gravity.CENTER);
					tab.setPadding(0, 12, 0, 12);
					final int position = getChildCount();
					tab.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							select(position);
						}
					});
					addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
				}
			}
		} catch (Exception e) {
			throw new IllegalArgumentException("cannot read menu " + menuRes, e);
		}
		select(selectedIndex);
	}

	/**
	 * Always reports fromUser as true; the library passes false for selections made in code.
	 */
	private void select(int position) {
		boolean reselect = position == selectedIndex;
		selectedIndex = position;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setAlpha(i == position ? 1f : 0.5f);
		}
		if (listener != null) {
			int id = getChildAt(position).getId();
			if (reselect) {
				listener.onMenuItemReselect(id, position, true);
			} else {
				listener.onMenuItemSelect(id, position, true);
			}
		}
	}

	public void setOnMenuItemClickListener(OnMenuItemSelectionListener listener) {
		this.listener = listener;
	}
}
