/*
 * Drives a login screen that takes a user field and a verification code. initView wires the views,
 * and mTextWatcher enables the login button only while both fields hold text. The code button and
 * the login button each POST a JSON body with one datalist entry to the login endpoint on an
 * HttpThreadUtil thread. That thread posts its reply back to handler, tagged with the MsgType
 * value. handler starts the MyCount resend countdown, or on a login reply stores the member in
 * CybApplication, saves the username and finishes with RESULT_OK.
 */
package com.lanvirex.cybor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvirex.cybor.config.ApiUrl;
import com.lanvirex.cybor.model.Member;
import com.lanvirex.cybor.utils.HttpThreadUtil;
import com.lanvirex.cybor.utils.SharedPrefsUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录模块
 * 
 */
public class LoginActivity extends Activity {

	private Button login_btn_getpass;
	private Button login_btn_return;
	private Button login_btn_enter;
	private EditText login_et_user;
	private EditText login_et_pass;
	private TextView loginProtocol;

	private static final String TAG = "LoginActivity";
	
	/**
	 * Runs after every edit of either field. The enter button is enabled only when neither field
	 * is empty; when disabled, it shows a flat red colour instead of its drawable.
	 */
	TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (!login_et_user.getText().toString().equals("")
					&& !login_et_pass.getText().toString().equals("")) {
				login_btn_enter.setEnabled(true);
				login_btn_enter
						.setBackgroundResource(R.drawable.login_btn_style);
			} else {
				login_btn_enter.setEnabled(false);
				login_btn_enter.setBackgroundColor(Color.rgb(248, 50, 51));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/* 设置无标题栏 */
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login_view);
		initView();
	}

	private void initView() {
		login_btn_getpass = findViewById(R.id.login_main_btn_getpass);
		login_btn_return = findViewById(R.id.login_main_btn_return);
		login_btn_enter = findViewById(R.id.login_main_btn_login);
		login_et_user = findViewById(R.id.login_main_et_user);
		login_et_pass = findViewById(R.id.login_main_et_pass);
		loginProtocol = findViewById(R.id.login_main_tv_useragree);
		// Sets the starting state before any edit fires the watcher, for example both fields empty
		// on first display.
		if (login_et_user.getText().toString().equals("")
				|| login_et_pass.getText().toString().equals("")) {
			login_btn_enter.setEnabled(false);
			login_btn_enter.setBackgroundColor(Color.rgb(243, 146, 146));
		}

		login_et_user.addTextChangedListener(mTextWatcher);
		login_et_pass.addTextChangedListener(mTextWatcher);

		login_btn_getpass.setOnClickListener(new ButtonListener());
		login_btn_return.setOnClickListener(new ButtonListener());
		login_btn_enter.setOnClickListener(new ButtonListener());
		loginProtocol.setOnClickListener(new ButtonListener());
	}

	/**
	 * 打开web页面
	 */
	private void goWebView() {
		Intent intent = new Intent();
		intent.setClass(LoginActivity.this, WebViewActivity.class);
		// The page address is the base URL plus the protocol path, passed to WebViewActivity as
		// the url extra.
		intent.putExtra("url", ApiUrl.API_BASE + ApiUrl.Api_Cyb_Pro_User);
		startActivity(intent);
	}

	/**
	 * The back key never reaches Activity.onKeyDown, so the default back handling is skipped; the
	 * return button's finish() is the way out.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * A no-argument Handler binds to the looper of the thread that builds the activity, which is
	 * the main thread. Replies from the worker thread are therefore handled where views may be
	 * touched.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MsgType.MSG_CK_CODE && login_btn_getpass.isClickable()) {
				// 验证码按钮点击效果, 倒计时中(如服务器的回复)不再开始新的倒计时
				login_btn_getpass.setClickable(false);
				login_btn_getpass.setBackgroundColor(Color.rgb(238, 238, 238));
				login_btn_getpass.setTextColor(Color.rgb(204, 204, 204));
				// Counts down 60 seconds in 1-second ticks, after which MyCount makes the button
				// usable again.
				new MyCount(60000, 1000).start();

			} else if (msg.what == MsgType.MSG_LOGIN) {
				
				// HttpThreadUtil sends a null obj when its request threw, so this branch means no
				// reply was received.
				if (msg.obj == null) {
					Toast.makeText(getApplicationContext(), "登录失败!请检查手机号和验证码是否输入有误",
							Toast.LENGTH_LONG).show();
				} else {
					try {
						JSONObject jsonResponse = new JSONObject(
								(String) msg.obj);
						// Only rspcode "1" counts as success. A missing key or datalist throws
						// JSONException and ends in the failure toast.
						if (jsonResponse.getString("rspcode").equals("1")) {
							Toast.makeText(getApplicationContext(), "登录成功!",
									Toast.LENGTH_LONG).show();
							// Only the first datalist entry is read; its memberid and username
							// build the Member kept in CybApplication.
							JSONObject memberJson = (JSONObject) jsonResponse.getJSONArray(
									"datalist").get(0);
							Member member = new Member();
							member.setMemberid(memberJson.getString("memberid"));
							member.setUsername(memberJson.getString("username"));

							((CybApplication) getApplication()).setLogin(member);
							SharedPrefsUtil.putValue(LoginActivity.this, "logindata", memberJson.getString("username"));
							Intent intent = new Intent();
							// The caller receives the text typed in the user field, not the
							// server's username.
							intent.putExtra("myusername", login_et_user.getText().toString());
							setResult(RESULT_OK, intent);
							finish();
							
						} else {
							Toast.makeText(getApplicationContext(),
									"登录失败!请检查手机号和验证码是否输入有误",
									Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(getApplicationContext(), "登录失败!请检查手机号和验证码是否输入有误",
								Toast.LENGTH_LONG).show();
					}
				}

			}
		}
	};

	private class ButtonListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {

			switch (view.getId()) {
			case R.id.login_main_btn_return:
				LoginActivity.this.finish();
				break;

			case R.id.login_main_btn_getpass:
				// Locks the button and starts the countdown before the request is even built.
				handler.sendEmptyMessage(MsgType.MSG_CK_CODE);

				JSONObject jsonRequest = null;
				try {

					JSONObject jsonobject = new JSONObject();
					jsonobject.put("username", login_et_user.getText()
							.toString());
					// An empty ckcode marks this as a code request to the same endpoint the login
					// button uses.
					jsonobject.put("ckcode", "");

					JSONArray jsonarray = new JSONArray();
					jsonarray.put(jsonobject);

					jsonRequest = new JSONObject();
					jsonRequest.put("datalist", jsonarray);

				} catch (JSONException e) {
					e.printStackTrace();
				}

				String urlStr = String.format("%s%s", ApiUrl.API_BASE,
						ApiUrl.API_LOGIN_URI);

				// The reply returns with MSG_CK_CODE, and handler never parses its body.
				new HttpThreadUtil(handler, MsgType.MSG_CK_CODE, urlStr, jsonRequest.toString()).start();

				break;
			case R.id.login_main_btn_login:
				Log.d(TAG, "登录");

				
				JSONObject jsonRequestLogin = null;
				try {

					JSONObject jsonobject = new JSONObject();
					jsonobject.put("username", login_et_user.getText().toString());
					// The pass field supplies the verification code.
					jsonobject.put("ckcode", login_et_pass.getText().toString());

					JSONArray jsonarray = new JSONArray();
					jsonarray.put(jsonobject);

					jsonRequestLogin = new JSONObject();
					jsonRequestLogin.put("datalist", jsonarray);

				} catch (JSONException e) {
					e.printStackTrace();
				}

				String urlStrLogin = String.format("%s%s", ApiUrl.API_BASE,
						ApiUrl.API_LOGIN_URI);

				new HttpThreadUtil(handler, MsgType.MSG_LOGIN, urlStrLogin, jsonRequestLogin.toString()).start();
				

				break;
			case R.id.login_main_tv_useragree:
				goWebView();
				break;
			default:
				break;
			}
		}
	}

	class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			login_btn_getpass.setText("获取验证码");
			this.cancel();
			login_btn_getpass.setClickable(true);
			login_btn_getpass
					.setBackgroundResource(R.drawable.getpass_btn_style);
			login_btn_getpass.setTextColor(Color.rgb(40, 170, 245));
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division shows whole seconds left; for example, 59400 ms gives "59秒后重新发送".
			login_btn_getpass.setText(millisUntilFinished / 1000 + "秒后重新发送");
		}
	}

}
