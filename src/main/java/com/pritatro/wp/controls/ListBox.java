/*
 * Shows items as a vertical stack of text views and tracks one selected item, keyed by an
 * arbitrary object. addItem records each item's text and view in two Hashtables. A touch hit-tests
 * each view's screen rectangle and passes a hit to setSelectedItem, which recolours the views and
 * notifies the listener.
 */
package com.pritatro.wp.controls;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritatro.wordfillfree.GlobalSystem;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

public class ListBox extends LinearLayout {
	private Hashtable<Object, String> itemsDict;
	private Hashtable<Object, TextView> textViewDict;
	private OnSelectedItemChangedListener siListener = null;
	private Object selectedItem = null;

	public ListBox(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Initialize
		init();
	}

	public ListBox(Context context) {
		super(context);

		// Initialize
		init();
	}

	private void init() {
		// Force a vertical orientation
		setOrientation(LinearLayout.VERTICAL);

		itemsDict = new Hashtable<Object, String>();
		textViewDict = new Hashtable<Object, TextView>();

		setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				OnTouch(v, event);
				return true;
			}
		});
	}

	/**
	 * Hashtable rejects null keys and values. Adding an existing key again appends a second view,
	 * while both tables keep only the newest text and view.
	 */
	public void addItem(Object o, String text) {
		itemsDict.put(o, text);

		TextView tv = new TextBlock(getContext());
		tv.setText(text);
		addView(tv);

		textViewDict.put(o, tv);
	}

	public void setSelectedItem(Object o) {
		// Unknown items and the current selection (compared by reference) are ignored, so the
		// listener fires only on a real change.
		if (itemsDict.containsKey(o) && selectedItem != o) {
			TextView tv = null;

			selectedItem = o;

			Collection<TextView> c = textViewDict.values();
			Iterator<TextView> itr = c.iterator();
			while (itr.hasNext()) {
				tv = itr.next();
				if (textViewDict.get(o) == tv) {
					tv.setTextColor(GlobalSystem.colorAccent);
				} else {
					tv.setTextColor(GlobalSystem.colorForeground);
				}
			}

			if (siListener != null) {
				siListener.onSelectedItemChanged(selectedItem);
			}
		}
	}

	/**
	 * Runs for every touch action, not just the press. The strict comparisons leave a view's edge
	 * pixels outside its hit area.
	 */
	private void OnTouch(View v, MotionEvent event) {
		Point mousePoint = new Point();
		mousePoint.x = (int) event.getRawX();
		mousePoint.y = (int) event.getRawY();

		int[] coords = new int[2];
		getLocationOnScreen(coords);
		int mx = mousePoint.x;
		int my = mousePoint.y;

		Enumeration<Object> e = textViewDict.keys();
		while (e.hasMoreElements()) {
			Object o = e.nextElement();
			TextView tv = textViewDict.get(o);
			tv.getLocationOnScreen(coords);
			if (mx > coords[0] && mx < coords[0] + tv.getWidth() && my > coords[1] && my < coords[1] + tv.getHeight()) {
				setSelectedItem(o);
			}
		}
	}

	public Object getSelectedItem() {
		return selectedItem;
	}

	public void setOnSelectedItemChangedListener(OnSelectedItemChangedListener listener) {
		siListener = listener;
	}

	public interface OnSelectedItemChangedListener {
		void onSelectedItemChanged(Object newItem);
	}
}
