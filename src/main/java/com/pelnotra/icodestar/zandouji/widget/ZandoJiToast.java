/*
 * A Toast with a custom layout that shows one line of text at the center of the screen. shows()
 * creates one shared instance on its first call. On every call it resets gravity, duration and
 * text, then shows the toast and returns it.
 */
package com.pelnotra.icodestar.zandouji.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnotra.icodestar.zandouji.R;

/**
 *TODO:<p>传递内容的Toast显示</p>
 *
 */
public class ZandoJiToast extends Toast{
    private TextView content=null;
    /**
     * This is one shared toast, built with the application Context. Each call reuses it and
     * replaces its text.
     */
    private static ZandoJiToast zjt=null;

    public ZandoJiToast(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        View v=LayoutInflater.from(context).inflate(R.layout.view_toast_show, null);
        content=(TextView) v.findViewById(R.id.tv_toastShow);
        setView(v);
    }
    public void setContent(String cont){
        content.setText(cont);
    }

    public static ZandoJiToast shows(Context context, String title, int length){
        if(zjt==null){
            zjt=new ZandoJiToast(context.getApplicationContext());
        }
        zjt.setGravity(Gravity.CENTER, 0, 0);
        // length goes straight to Toast.setDuration, so it is expected to be Toast.LENGTH_SHORT or
        // Toast.LENGTH_LONG.
        zjt.setDuration(length);
        zjt.setContent(title);
        zjt.show();

        return zjt;
    }
}
