/*
 * Shows a student's score records as a paged, pull-to-refresh list, where tapping a row opens that
 * day's homework page. getScoreListData fetches one page of ten from HomeWorkService on a
 * thread-pool worker, then stores it in scoreList and posts a result code to getDataHandler. On
 * the UI thread, getDataHandler either refreshes the adapter through showListView or reports the
 * error. nowPage is shared by the refresh, scroll and handler code: it is reset on refresh,
 * advanced before a next-page load and stepped back when that load fails.
 */
package cn.teltaren.yzt.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltaren.yzt.R;
import cn.teltaren.yzt.homework.HomeWorkService;
import cn.teltaren.yzt.homework.ScoreBean;
import cn.teltaren.yzt.homework.StudentHomeworkListen;
import cn.teltaren.yzt.util.PreferencesUtils;
import cn.teltaren.yzt.util.PublicUtils;
import cn.teltaren.yzt.util.RTPullListView;
import cn.teltaren.yzt.util.ServerUrl;
import cn.teltaren.yzt.util.ThreadPoolUtils;

import java.util.List;
import java.util.Map;

/**
 * 学生成绩单列表
 */
public class StudentXVideoList extends Activity {
	private TextView btn_back;
	private RTPullListView list_allhomework;
	private RelativeLayout loading;
	private RelativeLayout loadingLayout;
	private RelativeLayout study_error_div;
	// 进度条提醒
	private ProgressDialog proDialog;

	private PreferencesUtils preference;// 本地化存储

	// 其他
	private Context context;
	private StudentXVideoListAdapter adapter;

	// 数据
	private UserBean userBean = null;
	/**
	 * Not read or written anywhere in this class.
	 */
	private List<ChildBean> childList = null;
	// 分页请求数据
	private int nowPage = 0;// 请求数据的页面
	/**
	 * Set in onScroll as first visible + visible count − 2 and compared in onScrollStateChanged
	 * against the adapter and scoreList sizes.
	 */
	private int lastItem2 = 0;// ListView 最后可见项的位置
	// 判断listview的滑动方向
	float downY = 0;
	/**
	 * True while the finger moves down the screen, false while it moves up; only a false value
	 * lets a next-page load start.
	 */
	public boolean isUping = true;

	/**
	 * Written by the worker thread in getScoreListData and read on the UI thread by the click,
	 * scroll and handler code; null until the first load finishes.
	 */
	private List<ScoreBean> scoreList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.student_xvideo_list);
		PublicUtils.activityList.add(this);
		context = this;
		findView();
		setListener();
		// The first load uses nowPage 0 and replaces scoreList.
		getScoreListData(true);
	}

	/**
	 * findView
	 */
	private void findView() {
		loading = (RelativeLayout) this.findViewById(R.id.layout_loading);
		list_allhomework = (RTPullListView) findViewById(R.id.list_allhomework);
		loadingLayout = (RelativeLayout) LayoutInflater
				.from(getApplicationContext()).inflate(R.layout.loading, null);
		btn_back = (TextView) findViewById(R.id.btn_back);
		study_error_div = (RelativeLayout) findViewById(R.id.study_error_div);
		// The adapter starts empty and only receives scoreList in showListView.
		adapter = new StudentXVideoListAdapter(this,
				R.layout.student_xvideo_list_item, this);
		list_allhomework.setAdapter(adapter);

	}

	private void setListener() {
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		list_allhomework.setonRefreshListener(new RTPullListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// 下拉刷新数据
				nowPage = 0;
				// nowPage is reset first, so the replacing load asks for page "0".
				getScoreListData(true);
			}
		});

		list_allhomework.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// 获取手指按下的Y坐标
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
				// Returning false leaves the touch for the list's own scrolling and refresh
				// handling.
				return false;
			}
		});

		list_allhomework
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// List position p maps to scoreList index p − 1, so position 0 and
						// positions past the data, such as the loading footer, are ignored; for
						// example, position 1 opens scoreList[0].
						if (position < 1 || position > scoreList.size()) {
							return;
						}
						ScoreBean gainsBean = scoreList.get(position - 1);
						String dateStr = gainsBean.getDate();

						String type = "4";
						String yzttoken = PreferencesUtils.getnewInstance(
								getApplicationContext()).getPrvString(
								"yzttoken","");
						
						// Percent-encoding '+' and '/' keeps the token intact in the query string,
						// where a raw '+' would be read as a space.
						yzttoken = yzttoken.replace("+", "%2B");
						yzttoken = yzttoken.replace("/", "%2F");

						String url = ServerUrl.SERVER_URL
								+ "/dealmobile.do?action=redirectPage&type="
								+ type + "&from=android" +
								"&assign_date="+dateStr+"&dicType=0&yzttoken="+yzttoken;
						Intent intent = new Intent();
						intent.putExtra("url", url);
						intent.setClass(StudentXVideoList.this, StudentHomeworkListen.class);
						startActivity(intent);

					}
				});

		list_allhomework.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Load more only after an upward swipe, once scrolling is idle (SCROLL_STATE_IDLE) and the
				// last visible row reaches the adapter end.
				if (!isUping) {
					if ((lastItem2 + 1) >= adapter.getCount()
							&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
						if (scoreList != null && scoreList.size() > 0
								&& lastItem2 <= scoreList.size() - 1) {

							// The footer is the loading row; showListView and both error branches
							// of the handler remove it again.
							list_allhomework.addFooterView(loadingLayout);
							// The page number advances before the request; the handler steps it
							// back when the load returns "500" or "0", so a retry asks for the
							// same page.
							nowPage++; // 页数累加
							getScoreListData(false);// 获取下一页的数据
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// For example, first visible 0 with 11 visible rows gives 9.
				lastItem2 = (firstVisibleItem + visibleItemCount - 2);
			}
		});
		study_error_div.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// A retry with isinit true replaces scoreList with page nowPage, whose value is
				// left as it was.
				getScoreListData(true);
			}
		});
	}

	/**
	 * 显示获取的列表数据
	 */
	private void showListView() {
		list_allhomework.onRefreshComplete();
		list_allhomework.setVisibility(View.VISIBLE);
		list_allhomework.removeFooterView(loadingLayout);
		adapter.setList(scoreList);
		adapter.notifyDataSetChanged();
	}

	/**
	 * 获取当前学生 全部的班级成绩单
	 * 
	 * @param isinit
	 *            是否创建 true 创建list
	 */
	private void getScoreListData(final boolean isinit) {
		Runnable t = new Runnable() {
			@Override
			public void run() {
				String pageSize = "10";
				String page = String.valueOf(nowPage);
				Map<String, Object> resMap = HomeWorkService
						.getGainsScoreList(pageSize, page);
				List<ScoreBean> listData = (List<ScoreBean>) resMap
						.get("dataList");
				// An initial load replaces scoreList even when the page is null; a later page is
				// appended only when it is non-null.
				if (isinit) {
					scoreList = listData;
				} else if (listData != null) {
					scoreList.addAll(listData);
				}
				// The handler branches on this code: "500" is a network error, "0" means no data,
				// "1" means success and "-1" ends the session.
				String result = (String) resMap.get("message");
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("result", result);
				bundle.putInt("type", 1);
				bundle.putBoolean("isinit", isinit);
				message.setData(bundle);
				getDataHandler.sendMessage(message);
			}
		};
		ThreadPoolUtils.execute(t);
	}

	// 加载网络数据
	Handler getDataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			study_error_div.setVisibility(View.GONE);
			loading.setVisibility(View.GONE);
			String result = msg.getData().getString("result");
			int type = msg.getData().getInt("type");
			// Both failure branches end the refresh animation, drop the footer and roll back a
			// next-page increment, but only the "500" branch shows the tap-to-retry view.
			if (result.equals("500")) {
				list_allhomework.onRefreshComplete();
				list_allhomework.removeFooterView(loadingLayout);
				if (!msg.getData().getBoolean("isinit") && nowPage > 0) {
					nowPage--;
				}
				study_error_div.setVisibility(View.VISIBLE);
				Toast.makeText(getApplicationContext(), "网络超时或出错!",
						2).show();
				if (proDialog != null) {
					proDialog.dismiss();
				}
			} else if (result.equals("0")) {
				list_allhomework.onRefreshComplete();
				list_allhomework.removeFooterView(loadingLayout);
				if (!msg.getData().getBoolean("isinit") && nowPage > 0) {
					nowPage--;
				}
				Toast.makeText(getApplicationContext(), "找不到数据",
						2).show();
				if (proDialog != null) {
					proDialog.dismiss();
				}
			} else if (result.equals("1")) {
				// getScoreListData only ever sends type 1.
				switch (type) {
				case 1:
					/**
					 * 目前只分页，每次10条
					 */
					if (scoreList.size() < 10) {
						list_allhomework.removeFooterView(loadingLayout);
					}
					showListView();
					break;
				}
			} else if (result.equals("-1")) {
				PublicUtils.SessionOut(context);
			}
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
