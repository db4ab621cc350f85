/*
 * Shows the login screen, fills its fields from saved preferences or from launch extras, and runs
 * the login off the UI thread. A button press or an automatic start calls loginActoin, which
 * copies the fields into str_loginname/str_loginpwd and queues LoginRunnable. That runnable stores
 * the parsed userBean and posts message 1 with a status code. The handler listener then saves the
 * profile and flags, queues SelecChildRunnable and SendTokenRunnable, and may schedule
 * NoticeService. SelecChildRunnable either opens the homework list or posts message 2, so the
 * handler can choose between child selection and the main tab. userBean, childBean and result are
 * written by the runnables and read by the handler, so each message must be posted after the write
 * it reports.
 */
package cn.teltaren.yzt;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltaren.yzt.teacher.HomeWorkListActivity;
import cn.teltaren.yzt.user.ChildBean;
import cn.teltaren.yzt.user.ForgetAccountActivity;
import cn.teltaren.yzt.user.ForgetPwdActivity;
import cn.teltaren.yzt.user.UserBean;
import cn.teltaren.yzt.user.UserSaxHandler;
import cn.teltaren.yzt.util.AES256Encryption;
import cn.teltaren.yzt.util.MainMessageHandler;
import cn.teltaren.yzt.util.PreferencesUtils;
import cn.teltaren.yzt.util.PublicUtils;
import cn.teltaren.yzt.util.ThreadPoolUtils;

import com.baidu.mobstat.StatService;

import java.util.HashMap;
import java.util.List;

public class LoginActivity extends Activity {
	private EditText txt_loginname;
	private EditText txt_loginpwd;
	private CheckBox check_remember;
	private CheckBox check_autologin;
	private TextView lab_forgetpwd;
	private TextView lab_forgetaccount;
	private Button btn_del_loginname;
	private Button btn_del_loginpwd;
	private ProgressDialog proDialog;
	private UserBean userBean;

	/**
	 * Status code passed from the runnables to the handler: "1" means success, "0" a wrong account
	 * or password, "3" a local exception, and "500" is shown as a network error.
	 */
	private String result;

	/**
	 * Set by SelecChildRunnable to the first child's record and read by the handler for message 2.
	 */
	private ChildBean childBean;

	/**
	 * Snapshot taken by loginActoin, so LoginRunnable reads fixed strings on the pool thread
	 * instead of the EditText widgets.
	 */
	private String str_loginname;

	private String str_loginpwd;
	Button but_login;
	public Context context;
	private PreferencesUtils preferences;
	String version = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Builds "versionName  maker|model|release", appending each device part only when it
			// is non-null; for example "2.1  MAKER|MODEL|7.0". If the package lookup throws, the
			// string stays empty.
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName
					+ "  ";
			String factorary = android.os.Build.MANUFACTURER;
			String model = android.os.Build.MODEL;
			String release = android.os.Build.VERSION.RELEASE;
			if (factorary != null)
				version = version + factorary;
			if (model != null)
				version = version + "|" + model;
			if (release != null)
				version = version + "|" + release;
			System.out.print("in");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// 加载UI
		setContentView(R.layout.login);
		// Registered in the shared activity list here and removed in onDestroy, so the two calls
		// must stay paired.
		PublicUtils.activityList.add(this);
		context = getApplicationContext();
		preferences = PreferencesUtils.getnewInstance(context);
		txt_loginname = (EditText) findViewById(R.id.txt_loginname);
		SpannableString ss_loginname = new SpannableString("账号/手机号");
		ss_loginname.setSpan(new AbsoluteSizeSpan(15, true), 0,
				ss_loginname.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// TextFilter reads these tag values to tell which field changed, so they must match the
		// strings it compares against.
		txt_loginname.setTag("loginName");
		txt_loginname.addTextChangedListener(new TextFilter(txt_loginname));
		txt_loginpwd = (EditText) findViewById(R.id.txt_loginpwd);
		txt_loginpwd.setTag("password");
		SpannableString ss_loginpwd = new SpannableString("请输入密码");
		ss_loginpwd.setSpan(new AbsoluteSizeSpan(15, true), 0,
				ss_loginpwd.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		txt_loginpwd.addTextChangedListener(new TextFilter(txt_loginpwd));
		check_remember = (CheckBox) findViewById(R.id.check_remember);
		check_autologin = (CheckBox) findViewById(R.id.check_autologin);
		lab_forgetpwd = (TextView) findViewById(R.id.lab_forgetpwd);
		lab_forgetaccount = (TextView) findViewById(R.id.lab_forgetaccount);
		// The clear button shows only while the field both has focus and holds text; losing focus
		// always hides it.
		txt_loginname.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!txt_loginname.getText().toString().equals("") && hasFocus) {
					btn_del_loginname.setVisibility(View.VISIBLE);
				} else {
					btn_del_loginname.setVisibility(View.GONE);
				}
			}
		});
		txt_loginpwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!txt_loginpwd.getText().toString().equals("") && hasFocus) {
					btn_del_loginpwd.setVisibility(View.VISIBLE);
				} else {
					btn_del_loginpwd.setVisibility(View.GONE);
				}
			}
		});
		btn_del_loginname = (Button) findViewById(R.id.btn_del_loginname);
		btn_del_loginname.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				txt_loginname.setText("");
			}
		});
		btn_del_loginpwd = (Button) findViewById(R.id.btn_del_loginpwd);
		btn_del_loginpwd.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				txt_loginpwd.setText("");
			}
		});
		TextView lab_getpwd = (TextView) findViewById(R.id.lab_getpwd);
		lab_getpwd.getPaint().setAntiAlias(true);// 抗锯齿
		lab_getpwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showOperateDialog();
			}
		});
		// Keeps the two boxes consistent: clearing remember also clears autologin, and checking
		// autologin checks remember, so auto-login is never left on without a remembered password.
		check_remember
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (!isChecked && check_autologin.isChecked())
							check_autologin.setChecked(false);
					}
				});
		check_autologin
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked)
							check_remember.setChecked(true);
					}
				});
		but_login = (Button) findViewById(R.id.but_login);
		but_login.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// false marks a user-started attempt, which decides whether loginActoin may show
				// its empty-field toasts.
				loginActoin(false);
			}
		});
		lab_forgetpwd.setOnClickListener(new TextView.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this,
						ForgetPwdActivity.class);
				startActivity(intent);
			}
		});
		lab_forgetaccount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this,
						ForgetAccountActivity.class);
				startActivity(intent);
			}
		});
		// There are three start paths: "from" = SettingActivity clears the fields and turns
		// auto-login off; "otherapp" with a "mobile" extra logs in with derived credentials; no
		// extras restores the saved account.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null && !bundle.isEmpty()) {
			String from = bundle.getString("from");
			String mobile = bundle.getString("mobile");
			if (from != null && from.trim().equals("SettingActivity")) {
				txt_loginname.setText("");
				txt_loginpwd.setText("");
				check_autologin.setChecked(false);
			} else if (from != null && mobile != null
					&& from.trim().equals("otherapp")) {
				try {
					// The "mobile" extra is a hex string. It is turned into bytes, AES-decrypted
					// with the key from initkey, and read back as the account name.
					byte[] key = AES256Encryption.initkey();
					// 解密
					byte[] encryptpwd = PublicUtils.hexStringToByteArray(mobile);
					byte[] decrypt = AES256Encryption.decrypt(encryptpwd, key);
					mobile = new String(decrypt);
					// The password is "@@" followed by the number formed from characters 1, 5 and
					// 3, minus the number formed from characters 0, 4 and 7. For "12345678" that
					// gives 264 - 158 = 106, so "@@106". A name shorter than 8 characters, or one
					// that is not numeric, throws and is caught below, so no login happens.
					String encryptPwd = "@@"
							+ (Integer.valueOf(mobile.substring(1, 2) + mobile.substring(5, 6)
									+ mobile.substring(3, 4)) - Integer.valueOf(mobile.substring(0, 1) + mobile.substring(4, 5) + mobile.substring(7, 8)));
					txt_loginname.setText(mobile);
					txt_loginpwd.setText(encryptPwd);
					// Both flags go off, so after success the handler saves remember=false, and a
					// later plain start shows an empty password.
					check_remember.setChecked(false);
					check_autologin.setChecked(false);
					loginActoin(true);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		} else {
			// Remember and autologin default to true when they were never saved. A stored account
			// and password therefore log in automatically on start.
			txt_loginname.setText(preferences.getPrvString("mobile", ""));
			check_remember.setChecked(preferences.getSysBoolean("remember",	true));
			check_autologin.setChecked(preferences.getSysBoolean("autologin", true));
			if (check_remember.isChecked()) {
				txt_loginpwd.setText(preferences.getPrvString("password", ""));
			} else {
				txt_loginpwd.setText("");
			}

			// true suppresses the empty-field toasts during this automatic attempt.
			if (check_autologin.isChecked())
				loginActoin(true);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Baidu statistics page tracking starts in onResume and ends here.
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	/**
	 * Watcher attached to both fields. On each change it recomputes the login button and both
	 * clear buttons from the two fields, then hides the clear button of the field not being
	 * edited.
	 */
	class TextFilter implements TextWatcher {
		private EditText editText;
		private String rt;

		public TextFilter(EditText editText) {
			this.editText = editText;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {
			// The login button is enabled only when both trimmed fields are non-empty, so input
			// made only of spaces counts as empty.
			if (!txt_loginname.getText().toString().trim().equals("")
					&& !txt_loginpwd.getText().toString().trim().equals("")) {
				but_login.setEnabled(true);
				but_login.setBackgroundResource(R.drawable.btn_login2);
			} else {
				but_login.setEnabled(false);
				but_login.setBackgroundResource(R.drawable.btn_login1);
			}
			if (txt_loginname.getText().toString().trim().equals(""))
				btn_del_loginname.setVisibility(View.INVISIBLE);
			else
				btn_del_loginname.setVisibility(View.VISIBLE);
			if (txt_loginpwd.getText().toString().trim().equals(""))
				btn_del_loginpwd.setVisibility(View.INVISIBLE);
			else
				btn_del_loginpwd.setVisibility(View.VISIBLE);
			// Each watched EditText must carry a tag, since getTag().toString() is called on every
			// change.
			String op = editText.getTag().toString();
			if ("loginName".equals(op)) {
				btn_del_loginpwd.setVisibility(View.INVISIBLE);
			} else if ("password".equals(op)) {
				btn_del_loginname.setVisibility(View.INVISIBLE);
			}
		}
		@Override
		public void afterTextChanged(Editable arg0) {
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 监听返回按钮
		boolean result = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// 退出
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				// mExitTime starts at 0, so the first Back press always shows the toast and
				// records the time. Only a second press within 2000 ms finishes the activity.
				if ((System.currentTimeMillis() - mExitTime) > 2000) {
					Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
					mExitTime = System.currentTimeMillis();
				} else {
					finish();
				}
			}
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

	private long mExitTime;

	/**
	 * Checks the fields and, if both are filled and the password holds no Chinese characters,
	 * shows a progress dialog and queues LoginRunnable. isInit is true for automatic attempts.
	 */
	private void loginActoin(boolean isInit) {
		str_loginname = txt_loginname.getText().toString();
		str_loginpwd = txt_loginpwd.getText().toString();
		// matches() must cover the whole string, so the surrounding .* let any single character in
		// U+4E00 to U+9FAF, such as "ab中1", reject the password.
		if (str_loginpwd.matches(".*[\\u4e00-\\u9faf].*")) {
			Toast.makeText(getApplicationContext(), "密码不能输入中文!", Toast.LENGTH_SHORT).show();
		} else if (str_loginname.trim().equals("") || str_loginpwd.trim().equals("")) {
			// 帐号或密码为空时不登录
		} else {
			if (str_loginname.trim().equals("")) {
				txt_loginname.setText("");
				if (!isInit)
					Toast.makeText(getApplicationContext(), "帐号不能为空!",
							Toast.LENGTH_SHORT).show();
			} else if (str_loginpwd.trim().equals("")) {
				txt_loginpwd.setText("");
				if (!isInit)
					Toast.makeText(getApplicationContext(), "密码不能为空!",
							Toast.LENGTH_SHORT).show();
			} else {
				StatService.onEvent(LoginActivity.this, "loginEvent", "登录-登录");
				// The last argument makes the dialog cancelable. The handler dismisses it when
				// message 1 arrives.
				proDialog = ProgressDialog.show(LoginActivity.this, "登录中...",
						"连接中...请稍候...", true, true);
				ThreadPoolUtils.execute(new LoginRunnable());
			}
		}
	}

	/**
	 * true schedules NoticeService every 5 minutes and starts it now; false cancels that alarm and
	 * stops the service.
	 */
	private void runService(Boolean isOpen) {
		Intent intent = new Intent(context, NoticeService.class);
		// Both branches build the PendingIntent from the same intent and request code 0, so the
		// cancel branch matches the alarm set by the open branch.
		PendingIntent refreshIntent = PendingIntent.getService(context, 0, intent, 0);
		AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		if (isOpen) {
			// 每5分钟启动一次服务
			alarm.setRepeating(AlarmManager.RTC,	0, 300 * 1000, refreshIntent);
			// 通知：开启服务
			startService(intent);
		} else {
			// 取消定时
			alarm.cancel(refreshIntent);
			// 通知：停止服务
			stopService(intent);
		}
	}

	class SendTokenRunnable implements Runnable {
		@Override
		public void run() {
			// Sent only when a token is stored; an empty channelId is still sent along with it.
			String token = preferences.getSysString("baidutoken", "");
			String channelId = preferences.getSysString("channelId", "");
			if (!"".equals(token)) {
				LoginService.setToken(token, channelId);
			}
		}
	}

	/**
	 * 登录
	 */
	class LoginRunnable implements Runnable {
		@Override
		public void run() {
			try {
				// The network request and parsing run here on a pool thread, using the strings
				// captured by loginActoin.
				UserSaxHandler userSaxHandler = LoginService.login(
						str_loginname, str_loginpwd, context);
				// The raw reply XML is stored before the user is checked, even when login failed.
				preferences.putPrvString("logininfo",
						userSaxHandler.getLoginXml());
				userBean = userSaxHandler.getmUserBean();
				if (userBean != null) {
					preferences.putPrvString("loginDate",
							userBean.getLoginDate());
				}
				// If parsing produced no user, this call throws, and the catch block turns that
				// into result "3".
				result = userBean.getMessage();
			} catch (Exception e) {
				e.printStackTrace();
				result = "3";
			} finally {
				// Posting in finally guarantees message 1 always arrives, so the progress dialog
				// is dismissed on every outcome.
				sendMessage(1, result);
			}
		}
	}
	
	/**
	 * 选择宝宝
	 * 
	 */
	class SelecChildRunnable implements Runnable {
		@Override
		public void run() {
			// With no children it stores childid "0", opens the homework list and closes login.
			// Otherwise it switches to the first child and reports the status as message 2.
			List<ChildBean> childList = userBean.getChildList();
			Intent intent = new Intent();
			if (childList == null || childList.size() == 0) {
				preferences.putPrvString("childid", "0");
				intent.setClass(LoginActivity.this, HomeWorkListActivity.class);
				startActivity(intent);
				finish();
			} else {
				childBean = PublicUtils.selecChild(childList.get(0).getChildid());
				result = childBean.getMessage();
				sendMessage(2, result);
			}
		}
	}

	/**
	 * Message 1 carries the login status and message 2 the child-switch status; any other what is
	 * ignored.
	 */
	private MainMessageHandler.HandlerMessageListener handlerListener = new MainMessageHandler.HandlerMessageListener() {
		@Override
		public void onHandleMessage(Message msg) {
			Object obj = msg.obj;
			switch (msg.what) {
			case 1:
				if (proDialog != null) {
					proDialog.dismiss();
				}
				// Any status other than the four handled here only dismisses the dialog.
				if ("500".equals(obj)) {
					Toast.makeText(getApplicationContext(), "当前网络不可用，请检查您的网络设置",
							Toast.LENGTH_SHORT).show();
					
				} else if ("1".equals(obj)) {
					// 统计登录成功事件
					StatService.onEvent(context, "loginEvent",
							"登录-登录成功");
					// The saved password is the one returned in userBean, not the text typed into
					// the field.
					HashMap<String, String> prvmap = new HashMap<String, String>();
					prvmap.put("password", userBean.getPassword());
					prvmap.put("userid", userBean.getUserid());
					prvmap.put("username", userBean.getUsername());
					prvmap.put("membertype", userBean.getMembertype());
					prvmap.put("selectMembertype", userBean.getMembertype());
					prvmap.put("credits", userBean.getCredits());
					prvmap.put("homeworknum", userBean.getHomeworknum());
					prvmap.put("mobile", userBean.getMobile());
					prvmap.put("email", userBean.getEmail());
					prvmap.put("phone", userBean.getPhone());
					prvmap.put("qq", userBean.getQQ());
					prvmap.put("picpath", userBean.getPicpath());
					prvmap.put("noSms", userBean.getNoSms());
					preferences.putPreHashMap(prvmap);
					// The checkbox states are saved only after a successful login, so a failed
					// attempt leaves the stored flags unchanged.
					preferences.putSysBoolean("remember", check_remember
							.isChecked());
					preferences.putSysBoolean("autologin", check_autologin
							.isChecked());
					// 选择宝宝
					ThreadPoolUtils.execute(new SelecChildRunnable());
					ThreadPoolUtils.execute(new SendTokenRunnable());

					// Reads autohomework with a default of true and writes it back, so the default
					// becomes stored. The notice service is scheduled only when it is true.
					boolean isRun = preferences.getSysBoolean("autohomework", true);
					preferences.putSysBoolean("autohomework", isRun);
                    Log.i("isRun=====", isRun+"");
					if(isRun)
						runService(true);
				} else if ("0".equals(obj)) {
					Toast.makeText(getApplicationContext(), "帐号或密码错误!",
							Toast.LENGTH_SHORT).show();
				} else if ("3".equals(obj)) {
					Toast.makeText(getApplicationContext(), "很抱歉，登录出错!",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 2:
				// Only status "1" acts; any other child-switch result is silently dropped.
				if ("1".equals(obj)) {
					List<ChildBean> childList = userBean.getChildList();
					Intent intent = new Intent();
					// Member type "0" always goes to child selection with the full list. Other
					// types store the first child as current and go straight to the main tab when
					// there is exactly one child.
					if (userBean.getMembertype().equals("0")) {
						intent.setClass(LoginActivity.this,
								SelectChildActivity.class);
						intent.putExtra("temp_childList", childList.toArray());
						startActivity(intent);
					} else {
						// 保存当前孩子信息
						preferences.putPrvString("picpath",
								childBean.getPicpath());
						preferences.putPrvString("childid",
								childBean.getChildid());
						preferences.putPrvString("childname",
								childBean.getChildname());
						preferences.putPrvString("chargetype",
								childBean.getChargeType());
                        if(childList.size() == 1) {
                            intent.setClass(LoginActivity.this,
                                    MainTabActivity.class);
							// The selected child is handed over through this static field before
							// the activity starts.
							MainTabActivity.childBean = childBean;
                        }else {
							intent.setClass(LoginActivity.this,
									SelectChildActivity.class);
							intent.putExtra("temp_childList", childList.toArray());
                        }
						startActivity(intent);

					}
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Field initializers run in text order, so handlerListener is already assigned when it is
	 * passed here.
	 */
	private MainMessageHandler msgHandler = new MainMessageHandler(
			handlerListener);

	/**
	 * 选择找回账号还是密码
	 */
	public void showOperateDialog() {

		// Item 0 opens password recovery; any other index opens account recovery.
		String[] str = { "忘记密码", "忘记帐号" };
		Dialog alertDialog = new AlertDialog.Builder(this)
				.setItems(str, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							Intent intent = new Intent(LoginActivity.this,
									ForgetPwdActivity.class);
							startActivity(intent);
						} else {
							Intent intent = new Intent(LoginActivity.this,
									ForgetAccountActivity.class);
							startActivity(intent);
						}
					}
				}).create();
		alertDialog.show();
	}

	/**
	 * 发送msg
	 */
	private void sendMessage(int what, Object obj) {
		// Messages are dropped if the handler is absent.
		if (msgHandler != null) {
			msgHandler.obtainMessage(what, obj).sendToTarget();
		}
	}

	@Override
	protected void onDestroy() {
		PublicUtils.activityList.remove(this);
		super.onDestroy();
	}
}
