/*
 * Shows the signed-in student's account screen: avatar, name, class and growth value, plus rows
 * for switching role, contacting support, clearing cache, help, update checks, logout and an
 * SMS-notice toggle. onCreate builds the screen from stored preferences (the saved login XML,
 * avatar path, member type, noSms flag) and from the child currently selected in MainTabActivity,
 * then wires the click listeners. Network work runs off the main thread. The update check runs on
 * a new Thread and posts its dialog back with runOnUiThread; the SMS toggle runs on
 * ThreadPoolUtils and reports through getDataHandler. The activity adds itself to
 * PublicUtils.activityList on create and removes itself on destroy.
 */
package cn.teltaren.yzt.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.teltaren.yzt.GuideActivity;
import cn.teltaren.yzt.LoginActivity;
import cn.teltaren.yzt.MainTabActivity;
import cn.teltaren.yzt.R;
import cn.teltaren.yzt.SelectChildActivity;
import cn.teltaren.yzt.UpgradeService;
import cn.teltaren.yzt.extra.StudentWebDetailActivity;
import cn.teltaren.yzt.homework.HomeWorkService;
import cn.teltaren.yzt.setting.AccountInfoActivity;
import cn.teltaren.yzt.util.Dialog.CustomDialog;
import cn.teltaren.yzt.util.Dialog.DialogUpdate;
import cn.teltaren.yzt.util.HttpTool;
import cn.teltaren.yzt.util.ImageUtils;
import cn.teltaren.yzt.util.PreferencesUtils;
import cn.teltaren.yzt.util.PublicUtils;
import cn.teltaren.yzt.util.ResultSaxHandler;
import cn.teltaren.yzt.util.ServerUrl;
import cn.teltaren.yzt.util.ThreadPoolUtils;

import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class StudentAccountActivity extends Activity {

	private Context context;

	private RelativeLayout layout_changerole, layout_userinfo;
	private ProgressDialog proDialog;

	private RelativeLayout contact_phone, contact_qq;
	private RelativeLayout setting_cleancache_div, setting_question;
	private TextView setting_version;
	private Button btn_logout;
	private RelativeLayout setting_checkupdate_div;
	private TextView btn_more;

	private ToggleButton check_msg;
	/**
	 * Stored SMS-notice flag from preference noSms: "0" means notices on (toggle checked), "1"
	 * means off, and any other value leaves the toggle as the layout sets it.
	 */
	private String noSMS;

	private ImageView img_pic;
	private TextView txt_name;
	private TextView txt_classes;
	private TextView txt_score;

	private PreferencesUtils preference;
	/**
	 * Both are parsed from the logininfo XML in findView. childList decides whether the
	 * change-role row is shown and is what that row passes to SelectChildActivity.
	 */
	private UserBean userBean = null;
	private List<ChildBean> childList = null;

	/**
	 * Download address that initHandler's install button hands to UpgradeService; getAppUpdateInfo
	 * uses its own local of the same name instead of this field.
	 */
	private String downurl = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.student_account);
		// Registered so PublicUtils can reach the open activities; onDestroy removes it again.
		PublicUtils.activityList.add(this);

		context = this;
		// findView must run before setListener. It calls check_msg.setChecked from the saved flag,
		// and with no listener attached yet that sends no save request to the server.
		findView();
		setListener();
	}

	private void findView() {
		layout_changerole = (RelativeLayout) findViewById(R.id.layout_changerole);
		layout_userinfo = (RelativeLayout) findViewById(R.id.layout_userinfo);

		contact_phone = (RelativeLayout) findViewById(R.id.contact_phone);
		contact_qq = (RelativeLayout) findViewById(R.id.contact_qq);
		setting_cleancache_div = (RelativeLayout) findViewById(R.id.setting_cleancache_div);
		setting_question = (RelativeLayout) findViewById(R.id.setting_question);
		setting_version = (TextView) findViewById(R.id.setting_version);

		btn_logout = (Button) findViewById(R.id.btn_logout);
		setting_checkupdate_div = (RelativeLayout) findViewById(R.id.setting_checkupdate_div);

		img_pic = (ImageView) findViewById(R.id.img_pic);
		txt_name = (TextView) findViewById(R.id.txt_name);
		txt_classes = (TextView) findViewById(R.id.txt_classes);
		txt_score = (TextView) findViewById(R.id.text_score);

		check_msg = (ToggleButton) findViewById(R.id.check_msg);
		preference = PreferencesUtils.getnewInstance(context);

		// Member type defaults to "0" when never stored; logout also writes "0" back.
		String membertypelogin = preference.getPrvString("membertype", "0");
		preference.getPrvString("selectMembertype", "");
		String loginxml = preference.getPrvString("logininfo", "");

		// Rebuilds the user from the login response XML cached in preferences, so this screen
		// needs no network call to know the children.
		UserSaxHandler handler = (UserSaxHandler) PublicUtils.getHandler(new UserSaxHandler(), loginxml);
		userBean = handler.getmUserBean();
		childList = userBean.getChildList();

		// Row shows when more than one child is linked, or when member type is "0" with exactly
		// one child. Example: type "1" with one child hides it, while two children show it
		// whatever the type.
		if (childList != null && childList.size() > 1) {
			layout_changerole.setVisibility(View.VISIBLE);
		} else if ("0".equals(membertypelogin) && childList != null && childList.size() == 1) {
			// 家长选择学生登录时显示
			layout_changerole.setVisibility(View.VISIBLE);
		} else {
			layout_changerole.setVisibility(View.GONE);
		}

		// If the package lookup fails, the version label keeps its layout text.
		try {
			String curVersionName = getPackageManager()
					.getPackageInfo(getPackageName(), 0).versionName;
			setting_version.setText("当前版本:v" + curVersionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		preference.getPrvString("picpath", "");
		noSMS = preference.getPrvString("noSms", "");
		ImageLoader il = ImageUtils.getImageLoader(this);
		// picpath is a server-relative path, appended to ServerUrl.SERVER_URL before ImageLoader
		// fetches the avatar.
		String avterUrl = ServerUrl.SERVER_URL
				+ preference.getPrvString("picpath", "");
		il.displayImage(avterUrl, img_pic, ImageUtils.getImageOption(this));
		// setToggleBtnImgBg keeps the background drawable in step with the checked state, since
		// the change listener that normally does this is not attached yet.
		if ("0".equals(noSMS)) {
			check_msg.setChecked(true);
			setToggleBtnImgBg(true);
		} else if ("1".equals(noSMS)) {
			check_msg.setChecked(false);
			setToggleBtnImgBg(false);
		}
		initUserData();

	}

	/**
	 * 检查更新
	 */
	private void getAppUpdateInfo() {
		String curVersionName;
		try {
			curVersionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			final HashMap<String, String> map = new HashMap<String, String>();
			map.put("action", "checkupdate");
			map.put("version", curVersionName + "");
			if ("yzt".equals("yzt.plug")) {
				map.put("client_type", "4");
			} else {
				map.put("client_type", "2");
			}

			// The HTTP call blocks, so it runs on a new thread. Any exception thrown before the
			// thread starts, such as a failed package lookup, is swallowed by the outer catch and
			// the click does nothing.
			new Thread(new Runnable() {
				public void run() {
					String xmlStr = PublicUtils.getHttpResponse(
							ServerUrl.DEALMOBILE_URL, HttpTool.POST_DATA, map, false,
							context);

					ResultSaxHandler handler = (ResultSaxHandler) PublicUtils
							.getHandler(new ResultSaxHandler(), xmlStr);
					final String downurl = handler.getUrl();
					final String version = handler.getLastversion();
					final String remark = handler.getRemark();
					final String type = handler.getType();

					// Server message "1" means a newer version exists; "0" and any other value
					// show nothing. The dialog must be built on the UI thread, hence
					// runOnUiThread.
					if (handler.getMessage().equals("0")) {
					} else if (handler.getMessage().equals("1")) {
						runOnUiThread(new Runnable() {
							public void run() {
								String title = "发现新版本V" + version;
								showUpGradeWin(title, remark, type, downurl);
							}
						});
					}
				}
			}).start();
		} catch (Exception e1) {
		}
	}

	/**
	 * 显示更新
	 * 
	 * @param title
	 * @param contextStr
	 * @param type
	 */
	private void showUpGradeWin(String title, String contextStr, String type,
			String downURl) {
		try {
			// The builder receives the download URL along with the context. The positive listener
			// here does nothing and the negative one only dismisses.
			DialogUpdate.Builder resultBuilder = new DialogUpdate.Builder(
					context, downURl);

			resultBuilder
					.setPositiveButton(new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {

						}

					})
					.setNegativeButton(new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			// Title, close-button state and body are applied to the builder after create().show().
			// Type "1" hides the close button.
			resultBuilder.create().show();
			resultBuilder.setTitle(title);
			if ("1".equals(type)) {
				resultBuilder.hideCloseBtn();
			}
			// Turns each two-character sequence of backslash followed by n in the server text into
			// a real line break, so one remark can span several lines.
			resultBuilder.setContext(contextStr.replace("\\n", "\n"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取孩子信息
	 */
	private void initUserData() {
		// 当前选中的孩子
		ChildBean childBean = MainTabActivity.childBean;
		// The selected child is a static on MainTabActivity shared across screens; when none is
		// set yet, the labels keep their layout text.
		if (childBean == null) {
			return;
		}

		String cName = childBean.getChildname();
		String classname = childBean.getClassname();
		String expValue = childBean.getExpvalue();

		// A missing growth value shows as 0 rather than the text null.
		if (expValue == null) {
			expValue = "0";
		}
		// Html.fromHtml renders the font tag so only the number takes the given colour. Example:
		// expValue 35 shows 成长值:35 with just 35 coloured.
		String spanStr = "成长值:" + "<font color='#FE4321'>" + expValue
				+ "</font>";

		txt_name.setText(cName);
		txt_classes.setText(classname);
		txt_score.setText(Html.fromHtml(spanStr));
	}

	private void setListener() {
		layout_changerole.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// With no children there is nothing to switch to, so no dialog appears.
				if (childList == null || childList.size() == 0) {
					return;
				}
				CustomDialog.Builder resultBuilder = new CustomDialog.Builder(
						context);
				resultBuilder.setTitle("温馨提示");
				resultBuilder.setMessage("确定要切换角色吗？                                                                       ");
				// Confirmation is wired to the builder's negative slot and cancel to the positive
				// one, the same arrangement as the logout dialog.
				resultBuilder.setNegativeButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();

								Intent intent = new Intent();
								// childList.toArray() yields an Object[], which is Serializable,
								// so the list travels as an array extra. Role "2" marks student
								// mode, and the current child id is empty when no child is
								// selected.
								intent.putExtra("temp_childList",
										(Serializable) childList.toArray());
								intent.putExtra("temp_currRole", "2");// 学生模式

								String childId = "";
								if (MainTabActivity.childBean != null) {
									childId = MainTabActivity.childBean
											.getChildid();
								}
								intent.putExtra("temp_currChildid", childId);

								intent.setClass(StudentAccountActivity.this,
										SelectChildActivity.class);
								startActivity(intent);
							}
						});
				resultBuilder.setPositiveButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
							}
						});
				resultBuilder.create().show();
			}
		});

		contact_phone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// ACTION_CALL places the call straight away to the app_phone string resource,
				// which is parsed as the call URI.
				Intent intent = new Intent(
						Intent.ACTION_CALL,
						Uri.parse(getString(R.string.app_phone)));
				startActivity(intent);
			}
		});

		layout_userinfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(StudentAccountActivity.this,
						AccountInfoActivity.class);
				startActivity(intent);
			}
		});

		contact_qq.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String url = "mqqwpa://im/chat?chat_type=wpa&uin=123456789";
				// If no installed app handles this chat URI, the exception is logged and the click
				// does nothing.
				try {
					StudentAccountActivity.this.startActivity(new Intent(
							Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
		});

		setting_cleancache_div.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cleaning runs synchronously on the UI thread; the success toast and the
				// analytics event follow once cleanCache returns.
				PublicUtils.cleanCache();
				Toast.makeText(getApplicationContext(), "恭喜！清除缓存成功",
						Toast.LENGTH_SHORT).show();

				StatService.onEvent(context, "settingEvent", "软件设置-清理缓存");

			}
		});

		setting_question.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(StudentAccountActivity.this,
						StudentWebDetailActivity.class);
				intent.putExtra("title", "帮助");
				// Help page comes from the same base URL as the API and is shown in
				// StudentWebDetailActivity under the given title.
				intent.putExtra("url", ServerUrl.SERVER_URL + "/help.html");
				startActivity(intent);
			}
		});

		btn_logout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CustomDialog.Builder resultBuilder = new CustomDialog.Builder(
						context);

				resultBuilder.setTitle("温馨提示");
				resultBuilder.setMessage("确定要退出登录吗？                                                                       ");
				resultBuilder.setPositiveButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
							}
						});
				resultBuilder.setNegativeButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();

								// closeSystem runs first. After that, the auto-login flag,
								// password and mobile are cleared, member type is reset to "0",
								// and LoginActivity is started.
								PublicUtils.closeSystem();
								preference
										.putSysBoolean("autologin", false);
								preference.putPrvString("password", "");
								preference.putPrvString("mobile", "");
								// 默认家长
								preference.putPrvString("membertype", "0");

								Intent accountIndexIntent = new Intent(
										StudentAccountActivity.this,
										LoginActivity.class);

								startActivity(accountIndexIntent);
							}
						});
				resultBuilder.create().show();
			}
		});

		/**
		 * 检查更新
		 */
		setting_checkupdate_div.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				// Runs only on tap; the result comes back through runOnUiThread inside
				// getAppUpdateInfo, not through initHandler.
				getAppUpdateInfo();
			}
		});

		check_msg.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Background switches at once. The choice is saved to the server in the
				// background, and the local noSms flag is written only after a success reply
				// reaches dealMsg.
				setToggleBtnImgBg(isChecked);
				// Checked maps to "0" and unchecked to "1", the same encoding findView reads from
				// noSms.
				final String select = isChecked ? "0" : "1";
				Runnable runable = new Runnable() {
					@Override
					public void run() {
						// Both result and res carry the server's message field; type 1 routes a
						// "1" reply to dealMsg.
						String result = (String) HomeWorkService.saveMsgstaus(
								StudentAccountActivity.this, select).get(
								"message");
						Message message = new Message();
						Bundle bundle = new Bundle();
						bundle.putString("result", result);
						bundle.putString("res", result);
						bundle.putInt("type", 1);
						message.setData(bundle);
						getDataHandler.sendMessage(message);

					}
				};
				ThreadPoolUtils.execute(runable);
			}
		});
	}

	/**
	 * Created on the main thread, so handleMessage runs there and may touch views and show toasts
	 * for replies posted from pool threads.
	 */
	Handler getDataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String result = msg.getData().getString("result");
			String res = msg.getData().getString("res");
			int type = msg.getData().getInt("type");
			if (result != null) {

				// "500" counts as a timeout or network error, "0" only closes any progress dialog,
				// "1" dispatches by type, and "-1" hands over to PublicUtils.SessionOut. Other
				// codes and a null result are ignored.
				if (result.equals("500")) {

					Toast.makeText(getApplicationContext(), "网络超时或出错!",
							Toast.LENGTH_LONG).show();
					if (proDialog != null) {
						proDialog.dismiss();
					}

				} else if (result.equals("0")) {
					if (proDialog != null) {
						proDialog.dismiss();
					}

				} else if (result.equals("1")) {
					switch (type) {
					case 1:
						dealMsg(res);
						break;

					}
				} else if (result.equals("-1")) {
					PublicUtils.SessionOut(context);
				}
			}
		}
	};

	/**
	 * Expects result "0" (already the latest version), "1" (new version) or "2" (connection
	 * failed). The install button starts UpgradeService with the downurl field and the file name
	 * speaking.apk.
	 */
	Handler initHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			String result = msg.getData().getString("result");
			String remark = msg.getData().getString("remark");
			final String version = msg.getData().getString("version");

			if (result.equals("0")) {
				Toast.makeText(StudentAccountActivity.this, "恭喜！当前为最新版本", Toast.LENGTH_LONG)
						.show();
			} else if (result.equals("1")) {
				if (remark != null && !"".equals(remark)) {
					// Example: remark "a||b" becomes a and b on separate lines; a null or empty
					// remark becomes empty text.
					remark = remark.replace("||", "\n");
				} else {
					remark = "";
				}
				Toast.makeText(StudentAccountActivity.this, "检测到有新版本更新...", Toast.LENGTH_LONG)
						.show();
				CustomDialog.Builder resultBuilder = new CustomDialog.Builder(
						context);
				resultBuilder.setTitle("温馨提示");
				resultBuilder.setMessage("发现新版本：" + version + "\n" + remark);
				resultBuilder.setNegativeButton("立即安装",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();

								Intent intent = new Intent(context,
										UpgradeService.class);
								intent.putExtra("downurl", downurl);
								intent.putExtra("title", "speaking.apk");
								startService(intent);
								Toast.makeText(StudentAccountActivity.this,
										"正在更新中......", Toast.LENGTH_LONG).show();
							}
						});
				resultBuilder.setPositiveButton("下次再说",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
							}
						});
				resultBuilder.create().show();
			} else if (result.equals("2")) {
				Toast.makeText(getApplicationContext(), "网络连接失败!",
						Toast.LENGTH_SHORT).show();
			}
		}

	};

	/**
	 * Reads the toggle's state when the reply arrives, not when the request was sent, to pick both
	 * the label and the flag to store.
	 */
	private void dealMsg(String res) {
		String checkText;
		String resStat;
		if (check_msg.isChecked()) {
			checkText = "开启";
			resStat = "0";
		} else {
			checkText = "关闭";
			resStat = "1";
		}
		// Only a "1" reply writes noSms, so otherwise the stored flag keeps its old value.
		if ("1".equals(res)) {
			preference.putPrvString("noSms", resStat);
			Toast.makeText(StudentAccountActivity.this, checkText + "成功", Toast.LENGTH_LONG)
					.show();
		} else {
			Toast.makeText(StudentAccountActivity.this, checkText + "`失败", Toast.LENGTH_LONG)
					.show();
		}
	}

	private void setToggleBtnImgBg(boolean sta) {
		if (sta) {
			check_msg.setBackgroundResource(R.drawable.bg_switch_on);
		} else {
			check_msg.setBackgroundResource(R.drawable.bg_switch_off);
		}
	}

	/**
	 * Chooses the next screen: the guide when showguide is still true and no mobile came in,
	 * otherwise LoginActivity. Example: a VIEW intent carrying ?mobile=x opens LoginActivity with
	 * mobile x and from "otherapp", even if the guide was never seen. Assets are copied first, and
	 * this activity finishes after starting the next one.
	 */
	protected void starApp() {

		Intent intent = new Intent();
		copyAssets();// 复制assets文件夹下的文件到外部存储目录

		PreferencesUtils preference = PreferencesUtils
				.getnewInstance(context.getApplicationContext());
		boolean showguide = preference.getSysBoolean("showguide", true);

		String mobile = "";
		// 其他应用通过链接传入手机号
		Intent i_getvalue = getIntent();
		String action = i_getvalue.getAction();

		if (Intent.ACTION_VIEW.equals(action)) {
			Uri uri = i_getvalue.getData();
			if (uri != null) {
				mobile = uri.getQueryParameter("mobile");
				// getQueryParameter returns null when the parameter is absent; the empty string
				// keeps the later equals calls working.
				if (mobile == null) {
					mobile = "";
				}
			}
		}
		if (showguide && mobile.equals("")) {
			intent.setClass(context, GuideActivity.class);
		} else {
			if (!mobile.equals("")) {
				intent.setClass(context, LoginActivity.class);
				intent.putExtra("mobile", mobile);
				intent.putExtra("from", "otherapp");
			} else {
				intent.setClass(context, LoginActivity.class);
			}

		}
		startActivity(intent);

		finish();
	}

	/**
	 * Copies each top-level asset whose name contains none of images, sounds or webkit into the
	 * app's external files directory. FileOutputStream replaces any file already there with the
	 * same name.
	 */
	private void copyAssets() {
		AssetManager assetManager = getAssets();
		String[] files = null;
		try {
			files = assetManager.list("");
		} catch (IOException e) {
			Log.e("tag", "Failed to get asset file list.", e);
		}
		for (String filename : files) {
			if (!filename.contains("images") && !filename.contains("sounds")
					&& !filename.contains("webkit")) {
				InputStream in = null;
				OutputStream out = null;
				try {

					in = assetManager.open(filename);
					File outFile = new File(this.getExternalFilesDir(null),
							filename);
					out = new FileOutputStream(outFile);
					copyInputStreamFile(in, out);
					// Streams are closed and nulled on success so the finally block skips them.
					// After an IOException, finally closes whichever stream is still open and the
					// loop moves on to the next file.
					in.close();
					in = null;
					out.flush();
					out.close();
					out = null;
				} catch (IOException e) {
					Log.e("tag", "Failed to copy asset file: " + filename, e);
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException ignored) {
						}
					}
					if (out != null) {
						try {
							out.close();
						} catch (IOException ignored) {
						}
					}
				}
			}
		}
	}

	/**
	 * Copies in 1024-byte chunks and writes only the bytes read: a 2500-byte asset goes out as
	 * 1024, 1024 and 452. Closing both streams is left to the caller.
	 */
	private void copyInputStreamFile(InputStream in, OutputStream out)
			throws IOException {
		byte[] buffer = new byte[1024];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false without calling super skips Activity's own back-key handling, so this
		// method does not close the screen on back.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}


	@Override
	protected void onDestroy() {
		// Undoes the registration made in onCreate.
		PublicUtils.activityList.remove(this);
		super.onDestroy();
	}
}
