/*
 * Shows the word and voice tabs of the publish screen. Clicking a tab only passes its position (0
 * word, 1 voice) to the registered listener and does not restyle anything. Styling happens only
 * when selectTab is called, and selectTab gives one tab the selected background and color36 and
 * the other the normal background and color37. Fields and the click binding exist only after
 * onFinishInflate has run ViewUtils.inject.
 */
package com.pelnotra.icodestar.zandouji.publish.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnotra.icodestar.zandouji.App;
import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.utils.OnSelectItemListener;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class PublishJYJYTitleBarView extends LinearLayout implements OnSelectItemListener {

    private static final String LOG_TAG = "PublishJYJYTitleBarView";
    /**
     * Injected in onFinishInflate; null before the layout's children exist.
     */
    @ViewInject(R.id.publish_jyjy_word_tv)
    private TextView wordTextView;
    @ViewInject(R.id.publish_jyjy_voice_tv)
    private TextView voiceTextView;

    /**
     * Stays null until setOnSelectItemListener is called; tab clicks are ignored until then.
     */
    private OnSelectItemListener listener;

    public PublishJYJYTitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs here because the child views exist only after inflation ends. This also binds
        // onTabClick to both tab ids.
        ViewUtils.inject(PublishJYJYTitleBarView.this);
        setBackgroundColor(Color.parseColor(App.colorsMap.get("color1")));
    }

    @Override
    public void selectTab(int position) {
        // Positions other than 0 and 1 leave both tabs unchanged.
        if (0 == position) {
            wordTextView.setBackgroundResource(R.drawable.publish_jyjy_selector_bg);
            wordTextView.setTextColor(Color.parseColor(App.colorsMap.get("color36")));
            // Skin 0 uses the day background for the unselected tab; any other skin value uses the
            // night one.
            if(App.skin ==0){
                voiceTextView.setBackgroundResource(R.drawable.publish_jyjy_nor_bg);
            }else{
                voiceTextView.setBackgroundResource(R.drawable.publish_jyjy_nor_bg_night);
            }
            voiceTextView.setTextColor(Color.parseColor(App.colorsMap.get("color37")));
        } else if (1 == position) {
            if(App.skin == 0){
                wordTextView.setBackgroundResource(R.drawable.publish_jyjy_nor_bg);
            }else{
                wordTextView.setBackgroundResource(R.drawable.publish_jyjy_nor_bg_night);
            }
            wordTextView.setTextColor(Color.parseColor(App.colorsMap.get("color37")));
            voiceTextView.setBackgroundResource(R.drawable.publish_jyjy_selector_bg);
            voiceTextView.setTextColor(Color.parseColor(App.colorsMap.get("color36")));
        }
    }

    @OnClick({R.id.publish_jyjy_word_tv, R.id.publish_jyjy_voice_tv})
    public void onTabClick(View view) {
        switch (view.getId()) {
            case R.id.publish_jyjy_word_tv:
                if (null != listener) {
                    listener.selectTab(0);
                }
                break;
            case R.id.publish_jyjy_voice_tv:
                if (null != listener) {
                    listener.selectTab(1);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Replaces any earlier listener; passing null stops tab clicks from reaching anyone.
     */
    public void setOnSelectItemListener(OnSelectItemListener listener) {
        this.listener = listener;
    }
}
