/*
 * Shows the login form, prefilled from the "info" preferences, and hands the trimmed username,
 * password and remember-password choice to LoginImageActivity, which makes the server call.
 * onCreate also starts a forced update check whose result comes back through updateListener, and
 * shows a notice when launched with flag 2. The remember-password box starts checked, and both the
 * box and its surrounding row toggle the same rememberPassword field through setPasswordChecked.
 */
package com.galdeto.xuesheng;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import tech.fentalix.student.R;

/**
 * 登录页面
 */
public class LoginActivity extends Activity implements View.OnClickListener {
    private EditText etUsername;//用户名输入框
    private EditText etPassword;//密码输入框
    private TextView tvVersionName;
    private String username; //用户名
    private String password; //密码
    private Button btnLogin;//登录按钮
    private ImageButton ibtnPassword;//记住密码
    private LinearLayout iPasswordLayout;//记住密码整体限行布局
    /**
     * Whether credentials stay saved after a successful login. onCreate sets it to true, and each
     * toggle flips it.
     */
    private boolean rememberPassword = false;

    private LinearLayout ll1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);
        // Flag 2 marks a launch caused by the same account signing in elsewhere. Any other value,
        // including a missing extra (default 0), skips this block.
        int flag = getIntent().getIntExtra("flag",0);
        if(flag == 2){
            Toast.makeText(getApplicationContext(),"您的账号已在其他设备登录",Toast.LENGTH_SHORT).show();
            MyApplication.getInstance().exit();
        }
        SharedPreferences sp = getSharedPreferences("info", MODE_PRIVATE);

        ll1 = (LinearLayout) findViewById(R.id.ll1);
        // An alpha of 220 out of 255 leaves the form panel slightly see-through.
        ll1.getBackground().setAlpha(220);
        //软件更新
        UmengUpdateAgent.forceUpdate(this);
        UmengUpdateAgent.setUpdateListener(updateListener);
        //用户名
        etUsername = (EditText) findViewById(R.id.etUserName);
        // account and pwd are written by LoginImageActivity after a successful login and removed
        // there when remember-password is off, so these fields then fall back to empty.
        etUsername.setText(sp.getString("account",""));
        //密码
        etPassword = (EditText) findViewById(R.id.etPassword);
        etPassword.setText(sp.getString("pwd",""));
        //登录按钮
        btnLogin = (Button) findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(this);
        //记住密码
        ibtnPassword = (ImageButton) findViewById(R.id.ibtnPassword);
        ibtnPassword.setOnClickListener(this);
        //记住密码默认为被选中
        ibtnPassword.setBackgroundResource(R.drawable.checkbox_checked);
        //变量也为被选中
        rememberPassword = true;
        //记住密码布局中的记住文本
        iPasswordLayout = (LinearLayout) findViewById(R.id.iPasswordLayout);
        iPasswordLayout.setOnClickListener(this);
        //版本名字
        tvVersionName = (TextView) findViewById(R.id.tvVersionName);
        tvVersionName.setText(getText(R.string.login_version_name) + getVersionName());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnLogin) {//登录按钮
            //获取输入框中的内容,trim后去除两端空格.
            username = etUsername.getText().toString().trim();
            password = etPassword.getText().toString().trim();
            //判断用户名和密码是否为空
            if ("".equals(username)) {
                Toast.makeText(this, R.string.login_username_empty, Toast.LENGTH_LONG).show();
            } else if ("".equals(password)) {
                Toast.makeText(this, R.string.login_password_empty, Toast.LENGTH_LONG).show();
            } else {
            	// The button is disabled so a second tap cannot start another login. This activity
            	// then finishes, and LoginImageActivity opens a fresh LoginActivity on failure, so
            	// the button comes back enabled.
            	btnLogin.setEnabled(false);
        	    Intent intent = new Intent(this, LoginImageActivity.class);
        	    intent.putExtra("username", username);
        	    intent.putExtra("password", password);
        	    intent.putExtra("isPassword", rememberPassword);
        	    startActivity(intent);
                finish();
            }
        } else if (v.getId() == R.id.ibtnPassword) {//记住密码按钮的点击事件
            // Both the checkbox image and its text row pass the current state. setPasswordChecked
            // then shows the opposite image and stores the flipped value.
            setPasswordChecked(rememberPassword);
        } else if (v.getId() == R.id.iPasswordLayout) {//记住密码的点击事件
            setPasswordChecked(rememberPassword);
        } 
    }
    
   
	@Override
		protected void onDestroy() {
		//界面销毁时，将背景图片释放掉
			super.onDestroy();
			// Dropping the background drawable lets the image be released, while System.gc only
			// requests a collection.
			findViewById(R.id.llBg).setBackgroundResource(0);
			System.gc();
		}

	/**
         * 设置密码记住密码按钮的状态为打勾或未打勾 *true 为打勾，false为未打勾
         */
        private void setPasswordChecked(boolean rememberPassword) {
            // The argument is the state before the tap. True (checked) switches to checkbox_nor
            // and the field becomes false; false switches to checkbox_checked and the field
            // becomes true.
            if (!rememberPassword) {
                ibtnPassword.setBackgroundResource(R.drawable.checkbox_checked);
            } else {
                ibtnPassword.setBackgroundResource(R.drawable.checkbox_nor);
            }
            this.rememberPassword = !rememberPassword;
        }

        /**
         * 返回版本名用于在界面显示
         */
        private String getVersionName() {
            // Stays empty if the package lookup fails, so the label then shows only the
            // login_version_name text.
            String versionName = "";
            //包管理器
            PackageManager packageManager = getPackageManager();
            try {
                PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
                versionName = packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            return versionName;
        }

    //升级监听
    UmengUpdateListener updateListener = new UmengUpdateListener() {
        @Override
        public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
            // Only status values 0 to 3 are handled, and any other value does nothing. Only status
            // 0 opens the update dialog, passing the returned response.
            switch (updateStatus) {
                case 0: // has update
                    Log.i("--->", "callback result");
                    UmengUpdateAgent.showUpdateDialog(LoginActivity.this, updateInfo);
                    break;
                case 1: // has no update
                    break;
                case 2: // none wifi
                    Toast.makeText(LoginActivity.this, "没有wifi连接， 只在wifi下更新", Toast.LENGTH_SHORT).show();
                    break;
                case 3: // time out
                    Toast.makeText(LoginActivity.this, "超时", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };


}
