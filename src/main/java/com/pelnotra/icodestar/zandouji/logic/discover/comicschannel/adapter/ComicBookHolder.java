/*
 * Binds one comic row: it shows the cover through a Fresco drawee hierarchy with a solid-color
 * placeholder and failure image and a 300 ms fade, plus the title, counts, description and a
 * subscribe-state label. bindViews must run once for each row view, before any call to displayUI;
 * displayUI can then run again each time the row is reused. Pressing the subscribe button only
 * shows a toast.
 */
package com.pelnotra.icodestar.zandouji.logic.discover.comicschannel.adapter;

import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.base.BaseActivity;
import com.pelnotra.icodestar.zandouji.bean.ComicBookBean;
import com.pelnotra.icodestar.zandouji.widget.ZandoJiToast;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 漫画订阅列表item
 */
public class ComicBookHolder implements View.OnClickListener {

    private SimpleDraweeView Comic_PhotoView;
    private Button Comic_Subscribe_Button;
    private TextView Comic_Title;
    private TextView Comic_Info;
    private TextView Comic_Describe;


    private BaseActivity baseActivity;

    private ComicBookBean comicBookBean;

    private int position;

    private static final String TAG = "ComicBookHolder";

    /**
     * Built once per holder and set on the photo view in bindViews.
     */
    private GenericDraweeHierarchy hierarchy;

    public ComicBookHolder(BaseActivity baseActivity) {

        this.baseActivity = baseActivity;

        GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(baseActivity.getResources());
        ColorDrawable colorDrawable = new ColorDrawable();
        colorDrawable.setColor(baseActivity.getResources().getColor(R.color.color10));
        hierarchy = builder
                .setFadeDuration(300)
                .setPlaceholderImage(colorDrawable)
                .setFailureImage(colorDrawable)
                .build();

    }

    public void bindViews(View convertView) {

        Comic_PhotoView = (SimpleDraweeView) convertView.findViewById(R.id.Comic_PhotoView);
        Comic_Subscribe_Button = (Button) convertView.findViewById(R.id.Comic_Subscribe_Button);
        Comic_Title = (TextView) convertView.findViewById(R.id.Comic_Title);
        Comic_Info = (TextView) convertView.findViewById(R.id.Comic_Info);
        Comic_Describe = (TextView) convertView.findViewById(R.id.Comic_Describe);

        // The row-level listener below has an empty body, so tapping the row does nothing.
        convertView.setOnClickListener(onItemClick);
        Comic_PhotoView.setHierarchy(hierarchy);

        Comic_Subscribe_Button.setOnClickListener(this);
    }



    public void displayUI(ComicBookBean bean) {


        // Keeps the bean so that click handlers can reach the comic that is currently bound.
        this.comicBookBean = bean;
        String imgUrl = comicBookBean.getColpic();
        if (!TextUtils.isEmpty(imgUrl)) {
            // When the stored path wraps a full http address after a fixed upload prefix, removing
            // that prefix leaves just the inner address, which is then loaded as is.
            if (imgUrl.contains("/upload/http")) {
                String oldStr = "http://192.168.21.222/ftp/upload/";
                imgUrl = imgUrl.replace(oldStr, "");
            }
            // A null or empty colpic skips this call, so a reused row keeps the image it showed
            // before.
            Comic_PhotoView.setImageURI(imgUrl);
        }

        Comic_Title.setText(comicBookBean.getTitle());
        // Example: with 12 subscribers and a number of 5, the text is "12订阅 | 5神作".
        Comic_Info.setText(comicBookBean.getSubscribe() + "订阅" + " | " + comicBookBean.getNumber() + "神作");
        Comic_Describe.setText(comicBookBean.getDescribe());
        // Only the value 1 shows as subscribed; any other value shows the plain subscribe label.
        if (comicBookBean.getIssubscribe() == 1){
            Comic_Subscribe_Button.setText("已订阅");
        }else {
            Comic_Subscribe_Button.setText("订阅");
        }
    }

    /**
     * 点击回调
     */
    View.OnClickListener onItemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.Comic_Subscribe_Button:
                ZandoJiToast.shows(baseActivity,"订阅按钮按下",Toast.LENGTH_SHORT);
                break;

            default:
                break;

        }
    }


}
