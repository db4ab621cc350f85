/*
 * Shows a teacher's homework in two paged, pull-to-refresh lists: all homework, and unchecked
 * homework, whose request passes an extra "0" argument. Tab buttons switch between the two lists.
 * Each loadData method starts a worker-thread request for a page of 20, but only when its state
 * flag says none is running. The runnable puts the page into a fresh list and posts the result
 * code to a main-thread Handler, which resets the flag, updates the unchecked-count badge and
 * calls refrashListView and showListUI. Scrolling up to the end loads the next page, while
 * pull-down or the refresh text reloads page 0, and results from the settings or detail screens
 * clear state and reload. onCreate also starts the first load and an app update check.
 */
package cn.teltaren.yzt.teacher;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltaren.yzt.MainTabActivity;
import cn.teltaren.yzt.R;
import cn.teltaren.yzt.setting.AccountIndexActivity;
import cn.teltaren.yzt.util.Dialog.DialogUpdate;
import cn.teltaren.yzt.util.Dialog.DialogUpgrade;
import cn.teltaren.yzt.util.HttpTool;
import cn.teltaren.yzt.util.PreferencesUtils;
import cn.teltaren.yzt.util.PublicUtils;
import cn.teltaren.yzt.util.RTPullListView;
import cn.teltaren.yzt.util.ResultSaxHandler;
import cn.teltaren.yzt.util.ServerUrl;
import cn.teltaren.yzt.util.ThreadPoolUtils;
import cn.teltaren.yzt.util.widget.AddHomeworkPopupWindow;

import com.baidu.mobstat.StatService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 作业首页
 */
public class HomeWorkListActivity extends Activity {

	/**
	 * Request code for both the homework-settings screen and the detail screen; onActivityResult
	 * handles results from either under this one value.
	 */
	private static final int REQUEST_CODE = 1;

	private Context context = null;

	/**
	 * Replaced on worker threads (a new page is appended to a copy) and read on the UI thread
	 * through the adapters, which take the new list when the reply is handled.
	 */
	private List<HomeWork> homeworkList1 = new ArrayList<HomeWork>();
	/**
	 * Same role as homeworkList1 for the unchecked list; HomeworkRunnable2 replaces it and
	 * refrashListView2 hands it to adapter2.
	 */
	private List<HomeWork> homeworkList2 = new ArrayList<HomeWork>();
	private HomeWorkAdapter adapter1, adapter2;
	/**
	 * Index into homeworkList1 of the last visible data row, recomputed by onScroll; it goes
	 * negative when fewer than two rows are visible, which the error branch of sendHandler uses to
	 * pick the full error layout.
	 */
	private int lastItem1 = 0;
	private int lastItem2 = 0;
	/**
	 * True while no current request for that list is running. Written on both the UI thread and
	 * worker threads.
	 */
	volatile boolean state1 = true;
	volatile boolean state2 = true;
	/** Advanced when the all-homework list is discarded; replies from older requests are ignored. */
	private int loadGen1 = 0;
	/**
	 * One inflated footer view shared by both lists: loadData1 and loadData2 add it while a page
	 * loads, and the reply handlers and refrashListView methods remove it.
	 */
	private RelativeLayout loadingLayout;
	/**
	 * Assign date of the last visible row, recorded when a next-page load starts from scrolling;
	 * refreshes and reloads reset it to empty.
	 */
	private String lastScore_id1 = "";
	private String lastScore_id2 = "";
	/**
	 * Set true by showListUI1 once the list has been shown; a tab click fetches again only while
	 * this is false, otherwise it redisplays the rows already held.
	 */
	private Boolean isLoadSuccess1 = false;
	private Boolean isLoadSuccess2 = false;
	private RelativeLayout mLoadingLayout, mLoaderrorLayout, mInfoLayout, lab_uncheckcount_div;
	/**
	 * Selected tab: 0 for all homework, 1 for unchecked. showListUI1 and showListUI2 change the
	 * screen only when their own tab is current.
	 */
	private int currTag = 0;
	/** 加载方向 0为刷新 1为加载更多 */
	private int refreshDir = 1;
	private RTPullListView list_allhomework, list_uncheckhomework;
	private RelativeLayout layout_center_remark, layout_guide, layout_center_noall, layout_center_nouncheck, btn_title1,
			btn_title2, bottom_bg;
	private Button contact_qq;
	/**
	 * Set by the touch listeners: true after a move with the finger below its press point, false
	 * after a move upward; only false lets the scroll listeners load the next page.
	 */
	public boolean isUping = true;
	/**
	 * Zero-based page number sent with a page size of 20; incremented before a next-page load,
	 * reset to 0 by a refresh, and decremented back when a next-page request returns "0" or "500".
	 */
	private int nowPage1 = 0;
	private int nowPage2 = 0;
	/**
	 * Y of the last ACTION_DOWN on either list; both touch listeners read and write it.
	 */
	float downY = 0;
	/**
	 * preference is built from the activity and sysferences from the application context; the
	 * guide flag goes through sysferences, the read markers through preference.
	 */
	private PreferencesUtils sysferences, preference;
	private ImageView img_work_cry;
	private TextView btn_allhomework, btn_uncheckhomework, lab_uncheckcount, txt_refresh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered in the shared activity list here and removed again in onDestroy.
		PublicUtils.activityList.add(this);
		this.setContentView(R.layout.homework_list);
		context = HomeWorkListActivity.this;
		btn_title1 = (RelativeLayout) this.findViewById(R.id.btn_title1);
		btn_title2 = (RelativeLayout) this.findViewById(R.id.btn_title2);
		preference = PreferencesUtils.getnewInstance(context);
		sysferences = PreferencesUtils.getnewInstance(context.getApplicationContext());
		// The guide overlay shows until it is tapped once; the tap handler below stores true under
		// this key, so later launches skip it.
		boolean settinghomework_guide = sysferences.getSysBoolean("settinghomework_guide", false);
		layout_guide = (RelativeLayout) this.findViewById(R.id.layout_guide);
		if (settinghomework_guide) {
			layout_guide.setVisibility(View.GONE);
		} else {
			layout_guide.setVisibility(View.VISIBLE);
		}
		layout_center_remark = (RelativeLayout) this.findViewById(R.id.layout_center_remark);
		img_work_cry = (ImageView) this.findViewById(R.id.img_work_cry);
		loadingLayout = (RelativeLayout) LayoutInflater.from(getApplicationContext())
				.inflate(R.layout.loading, null);
		mLoadingLayout = (RelativeLayout) findViewById(R.id.layout_loading);
		mLoaderrorLayout = (RelativeLayout) findViewById(R.id.layout_loaderror);
		lab_uncheckcount_div = (RelativeLayout) findViewById(R.id.lab_uncheckcount_div);
		mInfoLayout = (RelativeLayout) findViewById(R.id.layout_center);
		bottom_bg = (RelativeLayout) findViewById(R.id.bottom_bg);
		// Starts on the loading layout; showListUI1 or the error branch of sendHandler replaces it
		// once the first reply arrives.
		mLoadingLayout.setVisibility(View.VISIBLE);
		mLoaderrorLayout.setVisibility(View.GONE);
		mInfoLayout.setVisibility(View.GONE);
		list_allhomework = (RTPullListView) findViewById(R.id.list_allhomework);
		list_uncheckhomework = (RTPullListView) findViewById(R.id.list_uncheckhomework);
		// The same footer view goes on both lists before their adapters are set; each later
		// loadData call adds it again and the reply removes it.
		list_allhomework.addFooterView(loadingLayout);
		list_uncheckhomework.addFooterView(loadingLayout);
		adapter1 = new HomeWorkAdapter(context, R.layout.lvbuttonitem);
		adapter2 = new HomeWorkAdapter(context, R.layout.lvbuttonitem);
		list_allhomework.setAdapter(adapter1);
		list_uncheckhomework.setAdapter(adapter2);
		layout_center_noall = (RelativeLayout) this.findViewById(R.id.layout_center_noall);
		layout_center_nouncheck = (RelativeLayout) this.findViewById(R.id.layout_center_nouncheck);
		adapter1.setLayoutNoall(layout_center_noall);
		lab_uncheckcount = (TextView) this.findViewById(R.id.lab_uncheckcount);
		btn_allhomework = (TextView) this.findViewById(R.id.btn_allhomework);
		btn_title1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setTitleButton(1, true);
				currTag = 0;
				refreshDir = 1;
				// Only the first visit to this tab, or one after a failed load, fetches data;
				// refreshDir 1 makes the runnable keep nowPage1 and append to the current list.
				if (!isLoadSuccess1) {
					mLoadingLayout.setVisibility(View.VISIBLE);
					mLoaderrorLayout.setVisibility(View.GONE);
					mInfoLayout.setVisibility(View.GONE);
					loadData1();
				} else {
					showListUI1();
				}
			}
		});
		btn_uncheckhomework = (TextView) this.findViewById(R.id.btn_uncheckhomework);
		btn_title2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setTitleButton(2, true);
				currTag = 1;
				refreshDir = 1;
				// Same rule as the first tab, for the unchecked list through loadData2 and
				// showListUI2.
				if (!isLoadSuccess2) {
					mLoadingLayout.setVisibility(View.VISIBLE);
					mLoaderrorLayout.setVisibility(View.GONE);
					mInfoLayout.setVisibility(View.GONE);
					loadData2();
				} else {
					showListUI2();
				}
			}
		});
		txt_refresh = (TextView) HomeWorkListActivity.this.findViewById(R.id.txt_refresh);
		txt_refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reloads page 0 of the all-homework list like a pull-down refresh, hiding the
				// empty view first.
				lastItem1 = 0;
				lastScore_id1 = "";
				currTag = 0;
				refreshDir = 0;
				layout_center_noall.setVisibility(View.GONE);
				loadData1();
			}
		});
		ImageView btn_me = (ImageView) findViewById(R.id.btn_me);
		btn_me.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent accountIndexIntent = new Intent(HomeWorkListActivity.this, AccountIndexActivity.class);
				startActivity(accountIndexIntent);
			}
		});
		Button btn_sethomework_first = (Button) findViewById(R.id.btn_sethomework_first);
		btn_sethomework_first.setOnClickListener(homeworkClickListener);
		TextView view1 = (TextView) findViewById(R.id.btn_sethomework);
		bottom_bg.setOnClickListener(homeworkClickListener);
		Button btn_phone = (Button) findViewById(R.id.btn_phone);
		btn_phone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without the CALL_PHONE permission the click returns here and does nothing; no
				// permission request is made.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(getString(R.string.app_phone)));
				if (ActivityCompat.checkSelfPermission(HomeWorkListActivity.this,
						Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
					return;
				}
				startActivity(intent);
			}
		});
		layout_guide = (RelativeLayout) findViewById(R.id.layout_guide);
		layout_guide.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				layout_guide.setVisibility(View.GONE);
				sysferences.putSysBoolean("settinghomework_guide", true);
			}

		});

		list_uncheckhomework.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Records the press point and, on each move, whether the finger is now below it;
				// returning false leaves scrolling and item clicks to the list itself.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					downY = event.getY();
					break;
				case MotionEvent.ACTION_MOVE:
					float currentY = event.getY();
					if (currentY - downY > 0) {
						isUping = true;
					} else {
						isUping = false;
					}
					break;
				}
				return false;
			}
		});

		list_allhomework.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Same gesture tracking for the all-homework list, writing the same downY and
				// isUping fields.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					downY = event.getY();
					break;
				case MotionEvent.ACTION_MOVE:
					float currentY = event.getY();
					if (currentY - downY > 0) {
						isUping = true;
					} else {
						isUping = false;
					}
					break;
				}
				return false;
			}
		});

		/** list监听 */
		list_allhomework.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads the next page only when the last drag moved the finger up, the list is
				// idle (SCROLL_STATE_IDLE), the last visible row reaches the adapter end, and
				// lastItem1 is a valid index so the get below cannot go out of range.
				if (!isUping && lastItem1 + 1 >= adapter1.getCount() && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& null != homeworkList1 && homeworkList1.size() > 0
						&& lastItem1 <= homeworkList1.size() - 1) {
					HomeWork homework = homeworkList1.get(lastItem1);
					lastScore_id1 = homework.getAssign_date();
					refreshDir = 1;
					// With state1 true (no request running) the page advances before loadData1;
					// while a request runs, nowPage1 stays and loadData1 drops the call.
					if (state1)
						nowPage1++;
					loadData1();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Last visible position minus one for the header row, the same offset the click
				// listener removes with position - 1. Example: firstVisibleItem 0 and
				// visibleItemCount 12 give 10, the eleventh row; with one visible row it is -1.
				lastItem1 = firstVisibleItem + visibleItemCount - 2;
			}
		});
		list_allhomework.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the header, so position - 1 indexes homeworkList1; clicks are
				// ignored while the info layout is hidden.
				if (homeworkList1 != null && position - 1 >= 0 && position - 1 < homeworkList1.size()
						&& mInfoLayout.getVisibility() == View.VISIBLE) {
					selectIndex = position - 1;
					showItem(0);
				}
			}
		});
		list_allhomework.setonRefreshListener(new RTPullListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull-down refresh: refreshDir 0 makes HomeworkRunnable reset nowPage1 to 0 and
				// replace the list instead of appending.
				lastItem1 = 0;
				lastScore_id1 = "";
				currTag = 0;
				refreshDir = 0;
				loadData1();

			}
		});
		list_uncheckhomework.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Same next-page rule as the all-homework list, using lastItem2, homeworkList2 and
				// state2.
				if (!isUping && lastItem2 + 1 >= adapter2.getCount() && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& null != homeworkList2 && homeworkList2.size() > 0
						&& lastItem2 <= homeworkList2.size() - 1) {
					HomeWork homework = homeworkList2.get(lastItem2);

					lastScore_id2 = homework.getAssign_date();
					refreshDir = 1;
					if (state2)
						nowPage2++;
					loadData2();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				lastItem2 = firstVisibleItem + visibleItemCount - 2;
			}
		});
		list_uncheckhomework.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (homeworkList2 != null && position - 1 >= 0 && position - 1 < homeworkList2.size()
						&& mInfoLayout.getVisibility() == View.VISIBLE) {
					selectIndex = position - 1;
					showItem(1);
				}
			}
		});
		list_uncheckhomework.setonRefreshListener(new RTPullListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull-down refresh of the unchecked list; on success page 0 replaces
				// homeworkList2.
				lastItem2 = 0;
				lastScore_id2 = "";
				currTag = 1;
				refreshDir = 0;
				loadData2();
			}
		});
		// Initial load of the all-homework tab, which is selected by default with currTag 0.
		loadData1();
		contact_qq = (Button) findViewById(R.id.btn_qq);
		contact_qq.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = "mqqwpa://im/chat?chat_type=wpa&uin=123456789";

				// If no app handles the chat URL, the exception is printed and nothing else
				// happens.
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
		});
		// Runs after the first load is queued, so its dialog may appear before or after the
		// homework list.
		getAppUpdateInfo();

	}

	/**
	 * Asks the server whether a newer client exists and, if so, shows the update dialog on the UI
	 * thread. The request runs on a new plain thread. This try covers only building the
	 * parameters, and an exception there, such as a missing package entry, skips the check
	 * silently. Exceptions inside the thread are outside this try.
	 */
	private void getAppUpdateInfo() {
		try {
			String curVersionName = getPackageManager()
					.getPackageInfo(getPackageName(), 0).versionName;
			final HashMap<String, String> map = new HashMap<String, String>();
			map.put("action", "checkupdate");
			map.put("version", curVersionName + "");
			// The two literals never compare equal, so plugEnable is true and client_type "2" is
			// sent.
			boolean plugEnable = !"yzt".equals("yzt.plug");
			if (plugEnable) {
				map.put("client_type", "2");
			} else {
				map.put("client_type", "4");
			}
			new Thread(new Runnable() {
				@Override
				public void run() {
					String xmlStr = PublicUtils.getHttpResponse(
							ServerUrl.DEALMOBILE_URL, HttpTool.POST_DATA, map, false, context);
					ResultSaxHandler handler = (ResultSaxHandler) PublicUtils
							.getHandler(new ResultSaxHandler(), xmlStr);
					final String downurl = handler.getUrl();
					final String version = handler.getLastversion();
					final String remark = handler.getRemark();
					final String type = handler.getType();// "0" 非强制更新

					// Only a message of exactly "1" opens the dialog; any other value leaves the
					// screen unchanged.
					if (!handler.getMessage().equals("0") && handler.getMessage().equals("1")) {
						// 更新
						HomeWorkListActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								String title = "发现新版本V" + version;
								showUpGradeWin(title, remark, type, downurl);
							}
						});

					}
				}
			}).start();
		} catch (Exception e) {
		}

	}

	/**
	 * Shows the update dialog for downURl after storing the "sqRead" marker for the current
	 * childid. Title, close button and text are applied to the builder after show(). A type of "1"
	 * hides the close button, and literal backslash-n pairs in the remark become line breaks.
	 * Errors are printed and no dialog appears.
	 */
	private void showUpGradeWin(String title, String contextStr, String type,
			String downURl) {
		try {
			preference.putPrvBoolean("sqRead" + preference.getPrvString("childid", ""), true);
			final DialogUpdate.Builder resultBuilder = new DialogUpdate.Builder(
					context, downURl);

			resultBuilder.setPositiveButton(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			}).setNegativeButton(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			resultBuilder.create().show();
			resultBuilder.setTitle(title);
			if ("1".equals(type)) {
				resultBuilder.hideCloseBtn();
			}
			resultBuilder.setContext(contextStr.replace("\\n", "\n"));

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Shows the upgrade notice only while the current date is not after a fixed cutoff and the
	 * "upgradeRead" marker for the current child is false; it marks "sqRead" for that child before
	 * showing. Parse or lookup errors are printed and no dialog appears.
	 */
	private void showUpGradeWin() {
		try {
			boolean upgradeRead = preference.getPrvBoolean("upgradeRead" + MainTabActivity.childBean.getChildid(), false);
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			Date dateLitim = format.parse("2017-09-11");
			Date now = new Date();
			if (!now.after(dateLitim) && !upgradeRead) {
				preference.putPrvBoolean("sqRead" + MainTabActivity.childBean.getChildid(), true);
				final DialogUpgrade.Builder resultBuilder = new DialogUpgrade.Builder(
						context);
				resultBuilder.setPositiveButton(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).setNegativeButton(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				resultBuilder.create().show();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Shared by the first-homework button and the bottom bar. Field initializers run before
	 * onCreate, so the listener exists when onCreate attaches it; the settings screen reports back
	 * through onActivityResult.
	 */
	private android.view.View.OnClickListener homeworkClickListener = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(HomeWorkListActivity.this, SettingHomeworkActivity.class);
			startActivityForResult(intent, REQUEST_CODE);
		}
	};

	private long mExitTime;

	/**
	 * Both branches consume the key, so Back never falls through to the default handling. Example:
	 * presses at 0 ms and 1500 ms exit, since 1500 is not over 2000; a second press at 2500 ms
	 * only shows the toast again and restarts the timer.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// press back twice within two seconds to exit
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if ((System.currentTimeMillis() - mExitTime) > 2 * 1000) {
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			} else {
				PublicUtils.closeSystem();
				PublicUtils.cleanCache();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Hands the current homeworkList1 reference to adapter1, drops the loading footer and redraws;
	 * the pull header is closed here only when the shared refreshDir is 0 at reply time.
	 */
	private void refrashListView1() {
		adapter1.setHomeworkList(homeworkList1);
		list_allhomework.removeFooterView(loadingLayout);
		adapter1.notifyDataSetChanged();
		if (refreshDir == 0)
			list_allhomework.onRefreshComplete();
		showListUI1();
	}

	/**
	 * Counterpart of refrashListView1 for the unchecked list and adapter2.
	 */
	private void refrashListView2() {
		adapter2.setHomeworkList(homeworkList2);
		list_uncheckhomework.removeFooterView(loadingLayout);
		adapter2.notifyDataSetChanged();
		if (refreshDir == 0)
			list_uncheckhomework.onRefreshComplete();
		showListUI2();
	}

	private void loadData1() {
		// state1 is cleared here and set back by sendHandler, or by a refresh that discards the
		// running request, so calls made while a request is running are dropped rather than queued.
		if (state1) {
			state1 = false;
			// The footer is re-added for each request while the list is positioned at lastItem1.
			list_allhomework.addFooterView(loadingLayout);
			list_allhomework.setSelection(lastItem1);
			ThreadPoolUtils.execute(new HomeworkRunnable());
		}
	}

	/**
	 * Fetches one page of all homework off the UI thread. dir and gen are copied from refreshDir
	 * and loadGen1 when the runnable is built on the UI thread, so later taps or refreshes do not
	 * change how this reply is applied.
	 */
	class HomeworkRunnable implements Runnable {
		private final int dir = refreshDir;
		private final int gen = loadGen1;

		public void run() {
			if (dir == 0) {
				nowPage1 = 0;
			}
			// Page size 20; the remaining arguments are null here, where HomeworkRunnable2 passes
			// "0".
			HomeWorkHandler handler = SettingService.getHomeWork(String.valueOf(nowPage1), 20, null, null, null);

			String result = handler.getMessage();
			String uncheckCount = handler.getUncheckCount();
			// Locks the activity as onActivityResult does when it advances loadGen1, so a discard
			// cannot fall between the generation check and the list change. Success builds a new
			// list, empty for a refresh or a copy for a next page, so the adapter's current list
			// is never changed from this thread. Example: 40 rows held plus a 20-row page gives a
			// copy of 60.
			synchronized (HomeWorkListActivity.this) {
				if (gen == loadGen1 && result.equals("1")) {
					if (dir == 0)
						homeworkList1 = new ArrayList<HomeWork>();
					else
						homeworkList1 = new ArrayList<HomeWork>(homeworkList1);
					homeworkList1.addAll(handler.getLstHomeWork());
				} else if (gen == loadGen1 && dir == 1 && nowPage1 > 0
						&& (result.equals("0") || result.equals("500"))) {
					nowPage1--;
				}
			}

			Message m = new Message();
			Bundle b = new Bundle();
			b.putString("result", result);
			b.putString("uncheckCount", uncheckCount);
			// Lets sendHandler drop replies from requests discarded since this one started.
			b.putInt("gen", gen);
			m.setData(b);
			sendHandler.sendMessage(m);
		}
	}

	private void loadData2() {
		if (state2) {
			state2 = false;
			list_uncheckhomework.addFooterView(loadingLayout);
			list_uncheckhomework.setSelection(lastItem2);
			ThreadPoolUtils.execute(new HomeworkRunnable2());
		}
	}

	/**
	 * Like HomeworkRunnable for the unchecked list; it carries no generation value, so
	 * sendHandler2 applies every reply.
	 */
	class HomeworkRunnable2 implements Runnable {
		private final int dir = refreshDir;

		public void run() {
			if (dir == 0) {
				nowPage2 = 0;
			}
			// Passes "0" as the fourth argument, which is what separates this list's request from
			// the all-homework one.
			HomeWorkHandler handler = SettingService.getHomeWork(String.valueOf(nowPage2), 20, null, "0", null);

			String result = handler.getMessage();

			String uncheckCount = handler.getUncheckCount();
			if (result.equals("1")) {
				if (dir == 0)
					homeworkList2 = new ArrayList<HomeWork>();
				else
					homeworkList2 = new ArrayList<HomeWork>(homeworkList2);

				homeworkList2.addAll(handler.getLstHomeWork());

			} else if (dir == 1 && nowPage2 > 0 && (result.equals("0") || result.equals("500"))) {
				nowPage2--;
			}

			Message m = new Message();
			Bundle b = new Bundle();
			b.putString("result", result);
			b.putString("uncheckCount", uncheckCount);
			m.setData(b);
			sendHandler2.sendMessage(m);
		}
	}

	/**
	 * Runs on the main thread. Replies from discarded requests only drop their footer; otherwise
	 * state1 is reset first so a new load can start whatever the result.
	 * "0" and "500" mean no data could be fetched, "1" carries rows, "-1" needs a new login, and
	 * for "2" the empty view is shown only if nothing is loaded yet.
	 */
	Handler sendHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// 更新画面
			bottom_bg.setVisibility(View.VISIBLE);
			String result = msg.getData().getString("result");
			// A reply whose generation no longer matches came from a discarded request: only its
			// footer is removed, and state1 is left as onActivityResult set it.
			if (msg.getData().getInt("gen") != loadGen1) {
				list_allhomework.removeFooterView(loadingLayout);
				return;
			}
			state1 = true;
			list_allhomework.onRefreshComplete();
			layout_center_remark.setVisibility(View.VISIBLE);
			img_work_cry.setVisibility(View.VISIBLE);
			if (result.equals("0")
					|| result.equals("500")) {
				layout_center_remark.setVisibility(View.GONE);
				img_work_cry.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(), "找不到数据,请检查网络是否正常!", Toast.LENGTH_LONG).show();
				// lastItem1 is negative only when fewer than two rows were visible at the last
				// scroll; then the full error layout replaces the screen and isLoadSuccess1 false
				// makes the next tab click retry. Otherwise the loaded rows stay and only the
				// toast appears.
				if (lastItem1 < 0) {
					bottom_bg.setVisibility(View.GONE);
					isLoadSuccess1 = false;
					mLoaderrorLayout.setVisibility(View.VISIBLE);
				} else if (refreshDir == 0) {
					list_allhomework.onRefreshComplete();
				}
			} else if (result.equals("1")) {
				String uncheckCount = msg.getData().getString("uncheckCount");
				// A missing or "0" count hides the badge and sets its text to 0.
				if (null != uncheckCount && !uncheckCount.equals("0")) {
					lab_uncheckcount_div.setVisibility(View.VISIBLE);
					lab_uncheckcount.setText(uncheckCount);
				} else {
					lab_uncheckcount_div.setVisibility(View.GONE);
					lab_uncheckcount.setText("0");
				}
				refrashListView1();
			} else if (result.equals("-1")) {
				// When loginAgain returns true the tab styling is reset and the all-homework list
				// is cleared and reloaded from the loading screen; otherwise SessionOut handles
				// the expired session.
				if (PublicUtils.loginAgain(context, 0)) {
					btn_allhomework
							.setBackgroundResource(R.drawable.btn_pressed_left_red);
					btn_allhomework.setTextColor(getResources().getColor(
							R.color.blue));
					btn_uncheckhomework
							.setBackgroundResource(R.drawable.btn_pressed_right_red_frame);
					btn_uncheckhomework.setTextColor(getResources().getColor(
							R.color.white));
					lastItem1 = 0;
					lastScore_id1 = "";
					homeworkList1 = new ArrayList<HomeWork>();
					mLoadingLayout.setVisibility(View.VISIBLE);
					mLoaderrorLayout.setVisibility(View.GONE);
					mInfoLayout.setVisibility(View.GONE);

					loadData1();
					currTag = 0;
				} else {
					PublicUtils.SessionOut(context);
				}
			} else if (result.equals("2")) {
				if (null == homeworkList1 || homeworkList1.size() <= 0)
					showListUI1();
			}
			// Runs for every result code, including after the reload started in the "-1" branch.
			list_allhomework.removeFooterView(loadingLayout);
		}
	};
	/**
	 * Main-thread counterpart of sendHandler for the unchecked list; with no generation check,
	 * every reply resets state2 and is applied.
	 */
	Handler sendHandler2 = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			bottom_bg.setVisibility(View.VISIBLE);
			String result = msg.getData().getString("result");
			state2 = true;
			list_uncheckhomework.onRefreshComplete();
			if (result.equals("0")
					|| result.equals("500")) {
				Toast.makeText(getApplicationContext(), "找不到数据,请检查网络是否正常!", Toast.LENGTH_LONG).show();
				// Same negative-lastItem rule as sendHandler, using lastItem2 and isLoadSuccess2.
				if (lastItem2 < 0) {
					isLoadSuccess2 = false;
					mLoaderrorLayout.setVisibility(View.VISIBLE);
					bottom_bg.setVisibility(View.GONE);
				} else if (refreshDir == 0) {
					list_uncheckhomework.onRefreshComplete();
				}
			} else if (result.equals("1")) {// 有数据
				String uncheckCount = msg.getData().getString("uncheckCount");
				if (null != uncheckCount && !uncheckCount.equals("0")) {
					lab_uncheckcount_div.setVisibility(View.VISIBLE);
					lab_uncheckcount.setText(uncheckCount);
				} else {
					lab_uncheckcount_div.setVisibility(View.GONE);
					lab_uncheckcount.setText("0");
				}
				refrashListView2();
			} else if (result.equals("-1")) {
				// After a successful re-login the unchecked list markers are cleared and the list
				// reloads from the loading screen.
				if (PublicUtils.loginAgain(context, 0)) {
					setTitleButton(0, true);
					lastItem2 = 0;
					lastScore_id2 = "";
					isLoadSuccess2 = false;
					homeworkList2 = new ArrayList<HomeWork>();
					mLoadingLayout.setVisibility(View.VISIBLE);
					mLoaderrorLayout.setVisibility(View.GONE);
					mInfoLayout.setVisibility(View.GONE);
					loadData2();
					currTag = 1;
				} else {
					PublicUtils.SessionOut(context);
				}
			} else if (result.equals("2")) {
				if (null == homeworkList2 || homeworkList2.size() <= 0)
					showListUI2();
			}
			list_uncheckhomework.removeFooterView(loadingLayout);
		}
	};

	/**
	 * Marks the list loaded even when the other tab is current, so a later tab click redisplays it
	 * without fetching. An empty list shows the empty layout in place of the info layout.
	 */
	private void showListUI1() {
		isLoadSuccess1 = true;
		if (currTag == 0) {
			mLoadingLayout.setVisibility(View.GONE);
			mInfoLayout.setVisibility(View.VISIBLE);
			if (homeworkList1.size() == 0) {
				mInfoLayout.setVisibility(View.GONE);
				layout_center_noall.setVisibility(View.VISIBLE);
				layout_center_nouncheck.setVisibility(View.GONE);
			} else {
				mInfoLayout.setVisibility(View.VISIBLE);
				list_allhomework.setVisibility(View.VISIBLE);
				list_uncheckhomework.setVisibility(View.GONE);
				layout_center_noall.setVisibility(View.GONE);
				layout_center_nouncheck.setVisibility(View.GONE);
			}
			mLoaderrorLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Mirror of showListUI1 for currTag 1, showing the unchecked empty layout when homeworkList2
	 * has no rows.
	 */
	private void showListUI2() {
		isLoadSuccess2 = true;
		if (currTag == 1) {
			mLoadingLayout.setVisibility(View.GONE);
			mInfoLayout.setVisibility(View.VISIBLE);
			if (homeworkList2.size() == 0) {
				mInfoLayout.setVisibility(View.GONE);
				layout_center_noall.setVisibility(View.GONE);
				layout_center_nouncheck.setVisibility(View.VISIBLE);
			} else {
				mInfoLayout.setVisibility(View.VISIBLE);
				list_allhomework.setVisibility(View.GONE);
				list_uncheckhomework.setVisibility(View.VISIBLE);
				layout_center_noall.setVisibility(View.GONE);
				layout_center_nouncheck.setVisibility(View.GONE);
			}
			mLoaderrorLayout.setVisibility(View.GONE);
		}
	}

	// 点击的位置
	private int selectIndex;

	/**
	 * Opens the detail screen for the row at selectIndex, which the click listeners set just
	 * before calling; type 0 reads homeworkList1, any other value homeworkList2. The detail screen
	 * returns through onActivityResult under REQUEST_CODE.
	 */
	private void showItem(final int type) {
		Intent intentS = new Intent(HomeWorkListActivity.this, HomeWorkDetailActivity.class);
		HomeWork hw = null;
		if (type == 0)
			hw = homeworkList1.get(selectIndex);
		else
			hw = homeworkList2.get(selectIndex);

		intentS.putExtra("homework", hw);
		startActivityForResult(intentS, REQUEST_CODE);
	}

	/**
	 * Both the settings and detail screens return here under REQUEST_CODE. refresh 1 clears both
	 * tabs and reloads the current one; refresh 2 also clears both tabs but always reloads and
	 * switches to the all-homework tab.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				// Advancing loadGen1 under the same lock as HomeworkRunnable makes any running
				// all-homework reply stale; state1 is set true at once so loadData1 can start
				// without waiting for that reply.
				if (data.getIntExtra("refresh", 0) == 1) {
					synchronized (this) {
						loadGen1++;
					}
					state1 = true;
					nowPage1 = 0;
					nowPage2 = 0;
					// Both branches clear both tabs' markers and lists; they differ only in which
					// tab is highlighted and which list reloads.
					if (currTag == 0) {
						setTitleButton(1, true);
						lastItem1 = 0;
						lastItem2 = 0;
						lastScore_id1 = "";
						lastScore_id2 = "";
						isLoadSuccess1 = false;
						isLoadSuccess2 = false;
						homeworkList1 = new ArrayList<HomeWork>();
						homeworkList2 = new ArrayList<HomeWork>();
						mLoadingLayout.setVisibility(View.VISIBLE);
						mLoaderrorLayout.setVisibility(View.GONE);
						mInfoLayout.setVisibility(View.GONE);
						loadData1();
						currTag = 0;
					} else {
						setTitleButton(2, true);
						lastItem1 = 0;
						lastItem2 = 0;
						lastScore_id1 = "";
						lastScore_id2 = "";
						isLoadSuccess1 = false;
						isLoadSuccess2 = false;
						homeworkList1 = new ArrayList<HomeWork>();
						homeworkList2 = new ArrayList<HomeWork>();
						mLoadingLayout.setVisibility(View.VISIBLE);
						mLoaderrorLayout.setVisibility(View.GONE);
						mInfoLayout.setVisibility(View.GONE);
						loadData2();
						currTag = 1;
					}
				} else if (data.getIntExtra("refresh", 0) == 2) {
					// Same discard as refresh 1; loadData1 is queued before the unchecked markers
					// are cleared, and HomeworkRunnable reads none of those, so the order does not
					// affect it.
					synchronized (this) {
						loadGen1++;
					}
					state1 = true;
					setTitleButton(1, true);
					lastItem1 = 0;
					lastScore_id1 = "";
					homeworkList1 = new ArrayList<HomeWork>();
					mLoadingLayout.setVisibility(View.VISIBLE);
					mLoaderrorLayout.setVisibility(View.GONE);
					mInfoLayout.setVisibility(View.GONE);
					nowPage1 = 0;
					loadData1();
					currTag = 0;
					nowPage2 = 0;
					lastItem2 = 0;
					lastScore_id2 = "";
					isLoadSuccess2 = false;
					homeworkList2 = new ArrayList<HomeWork>();
				}
			}
		}
	}

	/**
	 * pos 1 highlights the all-homework title and its underline, pos 2 the unchecked one; any
	 * other value, or isEnable false, changes nothing. The underline views are looked up on every
	 * call.
	 */
	private void setTitleButton(int pos, boolean isEnable) {
		ImageView btnline1 = (ImageView) findViewById(R.id.btnline1);
		ImageView btnline2 = (ImageView) findViewById(R.id.btnline2);
		if (pos == 1) {
			if (isEnable) {
				btn_allhomework.setTextColor(getResources().getColor(
						R.color.white));
				btn_uncheckhomework.setTextColor(getResources().getColor(
						R.color.txt_title_off));
				btnline1.setVisibility(View.VISIBLE);
				btnline2.setVisibility(View.INVISIBLE);
			}
		}
		if (pos == 2) {
			if (isEnable) {
				btn_uncheckhomework.setTextColor(getResources().getColor(
						R.color.white));
				btn_allhomework.setTextColor(getResources().getColor(
						R.color.txt_title_off));
				btnline1.setVisibility(View.INVISIBLE);
				btnline2.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with StatService.onResume below so the statistics library can time this page.
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	/**
	 * Every button closes menuWindowDialog and opens the settings screen with startActivity, so
	 * its result does not reach onActivityResult; the three cases leave the intent unchanged.
	 */
	public View.OnClickListener itemsOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(HomeWorkListActivity.this, SettingHomeworkActivity.class);
			switch (v.getId()) {
			// 朗读课文
			case R.id.btn_read:
				System.out.print("");
				break;
			// 听写单词
			case R.id.btn_listenword:
				System.out.print("");
				break;
			// 听写句子
			case R.id.btn_listensen:
				System.out.print("");
				break;
			}
			menuWindowDialog.dismiss();

			startActivity(intent);

		}
	};
	AddHomeworkPopupWindow menuWindowDialog;

	@Override
	protected void onDestroy() {
		// Removes the entry added in onCreate before the superclass teardown.
		PublicUtils.activityList.remove(this);
		super.onDestroy();
	}
}
