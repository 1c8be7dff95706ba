/*
 * Activity whose onCreate only runs the base class setup; it adds no views or behavior.
 */
package com.pelnotra.icodestar.zandouji.logic.publish;

import android.os.Bundle;

import com.pelnotra.icodestar.zandouji.base.BaseActivity;

public class PublishConnectActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
