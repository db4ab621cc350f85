/*
 * Shows a student's score screen: two round progress bars for the month's excellent and on-time
 * counts, a swipeable chart of scores in pages of seven, and a list of up to ten achievement
 * entries. loadData starts three pool tasks that each fetch one part into a field, then post a
 * message whose "type" (3 bars, 1 chart, 2 achievements) and "result" code tell getDataHandler
 * which area to rebuild on the thread that created the activity. Pull-to-refresh reruns loadData.
 * Later chart pages are fetched on a fling through a ThreadTool listener, whose getData fills
 * scoreBeanList and cacheMap and whose updateUI draws a new ChartOneView. getScoreList is
 * synchronized, and the fling tasks also lock the activity while they fetch and cache a page.
 */
package cn.teltaren.yzt.homework;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.teltaren.yzt.R;
import cn.teltaren.yzt.homework.chart.ChartOneView;
import cn.teltaren.yzt.user.StudentScoreListActivity;
import cn.teltaren.yzt.util.HttpTool;
import cn.teltaren.yzt.util.Listener;
import cn.teltaren.yzt.util.PreferencesUtils;
import cn.teltaren.yzt.util.PublicUtils;
import cn.teltaren.yzt.util.ServerUrl;
import cn.teltaren.yzt.util.ThreadPoolUtils;
import cn.teltaren.yzt.util.ThreadTool;
import cn.teltaren.yzt.util.widget.RTPullScrollView;
import cn.teltaren.yzt.util.widget.RoundProgressBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 类功能描述： 成绩查看
 */
public class Score2Activity extends Activity {

	private Context context;

	/** 本月成绩 **/
	private RoundProgressBar srpb;
	/** 本月作业 **/
	private RoundProgressBar hrpb;

	private ProgressDialog proDialog;

	/** 文字解释 **/
	private TextView txt_comeon;

	/** 暂无作业提示 **/
	private TextView nonehomework_div;

	/** 成就nodata **/
	private RelativeLayout home_gains_nodata_div;

	/** 成就列表 **/
	private LinearLayout index_gains_div;

	/** 作业成绩存在标示 **/
	private LinearLayout homework_div;

	/** 更多成绩 **/
	private TextView scoremore;
	/**
	 * Chart pages already fetched, keyed "page" plus the page index; a fling reuses an entry
	 * instead of asking the server again.
	 */
	private HashMap<String, List<ScoreBean>> cacheMap;

	/**
	 * Step added to the bar progress on each tick and factor of the tick delay: with 1 the bar
	 * climbs one unit about every 1 ms.
	 */
	private int speed = 1;
	private RTPullScrollView home_scrollview;
	/** 关闭调查 **/
	private RelativeLayout close_div;

	/**
	 * Page asked for by the initial and refresh chart loads; the shown code keeps it at 0, and
	 * fling paging reads its page from ChartOneView.getCurrPage instead.
	 */
	private int pageIndex = 0; // 当前页
	private ScoreBean scorelistBean;
	private List<ScoreBean> scoreBeanList;
	private ScoreResultBean scoreResBean;
	/**
	 * Achievement entries from the latest fetch; replaced on a pool thread and read by the
	 * handler.
	 */
	List<ScoreBean> gainsList = new ArrayList<ScoreBean>();

	int screenWidth = 0;

	/**
	 * True until the first handler message arrives, so only the first chart load opens the
	 * progress dialog.
	 */
	private boolean isinit = true;

	/** 成绩异步处理handler **/
	Handler getDataHandler = new Handler() {
		// Each message carries "result" from the server parse: "500" or "0" only closes the
		// dialog, "-1" treats the session as expired, and "1" redraws the area named by "type".
		// Every message ends the pull refresh and clears isinit.
		public void handleMessage(Message msg) {
			isinit = false;
			home_scrollview.finishRefresh();
			proDialog.dismiss();
			String result = msg.getData().getString("result");
			int type = msg.getData().getInt("type");
			if (result.equals("500") || result.equals("0")) {
				if (proDialog != null) {
					proDialog.dismiss();
				}
			} else if (result.equals("-1")) {
				if (proDialog != null) {
					proDialog.dismiss();
				}
				PublicUtils.SessionOut(context);
			} else if (result.equals("1")) {
				if (type == 1) {
					showScoreList();
				} else if (type == 2) {
					// Ten is the count loadGainScoreData asks for, so a shorter list means there
					// is nothing more to open; e.g. 7 entries hides the "more" link, 10 shows it.
					if (gainsList != null && gainsList.size() < 10) {
						scoremore.setVisibility(View.GONE);
					} else {
						scoremore.setVisibility(View.VISIBLE);
					}
					showGainScoreListView();
				} else if (type == 3) {
					showScoreCirleView();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.score2);
		context = this;

		// Views are bound before loadData, since the dialog, the handler and the refresh listener
		// all use them.
		findView();
		loadData();
		setListener();
	}

	private void findView() {
		srpb = (RoundProgressBar) findViewById(R.id.scoreRoundProgressBar);
		hrpb = (RoundProgressBar) findViewById(R.id.homeworkRoundProgressBar);
		txt_comeon = (TextView) findViewById(R.id.txt_comeon);
		nonehomework_div = (TextView) findViewById(R.id.nonehomework_div);
		home_gains_nodata_div = (RelativeLayout) findViewById(R.id.home_gains_nodata_div);
		index_gains_div = (LinearLayout) findViewById(R.id.index_gains_div);
		homework_div = (LinearLayout) findViewById(R.id.homework_div);
		scoremore = (TextView) findViewById(R.id.scoremore);

		cacheMap = new HashMap<String, List<ScoreBean>>();
		home_scrollview = (RTPullScrollView) findViewById(R.id.home_scrollview);
		close_div = (RelativeLayout) findViewById(R.id.close_div);
		// Screen width from index 0 of PublicUtils.getDisplay; item titles are narrowed when it is
		// 600 or less.
		screenWidth = PublicUtils.getDisplay(this)[0];
		// Hidden until the achievements result shows whether a full list of ten came back.
		scoremore.setVisibility(View.GONE);
	}

	/**
	 * Starts the three fetches side by side; their messages may arrive in any order, since each
	 * redraws a separate area.
	 */
	private void loadData() {
		initScoreDataView();
		loadScoreChartData();
		loadGainScoreData();
	}

	private void setListener() {
		scoremore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(Score2Activity.this,
						StudentScoreListActivity.class);
				startActivity(intent);
			}
		});
		home_scrollview.setRefreshListener(new RTPullScrollView.RefreshListener() {
			@Override
			public void onRefresh(RTPullScrollView view) {
				loadData();
			}

		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * The back key returns false without calling super, so the superclass back handling is
	 * skipped; every other key goes to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == event.KEYCODE_BACK) {
			return false;
		} else
			return super.onKeyDown(keyCode, event);
	}

	/**
	 * 方法功能描述：初始化成绩圆形Progress
	 * 
	 */
	private void initScoreDataView() {

		Runnable t = new Runnable() {

			@Override
			public void run() {
				// Runs on a pool thread; scoreResBean is set before the type-3 message is sent, so
				// the handler reads the new bean.
				Map<String, Object> resMap = HomeWorkService
						.getScoreResult(context);
				scoreResBean = (ScoreResultBean) resMap.get("scoreResBean");
				String  result = (String) resMap.get("message");
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putInt("type", 3);
				bundle.putString("result", result);
				message.setData(bundle);
				getDataHandler.sendMessage(message);
			}
		};
		ThreadPoolUtils.execute(t);

	}

	/**
	 * 方法功能描述：加载成绩表单数据
	 * 
	 */
	private void loadScoreChartData() {
		// Opens the dialog only when none is showing and only before the first handler message.
		if (proDialog == null || !proDialog.isShowing()) {
			if (isinit) {
				proDialog = ProgressDialog.show(context, "", "数据查找中...请稍候...",
						false);
			}
		}
		ThreadPoolUtils.execute(new Runnable() {
			@Override
			public void run() {
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putInt("type", 1);
				// Page size 7 matches the fling fetches, so cached and fresh pages have the same
				// length.
				String result = getScoreList(pageIndex + "", "7");
				bundle.putString("result", result);
				message.setData(bundle);
				getDataHandler.sendMessage(message);
			}
		});
	}

	/**
	 * 方法功能描述：加载成就
	 * 
	 */
	private void loadGainScoreData() {

		Runnable t = new Runnable() {

			@Override
			public void run() {
				// Asks for 10 achievement entries starting at index 0.
				Map<String, Object> resMap = HomeWorkService.getGainsScoreList(
						"10", "0");
				String result = (String) resMap.get("message");
				// Set before the message is sent so showGainScoreListView sees this list.
				gainsList = (List<ScoreBean>) resMap.get("dataList");
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("result", result);
				bundle.putInt("type", 2);
				message.setData(bundle);
				getDataHandler.sendMessage(message);
			}
		};
		ThreadPoolUtils.execute(t);

	}

	/**
	 * 方法功能描述：处理成绩对象
	 * 
	 */
	private void showScoreCirleView() {

		if (scoreResBean != null) {
			String beyond_percent = scoreResBean.getBeyond_percent();
			// The counts arrive as strings and are parsed here; excellent feeds the score bar and
			// submit_total the homework bar, both out of homework_total.
			final int excellent = Integer
					.parseInt(scoreResBean.getExcellent());
			final int homework_total = Integer.parseInt(scoreResBean
					.getHomework_total());
			final int submit_total = Integer.parseInt(scoreResBean
					.getSubmit_total());

			txt_comeon.setText(beyond_percent);

			// With no homework this month the bars area is swapped for the empty hint.
			if (homework_total == 0) {
				homework_div.setVisibility(View.GONE);
				nonehomework_div.setVisibility(View.VISIBLE);
			} else {
				homework_div.setVisibility(View.VISIBLE);
				nonehomework_div.setVisibility(View.GONE);
			}

			// The bars start filling one second after the text and areas are shown.
			new android.os.Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					showRoundScoreView(srpb, homework_total, excellent, "", 1);
					showRoundScoreView(hrpb, homework_total, submit_total, "",
							2);
				}
			}, 1000);
		}
	}

	/**
	 * 方法功能描述：显示成就列表
	 * 
	 */
	private void showGainScoreListView() {
		// Clears old rows first, so a refresh rebuilds the list instead of appending to it.
		index_gains_div.removeAllViews();
		if (gainsList == null || gainsList.size() == 0) {
			home_gains_nodata_div.setVisibility(View.VISIBLE);
			index_gains_div.setVisibility(View.GONE);
		} else {
			if (gainsList.size() > 0) {
				home_gains_nodata_div.setVisibility(View.GONE);
				index_gains_div.setVisibility(View.VISIBLE);
				for (int j = 0; j < gainsList.size(); j++) {
					final ScoreBean gainsBean = gainsList.get(j);
					final String dateStr = gainsBean.getDate(); // 日期
					int score = Integer.parseInt(gainsBean.getScore()); // 分数
					String levelStr = gainsBean.getLevel(); // 星级
					String homeWorkStr = gainsBean.getHomework(); // 作业说明
					if (homeWorkStr == null) {
						homeWorkStr = "";
					}
					RelativeLayout view = (RelativeLayout) getLayoutInflater()
							.inflate(R.layout.homeworkindex_item2, null);
					TextView date_txt = (TextView) view
							.findViewById(R.id.home_conquests_itemday);// 时间
					ImageView headimg = (ImageView) view
							.findViewById(R.id.headimg);
					TextView txt_level = (TextView) view
							.findViewById(R.id.txt_level);
					TextView txt_scoretitle = (TextView) view
							.findViewById(R.id.txt_scoretitle);

					// On screens 600 wide or narrower the title column is fixed at width 110.
					if (screenWidth <= 600) {
						LinearLayout.LayoutParams lptxt = (LinearLayout.LayoutParams) txt_scoretitle
								.getLayoutParams();
						lptxt.width = 110;
					}

					// 作业说明
					String stringAll = "";
					// Splits the homework text on "|", cuts each part to 8 characters and joins
					// them with commas; e.g. "abcdefghij|xy" becomes "abcdefgh,xy". A text of one
					// character or none leaves the title empty.
					if (homeWorkStr != null && homeWorkStr.length() > 1) {
						String[] homeWorks = homeWorkStr.split("\\|");
						for (int k = 0; k < homeWorks.length; k++) {
							String homeStr = homeWorks[k];
							homeStr = homeStr.length() > 8 ? homeStr.substring(0, 8) : homeStr;
							stringAll += homeStr;
							if (k < homeWorks.length - 1) {
								stringAll += ",";
							}
						}
					}
					txt_scoretitle.setText(stringAll);

					date_txt.setText(dateStr);
					// "差" is shown as "已完成" instead.
					if (levelStr != null && levelStr.equals("差")) {
						levelStr = "已完成";
					}
					txt_level.setText(levelStr);

					// Levels 1 to 3 from PublicUtils.getSoreLevel pick an icon; any other level
					// hides the icon.
					int level = PublicUtils.getSoreLevel(score);
					if (level == 1) {
						headimg.setBackgroundResource(R.drawable.ico_history_index1);
					} else if (level == 2) {
						headimg.setBackgroundResource(R.drawable.ico_history_index2);
					} else if (level == 3) {
						headimg.setBackgroundResource(R.drawable.ico_history_index3);
					} else {
						headimg.setVisibility(View.GONE);
					}

					view.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The stored token has "+" and "/" turned into %2B and %2F so they
							// keep their meaning inside the query string.
							String enCodeParam = PreferencesUtils
									.getnewInstance(getApplicationContext())
									.getPrvString("yzttoken", "")
									.replace("+", "%2B").replace("/", "%2F");
							// The detail page URL carries this entry's id, its date and the token;
							// StudentHomeworkListen gets both the URL and the date.
							String url = ServerUrl.SERVER_URL
									+ "/dealmobile.do?action=redirectPage&type=4&from=android&score_id="
									+ gainsBean.getId() + "&assign_date="
									+ dateStr + "&dicType=0&yzttoken="
									+ enCodeParam;
							Intent intent = new Intent();
							intent.putExtra("dateStr", dateStr);
							intent.putExtra("url", url);
							intent.setClass(Score2Activity.this,
									StudentHomeworkListen.class);
							startActivity(intent);
						}
					});

					index_gains_div.addView(view);
				}
			}
		}
	}

	/**
	 * 方法功能描述：显示圆形本月成绩及作业
	 * 
	 * @param roundPro
	 *            圆形进度条
	 * @param total
	 *            圆形进度条总数
	 * @param tarPro
	 *            圆形进度条当前显示数
	 * @param subTxt
	 *            副标题
	 * @param pos
	 *            位置
	 */
	private void showRoundScoreView(final RoundProgressBar roundPro,
			final int total, final int tarPro, String subTxt, int pos) {
		// Max is at least 1 so a month with no homework still gives the bar a nonzero range.
		roundPro.setMax(total == 0 ? 1 : total);
		final String s = tarPro + "/" + total;
		// Delay in milliseconds between ticks: speed 1 gives 1500 / 1000 = 1 ms.
		final int perTime = (speed * 1500) / 1000;

		if (pos == 1) {
			roundPro.setProgressSubText("成绩优秀");
		} else {
			roundPro.setProgressSubText("按时提交作业");
		}
		roundPro.setProgress(0);
		roundPro.setProgressText(tarPro + "/" + total);

		// With total 0 the bar stays at 0, showing the text set just above.
		if (total == 0) {
		} else {
			if ((1 == pos || 2 == pos) && total > 0) {
				// 开启线程来显示
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Counts up from 0 in steps of speed until reaching tarPro, updating bar
						// and text each tick; for tarPro 3 and total 5 the text goes 1/5, 2/5,
						// 3/5. With a step above 1 the last tick can pass tarPro.
						int p = 0;
						while (p < tarPro) {
							p = (p + speed);
							System.out.println(p);
							roundPro.setProgress(p);
							roundPro.setProgressText(p + "/" + total);
							try {
								Thread.sleep(perTime);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				}).start();
			}
		}

	}

	private Activity mActivity = null;
	private ViewFlipper vf = null;
	private GestureDetector gestureDetector = null;

	/**
	 * 方法功能描述：显示成绩列表
	 * 
	 */
	private void showScoreList() {
		// Rebuilds the flipper with page 0 as its only child.
		vf = (ViewFlipper) findViewById(R.id.viewFlipper);
		vf.removeAllViews();
		ArrayList<HashMap<String, String>> scoreList = new ArrayList<HashMap<String, String>>();
		// Walks the list backwards, so the chart gets the entries in reverse of server order.
		// Dashes become slashes and the first five characters are dropped, so a yyyy-MM-dd value
		// becomes MM/dd.
		for (int i = scoreBeanList.size() - 1; i >= 0; i--) {
			ScoreBean mscore = scoreBeanList.get(i);
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("dateStr",
					mscore.getDate() != null ? mscore.getDate()
							.replaceAll("-", "/").substring(5) : "");
			map.put("score", mscore.getScore());
			scoreList.add(map);
		}

		// Stored as page 0 so swiping back to the first page reuses it.
		cacheMap.put("page" + 0, scoreBeanList);
		ChartOneView chartOne = new ChartOneView(vf.getContext());
		chartOne.setScoreList(scoreList);
		// The first chart uses height 135, while pages loaded by a fling use a quarter of the
		// screen height.
		chartOne.setHightY(135);
		chartOne.setWidthX(PublicUtils.getDisplay(this)[0]);
		chartOne.setCurrPage(0);

		vf.addView(chartOne);
		mActivity = this;

		gestureDetector = new GestureDetector(new GestureDetector.OnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return true;
			}

			@Override
			public void onShowPress(MotionEvent e) {

			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2,
					float distanceX, float distanceY) {
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {

			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2,
					float velocityX, float velocityY) {
				// The page number lives on the current ChartOneView, so each new chart is given
				// its page with setCurrPage.
				ChartOneView currChartOne = (ChartOneView) vf.getCurrentView();
				int currPage = currChartOne.getCurrPage();

				// A rightward swipe over 50 moves to the next page unless the finger drifted over
				// 200 vertically; e.g. dx 80, dy 120 loads page currPage + 1.
				if (e2.getX() - e1.getX() > 50) {
					if (Math.abs(e2.getY() - e1.getY()) > 200) {
						return true;
					}
					currPage = currPage + 1;
					final int cu = currPage;
					proDialog = ProgressDialog.show(context, "",
							"数据查找中...请稍候...", false);
					ThreadTool tt = new ThreadTool(Score2Activity.this);
					tt.setListener(new Listener() {
						@Override
						public void getData() {
							// Fetches only pages not yet cached; the fetch and the cache write
							// hold the activity lock, so no other fetch can replace scoreBeanList
							// in between. A "-1" result expires the session.
							if (cacheMap == null || cacheMap.size() <= 0
									|| cacheMap.get("page" + cu) == null) {
								String result;
								synchronized (Score2Activity.this) {
									result = getScoreList(
											String.valueOf(cu), String.valueOf(7));
									cacheMap.put("page" + cu, scoreBeanList);
								}
								if ("-1".equals(result)) {
									PublicUtils.SessionOut(context);
								}
							} else {
								scoreBeanList = cacheMap.get("page" + cu);
							}
						}

						@Override
						public void updateUI() {
							if (proDialog != null) {
								proDialog.dismiss();
							}
							// An empty page keeps the current chart and only closes the dialog.
							if (scoreBeanList == null || scoreBeanList.size() <= 0) {
								return;
							}
							ArrayList<HashMap<String, String>> scoreList = new ArrayList<HashMap<String, String>>();
							for (int i = scoreBeanList.size() - 1; i >= 0; i--) {
								ScoreBean mscore = scoreBeanList.get(i);
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("dateStr", mscore.getDate() != null ? mscore
										.getDate().replaceAll("-", "/")
										.substring(5) : "");
								map.put("score", mscore.getScore());
								scoreList.add(map);
							}

							// Replaces the flipper's only child with a chart for page cu and plays
							// the right-push animations.
							ChartOneView chartOne = new ChartOneView(mActivity);
							chartOne.setScoreList(scoreList);
							chartOne.setHightY((int) Math.round(PublicUtils
									.getDisplay(Score2Activity.this)[1] * 0.25));
							chartOne.setWidthX(PublicUtils
									.getDisplay(Score2Activity.this)[0]);
							chartOne.setCurrPage(cu);
							vf.removeAllViews();
							vf.addView(chartOne);

							Animation rInAnim = AnimationUtils.loadAnimation(
									mActivity, R.layout.push_right_in);
							Animation rOutAnim = AnimationUtils.loadAnimation(
									mActivity, R.layout.push_right_out);

							vf.setInAnimation(rInAnim);
							vf.setOutAnimation(rOutAnim);
							vf.showNext();
						}
					});
					tt.start();
				}// 屏幕向左滑动
				else if (e2.getX() - e1.getX() < -50
						&& Math.abs(e2.getY() - e1.getY()) <= 50) {
					if (currPage > 0) {
						currPage = currPage - 1;
						final int cu = currPage;
						proDialog = ProgressDialog.show(context, "",
								"数据查找中...请稍候...", false);
						ThreadTool tt = new ThreadTool(mActivity);
						tt.setListener(new Listener() {

							@Override
							public void getData() {
								// Same cache-or-fetch step as the forward swipe, for the previous
								// page.
								if (cacheMap == null || cacheMap.size() <= 0
										|| cacheMap.get("page" + cu) == null) {
									String result;
									synchronized (Score2Activity.this) {
										result = getScoreList(
												String.valueOf(cu),
												String.valueOf(7));
										cacheMap.put("page" + cu, scoreBeanList);
									}
									if ("-1".equals(result)) {
										PublicUtils.SessionOut(context);
									}
								} else {
									scoreBeanList = cacheMap.get("page" + cu);
								}
							}

							@Override
							public void updateUI() {

								if (proDialog != null) {
									proDialog.dismiss();
								}
								if (scoreBeanList == null || scoreBeanList.size() <= 0) {
									return;
								}
								ArrayList<HashMap<String, String>> scoreList = new ArrayList<HashMap<String, String>>();
								for (int i = scoreBeanList.size() - 1; i >= 0; i--) {
									ScoreBean mscore = scoreBeanList.get(i);
									HashMap<String, String> map = new HashMap<String, String>();
									map.put("dateStr", mscore.getDate() != null ? mscore
											.getDate().replaceAll("-", "/")
											.substring(5) : "");
									map.put("score", mscore.getScore());
									scoreList.add(map);
								}
								ChartOneView chartOne = new ChartOneView(
										mActivity);
								chartOne.setScoreList(scoreList);
								chartOne.setHightY((int) Math.round(PublicUtils
										.getDisplay(Score2Activity.this)[1] * 0.25));
								chartOne.setWidthX(PublicUtils
										.getDisplay(Score2Activity.this)[0]);
								chartOne.setCurrPage(cu);
								vf.removeAllViews();
								vf.addView(chartOne);

								Animation lInAnim = AnimationUtils
										.loadAnimation(mActivity,
												R.layout.push_left_in);
								Animation lOutAnim = AnimationUtils
										.loadAnimation(mActivity,
												R.layout.push_left_out);

								vf.setInAnimation(lInAnim);
								vf.setOutAnimation(lOutAnim);
								vf.showNext();
							}
						});
						tt.start();
					}
				}
				// Every fling is consumed, even when no page changes.
				return true;
			}

			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}
		});
		// All touches on the flipper go to the detector.
		vf.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		});

	}

	/***
	 * 获取成绩信息，并进行解析
	 * 
	 * @return
	 */
	private synchronized String getScoreList(String pageindex, String pagesize) {
		// The shared list is replaced at the start and again with the parsed list; showScoreList
		// and the fling listeners read it after this returns.
		scoreBeanList = new ArrayList<ScoreBean>();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("action", "getscorelist");
		map.put("pageindex", pageindex);
		map.put("pagesize", pagesize);
		// Posts action getscorelist with the page index and size to the dealmobile address and
		// parses the XML reply with ScoreSaxHandler; the returned message is the code the callers
		// check, such as "1" or "-1".
		String xmlStr = PublicUtils.getHttpResponse(ServerUrl.DEALMOBILE_URL,
				HttpTool.POST_DATA, map, true, getApplicationContext());
		ScoreSaxHandler handler = (ScoreSaxHandler) PublicUtils.getHandler(
				new ScoreSaxHandler(), xmlStr);
		scorelistBean = handler.getScoreBean();
		scoreBeanList = scorelistBean.getScoreList();
		return handler.getMessage();
	}
}
