/*
 * Search bar made of a text field and a clear button, which forwards the field's whole text to one
 * registered SearchChangeListener after every edit. Views and the clear-button handler are bound
 * in onFinishInflate, so the bar has to be inflated from XML; clearing goes through setText, so
 * the listener also sees the emptied text.
 */
package com.pelnotra.icodestar.zandouji.publish.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelnotra.icodestar.zandouji.R;
import org.xutils.x;
import org.xutils.view.annotation.ViewInject;
import org.xutils.view.annotation.Event;

/**
 * app搜索栏
 *
 */
public class AppSearchView extends LinearLayout {

    private static final String TAG = "AppSearchView";

    /** 输入框 */
    @ViewInject(R.id.app_search_et)
    private EditText searchEditText;

    /** 清楚按钮 */
    @ViewInject(R.id.app_search_clear_iv)
    ImageView clearButton;

    SearchChangeListener changeListener;

    /**
     * Only the XML inflation constructor exists; the child views are not available yet at this
     * point.
     */
    public AppSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Must run before the watcher is added, since searchEditText is null until injection;
        // passing this twice binds the fields and @Event methods of this view against its own
        // children.
        x.view().inject(this, this);
        searchEditText.addTextChangedListener(new SearchTextWatcher(this));
    }

    @Event(R.id.app_search_clear_iv)
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.app_search_clear_iv:
                // setText fires the watcher, so the listener receives an empty string.
                searchEditText.setText("");
                break;
            default:
                break;
        }
    }

    /**
     * Keeps a single listener; a later call replaces the earlier one.
     */
    public void setOnChangeListener(SearchChangeListener listener) {
        this.changeListener = listener;
    }

    /************************************************ interface ************************************************/
    public interface SearchChangeListener {
        public void onTextChanged(String text);
    }

    /**
     * 把输入框的每次改动交给 changeListener
     */
    static class SearchTextWatcher implements TextWatcher {
        private final AppSearchView searchView;

        SearchTextWatcher(AppSearchView searchView) {
            this.searchView = searchView;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The text can change before any listener is set, so the null check avoids a crash
            // then.
            if (searchView.changeListener != null) {
                searchView.changeListener.onTextChanged(s.toString());
            }
        }
    }
}
