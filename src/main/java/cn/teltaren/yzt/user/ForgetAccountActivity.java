/*
 * Lets a user look up their account details by entering a name. The submit button runs a POST
 * request on a background thread, parses the reply and passes a result code back to the UI thread
 * through a Handler. The field step tracks which screen is shown: 0 is the input form, and 1 means
 * a query has started or results are on screen. Both the on-screen back button and the hardware
 * back key use step to either return to the form or close the activity. Results are listed as
 * inflated rows, or, when none come back, reported in a dialog that offers a phone call. A linked
 * tip and a text link both open the password recovery screen.
 */
package cn.teltaren.yzt.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltaren.yzt.R;
import cn.teltaren.yzt.util.Dialog.CustomDialog;
import cn.teltaren.yzt.util.HttpTool;
import cn.teltaren.yzt.util.PublicUtils;
import cn.teltaren.yzt.util.ServerUrl;

import com.baidu.mobstat.StatService;

import java.util.HashMap;
import java.util.List;

/**
 * 忘记帐号功能
 */
public class ForgetAccountActivity extends Activity {
	private EditText txt_name;
	private Button btn_submit;
	private LinearLayout layout_center;
	private RelativeLayout layout_bottom;
	private RelativeLayout layout_result;
	private Context context;
	/**
	 * 0 means the input form is active, 1 means a query is running or its results are shown.
	 */
	private int step = 0;
	private TextView lab_title;
	private ProgressDialog proDialog;
	private CustomDialog.Builder resultBuilder;
	/**
	 * Written by submitData on the worker thread, then read by the handler and by showResult on
	 * the UI thread.
	 */
	private List<ItemBean> homeworkList;
	private TextView lab_tip2;
	/**
	 * Starts at "0", which the handler treats as a failure until a reply replaces it.
	 */
	private String result = "0";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgetaccount);
		// Registers in the shared activity list, and onDestroy removes it again, so each create is
		// paired with one removal.
		PublicUtils.activityList.add(this);
		context = this;
		txt_name = (EditText) findViewById(R.id.txt_name);
		SpannableString ss_name = new SpannableString("请输入您在语智通使用的姓名");// 定义hint的值
		AbsoluteSizeSpan ass_name = new AbsoluteSizeSpan(15, true);// 设置字体大小
																	// true表示单位是sp
		ss_name.setSpan(ass_name, 0, ss_name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		txt_name.addTextChangedListener(new TextFilter(txt_name));

		layout_bottom = (RelativeLayout) findViewById(R.id.layout_bottom);
		layout_result = (RelativeLayout) findViewById(R.id.layout_result);
		lab_title = (TextView) findViewById(R.id.lab_title);

		lab_tip2 = (TextView) findViewById(R.id.lab_tip2);
		SpannableString spanableInfo = new SpannableString("*号为省略符号,请使用完整手机号登录,如忘记密码,请点击找回密码");
		// The clickable span and colour cover characters from index 28 to the end of the string,
		// so only that tail acts as the link.
		int start = 28;
		int end = spanableInfo.length();
		spanableInfo.setSpan(new Clickable(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanableInfo.setSpan(new ForegroundColorSpan(Color.parseColor("#0A95FC")), start, end,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		lab_tip2.setText(spanableInfo);
		// Without LinkMovementMethod the ClickableSpan would not receive taps.
		lab_tip2.setMovementMethod(LinkMovementMethod.getInstance());

		TextView btn_back = (TextView) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// While in step 1 this returns to the form and clears the name, instead of closing
				// the activity.
				if (step == 1) {
					layout_bottom.setVisibility(View.VISIBLE);
					layout_result.setVisibility(View.GONE);
					txt_name.setText("");
					lab_title.setText("忘记帐号");
					step = 0;
				} else {
					finish();
				}

			}
		});

		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// A blank or whitespace-only name is ignored with no message, and a network type
				// of -1 is treated as having no connection.
				if (!txt_name.getText().toString().trim().equals("")) {
					if (-1 == PublicUtils.getNetworkType(context)) {
						Toast.makeText(context, "网络连接中断，请检查网络后重试", Toast.LENGTH_LONG).show();
					} else {
						// step becomes 1 before the request finishes, so pressing back during a
						// query already returns to the form.
						step = 1;
						lab_title.setText("查询结果");
						starGetDataThread();
						StatService.onEvent(context, "buttonEvent", "找回帐号-下一步");
					}
				}
			}
		});

		Button btn_sure = (Button) findViewById(R.id.btn_sure);
		btn_sure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		TextView txt_link_pwd = (TextView) findViewById(R.id.txt_link_pwd);
		txt_link_pwd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ForgetAccountActivity.this, ForgetPwdActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * 启动数据提交线程
	 */
	private void starGetDataThread() {
		// The dialog is not cancelable (false) and stays up until the handler dismisses it.
		proDialog = ProgressDialog.show(context, "", "数据提交中...请稍后...", false);
		new Thread(new getDataThread()).start();
	}

	class getDataThread implements Runnable {
		@Override
		public void run() {
			submitData();
			// The result code travels in the message bundle, and the handler reads it from there
			// rather than from the field.
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("result", result);
			message.setData(bundle);
			getDataHandler.sendMessage(message);
		}
	}

	/**
	 * Created on the UI thread, so handleMessage runs there and may touch views.
	 */
	Handler getDataHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (proDialog != null) {
				proDialog.dismiss();
			}

			// This local variable shadows the field of the same name.
			String result = msg.getData().getString("result");
			// "0" shows a network error toast, and "1" shows either the list or a not-found
			// dialog. Any other code only dismisses the progress dialog.
			if (result.equals("0")) {
				Toast.makeText(getApplicationContext(), "处理异常,请检查网络是否正常!", Toast.LENGTH_SHORT).show();
			} else if (result.equals("1")) {
				if (homeworkList == null || homeworkList.size() == 0) {
					resultBuilder = new CustomDialog.Builder(context);
					resultBuilder.setTitle("查询结果");
					resultBuilder.setMessage("很抱歉，找不到姓名为【" + txt_name.getText().toString() + "】的用户，如有问题请拨打400-555-0100咨询。");

					resultBuilder.setNegativeButton("电话咨询", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							// 拨打电话
							Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("" + getString(R.string.app_phone)));
							// Dials the number from the app_phone string resource directly, since
							// ACTION_CALL needs the CALL_PHONE permission rather than opening the
							// dialer.
							startActivity(intent);
							PublicUtils.closeDialog(dialog, true);
							// Dropping the builder after closing lets the next empty result build
							// a fresh dialog.
							resultBuilder = null;
						}
					});

					resultBuilder.setPositiveButton("关闭窗口", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							PublicUtils.closeDialog(dialog, true);
							resultBuilder = null;
						}
					});
					resultBuilder.create().show();
				} else {
					showResult();
				}
			}
		}
	};

	/**
	 * 提交数据
	 */
	private void submitData() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("action", "findmobile");
		map.put("username", txt_name.getText().toString());
		// Sends action findmobile with the raw entered name, and ItemSaxHandler parses the reply
		// into a message code and an item list.
		String result = PublicUtils.getHttpResponse(ServerUrl.DEALMOBILE_URL, HttpTool.POST_DATA, map, true, getApplicationContext());
		ItemSaxHandler handler = (ItemSaxHandler) PublicUtils.getHandler(new ItemSaxHandler(), result);
		this.result = handler.getMessage();
		// Only code "1" keeps the list. Any other code sets it to null, so results from an earlier
		// query are not shown again.
		if (this.result.equals("1")) {
			homeworkList = handler.getItemBeanList();
		} else {
			homeworkList = null;
		}
	}

	/**
	 * Switches the submit button between two background drawables depending on whether the trimmed
	 * name is empty.
	 */
	class TextFilter implements TextWatcher {
		private EditText editText;
		private String rt;

		public TextFilter(EditText editText) {
			this.editText = editText;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (!txt_name.getText().toString().trim().equals("")) {
				btn_submit.setBackgroundResource(R.drawable.btn_login2);
			} else {
				btn_submit.setBackgroundResource(R.drawable.btn_login1);
			}
		}

		@Override
		public void afterTextChanged(Editable arg0) {
		}
	}

	/**
	 * 显示查询结果
	 */
	protected void showResult() {
		// 隐藏软键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// The keyboard is toggled only when the input method reports it is active.
		boolean isOpen = imm.isActive();
		if (isOpen) {
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}

		layout_bottom.setVisibility(View.GONE);
		layout_result.setVisibility(View.VISIBLE);

		layout_center = (LinearLayout) findViewById(R.id.layout_center);
		// Clearing the rows first keeps repeated queries from stacking results under old ones.
		layout_center.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(this);
		for (int i = 0; i < homeworkList.size(); i++) {
			RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.forgetaccount_item, null);
			TableRow row = new TableRow(context);

			TextView tClass = (TextView) view.findViewById(R.id.forget_text1);
			TextView tName = (TextView) view.findViewById(R.id.forget_text2);
			TextView tmobile = (TextView) view.findViewById(R.id.forget_text3);
			View line = (View) view.findViewById(R.id.homework_lineview);

			row.setBackgroundColor(getResources().getColor(R.color.lightgray));

			layout_center.addView(view);
			// Each row shows the item's class name, name and phone, each trimmed.
			tClass.setText(homeworkList.get(i).getClassname().trim());
			tName.setText(homeworkList.get(i).getName().trim());
			tmobile.setText(homeworkList.get(i).getPhone().trim());

			// The divider is hidden only on the last row. For example, with 3 items only the row
			// at i == 2 loses its line.
			if (i == homeworkList.size() - 1) {
				line.setVisibility(View.GONE);
			}
		}
		// Set again here so the back handlers know results are on screen.
		step = 1;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with StatService.onResume in onResume so usage statistics see each visible
		// period.
		StatService.onPause(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// The back key is handled here and false is returned, while any other key goes to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (step == 1) {
				layout_bottom.setVisibility(View.VISIBLE);
				layout_result.setVisibility(View.GONE);
				txt_name.setText("");
				lab_title.setText("忘记帐号");
				step = 0;
			} else {
				finish();
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}

		return flag;
	}

	/**
	 * Tapping the tip link opens ForgetPwdActivity, the same screen as txt_link_pwd.
	 */
	class Clickable extends ClickableSpan {
		@Override
		public void onClick(View widget) {
			Intent intent = new Intent();
			intent.setClass(ForgetAccountActivity.this, ForgetPwdActivity.class);
			startActivity(intent);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}


	@Override
	protected void onDestroy() {
		// Removes the entry added in onCreate before the activity is destroyed.
		PublicUtils.activityList.remove(this);
		super.onDestroy();
	}
}
