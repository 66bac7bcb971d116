package com.galdeto.xuesheng.js;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.galdeto.xuesheng.BaseActivity;
import com.galdeto.xuesheng.utils.URLTool;

import tech.fentalix.student.R;

/**
 * Shows the web page chosen by the "url" extra ("1" 育儿百科, "2" 睡前故事) under the "title" extra.
 */
public class JSWebActivity extends BaseActivity {
	private ProgressBar progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.js_web_main);
		setTitle(getIntent().getStringExtra("title"));
		progress = (ProgressBar) findViewById(R.id.progress);
		WebView webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		// Links open inside this view rather than in a browser.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				progress.setVisibility(View.GONE);
			}
		});
		progress.setVisibility(View.VISIBLE);
		webView.loadUrl(URLTool.parse("http://api.kindergarten.example:8000/", "jk/galdeto_web.aspx",
				new String[] { "jkflag", "1" }, new String[] { "flag", getIntent().getStringExtra("url") }));
	}
}
