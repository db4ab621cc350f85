/*
 * Shows a child's score history as a paged pull-to-refresh list: getScoreListData fetches one page
 * of ten on a pool thread through HomeWorkService, and getDataHandler receives the result on the
 * UI thread. The handler either replaces scoreList (first load, pull refresh, retry tap) or
 * appends to it (load more). nowPage is the shared page cursor: the scroll listener advances it
 * before a load-more request, and the handler steps it back when that request fails. showListView
 * hands the current scoreList to StudentScoreListAdapter and drops the loading footer. Tapping a
 * row opens StudentHomeworkListen with a server page URL built from that row's date and the stored
 * token.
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 功能说明：孩子成绩列表
 */
public class StudentScoreListActivity extends Activity {
	private Context context;
	private ProgressDialog proDialog;
	// 页面公共头部左边的按钮和提示内容
	private TextView  btn_back;
	// 页面内容加载容器
	private RelativeLayout study_error_div;
	/**
	 * 页面信息列表
	 */
	private RTPullListView list_allhomework;
	private StudentScoreListAdapter adapter;
	private RelativeLayout loadingLayout;
	private RelativeLayout loading;
	private UserBean userBean = null;
	private List<ChildBean> childList = null;
	private List<ScoreBean> scoreList;

	/**
	 * Zero-based page index sent with each request. It is 0 for initial, refresh and retry loads,
	 * raised by one before each load-more, and lowered again if that load returns "500" or "0", so
	 * the next attempt asks for the same page.
	 */
	private int nowPage = 0;
	/**
	 * Index of the last visible data row as computed in onScroll; compared with the adapter count
	 * to detect that the bottom of the list was reached.
	 */
	private int lastItem2 = 0;
	float downY = 0;
	/**
	 * Set by the touch listener from the drag direction: true when the finger has moved down the
	 * screen since ACTION_DOWN (nowY greater than downY), false otherwise. Load-more only fires
	 * while it is false.
	 */
	public boolean isUping = true;
	private PreferencesUtils preference;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.student_score_list);
		// Registered in the shared PublicUtils.activityList and removed again in onDestroy.
		PublicUtils.activityList.add(this);
		context = this;
		// Views and the adapter must exist before setListener attaches to them and before the
		// first load, whose result is shown through the adapter.
		findView();
		setListener();
		getScoreListData(true);

	}

	private void findView() {
		loading = (RelativeLayout) findViewById(R.id.layout_loading);
		list_allhomework = (RTPullListView) findViewById(R.id.list_allhomework);
		// Footer row shown while a further page is loading. It is inflated without a parent so it
		// can be added to and removed from the list repeatedly.
		loadingLayout = (RelativeLayout) LayoutInflater.from(getApplicationContext()).inflate(R.layout.loading, null);
		btn_back = (TextView) findViewById(R.id.btn_back);
		study_error_div = (RelativeLayout) findViewById(R.id.study_error_div);
		adapter = new StudentScoreListAdapter(this, R.layout.homeworkindex_item2,this);
		list_allhomework.setAdapter(adapter);
	}

	private void setListener() {
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 回退事件处理方法
				StudentScoreListActivity.this.finish();
			}
		});
		list_allhomework.setonRefreshListener(new RTPullListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				nowPage = 0;
				getScoreListData(true);
			}
		});
		// 判断是否是滚动的方向，以显示加载更多
		list_allhomework.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					downY = event.getY();
					break;
				case MotionEvent.ACTION_MOVE:
					float nowY = event.getY();
					if ((nowY - downY) > 0) {// 向上拉
						isUping = true;
					} else {
						isUping = false;
					}
					break;
				}
				// Returning false leaves the event to the list, so scrolling and pull-to-refresh
				// still work; this listener only records direction.
				return false;
			}
		});

		// 成绩Item 的监听
		list_allhomework.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List rows are offset by one from scoreList indices, so list position 1 opens
				// scoreList.get(0). The loading footer below the last row opens nothing.
				if (position < 1 || position > scoreList.size()) {
					return;
				}
				ScoreBean gainsBean = scoreList.get(position - 1);
				String dateStr = gainsBean.getDate();
				// The stored token has only '+' and '/' escaped before it goes into the query
				// string; other characters are passed unchanged.
				String enCodeParam = PreferencesUtils.getnewInstance(getApplicationContext()).getPrvString("yzttoken", "")
						.replace("+", "%2B").replace("/", "%2F");
				String url = ServerUrl.SERVER_URL + "/dealmobile.do?action=redirectPage&type=4&from=android&assign_date=" + dateStr
						+ "&dicType=0&yzttoken=" + enCodeParam;
				Intent intent = new Intent();
				intent.putExtra("url", url);
				intent.setClass(StudentScoreListActivity.this, StudentHomeworkListen.class);
				startActivity(intent);
			}

		});

		list_allhomework.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// Example: with ten rows loaded, an adapter count of 10 and lastItem2 = 9 from
				// onScroll, a swipe toward the bottom that comes to rest meets 9 + 1 >= 10 and 9
				// <= 9, so page nowPage + 1 is requested.
				if (!isUping
						&& ((lastItem2 + 1) >= adapter.getCount()) && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// 当onItemLastVisible==true时，表示列表滚动到当前列表最后一行了
					// 判断是否还有数据，如果还有就进行下一页加载
					if (null != scoreList && scoreList.size() > 0&& (lastItem2 <= scoreList.size() - 1)) {
						list_allhomework.addFooterView(loadingLayout);
						nowPage++;
						getScoreListData(false);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Example: firstVisibleItem 4 and visibleItemCount 7 give 4 + 7 - 2 = 9, the last
				// index of a ten-row scoreList.
				lastItem2 = firstVisibleItem + visibleItemCount - 2;
			}
		});
		// 重新载入的点击处理事件
		study_error_div.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				nowPage = 0;
				getScoreListData(true);
			}
		});
	}

	/**
	 * 显示成绩列表
	 */
	private void showListView() {
		list_allhomework.onRefreshComplete();
		list_allhomework.setVisibility(View.VISIBLE);
		list_allhomework.removeFooterView(loadingLayout);
		adapter.setList(scoreList);
		adapter.notifyDataSetChanged();
	}

	/**
	 * 获取成绩信息列表数据,获取前----设置当前页nowPage的值
	 * 
	 * @param isinit
	 */
	private void getScoreListData(final boolean isinit) {
		Runnable task = new Runnable() {
			public void run() {
				// 请求完成后，将结果通过handler发送到主线程
				String page = String.valueOf(nowPage);
				// Requests a page of ten rows. The returned map carries the rows under dataList
				// and a status string under message, which the handler branches on.
				Map<String, Object> resMap = HomeWorkService.getGainsScoreList("10", page);
				List<ScoreBean> listData = (List<ScoreBean>) resMap.get("dataList");
				// The page data is handed to the handler, which replaces or appends to scoreList
				// on the UI thread.
				String result = (String) resMap.get("message");
				Message message = new Message();
				message.obj = listData;
				Bundle bundle = new Bundle();
				bundle.putString("result", result);
				// The handler's switch only handles type 1, the only value sent here.
				bundle.putInt("type", 1);
				bundle.putBoolean("isinit", isinit);
				message.setData(bundle);
				getDataHandler.sendMessage(message);
			}
		};
		ThreadPoolUtils.execute(task);
	}

	/**
	 * Created with the activity on the UI thread, so handleMessage runs there and may touch views
	 * and scoreList directly.
	 */
	Handler getDataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The retry view and the initial loading view are hidden first; each status branch
			// then shows only what it needs.
			study_error_div.setVisibility(View.GONE);
			loading.setVisibility(View.GONE);
			String result = msg.getData().getString("result");
			final int type = msg.getData().getInt("type");
			final boolean isinit = msg.getData().getBoolean("isinit");
			// For "500" the retry view is shown. For "500" and "0" the refresh indicator and
			// footer are cleared, and a failed load-more rolls nowPage back. "-1" goes to
			// PublicUtils.SessionOut. Any other status leaves the screen as it is.
			if (result.equals("500")) {
				study_error_div.setVisibility(View.VISIBLE);
				list_allhomework.onRefreshComplete();
				list_allhomework.removeFooterView(loadingLayout);
				if (!isinit) {
					nowPage--;
				}
				Toast.makeText(getApplicationContext(), "网络超时或出错!", 2).show();
				if (proDialog != null) {
					proDialog.dismiss();
				}
			} else if (result.equals("0")) {
				list_allhomework.onRefreshComplete();
				list_allhomework.removeFooterView(loadingLayout);
				if (!isinit) {
					nowPage--;
				}
				Toast.makeText(getApplicationContext(), "找不到数据", 2).show();
				if (proDialog != null) {
					proDialog.dismiss();
				}
			} else if (result.equals("1")) {
				switch (type) {
				case 1:
					List<ScoreBean> listData = (List<ScoreBean>) msg.obj;
					if (isinit) {
						scoreList = listData;
					} else {
						// Appending builds a new list from the old rows plus the new page instead
						// of adding in place. showListView then passes the new list to the
						// adapter.
						List<ScoreBean> more = new ArrayList<ScoreBean>(scoreList);
						more.addAll(listData);
						scoreList = more;
					}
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		PublicUtils.activityList.remove(this);
	}

}
