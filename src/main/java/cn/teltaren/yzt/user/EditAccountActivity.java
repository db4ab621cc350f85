/*
 * Lets a signed-in user change the account's mobile number in two steps: first request a code,
 * then submit the number together with that code. Each button click checks the fields on the UI
 * thread, stores the request kind in dialogType and starts a worker thread. The worker posts to
 * the server, leaves the parsed reply in result, and hands it to getDataHandler, which reacts on
 * the UI thread. After a successful code request the code button is disabled and tiemerThread
 * starts; its once-a-second messages to tiemerHandler count the button label down and re-enable
 * the button after allSize seconds. A successful submit clears the stored login data and opens
 * LoginActivity.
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
import cn.teltaren.yzt.util.ThreadPoolUtils;

import com.baidu.mobstat.StatService;

import java.util.HashMap;

/**
 * 修改账号
 * 
 */
public class EditAccountActivity extends Activity {
	/** 上下文 */
	private Context context;
	/**
	 * Fields for the new mobile number and the SMS verification code; both are read on the worker
	 * thread when the request is built.
	 */
	private EditText txt_mobile, txt_code;
	/** 获取验证码按钮 */
	private Button but_code;
	private ProgressDialog proDialog;
	/** 55为获取验证码，56为提交 */
	private int dialogType = 0;
	/** 服务器请求返回结果 */
	private String result = "0";
	/** 配置文件信息 */
	private PreferencesUtils preference;
	/** 计时器是否运行 */
	private boolean isRunning = false;
	/** 计时器进度 */
	private int size = 0;
	/** 按钮倒计时 */
	private int allSize = 60;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editaccount);
		// The activity stays in PublicUtils.activityList until onDestroy removes it again.
		PublicUtils.activityList.add(this);
		context = this;
		preference = PreferencesUtils.getnewInstance(context);
		txt_mobile = (EditText) findViewById(R.id.txt_mobile);
		SpannableString ss_mobile = new SpannableString("请输入新手机号码");// 定义hint的值
		// Spanned.SPAN_EXCLUSIVE_EXCLUSIVE (33); the span covers the whole
		// hint so all of it is drawn at 15sp.
		ss_mobile.setSpan(new AbsoluteSizeSpan(15, true), 0,
				ss_mobile.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置字体大小 true表示单位是sp
		txt_mobile.setHint(new SpannedString(ss_mobile));
		txt_code = (EditText) findViewById(R.id.txt_code);
		SpannableString ss_code = new SpannableString("请输入验证码");// 定义hint的值
		ss_code.setSpan(new AbsoluteSizeSpan(15, true), 0, ss_code.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置字体大小
																					// true表示单位是sp
		txt_code.setHint(new SpannedString(ss_code));
		// 返回按钮
		TextView btn_back = (TextView) this.findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		/** 获取验证码 */
		but_code = (Button) this.findViewById(R.id.but_code);
		but_code.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Emptiness is judged on trimmed text, so a field holding only spaces counts as
				// empty and is cleared before the prompt.
				if (txt_mobile.getText().toString().trim().equals("")) {
					txt_mobile.setText("");
					showPrompt("手机号码不能为空", 3);
				} else if (!PublicUtils.isMobileNO(txt_mobile.getText()
						.toString().trim())) {
					showPrompt("手机号码格式不正确", 3);
				} else {
					// sendCode reads the number again on the worker thread, so the request sends
					// the field's text as it is at that moment.
					starGetDataThread(55);// 获取验证码
					StatService.onEvent(context, "buttonEvent", "修改账号-获取验证码");
				}
			}
		});
		/** 提交 */
		Button but_submit = (Button) this.findViewById(R.id.but_submit);
		but_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Runs the same two number checks as the code button, then a non-empty check on
				// the code; a submit request is sent only when all three pass.
				if (txt_mobile.getText().toString().trim().equals("")) {
					txt_mobile.setText("");
					showPrompt("手机号码不能为空", 3);
				} else if (!PublicUtils.isMobileNO(txt_mobile.getText()
						.toString().trim())) {
					showPrompt("手机号码格式不正确", 3);
				} else if (txt_code.getText().toString().trim().equals("")) {
					txt_code.setText("");
					showPrompt("验证码不能为空", 3);
				} else {
					starGetDataThread(56);// 提交数据
					StatService.onEvent(context, "buttonEvent", "修改账号-提交");
				}
			}
		});
	}

	/** 开启接口调用线程 */
	private void starGetDataThread(int type) {
		// dialogType is set before the thread starts, so the worker and later the handler both see
		// this request's kind; a second click before the reply arrives overwrites it for both.
		dialogType = type;
		new Thread(new getDataThread()).start();
	}

	/** 调用接口的线程 */
        class getDataThread implements Runnable {
		@Override
		public void run() {
			// Runs off the UI thread, so the blocking HTTP call in sendCode or submitData does not
			// freeze the screen; any other dialogType leaves result unchanged.
			if (dialogType == 55) {
				sendCode();// 获取验证码
			} else if (dialogType == 56) {
				submitData();// 提交
			}
			// result travels to getDataHandler inside a Bundle; that Handler was created with the
			// activity on the UI thread, so it may update views.
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("result", result);
			message.setData(bundle);
			getDataHandler.sendMessage(message);
		}
	}

	/** 获取验证码 */
	private void sendCode() {
		HashMap<String, String> map = new HashMap<String, String>();
		// Request fields for the code request; the mobile value is sent untrimmed, exactly as
		// typed.
		map.put("action", "getmobilecode");
		map.put("mobile", txt_mobile.getText().toString());
		map.put("type", "1");
		String xmlStr = PublicUtils.getHttpResponse(ServerUrl.DEALMOBILE_URL,
				HttpTool.POST_DATA, map, true, getApplicationContext());
		ResultSaxHandler handler = (ResultSaxHandler) PublicUtils.getHandler(
				new ResultSaxHandler(), xmlStr);
		// The server message becomes result, which the handler compares against "0", "-1", "1" and
		// "3".
		result = handler.getMessage();
	}

	/** 提交数据 */
	private void submitData() {
		HashMap<String, String> map = new HashMap<String, String>();
		// The submit carries the code and the new number; its result then selects the success
		// dialog ("1") or the wrong-or-expired-code prompt ("2").
		map.put("action", "editmobile");
		map.put("code", txt_code.getText().toString());
		map.put("mobile", txt_mobile.getText().toString());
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

			// The "0" and "-1" checks apply to both request kinds and run before the type-specific
			// branches below; "-1" hands control to PublicUtils.SessionOut.
			if (result.equals("0")) {
				showPrompt("处理异常,请检查网络是否正常!", 2);
			} else if (result.equals("-1")) {
				PublicUtils.SessionOut(context);
			}
			if (dialogType == 55) {
				if (result.equals("1")) {
					// The button is disabled and size is reset to 0 before the timer starts, so
					// each new countdown begins from the full allSize seconds.
					but_code.setEnabled(false);// 开启计时器的时候并把按钮点击时间设置为false
					isRunning = true;
					size = 0;
					ThreadPoolUtils.execute(new tiemerThread());
					showPrompt("短信验证码已发送，请查收!", 0);
				} else if (result.equals("3")) {
					showPrompt(
							"号码" + txt_mobile.getText() + "已存在，请重新输入!", 3);
				}
			}
			if (dialogType == 56) {
				if (result.equals("1")) {
					CustomDialog.Builder resultBuilder = new CustomDialog.Builder(context);
					resultBuilder.setTitle("温馨提示");
					resultBuilder.setMessage("帐号修改成功，请重新登录!                   ");
					resultBuilder.setNegativeButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
									// Runs only after the user confirms: the stored auto-login
									// flag, password and mobile are cleared before LoginActivity
									// opens, so the next sign-in starts from empty fields.
									PublicUtils.closeSystem();
									preference.putSysBoolean("autologin", false);
									preference.putPrvString("password", "");
									preference.putPrvString("mobile", "");
									Intent accountIndexIntent = new Intent(
											EditAccountActivity.this,
											LoginActivity.class);
									startActivity(accountIndexIntent);
								}
							});
					resultBuilder.create().show();
				} else if (result.equals("2")) {
					showPrompt("验证码不正确或已过期，请重新获取!", 3);
				}
			}
		};
	};

	/** 60秒计时器 */
        class tiemerThread implements Runnable {
		@Override
		public void run() {
			try {
				do {
					// Each pass sleeps one second, then reports the elapsed count; with allSize 60
					// the messages carry 1 through 60, and the loop ends after sending 60, or
					// earlier once isRunning turns false.
					Thread.sleep(1000);
					size++;

					Message message = new Message();
					Bundle bundle = new Bundle();
					bundle.putInt("size", size);
					message.setData(bundle);
					tiemerHandler.sendMessage(message);
				} while (size < allSize && isRunning && size < allSize);
			} catch (Throwable e) {
			}
		}
	}

	Handler tiemerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 处理消息
			int pSize = msg.getData().getInt("size");
			// Worked example: pSize 1 shows "59秒重新获取"; pSize 60 reaches allSize, so the green
			// background and the original label return and the button accepts clicks again.
			if (pSize >= allSize) {
				but_code.setBackgroundResource(R.drawable.selector_ico_greenbutton);
				but_code.setText("获取验证码");
				isRunning = false;
				but_code.setEnabled(true);
			} else {
				// 每过一秒修改一次按钮文本
				but_code.setBackgroundResource(R.drawable.selector_ico_graybutton);
				but_code.setText((allSize - pSize) + "秒重新获取");
			}
		}
	};

	private void showPrompt(String text, int delaytime) {
		// delaytime is handed to Toast.makeText as its duration argument.
		Toast t = Toast.makeText(getApplicationContext(), text, delaytime);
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
