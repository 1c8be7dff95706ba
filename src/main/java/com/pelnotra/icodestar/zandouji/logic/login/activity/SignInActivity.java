package com.pelnotra.icodestar.zandouji.logic.login.activity;

import com.pelnotra.icodestar.zandouji.utils.WebActivity;

/**
 * 推送通知打开的网页：extras "title"、"url"（url 可以为空），与 WebActivity 是同一个界面。
 */
public class SignInActivity extends WebActivity {
}
