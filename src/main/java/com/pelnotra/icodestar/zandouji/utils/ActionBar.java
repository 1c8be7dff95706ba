/*
 * Custom title bar that inflates the uc_actionbar layout into itself, shows a centered title and
 * passes taps on its back and right text views to one registered OnActionBarListener. Both
 * constructors run initView, which looks up the three text views and attaches the click handler to
 * the back and right views. setActionBarListener can be called at any time after construction,
 * because the handler reads the listener field on each click.
 */
package com.pelnotra.icodestar.zandouji.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnotra.icodestar.zandouji.R;

public class ActionBar extends LinearLayout {

	Context context;
	ViewGroup contentView;
	TextView backButton, titleView, rightButton;

	public ActionBar(Context _context) {
		super(_context);
		initView(_context);
	}

	public ActionBar(Context _context, AttributeSet attrs) {
		super(_context, attrs);
		initView(_context);
	}

	@SuppressLint("WrongViewCast")
	private void initView(Context _context) {
		context = _context;
		// Inflated with a null parent and then given match-parent params, so the addView below
		// fills the whole bar.
		contentView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.uc_actionbar, null);
		contentView.setLayoutParams(new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));
		backButton = (TextView) contentView.findViewById(R.id.uc_backpic);
		titleView = (TextView) contentView.findViewById(R.id.uc_textCenter);
		rightButton = (TextView) contentView.findViewById(R.id.uc_textRight);
		addView(contentView);
		backButton.setOnClickListener(getClickEvent());
		rightButton.setOnClickListener(getClickEvent());
	}

	public void setActionBarTitle(String _title) {
		titleView.setText(_title);
	}

	public void showRightButton() {
		rightButton.setVisibility(View.VISIBLE);
	}

	/**
	 * A new handler object is made per call; it tells the buttons apart by view identity, not by
	 * id.
	 */
	OnClickListener getClickEvent() {
		return new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Taps that arrive before a listener is set are dropped, and the tapped view
				// decides which callback runs.
				if (listener != null) {
					if (view == backButton) listener.onLeftClick(view);
					if (view == rightButton) listener.onRightClick(view);
				}
			}
		};
	}

	public interface OnActionBarListener {
		void onLeftClick(View _view);

		void onRightClick(View _view);
	};

	OnActionBarListener listener;
	public void setActionBarListener(OnActionBarListener _listener) {
		this.listener = _listener;
	}
}
