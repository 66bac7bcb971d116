/*
 * Collects a child's name, birth date, home address, contact and phone, checks them in a fixed
 * order, and submits them to the server in one request keyed by the student id stored in
 * preferences. onCreate builds the base URL once. onClick validates the fields and, if they all
 * pass, shows a dialog and fetches on a background thread. The thread passes the response string
 * to handler on the main thread, which parses it, reports the outcome and dismisses the dialog.
 */
package com.galdeto.xuesheng.yjhd;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.galdeto.xuesheng.BaseActivity;
import com.galdeto.xuesheng.utils.BaseDialog;
import com.galdeto.xuesheng.utils.CommonJSONParser;
import com.galdeto.xuesheng.utils.NetworkDataLoader;
import com.galdeto.xuesheng.utils.URLTool;

import java.util.Map;

import tech.fentalix.student.R;

public class YJHDPostActivity extends BaseActivity 
{

	private Button btnSubmit;
	private EditText etName;
	private EditText etYear;
	private EditText etMonth;
	private EditText etDay;
	private EditText etAddress;
	private EditText etContact;
	private EditText etPhoneNum;
	/**
	 * Shown just before the network thread starts and dismissed only by handler, so each submit
	 * that reaches the thread ends with exactly one dismiss.
	 */
	private BaseDialog dialog;
	/**
	 * Built from the saved "xsid" (an empty string if none is saved) and jkflag=1; onClick appends
	 * the str parameter to it for each submit.
	 */
	private String url;

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yjhd_yjdc_add_main);
		
		setTitle("介绍信息");
		setView();
		dialog = new BaseDialog(this, false);
		url = URLTool.parse("stu_10_1.aspx",new String[]{"xsid",getSharedPreferences("info",MODE_PRIVATE).getString("xsid", "")},
				new String[]{"jkflag","1"});
	}
	
	private void setView()
	{
		etName = (EditText) findViewById(R.id.editText1);
		etYear = (EditText) findViewById(R.id.editText2_1);
		etMonth = (EditText) findViewById(R.id.editText2_2);
		etDay = (EditText) findViewById(R.id.editText2_3);
		etAddress = (EditText) findViewById(R.id.editText3);
		etContact = (EditText) findViewById(R.id.editText4);
		etPhoneNum = (EditText) findViewById(R.id.editText5);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setBackgroundResource(R.drawable.button_title_yes);
		btnSubmit.setVisibility(View.VISIBLE);
		// The activity itself is the listener; onClick first passes the click to the base class
		// and then acts only on this button's id.
		btnSubmit.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) 
	{
		super.onClick(v);
		if(v.getId() == R.id.btnSubmit)
		{
			// The checks run top to bottom and stop at the first failure, so each click shows at
			// most one toast. Every empty check comes before the range check that parses that
			// field as an integer. Year and month are checked before the day because getDayVerify
			// needs both of them.
			if(etName.getText().toString().equals(""))
				Toast.makeText(getApplicationContext(), "儿童姓名不能为空", Toast.LENGTH_SHORT).show();
			else if(etYear.getText().toString().equals(""))
				Toast.makeText(getApplicationContext(), "年份不能为空", Toast.LENGTH_SHORT).show();
			else if(!getYearVerify(etYear.getText().toString()))
				Toast.makeText(getApplicationContext(), "年份填写不正确", Toast.LENGTH_SHORT).show();
			else if(etMonth.getText().toString().equals(""))
				Toast.makeText(getApplicationContext(), "月份不能为空", Toast.LENGTH_SHORT).show();
			else if(!getMonthVerify(etMonth.getText().toString()))
				Toast.makeText(getApplicationContext(), "月份填写不正确", Toast.LENGTH_SHORT).show();
			else if(etDay.getText().toString().equals(""))
				Toast.makeText(getApplicationContext(), "日期不能为空", Toast.LENGTH_SHORT).show();
			else if(!getDayVerify(etDay.getText().toString(),etMonth.getText().toString(),etYear.getText().toString()))
				Toast.makeText(getApplicationContext(), "日期填写不正确", Toast.LENGTH_SHORT).show();
			else if(etAddress.getText().toString().equals(""))
				Toast.makeText(getApplicationContext(), "家庭住址不能为空", Toast.LENGTH_SHORT).show();
			else if(etContact.getText().toString().equals(""))
				Toast.makeText(getApplicationContext(), "联系人不能为空", Toast.LENGTH_SHORT).show();
			else if(etPhoneNum.getText().toString().equals(""))
				Toast.makeText(getApplicationContext(), "联系电话不能为空", Toast.LENGTH_SHORT).show();
			else
			{
				// Copied into final locals so the thread sends the text as it was at click time.
				final String name = etName.getText().toString();
				final String year = etYear.getText().toString();
				final String month = etMonth.getText().toString();
				final String day = etDay.getText().toString();
				final String address = etAddress.getText().toString();
				final String contact = etContact.getText().toString();
				final String phone = etPhoneNum.getText().toString();
				dialog.show();
				new Thread()
				{
					public void run()
					{
						// The fields are joined with "$", the date is written as year-month-day,
						// and a "$" ends the string. Example: "Li$2012-3-5$Road 1$Wang$123$", sent encoded.
						String content = NetworkDataLoader.getStringResFromUrl(url+"&str="+Uri.encode(name+"$"+year+"-"+month+"-"+day+"$"+address+"$"+contact+"$"+phone+"$"));
						// A null result from the loader is stored in the bundle as null and read
						// back as null, which handler reports as a network failure.
						Message msg = new Message();
						Bundle b = new Bundle();
						b.putString("content", content);
						msg.setData(b);
						handler.sendMessage(msg);
					}
				}.start();
			}
		}
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String content = msg.getData().getString("content");
			if(content == null)
				Toast.makeText(getApplicationContext(), "网络访问失败", Toast.LENGTH_SHORT).show();
			else
			{
				Map<String,Object> map = CommonJSONParser.parse(content);
				// Success only when the parsed "Result" value is the string "1"; the activity then
				// closes. Any other value keeps the form open so the user can submit again.
				if(((String) map.get("Result")).equals("1"))
				{
					Toast.makeText(getApplicationContext(), "提交成功，请等待审核", Toast.LENGTH_SHORT).show();
					finish();
				}
				else
					Toast.makeText(getApplicationContext(), "提交失败，请检查网络连接", Toast.LENGTH_SHORT).show();
			}
			// Runs after either branch, so the dialog closes on success, failure and a null
			// response alike.
			dialog.dismiss();	
		}
	};
	
	/**
	 * Accepts 1 to 12 inclusive.
	 */
	private boolean getMonthVerify(String month)
	{
		boolean flag = true;
		if(Integer.parseInt(month) < 1 || Integer.parseInt(month) > 12)
			flag = false;
		return flag;
	}
	/**
	 * Accepts only 2009 to 2015 inclusive.
	 */
	private boolean getYearVerify(String year)
	{
		boolean flag = true;
		if(Integer.parseInt(year) < 2009 || Integer.parseInt(year) > 2015)
			flag = false;
		return flag;
	}
	/**
	 * Starts from a limit of 31 days. April, June, September and November lower it to 30. February
	 * gets 29 or 28 by the Gregorian leap rule. The day must then lie between 1 and that limit.
	 */
	private boolean getDayVerify(String strDay,String strMonth,String strYear)
	{
		boolean flag = true;
		int day = 31;
		int year = Integer.parseInt(strYear);
		switch(Integer.parseInt(strMonth))
		{
		case 4:
		case 6:
		case 9:
		case 11: day = 30;break;
		case 2:
		{
			// Example: 2012 is divisible by 4 and not by 100, so February allows 29; 2013 gets 28,
			// so "29" fails.
			if(((year%4==0)&&(year%100!=0))||(year%400==0))
				day = 29;
			else 
				day = 28;
			break;
		}
		default:break;
		}
		if(Integer.parseInt(strDay) < 1 || Integer.parseInt(strDay) > day)
			flag = false;
		return flag;
	}
}
