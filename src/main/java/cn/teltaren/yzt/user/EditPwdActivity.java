/*
 * Lets a signed-in user change the password. The submit button checks the three fields locally; if
 * they pass, a worker thread posts the old and new password to the server and hands the parsed
 * reply to getDataHandler on the UI thread. A progress dialog shown before the thread starts is
 * dismissed by that handler. dialogType and result are shared by the click path, the worker and
 * the handler. A successful change clears the stored login data and opens LoginActivity.
 */
package cn.teltaren.yzt.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltaren.yzt.LoginActivity;
import cn.teltaren.yzt.R;
import cn.teltaren.yzt.util.Dialog.CustomDialog;
import cn.teltaren.yzt.util.HttpTool;
import cn.teltaren.yzt.util.PreferencesUtils;
import cn.teltaren.yzt.util.PublicUtils;
import cn.teltaren.yzt.util.ResultSaxHandler;
import cn.teltaren.yzt.util.ServerUrl;

import com.baidu.mobstat.StatService;

import java.util.HashMap;

/**
 * 修改密码
 * 
 */
public class EditPwdActivity extends Activity {
	/** 上下文 */
	private Context context;
	/**
	 * Fields for the old, new and confirmation passwords; the old and new values are read on the
	 * worker thread when the request is built.
	 */
	private EditText txt_oldpwd, txt_newpwd, txt_confirmpwd;
	private ProgressDialog proDialog;
	/** 56为修改密码 */
	private int dialogType = 0;
	/** 服务器请求返回结果 */
	private String result = "0";
	/** 配置文件信息 */
	private PreferencesUtils preference;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editpwd);
		// The activity stays in PublicUtils.activityList until onDestroy removes it.
		PublicUtils.activityList.add(this);
		context = this;
		preference = PreferencesUtils.getnewInstance(context);
		txt_oldpwd = (EditText) findViewById(R.id.txt_oldpwd);
		SpannableString ss_oldpwd = new SpannableString("请输入原密码");// 定义hint的值
		ss_oldpwd.setSpan(new AbsoluteSizeSpan(15, true), 0,
				ss_oldpwd.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置字体大小 true表示单位是sp
		txt_oldpwd.setHint(new SpannedString(ss_oldpwd));
		txt_newpwd = (EditText) findViewById(R.id.txt_newpwd);
		SpannableString ss_newpwd = new SpannableString("请输入新密码");// 定义hint的值
		ss_newpwd.setSpan(new AbsoluteSizeSpan(15, true), 0,
				ss_newpwd.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置字体大小 true表示单位是sp
		txt_newpwd.setHint(new SpannedString(ss_newpwd));
		txt_confirmpwd = (EditText) findViewById(R.id.txt_confirmpwd);
		SpannableString ss_confirmpwd = new SpannableString("请再次输入新密码");// 定义hint的值
		ss_confirmpwd.setSpan(new AbsoluteSizeSpan(15, true), 0,
				ss_confirmpwd.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置字体大小 true表示单位是sp
		txt_confirmpwd.setHint(new SpannedString(ss_confirmpwd));
		// 返回按钮
		TextView btn_back = (TextView) this.findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		/** 提交 */
		Button but_submit = (Button) this.findViewById(R.id.but_submit);
		but_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each character of the untrimmed new password is tested on its own against the
				// negated class. A single character outside the allowed set, such as a space or an
				// accented letter, sets isF. An empty password skips the loop and falls through to
				// the empty check below.
				String cpwd = txt_newpwd.getText().toString();
				boolean isF = false;
				// 只能输入英文，数字，特殊字符-=|,0~9a-zA-Z!@#$^*?_.~
				for (int i = 0; i < cpwd.length(); i++) {
					String ch = String.valueOf(cpwd.charAt(i));
					if (ch
							.matches("[^-=|,0-9a-zA-Z!@#$^*?_.~]+")) {
						isF = true;
						break;
					}
				}
				// Check order decides which single prompt appears: the character set first, then
				// the empty old and new fields, then length, then the confirmation checks.
				if (isF) {
					Toast.makeText(getApplicationContext(),
							"新密码格式不正确！仅支持长度为6-18位的数字、字母或特殊字符-=|,!@#$^*?_.~",
							Toast.LENGTH_SHORT).show();
				} else if (txt_oldpwd.getText().toString().trim().equals("")) {
					txt_oldpwd.setText("");
					showPrompt("原密码不能为空", 2);
				} else if (txt_newpwd.getText().toString().trim().equals("")) {
					txt_newpwd.setText("");
					showPrompt("新密码不能为空", 2);
				} else if (txt_newpwd.getText().toString().length() < 6
						|| (txt_newpwd.getText().toString().length()) > 18) {
					showPrompt("新密码为6-18位字符", 2);
				} else if (txt_newpwd
						.getText()
						.toString()
						.matches(
								"/^[-=|,0-9a-zA-Z!@#$^*?_.~]{6,18}$/ig")) {
					showPrompt("新密码含有特殊字符", 2);
				} else if (txt_confirmpwd.getText().toString().trim().equals("")) {
					txt_confirmpwd.setText("");
					showPrompt("确认密码不能为空", 2);
				} else if (!txt_confirmpwd.getText().toString()
						.equals(txt_newpwd.getText().toString())) {
					showPrompt("新密码与确认密码不相同，请重新输入!", 2);
				} else {
					starGetDataThread(56);// 提交数据
					StatService.onEvent(context, "buttonEvent", "修改密码-提交");
				}
			}
		});
	}

	/** 开启接口调用线程 */
	private void starGetDataThread(int type) {
		// Shown before dialogType is set and the worker starts; getDataHandler dismisses it once
		// the reply arrives.
		proDialog = ProgressDialog.show(context, "", "数据提交中...请稍后...", false);
		dialogType = type;
		new Thread(new getDataThread()).start();
	}

	/** 调用接口的线程 */
        class getDataThread implements Runnable {
		@Override
		public void run() {
			// Only type 56 calls the server; in every case result is posted, holding whatever
			// value it has at that point.
			if (dialogType == 56) {
				submitData();// 提交数据
			}
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("result", result);
			message.setData(bundle);
			getDataHandler.sendMessage(message);
		}
	}

	/** 提交数据 */
	private void submitData() {
		HashMap<String, String> map = new HashMap<String, String>();
		// The old and new passwords are sent as typed, without trimming, to the same URL the
		// mobile change uses; only the action value differs.
		map.put("action", "editpwd");
		map.put("oldpwd", txt_oldpwd.getText().toString());
		map.put("newpwd", txt_newpwd.getText().toString());
		String xmlStr = PublicUtils.getHttpResponse(ServerUrl.DEALMOBILE_URL,
				HttpTool.POST_DATA, map, true, getApplicationContext());
		ResultSaxHandler handler = (ResultSaxHandler) PublicUtils.getHandler(
				new ResultSaxHandler(), xmlStr);
		result = handler.getMessage();
	}

	/** 接口调用返回data数据，进行解析 */
	Handler getDataHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (proDialog != null) {
				proDialog.dismiss();
			}
			String result = msg.getData().getString("result");

			// A "0" reply shows the network prompt here and, when dialogType is 56, also reaches
			// the failure prompt below; "-1" goes to PublicUtils.SessionOut.
			if (result.equals("0")) {
				showPrompt("处理异常,请检查网络是否正常!", 2);
			} else if (result.equals("-1")) {
				PublicUtils.SessionOut(context);
			}
			if (dialogType == 56) {
				if (result.equals("1")) {
					CustomDialog.Builder resultBuilder = new CustomDialog.Builder(context);
					resultBuilder.setTitle("温馨提示");
					resultBuilder.setMessage("密码修改成功，请重新登录.                    ");
					resultBuilder.setNegativeButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
									// On confirmation, the stored auto-login flag, password and
									// mobile are cleared before LoginActivity opens, so the user
									// must sign in again with the new password.
									PublicUtils.closeSystem();
									preference.putSysBoolean("autologin", false);
									preference.putPrvString("password", "");
									preference.putPrvString("mobile", "");
									Intent accountIndexIntent = new Intent(
											EditPwdActivity.this,
											LoginActivity.class);
									startActivity(accountIndexIntent);
								}
							});
					resultBuilder.create().show();
				} else if (result.equals("0")) {
					showPrompt("修改失败！", 3);
				} else if (result.equals("2")) {
					showPrompt("原密码不正确！", 3);
				}
			}
		};
	};

	/**
	 * Shows text as a short toast centred on the screen.
	 */
	private void showPrompt(String text, int delaytime) {
		Toast t = Toast.makeText(getApplicationContext(), text,
				Toast.LENGTH_SHORT);
		t.setGravity(Gravity.CENTER, 0, 0);
		t.show();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with StatService.onResume so the analytics library can measure the time spent on
		// this page.
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onDestroy() {
		PublicUtils.activityList.remove(this);
		super.onDestroy();
	}
}
