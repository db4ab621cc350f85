/*
 * Runs the forgot-password screen, where the user enters a mobile number, an SMS code and a new
 * password. Each button validates its input and calls starGetDataThread with a request type: 55
 * asks the server to send a code, 56 submits the reset. starGetDataThread shows a progress dialog,
 * stores the type in dialogType and starts getDataThread, which calls sendCode or submitData and
 * posts the server's message to getDataHandler. That handler dismisses the dialog and turns the
 * result code into toasts. A sent code also starts a 60-second countdown, driven by tiemerThread
 * and shown by tiemerHandler.
 */
package cn.teltaren.yzt.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltaren.yzt.R;
import cn.teltaren.yzt.util.HttpTool;
import cn.teltaren.yzt.util.PublicUtils;
import cn.teltaren.yzt.util.ResultSaxHandler;
import cn.teltaren.yzt.util.ServerUrl;
import cn.teltaren.yzt.util.ThreadPoolUtils;

import com.baidu.mobstat.StatService;

import java.util.HashMap;

public class ForgetPwdActivity extends Activity {
	private EditText txt_mobile, txt_newpwd, txt_code;
	Button but_submit;
	/**
	 * The worker thread writes the server's parsed message here in sendCode or submitData, and
	 * getDataThread.run then copies it into the handler message.
	 */
	private String result = "0";
	
	private Button but_code;
	
	private ProgressDialog proDialog;// 进度条
	/**
	 * Holds 0 until the first request, then 55 (send code) or 56 (submit reset); both the worker
	 * and getDataHandler read it to choose their branch.
	 */
	private int dialogType = 0;
	
	private Context context;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgetpwd);
		PublicUtils.activityList.add(this);
		context = this;
		
		txt_mobile = (EditText) findViewById(R.id.txt_mobile);
		SpannableString ss_mobile = new SpannableString("请输入登录的手机号码");
		ss_mobile.setSpan(new AbsoluteSizeSpan(15, true), 0, ss_mobile.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		txt_mobile.addTextChangedListener(new TextFilter(txt_mobile));
		txt_newpwd = (EditText) findViewById(R.id.txt_newpwd);
		SpannableString ss_newpwd = new SpannableString("请输入新的密码");
		ss_newpwd.setSpan(new AbsoluteSizeSpan(15, true), 0, ss_newpwd.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		txt_newpwd.addTextChangedListener(new TextFilter(txt_newpwd));
		txt_code = (EditText) findViewById(R.id.txt_code);
		SpannableString ss_code = new SpannableString("请输入验证码");
		ss_code.setSpan(new AbsoluteSizeSpan(15, true), 0, ss_code.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		txt_code.addTextChangedListener(new TextFilter(txt_code));
		
		TextView btn_back = (TextView) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		but_code = (Button) findViewById(R.id.but_code);
		but_code.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// A network type of -1 is treated as no connection, and no request is started.
				if(-1 == PublicUtils.getNetworkType(context)){
					Toast.makeText(context, "网络连接中断，请检查网络后重试", Toast.LENGTH_LONG).show();
				}else{
					// Whitespace-only input is cleared, so the field shows as empty.
					if (txt_mobile.getText().toString().trim().equals("")) {
						txt_mobile.setText("");
						Toast.makeText(context, "手机号码不能为空", Toast.LENGTH_SHORT).show();
					}else if(!PublicUtils.isMobileNO(txt_mobile.getText().toString().trim())) {
						Toast.makeText(context, "手机号码格式不正确", Toast.LENGTH_SHORT).show();
					} else {
						
						starGetDataThread(55);
						
						StatService.onEvent(context, "buttonEvent", "忘记密码-获取验证码");
					}
				}
				
				
			}
		});

		but_submit = (Button) findViewById(R.id.but_submit);
		but_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Each character is tested alone against a negated class, so any character outside
				// digits, letters and -=|,!@#$^*?_.~ sets isF. For example, "abc 123" fails on the
				// space; an empty password passes this step.
				String cpwd = txt_newpwd.getText().toString();
				boolean isF = false;
				for(int i=0;i<cpwd.length();i++){
					if(String.valueOf(cpwd.charAt(i)).matches("[^-=|,0-9a-zA-Z!@#$^*?_.~]+")){
						isF = true;
						break;
					}
				}
				if(isF){
					Toast.makeText(getApplicationContext(), "新密码格式不正确！仅支持长度为6-18位的数字、字母或特殊字符-=|,!@#$^*?_.~", Toast.LENGTH_LONG).show();
				}else{
					// If any of the three fields is blank, the click does nothing and shows no
					// message.
					if(txt_mobile.getText().toString().trim().equals("")||txt_code.getText().toString().trim().equals("")||txt_newpwd.getText().toString().trim().equals("")){
						
					}else{
						if (txt_mobile.getText().toString().trim().equals("")) {
							txt_mobile.setText("");
						}else if(!PublicUtils.isMobileNO(txt_mobile.getText().toString().trim())) {
							Toast.makeText(context, "手机号码格式不正确", Toast.LENGTH_SHORT).show();
						}else if (txt_code.getText().toString().trim().equals("")) {
							txt_code.setText("");
						} else if (txt_newpwd.getText().toString().trim().equals("")) {
							txt_newpwd.setText("");
							Toast.makeText(context, "新密码不能为空", Toast.LENGTH_SHORT).show();
						} 
						else if (txt_newpwd.getText().toString().length() < 6) {
							Toast.makeText(context, "新密码不能小于6位", Toast.LENGTH_SHORT).show();
						} else if (txt_newpwd.getText().toString().length() > 18) {
							Toast.makeText(context, "新密码不能大于18位", Toast.LENGTH_SHORT).show();
						} else {
							
							starGetDataThread(56);
							
							StatService.onEvent(context, "buttonEvent", "忘记密码-提交");
						}
					}
				}
			}
		});

	}

	/** 线程处理 */
	// 异步获取数据
		Handler getDataHandler = new Handler() {
			// Runs on the thread that created the activity, so it can touch views. "0" and "-1"
			// are handled for either request type, then the codes for the current dialogType are
			// checked.
			@Override
			public void handleMessage(Message msg) {
				
				if (proDialog != null) {
					proDialog.dismiss();
				}
				
				String result = msg.getData().getString("result");

				if (result.equals("0")) {
					Toast.makeText(getApplicationContext(), "10分钟内最多只能获取5次!", Toast.LENGTH_SHORT)
							.show();
				}else if(result.equals("-1")){//session_id失效
					PublicUtils.SessionOut(context);
				}

				if (dialogType == 55) {
					if (result.equals("1")) {
						
						// The button stays disabled while the countdown runs. size is reset so the
						// count restarts at 60, and isRunning keeps tiemerThread looping.
						but_code.setEnabled(false);
						isRunning = true;
						size = 0;
						ThreadPoolUtils.execute(new tiemerThread());
						Toast.makeText(getApplicationContext(),
								"短信验证码已发送，请查收!", Toast.LENGTH_SHORT).show();
						
					} else if (result.equals("2")) {
						Toast.makeText(
								getApplicationContext(),
								"号码" + txt_mobile.getText()
										+ "不属于语智通用户，请重新输入!", Toast.LENGTH_SHORT)
								.show();
					}
				}

				if (dialogType == 56) {
					if (result.equals("1")) {
						Toast.makeText(getApplicationContext(), "操作成功", Toast.LENGTH_SHORT).show();
						// finish() waits one second so the success toast stays visible.
						new Handler().postDelayed(new Runnable() {
							public void run() {
								finish();
							}
						}, 1000);
					} else if (result.equals("3")) {
						// "3" is only checked for the reset request.
						Toast.makeText(getApplicationContext(),
								"验证码不正确或已过期，请重新获取!", Toast.LENGTH_SHORT).show();
					}
				}

			}
		};

		// 新建线程获取数据
		class getDataThread implements Runnable {
			/**
			 * Runs on its own thread because the HTTP call blocks; its only output is result, sent
			 * under the key "result".
			 */
			@Override
			public void run() {
				if (dialogType == 55) {
					sendCode();
				} else if (dialogType == 56) {
					submitData();
				}
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("result", result);
				message.setData(bundle);
				getDataHandler.sendMessage(message);
			}
		}
	
		/**
		 * dialogType is set before the thread starts, so run() sees the new type.
		 */
		private void starGetDataThread(int type) {
			proDialog = ProgressDialog.show(context, "",
					"数据提交中...请稍后...", false);
			dialogType = type;
			new Thread(new getDataThread()).start();
		}
		
	//用户获取手机验证码
	private void sendCode() {
		// Posts action getmobilecode with the mobile number and type "0", parses the XML reply
		// with ResultSaxHandler and keeps its message as the result code.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("action", "getmobilecode");
		map.put("mobile", txt_mobile.getText().toString());
		map.put("type", "0");
		String xmlStr = PublicUtils.getHttpResponse(ServerUrl.DEALMOBILE_URL, HttpTool.POST_DATA, map, true,getApplicationContext());
		ResultSaxHandler handler = (ResultSaxHandler) PublicUtils.getHandler(new ResultSaxHandler(), xmlStr);
		result = handler.getMessage();
	}
	
	/**
	 * Posts action findpwd with the code, mobile and new password exactly as typed (untrimmed),
	 * then stores the parsed message the same way as sendCode.
	 */
	private void submitData() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("action", "findpwd");
		map.put("code", txt_code.getText().toString());
		map.put("mobile", txt_mobile.getText().toString());
		map.put("pwd", txt_newpwd.getText().toString());
		String xmlStr = PublicUtils.getHttpResponse(ServerUrl.DEALMOBILE_URL, HttpTool.POST_DATA, map , true, getApplicationContext());
		ResultSaxHandler handler = (ResultSaxHandler) PublicUtils.getHandler(new ResultSaxHandler(), xmlStr);
		result = handler.getMessage();
	}
	
	class TextFilter implements TextWatcher {
		private EditText editText;
		private String rt;
		public TextFilter(EditText editText) {
			this.editText = editText;
		}
		public void afterTextChanged(Editable arg0) {
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
			// btn_login2 is shown only when all three fields are non-blank; otherwise btn_login1
			// is shown.
			if(!txt_mobile.getText().toString().trim().equals("") && !txt_newpwd.getText().toString().trim().equals("") && !txt_code.getText().toString().trim().equals("")){
				but_submit.setBackgroundResource(R.drawable.btn_login2);
			}else{
				but_submit.setBackgroundResource(R.drawable.btn_login1);
			}
		}

	}
	
	/**
	 * isRunning and size are shared between tiemerThread and the UI thread; allSize is the
	 * countdown length in seconds.
	 */
	private boolean isRunning = false;
	private int size = 0;
	private int allSize = 60;
	class tiemerThread implements Runnable{


		@Override
		public void run() {
			try {
				do {
					Thread.sleep(1000);
					size++;
					Message message = new Message();
					Bundle bundle = new Bundle();
					bundle.putInt("size", size);
					message.setData(bundle);
					tiemerHandler.sendMessage(message);
				} while(size <allSize && isRunning && size <allSize);
			} catch (Throwable t) {
			}

		}
		
	}
	
	Handler tiemerHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// pSize counts the seconds elapsed: at 1 the button reads "59秒重新获取", and at 60 the
			// button is restored and enabled again.
			int pSize = msg.getData().getInt("size");
			if(pSize>=allSize){
				but_code.setBackgroundResource(R.drawable.busywork_btn);
				but_code.setText("获取验证码");
				isRunning = false;
				but_code.setEnabled(true);
			}else{
				but_code.setBackgroundResource(R.drawable.forgetpassword_graybtn);
				but_code.setText(allSize-pSize+"秒重新获取");
			}
		}
		
	};	
	
	@Override
	protected void onResume() {
		super.onResume();
		// The StatService page-statistics calls are paired across onResume and onPause.
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// The activity unregisters itself from the list it joined in onCreate.
		PublicUtils.activityList.remove(this);
		super.onDestroy();
	}
}
