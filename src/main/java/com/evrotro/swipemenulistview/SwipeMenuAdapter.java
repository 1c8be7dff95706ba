/*
 * Wraps another ListAdapter so that every row is shown inside a SwipeMenuLayout, while each data
 * query is passed straight to the wrapped adapter. A recycled SwipeMenuLayout keeps its menu and
 * only swaps or reuses its content view, so SwipeMenuCreator runs once for each new layout rather
 * than on every bind. Click listeners on the menu's children read the layout's position when the
 * click happens, so they stay correct after the row is recycled.
 */
package com.evrotro.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

/**
 * Wraps the list's adapter: each row becomes a SwipeMenuLayout whose menu the list's
 * SwipeMenuCreator fills. A menu item click goes to the list's OnMenuItemClickListener with the
 * row position and the item index, then the menu closes.
 */
public class SwipeMenuAdapter implements WrapperListAdapter {

	private SwipeMenuListView mListView;
	private Context mContext;
	private ListAdapter mAdapter;

	public SwipeMenuAdapter(SwipeMenuListView listView, Context context, ListAdapter adapter) {
		mListView = listView;
		mContext = context;
		mAdapter = adapter;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SwipeMenuLayout layout;
		// A SwipeMenuLayout convertView came from this adapter, so its inner content view is
		// handed to the wrapped adapter as that adapter's own convertView.
		if (convertView instanceof SwipeMenuLayout) {
			layout = (SwipeMenuLayout) convertView;
			View content = mAdapter.getView(position, layout.getContentView(), parent);
			// A different view from the wrapped adapter is swapped in by setContentView, which
			// also closes the menu; a reused view is closed here instead, so a recycled row never
			// appears still swiped open.
			if (content != layout.getContentView()) {
				layout.setContentView(content);
			} else {
				layout.closeMenu();
			}
		} else {
			// With no creator set, the menu stays empty and the row gets a menu view with no
			// children.
			SwipeMenu menu = new SwipeMenu(mContext);
			if (mListView.menuCreator != null) {
				mListView.menuCreator.create(menu);
			}
			layout = new SwipeMenuLayout(mContext, mAdapter.getView(position, null, parent), menu);
			bindMenuItems(layout);
		}
		// The position is reset on every bind because the click listeners read it later rather
		// than capturing it.
		layout.setPosition(position);
		return layout;
	}

	/**
	 * Listeners are attached once, when the layout is created. The item index is the child's order
	 * in the menu view, which is the order the creator added the items to the SwipeMenu.
	 */
	private void bindMenuItems(final SwipeMenuLayout layout) {
		ViewGroup menuView = layout.getMenuView();
		for (int i = 0; i < menuView.getChildCount(); i++) {
			final int index = i;
			menuView.getChildAt(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListView.onMenuItemClickListener != null) {
						mListView.onMenuItemClickListener.onMenuItemClick(layout.getPosition(), layout.getMenu(), index);
					}
					// The menu closes after any item click, even when no click listener is set.
					layout.closeMenu();
				}
			});
		}
	}

	@Override
	public ListAdapter getWrappedAdapter() {
		return mAdapter;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return mAdapter.areAllItemsEnabled();
	}

	@Override
	public boolean isEnabled(int position) {
		return mAdapter.isEnabled(position);
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		mAdapter.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		mAdapter.unregisterDataSetObserver(observer);
	}

	@Override
	public int getCount() {
		return mAdapter.getCount();
	}

	@Override
	public Object getItem(int position) {
		return mAdapter.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return mAdapter.getItemId(position);
	}

	@Override
	public boolean hasStableIds() {
		return mAdapter.hasStableIds();
	}

	@Override
	public int getItemViewType(int position) {
		return mAdapter.getItemViewType(position);
	}

	@Override
	public int getViewTypeCount() {
		return mAdapter.getViewTypeCount();
	}

	@Override
	public boolean isEmpty() {
		return mAdapter.isEmpty();
	}
}
