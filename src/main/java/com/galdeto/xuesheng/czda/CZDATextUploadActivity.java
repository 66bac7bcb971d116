/*
 * Posts a single trimmed text entry for the current student to stu_1_2.aspx and closes on success.
 * The submit button routes to the activity's own onClick. That method reads xsid from the info
 * preferences and the flag extra, shows a progress dialog and uploads on a background thread. The
 * handler then dismisses the dialog and toasts the outcome.
 */
package com.galdeto.xuesheng.czda;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.galdeto.xuesheng.BaseActivity;
import com.galdeto.xuesheng.utils.BaseDialog;
import com.galdeto.xuesheng.utils.NetworkDataLoader;
import com.galdeto.xuesheng.utils.URLTool;

import tech.fentalix.student.R;

public class CZDATextUploadActivity extends BaseActivity {
	private BaseDialog dialog;
	private Button btnSubmit;
	private EditText etText;
	private String url = URLTool.URL_ROOT + "stu_1_2.aspx";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.czda_text_upload_main);
		setTitle("内容上传");
		setView();
		dialog = new BaseDialog(CZDATextUploadActivity.this, false);
	}

	private void setView() {
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setBackgroundResource(R.drawable.button_title_yes);
		btnSubmit.setVisibility(View.VISIBLE);
		// The activity itself is the listener, so clicks reach the onClick override below.
		btnSubmit.setOnClickListener(this);
		etText = (EditText) findViewById(R.id.etText);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dialog.dismiss();
			if (msg.what == 1) {
				Toast.makeText(CZDATextUploadActivity.this,
						"上传成功", Toast.LENGTH_SHORT).show();
				// Closing returns to the list screen, whose onResume reloads and shows the new
				// entry.
				finish();
			} else {
				Toast.makeText(CZDATextUploadActivity.this,
						"上传失败", Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btnSubmit:
			final String text = etText.getText().toString().trim();
			// Blank or whitespace-only input is ignored without a dialog or a request.
			if (!text.equals("")) {
				final String xsid = getSharedPreferences("info", MODE_PRIVATE)
						.getString("xsid", "0");
				// Defaults to -1 when no flag extra was passed, unlike the list screen's default
				// of 0.
				final String flag = getIntent().getIntExtra("flag", -1) + "";
				dialog.show();
				new Thread() {
					public void run() {
						String result = NetworkDataLoader.upload(null, url, "1",
								new String[] { "xsid", xsid }, new String[] {
										"flag", flag }, new String[] {
										"modflag", "1" }, new String[] {
										"operid", "0" }, new String[] {
										"content", text });
						Message msg = new Message();
						System.out.println(result);
						// Success is decided only by the response containing the added-success
						// phrase. Every other reply shows the failure toast and leaves the typed
						// text in place for a retry.
						msg.what = result.contains("添加成功") ? 1 : -1;
						handler.sendMessage(msg);
					};
				}.start();
			}
			break;
		}
	}
}
