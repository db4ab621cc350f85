/*
 * Shows a student's listening-test results for one month: average scores in four text fields and a
 * chart of each test's total, with arrows to step between months. loadData shows the progress
 * spinner and starts two background requests, and the callback of the average request then starts
 * the per-month detail request, whose callback rebuilds dataDetailList and redraws the chart.
 * Worker threads from ThreadPoolUtils make the HTTP calls and hand the JSON back to the UI thread
 * through ctx. nowDate, in the form 2017年08月, is the shared state that the arrow buttons change
 * and getDetailPage reads.
 */
package cn.teltaren.yzt.student.listenTest;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.teltaren.yzt.R;
import cn.teltaren.yzt.homework.chart.ChartListenView;
import cn.teltaren.yzt.pojo.model.ResponseCode;
import cn.teltaren.yzt.util.Dialog.DialogListenResult;
import cn.teltaren.yzt.util.HttpTool;
import cn.teltaren.yzt.util.PublicUtils;
import cn.teltaren.yzt.util.ServerUrl;
import cn.teltaren.yzt.util.ThreadPoolUtils;

import com.kaopiz.kprogresshud.KProgressHUD;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 英语听力首页
 * 
 */

public class ListenIndexResultFragment extends Fragment {

	private View view;
	private KProgressHUD progressHUD;
	private Activity ctx;
	/**
	 * Each entry is a Map with keys date, paperTitle, paperIid, total and part1Score to
	 * part3Score, built in getDetailPage; each successful load replaces it with a new list rather
	 * than clearing it.
	 */
	private List dataDetailList = new ArrayList();
	/**
	 * Exam dates from getFinishList.do; stays null until that response arrives, and is handed as
	 * it is to the result dialog.
	 */
	private String[] dateArr;
	
	private RelativeLayout view_chart;
	private TextView txt_date;
	private ImageView btn_right;
	private ImageView btn_left;
	
	private TextView txt_avg;
	
	private TextView txt_avgpart1;
	private TextView txt_avgpart2;
	private TextView txt_avgpart3;
	
	/**
	 * Month on screen, formatted yyyy年MM月; starts at the current month and is moved one month at a
	 * time by the arrow listeners.
	 */
	private String nowDate;
	
	/**
	 * Incremented for every detail request so that only the response to the latest one is applied.
	 */
	private int detailRequestId;
	
	/**
	 * Earliest month the left arrow can reach, in yyyy-MM form; compared in the left listener
	 * against the month just stepped to.
	 */
	private String limitDate = "2017-07";
	
	
	/********************表格*************************/
	private ChartListenView chartOne;
	

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept so background threads can post their results with runOnUiThread.
		ctx = activity;
	}

	


	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {


		// The inflated view is cached, so findById, the HUD creation and the date reset run only
		// on first creation.
		if (view == null) {
			view = inflater.inflate(R.layout.listentest_index_result, null);
			findById();
		}

		// 缓存的rootView需要判断是否已经被加过parent，
		// 如果有parent需要从parent删除，
		// 要不然会发生这个rootView已经有parent的错误。
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}

		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Draws an empty chart at first, since dataDetailList stays empty until getDetailPage
		// returns; listeners are set here, after findById has filled the button fields.
		initChart();
		setListener();
	}

	/**
	 * Empty body: the Bundle passed in is not stored, so getArguments() won't return it.
	 */
	@Override
	public void setArguments(Bundle bundle) {

	}

	/**
	 * 初始化控件
	 */
	private void findById() {
		view_chart = (RelativeLayout) view.findViewById(R.id.view_chart);
		txt_date = (TextView) view.findViewById(R.id.txt_date);
		btn_right = (ImageView) view.findViewById(R.id.btn_right);
		btn_left = (ImageView) view.findViewById(R.id.btn_left);
		txt_avg = (TextView)view.findViewById(R.id.txt_avg);
		txt_avgpart1 = (TextView)view.findViewById(R.id.txt_avgpart1);
		txt_avgpart2 = (TextView)view.findViewById(R.id.txt_avgpart2);
		txt_avgpart3 = (TextView)view.findViewById(R.id.txt_avgpart3);
		
		
		// Created here, so loadData can only be called once the view has been created.
		progressHUD = KProgressHUD.create(getContext()).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).setCancellable(true).setAnimationSpeed(2).setDimAmount(0.5f);
		
		nowDate = new SimpleDateFormat("yyyy年MM月").format(new Date());
		txt_date.setText(nowDate);
		// The current month is the latest one allowed, so at start there is no next month to move
		// to.
		btn_right.setVisibility(View.GONE);
		
	}
	
	
	/**
	 * 加载数据
	 */
	public void loadData() {
		// Only the detail callback dismisses the spinner, and getAverageData starts that request,
		// so these two calls end up making three requests.
		progressHUD.show();
		//获取平均分
		getAverageData();
		getDateStrPage();
	}

	
	
	/**
	 * 异步加载日期
	 */
	private void getDateStrPage() {
		ThreadPoolUtils.execute(new Runnable() {
			@Override
			public void run() {
				final HashMap<String, String> map = new HashMap<String, String>();
				// Sends no parameters; the finished-exam dates come back under the list key.
				final String jsonStr = PublicUtils.getHttpResponse(ServerUrl.SERVER_IP_NEW + "/speekTest/getFinishList.do", HttpTool.POST_DATA, map, false, null);
				Log.e("data-----",jsonStr);
				ctx.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							JSONObject data = ResponseCode.getResult(jsonStr, getContext());
							// When getResult returns null, dateArr keeps its previous value, which
							// may still be null.
							if (data!=null) {
								JSONArray jsonArray = data.getJSONArray("list");
								dateArr = new String[jsonArray.length()];
								for (int i = 0; i < jsonArray.length(); i++) {
									dateArr[i] = jsonArray.getString(i);
								}
							}
						}catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		});
	}
	
	
	
	
	
	
	/**
	 * 获取多次考试的平均成绩
	 */
	private void getAverageData() {
		ThreadPoolUtils.execute(new Runnable() {
			@Override
			public void run() {
				final HashMap<String, String> map = new HashMap<String, String>();
				final String jsonStr = PublicUtils.getHttpResponse(ServerUrl.SERVER_IP_NEW + "/speekTest/average.do", HttpTool.POST_DATA, map, false, null);
				Log.e("data-----",jsonStr);
				ctx.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							JSONObject data = ResponseCode.getResult(jsonStr, getContext());
							// Called before the null check, so the detail load and the spinner
							// dismissal still happen when the average response carries no data.
							getDetailPage();
							if (data!=null) {
								String scorePart1 = data.getString("SCOREPART1");
								String scorePart2 = data.getString("SCOREPART2");
								String scorePart3 = data.getString("SCOREPART3");
								String totalScore = data.getString("TOTALSCORE");
								txt_avg.setText(totalScore);
								txt_avgpart1.setText(scorePart1);
								txt_avgpart2.setText(scorePart2);
								txt_avgpart3.setText(scorePart3);
							}
						}catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		});
	}
	
	
	/**
	 * 异步加载多考试的详细结果
	 */
	private void getDetailPage() {
		// The id is taken and nowDate copied on the UI thread, so a later month change doesn't
		// alter the date this request sends.
		final int requestId = ++detailRequestId;
		final String reqDate = nowDate;
		ThreadPoolUtils.execute(new Runnable() {
			@Override
			public void run() {
				final HashMap<String, String> map = new HashMap<String, String>();
				// Turns the display month into the server's form, e.g. 2017年08月 becomes 2017-08.
				String tartDate = reqDate.replace("年", "-").replace("月", "");
				map.put("date", tartDate);
				final String jsonStr = PublicUtils.getHttpResponse(ServerUrl.SERVER_IP_NEW + "/speekTest/getAllScore.do", HttpTool.POST_DATA, map, false, null);
				Log.e("result--",jsonStr);
				ctx.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A newer request was started in the meantime: two quick arrow clicks make
						// ids 2 and 3, the response for 2 is dropped and the spinner stays until 3
						// returns.
						if (requestId != detailRequestId) {
							return;
						}
						progressHUD.dismiss();
						try {
							JSONObject dataJson = ResponseCode.getResult(jsonStr, getContext());
							JSONArray dataArr = dataJson.getJSONArray("list");
							if (dataArr!=null) {
								dataDetailList = new ArrayList();
								for (int i = 0; i < dataArr.length(); i++) {
									JSONObject data = dataArr.getJSONObject(i);	
									String total = data.getString("totalScore");
									String cr_date = data.getString("cr_date");
									JSONArray detailArr = data.getJSONArray("detail");
									String paperTitle = data.getString("paper_title");
									String paperIid = data.getString("paper_id");
									Map resMap = new HashMap();
									resMap.put("date", cr_date);
									resMap.put("paperTitle", paperTitle);
									resMap.put("paperIid",paperIid);
									resMap.put("total", total);
									double part1Score = 0;
									double part2Score = 0;
									double part3Score = 0;
									// Sums scores by PART; values other than 1, 2 or 3 are
									// ignored. Example: details PART 1 with SCORE 3.5 and PART 1
									// with SCORE 2 give part1Score 5.5 and 0 for the other two
									// parts.
									for (int y = 0; y < detailArr.length(); y++) {
										JSONObject jsonObj = detailArr.getJSONObject(y);
										String part = jsonObj.getString("PART");
										double score = Double.parseDouble(jsonObj.getString("SCORE"));
										if ("1".equals(part)) {
											part1Score += score;
										}else if("2".equals(part)) {
											part2Score += score;
										}else if("3".equals(part)) {
											part3Score += score;
										}
									}
									part1Score = PublicUtils.formatDouble(part1Score, null);
									part2Score = PublicUtils.formatDouble(part2Score, null);
									part3Score = PublicUtils.formatDouble(part3Score, null);
									resMap.put("part1Score", part1Score);
									resMap.put("part2Score", part2Score);
									resMap.put("part3Score", part3Score);
									dataDetailList.add(resMap);
								}
								// Any exception thrown before this line skips the redraw, so the
								// previous chart stays on screen.
								initChart();
							}
						}catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		});
	}
	
	private void setListener(){
		btn_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					
					// Parsing nowDate gives midnight on the first day of that month, so adding one
					// month lands on the first of the next month.
					Calendar c = Calendar.getInstance();
					Date date=new SimpleDateFormat("yyyy年MM月").parse(nowDate);
					c.setTime(date);
					int month = 1;
					c.add(Calendar.MONTH, month);	// 加一个月
					int month_t = c.get(Calendar.MONTH);
					Date datemax = new Date();
					
					btn_left.setVisibility(View.VISIBLE);
					
					// Moves only if the first of the next month is before now, and hides the right
					// arrow once that month is the current one. Example: on 2017年07月 during
					// August, 2017-08-01 is before now and formats like today, so the page moves
					// to 2017年08月 and the arrow hides.
					if (c.getTime().before(datemax)) {
						btn_right.setVisibility(View.VISIBLE);
						SimpleDateFormat sim = new SimpleDateFormat("yyyy年MM月");
						if (sim.format(c.getTime()).equals(sim.format(datemax))){
							btn_right.setVisibility(View.GONE);
						}
						String tarDate = new SimpleDateFormat("yyyy年MM月").format(c.getTime());
						nowDate = tarDate;
						progressHUD.show();
						getDetailPage();
						txt_date.setText(nowDate);
					}else {
						btn_right.setVisibility(View.GONE);
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		btn_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Calendar c = Calendar.getInstance();
					Date date=new SimpleDateFormat("yyyy年MM月").parse(nowDate);
					c.setTime(date);
					int month = -1;
					c.add(Calendar.MONTH, month);	// 减一个月
					int month_t = c.get(Calendar.MONTH);
					// Both dates parse to midnight on the first of a month, so equals matches
					// exactly when the new month is 2017年07月, and the left arrow is hidden there.
					Date dateLess = new SimpleDateFormat("yyyy-MM").parse(limitDate);
					Date datemax = new Date();
					// nowDate is never past the current month, so the month before it is earlier
					// than now and this branch is the one taken on left clicks.
					if (c.getTime().before(datemax)) {
						
						btn_right.setVisibility(View.VISIBLE);
						if (c.getTime().equals(dateLess)) {
							btn_left.setVisibility(View.GONE);
						}
						String tarDate = new SimpleDateFormat("yyyy年MM月").format(c.getTime());
						nowDate = tarDate;
						progressHUD.show();
						getDetailPage();
						txt_date.setText(nowDate);
						
					}else {
						btn_right.setVisibility(View.GONE);
					}
					
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		
	}
	
	
	private void showResWin(String date) {
		
		try {
			// The dialog gets the whole detail list and the clicked date; dateArr can still be
			// null if getFinishList.do has not answered yet.
			DialogListenResult.Builder resultBuilder = new DialogListenResult.Builder(getContext(),this,dataDetailList,date,dateArr);			
			resultBuilder.setNegativeButton(new android.content.DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			
			resultBuilder.create().show();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 初始化表格页面
	 */
	private void initChart() {

		// Removes the previous chart so repeated calls replace it instead of stacking views.
		view_chart.removeAllViews();
		List soreList = new ArrayList();
		
		
		// Builds one chart point per result, keyed dateStr and score, in the order the server
		// listed the results.
		for (int i = 0; i < dataDetailList.size(); i++) {
			Map resMap = (Map)dataDetailList.get(i);
			String dateStr = (String)resMap.get("date");
			String totalScore = (String)resMap.get("total");
			Map mapObj = new HashMap();
			mapObj.put("dateStr", dateStr);
			mapObj.put("score", totalScore);
			soreList.add(mapObj);
		}
		
		
		chartOne = new ChartListenView(view_chart.getContext(),new ChartListenView.clickHandler() {
			@Override
			public void doClick(String date) {
				showResWin(date);
			}
		});
		
		chartOne.setScoreList(soreList);
		chartOne.setHightY(190);
		chartOne.setWidthX(PublicUtils.getDisplay(getActivity())[0]);
		chartOne.setCurrPage(0);
		view_chart.addView(chartOne);
	}

}
