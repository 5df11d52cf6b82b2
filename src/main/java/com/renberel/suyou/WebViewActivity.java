/*
 * Shows a web page whose address comes from the url extra of the launching Intent, with a back
 * button that closes the screen. JavaScript is enabled, and if no url is passed the screen shows a
 * toast and finishes.
 */
package com.renberel.suyou;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.renberel.base.BaseActivity;
import com.renberel.utils.LogUtil;
import com.renberel.utils.ToastUtil;

/**
 * 广告网页
 */
public class WebViewActivity extends BaseActivity {
	private ImageView iv_back;
	private WebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		initView();
	}

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		webview = (WebView) findViewById(R.id.webview);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		webview.getSettings().setJavaScriptEnabled(true);
		// 页面内的链接仍在本页打开
		webview.setWebViewClient(new WebViewClient());
		Bundle bundle = getIntent().getExtras();
		// A missing Bundle and a missing url key both lead to the else branch.
		String url = bundle == null ? null : bundle.getString("url");
		if (url != null) {
			LogUtil.d("url", url);
			webview.loadUrl(url);
		} else {
			ToastUtil.show(this, "系统繁忙,请稍后重试", 200);
			finish();
		}
	}
}
