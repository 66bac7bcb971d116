/*
 * Lets the student change their password. onCreate fills the account field from the "info"
 * preferences and appends the stored xsid to the request URL. On submit, onClick checks the three
 * password fields. It then sends the URL-encoded old and new passwords from a background thread,
 * and the handler reads the JSON "Result" on the main thread. The url field is shared state: it is
 * built once per instance, extended in onCreate and reused by every submit.
 */
package com.galdeto.xuesheng.sz;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.galdeto.xuesheng.BaseActivity;
import com.galdeto.xuesheng.utils.CommonJSONParser;
import com.galdeto.xuesheng.utils.NetworkDataLoader;
import com.galdeto.xuesheng.utils.URLTool;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import tech.fentalix.student.R;

public class PWDChangeActivity extends BaseActivity {
	private EditText etAccount;
	private EditText etOldPwd;
	private EditText etNewPwd;
	private EditText etConfirmPwd;
	private ProgressBar progress;
	private Button btnSubmit;
	
	/**
	 * Built before onCreate runs, with the xjid value left empty; onCreate then appends the saved
	 * xsid (or "0") directly to this string.
	 */
	private String url = URLTool.parse("modpwd.aspx", new String[]{"xjflag","1"}, new String[]{"jkflag","1"}, new String[]{"xjid",""});

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sz_xgmm_main);
    	setTitle("修改密码");
        setView();
        // Shows "0" when no account has been stored.
        etAccount.setText(this.getSharedPreferences("info", MODE_PRIVATE).getString("account", "0"));
        url += this.getSharedPreferences("info", MODE_PRIVATE).getString("xsid", "0");
   }
    
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String result = msg.getData().getString("content");
			if (result == null)
				Toast.makeText( PWDChangeActivity.this.getApplicationContext(), "网络访问失败", Toast.LENGTH_SHORT).show();
			else {
				CommonJSONParser parser = new CommonJSONParser();
				Map data = parser.parse(result);
				String strResult = data == null ? null : (String) data.get("Result");
				if ("1".equals(strResult)) {
					Toast.makeText( PWDChangeActivity.this.getApplicationContext(), "修改成功", Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Toast.makeText(PWDChangeActivity.this.getApplicationContext(), "原密码不正确，请重新输入", Toast.LENGTH_SHORT).show();
				}
			}
			// Hidden whatever the outcome; the button itself is never disabled, so another tap
			// starts a new request.
			progress.setVisibility(View.GONE);
			return;
		}
	};
    
    private void setView() {
    	btnSubmit = (Button)findViewById(R.id.btnSubmit);
    	btnSubmit.setBackgroundResource(R.drawable.button_title_yes);
    	btnSubmit.setVisibility(View.VISIBLE);
    	// Sends clicks to this class's onClick, which passes them to BaseActivity first.
    	btnSubmit.setOnClickListener(this);
    	etAccount = (EditText)findViewById(R.id.id2);
    	etOldPwd = (EditText)findViewById(R.id.id4);
    	etNewPwd = (EditText)findViewById(R.id.id6);
    	etConfirmPwd = (EditText)findViewById(R.id.id8);
    	progress = (ProgressBar)findViewById(R.id.progress);
    }

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.btnSubmit) {
			// Checks run in order: empty old password, then either new field empty, then a
			// mismatch. For example, old "a", new "b" and confirm "c" stops at the mismatch toast,
			// and no request is made.
			if (etOldPwd.getText().toString().equals("")) {
				Toast.makeText(getApplicationContext(), "请输入原密码", Toast.LENGTH_SHORT).show();
			} else if (etNewPwd.getText().toString().equals("") || etConfirmPwd.getText().toString().equals("") ) {
				Toast.makeText(getApplicationContext(), "密码不能为空", Toast.LENGTH_SHORT).show();
			} else {
				// Declared final so the anonymous thread below can capture them.
				final String oldpwd = etOldPwd.getText().toString();
				final String newpwd = etNewPwd.getText().toString();//新密码
				String c_newpwd = etConfirmPwd.getText().toString();
				if (!newpwd.equals(c_newpwd)) {
					Toast.makeText(getApplicationContext(), "两次输入的新密码不一致", Toast.LENGTH_SHORT).show();
				} else {
					progress.setVisibility(View.VISIBLE);
					new Thread() {
						public void run() {
							// 密码作为查询参数，需要编码
							String query;
							try {
								// Encoding keeps reserved characters from breaking the query; for
								// instance "a&b" becomes "a%26b" rather than starting a new
								// parameter.
								query = "&oldpwd=" + URLEncoder.encode(oldpwd, "UTF-8") + "&newpwd=" + URLEncoder.encode(newpwd, "UTF-8");
							} catch (UnsupportedEncodingException e) {
								// Sends the raw values. It is reached only if UTF-8 were
								// unsupported, which every Java platform is required to provide.
								query = "&oldpwd=" + oldpwd + "&newpwd=" + newpwd;
							}
							// The handler treats a null string here as a network failure.
							String content = NetworkDataLoader.getStringResFromUrl(url + query);
							Message msg = new Message();
							Bundle bundle = new Bundle();
							bundle.putString("content", content);
							msg.setData(bundle);
							handler.sendMessage(msg);
						}
					}.start();
				}
			}
		}
		return;
	}
}
