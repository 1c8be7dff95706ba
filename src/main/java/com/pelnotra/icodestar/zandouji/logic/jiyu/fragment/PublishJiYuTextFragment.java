/*
 * Holds the text editor for a new post. The host supplies the publish button through
 * setPublishJiYu_Publish_But. A TextWatcher on the editor enables the button with color4 while any
 * text is present, and disables it with color5 when the text is empty. The host reads the text
 * through getJiYuEditText.
 */
package com.pelnotra.icodestar.zandouji.logic.jiyu.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.base.BaseFragment;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * The layout and the EditText are injected through xUtils annotations. The button is not injected.
 */
@ContentView(R.layout.fragment_publish_jiyu_text)
public class PublishJiYuTextFragment extends BaseFragment {

    @ViewInject(R.id.PublishJiYu_Text_Edit)
    private EditText PublishJiYu_Text_Edit;

    /**
     * Not part of this fragment's layout, so it must be passed in through the setter. Until then
     * the watcher changes nothing.
     */
    private Button PublishJiYu_Publish_But;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initUI();
    }

    private void initUI() {
        PublishJiYu_Text_Edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing "a" gives length 1, so the button is enabled. Deleting it gives length 0,
                // so the button is disabled.
                if (s != null && PublishJiYu_Publish_But != null) {
                    if (s.length() > 0) {
                        PublishJiYu_Publish_But.setEnabled(true);
                        PublishJiYu_Publish_But.setTextColor(getResources().getColor(R.color.color4));
                    } else {
                        PublishJiYu_Publish_But.setEnabled(false);
                        PublishJiYu_Publish_But.setTextColor(getResources().getColor(R.color.color5));
                    }
                }
            }
        });
    }

    /**
     * 设置发布按钮控件引用
     *
     * @param PublishJiYu_Publish_But
     */
    public void setPublishJiYu_Publish_But(Button PublishJiYu_Publish_But) {
        this.PublishJiYu_Publish_But = PublishJiYu_Publish_But;
    }


    /**
     * 获取技语文本EditText引用
     *
     * @return 返回技语文本EditText引用
     */
    public EditText getJiYuEditText() {
        return PublishJiYu_Text_Edit;
    }

}
