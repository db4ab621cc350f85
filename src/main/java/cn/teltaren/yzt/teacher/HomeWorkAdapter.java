/*
 * ListView adapter for a teacher's homework list. getView binds each HomeWork to a recycled row,
 * drawing its date, one line per unit and status colours, and wires an edit button to a popup
 * menu. The popup's items go to itemsOnClick, which either opens SettingHomeworkActivity for
 * editing or, after a time check and a confirmation, deletes the homework through
 * ThreadPoolUtils.execute. The worker posts its result to msgHandler, built around
 * handlerListener, which updates the list, the empty-state layout and the toasts. currhomework and
 * menuWindowDialog are shared between the row listeners and itemsOnClick, so a row click sets them
 * before a popup item is handled.
 */
package cn.teltaren.yzt.teacher;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltaren.yzt.R;
import cn.teltaren.yzt.util.Dialog.CustomDialog;
import cn.teltaren.yzt.util.MainMessageHandler;
import cn.teltaren.yzt.util.PublicUtils;
import cn.teltaren.yzt.util.ThreadPoolUtils;
import cn.teltaren.yzt.util.widget.HomeworklistPopupWindow;

import com.baidu.mobstat.StatService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeWorkAdapter extends BaseAdapter {
	
	/**
	 * Request code used by both edit launches, so the list activity gets their results under this
	 * one value.
	 */
	private static final int REQUEST_CODE = 1;
	/**
	 * Starts empty so getCount works before setHomeworkList; the setter keeps the caller's list
	 * itself, so deletes change that list.
	 */
	private List<HomeWork> homeworkList = new ArrayList<HomeWork>();
	private Context mContext;
	private LayoutInflater mInflater;
	private int mResource;
	/**
	 * Holds the holder of the row bound most recently, not one holder per row.
	 */
	private viewHolder holder;
	/**
	 * Optional empty-state layout: hidden when a delete result arrives and shown again if the list
	 * ends up empty.
	 */
	private RelativeLayout layout_center_noall;
	/**
	 * Homework whose edit button was pressed last; itemsOnClick acts on this one.
	 */
	private HomeWork currhomework;//当前对象
	private HomeworklistPopupWindow menuWindowDialog ;
	
	public HomeWorkAdapter(Context context,
			int resource) {
		mContext = context;
		mResource = resource;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
	}
	
	public void setHomeworkList(List<HomeWork> homeworkList) {
		this.homeworkList = homeworkList;
	}

	@Override
	public int getCount() {
		return homeworkList.size();
	}

	@Override
	public Object getItem(int position) {
		return homeworkList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so item ids cannot tell rows apart.
		return 0;
	}
	
	/**
	 * Handles results posted by sendMessage; only what 1, a delete result, is handled, and its obj
	 * is a map whose result key holds the server message.
	 */
	private MainMessageHandler.HandlerMessageListener handlerListener = new MainMessageHandler.HandlerMessageListener() {

		@Override
		public void onHandleMessage(Message msg) {
			if (layout_center_noall != null) {
				layout_center_noall.setVisibility(View.GONE);
			}
			Object obj = msg.obj;
			switch (msg.what) {
			case 1:
				Map<String, Object> map = (Map<String, Object>) obj;
				// Result "-1" calls PublicUtils.SessionOut and "0" shows a network failure toast;
				// both stop before the list is touched.
				if ("-1".equals(map.get("result").toString())) {
					PublicUtils.SessionOut(mContext);
					break;
				}
				if ("0".equals(map.get("result").toString())) {
					Toast.makeText(mContext, "删除失败,请检查网络是否正常!",
							Toast.LENGTH_SHORT).show();
					break;
				}
				
				// The item is removed here, on the UI thread, when the message was "1", so an empty
				// list here means the last homework was deleted.
				if ("1".equals(map.get("result").toString())) {
					homeworkList.remove(map.get("homework"));
				}
				if (homeworkList != null && homeworkList.size() == 0) {
					if (layout_center_noall != null) {
						layout_center_noall.setVisibility(View.VISIBLE);
					}
				}
				// Any result other than "-1" or "0" reaches this toast and refresh, but only "1"
				// removes the item.
				Toast.makeText(mContext,"删除成功!", Toast.LENGTH_SHORT).show();
				HomeWorkAdapter.this.notifyDataSetChanged();
				
				break;
			default:
				System.out.println("没有定义事件");
				break;
			}
		}
	};
	
	private MainMessageHandler msgHandler = new MainMessageHandler(handlerListener);
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows reuse the holder kept in their tag; new rows inflate mResource and cache
		// their child views once.
		if (convertView != null) {
			holder = (viewHolder) convertView.getTag();
		} else {
			holder = new viewHolder();
			convertView = mInflater.inflate(mResource, null);
			holder.img_uncheck = (ImageView) convertView.findViewById(R.id.img_uncheck);
			holder.txt_time = (TextView) convertView.findViewById(R.id.txt_time);
			holder.txt_checked = (TextView) convertView.findViewById(R.id.txt_checked);
			holder.txt_unit = (TextView) convertView.findViewById(R.id.txt_unit);
			holder.layout_class = (LinearLayout) convertView.findViewById(R.id.layout_class);
			holder.btn_edit = (Button)convertView.findViewById(R.id.btn_edit);
			holder.btn_delete = (Button)convertView.findViewById(R.id.btn_delete);
			holder.checked_div = (RelativeLayout)convertView.findViewById(R.id.checked_div);
			holder.unchecked_div = (RelativeLayout)convertView.findViewById(R.id.unchecked_div);
			convertView.setTag(holder);
		}
		TextView txt_classname = (TextView)holder.layout_class.findViewById(R.id.txt_classname);
		TextView txt_submited = (TextView)convertView.findViewById(R.id.txt_submited);
		TextView txt_unsubmit = (TextView)convertView.findViewById(R.id.txt_unsubmit);
		ImageView head_img = (ImageView)convertView.findViewById(R.id.img_time);
		final LinearLayout unit_div = (LinearLayout)convertView.findViewById(R.id.unit_div);
		final HomeWork hw = homeworkList.get(position);
		// Both status markers and all colours are reset first, because a recycled row may still
		// show the state of the homework it held before.
		holder.unchecked_div.setVisibility(View.GONE);
		holder.checked_div.setVisibility(View.GONE);
		
		// 作业状态色彩显示
		
		
		txt_classname.setTextColor(mContext.getResources().getColor(R.color.gray1));//默认
		txt_submited.setTextColor(mContext.getResources().getColor(R.color.txt_submited));
		txt_unsubmit.setTextColor(mContext.getResources().getColor(R.color.txt_unsubmit));
		head_img.setImageResource(R.drawable.icon_homeworkdate);
		
			
		holder.homework = hw;
		// assign_date is parsed and shown as month and day, a comma, and the weekday from
		// PublicUtils; a null, empty or unparsable date leaves the time text blank.
		SimpleDateFormat simformat = new SimpleDateFormat("yyy-MM-dd");
		String dataTime = hw.getAssign_date();
		String dateView = "";
		if(dataTime != null && !"".equals(dataTime)){
			Date dateTime;
			try {
				dateTime = simformat.parse(dataTime);
				Calendar canlendar = Calendar.getInstance();
				SimpleDateFormat simformatView = new SimpleDateFormat("MM月dd日");
				// 设置星期几
				dateView = simformatView.format(dateTime)+",";
				canlendar.setTime(dateTime);
				String weekstr = PublicUtils.getWeekZhStrByDate(canlendar);
				dateView = dateView + weekstr;
				System.out.println("test");
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		holder.txt_time.setText(dateView);
		//判断提交过后作业单元颜色内容固定

		unit_div.removeAllViews();//防止布局重复
		// The string is split on the pipe character (escaped because split takes a regex), and
		// each unit gets its own single-line, end-ellipsized TextView, 220dp wide with a 10dp top
		// margin.
		if (hw.getHomework() != null) {
			String[] txtArray = hw.getHomework().split("\\|");
			
			for (int i = 0; i < txtArray.length;i++) {
				String unitStr = txtArray[i];
				TextView tv = new TextView(mContext);
				tv.setTextSize(13.5f);
				tv.setSingleLine(true);
				tv.setEllipsize(TextUtils.TruncateAt.END);
				// Units are grey unless the homework is both finished and checked.
				if (Integer.valueOf(hw.getIs_finished()) == 0 || Integer.valueOf(hw.getIs_checked()) !=1) {
					tv.setTextColor(mContext.getResources().getColor(R.color.gray1));
				} else {
					tv.setTextColor(mContext.getResources().getColor(R.color.txt_checked));//批改过
				}
				// When a unit contains 次, that character and the two before it are cut off: in
				// ABC第1次, 次 is at index 5, so the text becomes ABC.
				if(unitStr.contains("次")){
					unitStr = unitStr.substring(0,unitStr.indexOf("次")-2);
				}
				tv.setText(unitStr);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(PublicUtils.getPixelByDip(mContext, 220),RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(0, PublicUtils.getPixelByDip(mContext, 10), 0, 0);
				tv.setLayoutParams(params);
				unit_div.addView(tv);
			}
			
		}
		
		
		// 班级底部状态显示
		txt_classname.setText(hw.getClass_name());
		txt_submited.setText(hw.getSubmited_count());
		txt_unsubmit.setText(hw.getUnsubmit_count());
		// 布置中(中间显示点 未批改)
		if (Integer.valueOf(hw.getIs_finished()) == 0) {
			holder.btn_edit.setVisibility(View.VISIBLE);
			holder.btn_edit.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				menuWindowDialog = new HomeworklistPopupWindow(mContext, itemsOnClick);
				currhomework = hw;
				menuWindowDialog.showAtLocation(holder.btn_edit, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
		} else {
			holder.btn_edit.setVisibility(View.GONE);
			holder.btn_edit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					menuWindowDialog = new HomeworklistPopupWindow(mContext, itemsOnClick);
					currhomework = hw;
					menuWindowDialog.showAtLocation(holder.btn_edit, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
			});
			// 已批改(点显示在右侧，已批待：人数显示绿色)
			
			if (Integer.valueOf(hw.getIs_checked()) == 1) {
				holder.checked_div.setVisibility(View.VISIBLE);
				txt_classname.setTextColor(mContext.getResources().getColor(R.color.txt_checked));//批完状态 这样显示
				txt_submited.setTextColor(mContext.getResources().getColor(R.color.txt_checked));
				txt_unsubmit.setTextColor(mContext.getResources().getColor(R.color.txt_checked));
				head_img.setImageResource(R.drawable.icon_homework_date_check);
			} else {
				// 有已提交作业时显示未批改标记
				if(!hw.getSubmited_count().equals("0"))
					holder.unchecked_div.setVisibility(View.VISIBLE);
			}

		}
		return convertView;
	}
	
	/**
	 * Hands what and obj to msgHandler, so a result built on a worker thread is handled by
	 * handlerListener instead of by the worker.
	 */
	private void sendMessage(int what, Object obj) {
		if (msgHandler != null) {
			msgHandler.obtainMessage(what, obj).sendToTarget();
		}
	}
	
	public void setLayoutNoall(RelativeLayout layout_center_noall) {
		this.layout_center_noall = layout_center_noall;
	}
	
	/**
	 * Returns true and shows a notice when the current time is past 17:00:00 today, adding
	 * contentAdd to the message, or 布置。 when it is null; before the cutoff it returns false with
	 * no dialog. For example, at 16:59 it returns false, and at 17:01 it shows the dialog and
	 * returns true.
	 */
	private boolean showTimeWarning(String contentAdd){
		boolean isShow = true;
		//不允许老师在下午五点后进行布置
		
		//判断当前时间是否在5点之后。
		Date datetime = new Date();
		// The calendar starts at now and only hour, minute and second are overwritten, so the
		// cutoff is today at 17:00:00 with now's milliseconds.
		java.util.Calendar c =java.util.Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 17);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		Date dateafter = c.getTime();
		boolean isafter = datetime.after(dateafter);
		if(!isafter)
			isShow = false;
		else{
			CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
			builder.setTitle("温馨提示");	
			String content = "老师您好，由于现在超过下午5点，部分学生已经完成作业，因此该作业无法";
			content += (contentAdd == null ? "布置。": contentAdd);
			builder.setMessage(content);
			builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		}
		
		return isShow;
	}
	 
    // 为弹出窗口实现监听类
    public View.OnClickListener itemsOnClick = new View.OnClickListener() {
        // Dismisses the popup first, then acts on currhomework by the clicked item id; the edit
        // path needs mContext to be a HomeWorkListActivity because of the cast.
        public void onClick(View v) {
            menuWindowDialog.dismiss();
            switch (v.getId()) {
            case R.id.btn_edit:
            	StatService.onEvent(mContext, "teacherEvent",
						"作业列表-修改");
				Intent intent = new Intent(mContext,
						SettingHomeworkActivity.class);
				intent.putExtra("homework", currhomework);
				((HomeWorkListActivity) mContext).startActivityForResult(
						intent, REQUEST_CODE);
            	break;
            case R.id.btn_delete:
            	// 当前时间是否在今天，且时间在5点以后，不能删除该作业
            	String nowAsignDate = currhomework.getAssign_date();
				SimpleDateFormat sfm = new SimpleDateFormat("yyyy-MM-dd");
				// The assign date is compared as yyyy-MM-dd text with today; only today's homework
				// is checked against the 17:00 cutoff, and when the notice shows the delete stops
				// here.
				if(nowAsignDate.equals(sfm.format(new Date()))){
					if(showTimeWarning("删除。")) return;
				}
            	
				CustomDialog.Builder resultBuilder = new CustomDialog.Builder(
						mContext);
				resultBuilder.setTitle("温馨提示");
				resultBuilder.setMessage("确定要删除这个作业吗?                         ");
				// setNegativeButton carries the confirm label here and setPositiveButton the
				// cancel label.
				resultBuilder.setNegativeButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
								// currhomework is copied into a final local, so a later row click
								// cannot change which homework this worker deletes or reports.
								final HomeWork delHomework = currhomework;
								ThreadPoolUtils.execute(new Runnable() {
									@Override
									public void run() {
										StatService.onEvent(mContext, "teacherEvent",
												"作业列表-删除");
										// Runs through ThreadPoolUtils.execute; the handler's
										// message becomes the result key read by handlerListener,
										// next to the homework to remove.
										MessageHandler handler = SettingService
												.delHomeWork(delHomework.getScore_id(),delHomework.getClass_id());
										Map<String, Object> map = new HashMap<String, Object>();
										map.put("homework", delHomework);
										map.put("credits", handler.getCredits());
										map.put("result", handler.getMessage());
										sendMessage(1, map);
									}
								});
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
                break;
            default:
                break;
            }
        }
    };
	
	/**
	 * Caches one row's child views and its bound HomeWork in the convertView tag.
	 */
	class viewHolder {
		ImageView img_uncheck;
		TextView txt_time;
		LinearLayout layout_class;
		Button btn_edit;
		Button btn_delete;
		TextView txt_checked;
		TextView txt_unit;
		RelativeLayout checked_div;
		RelativeLayout unchecked_div;
		HomeWork homework;
	}
	//绑定到每个btn事件监听函数
	class BtnOnClickListener implements View.OnClickListener {

		private HomeWork homework;
		/**
		 * opType 0 opens the edit screen and 1 asks for delete confirmation; any other value does
		 * nothing.
		 */
		private int opType = 0;

		public BtnOnClickListener(HomeWork homework, int opType) {
			this.homework = homework;
			this.opType = opType;
		}

		@Override
		public void onClick(View view) {
			if(opType ==0 ){
				StatService.onEvent(mContext, "teacherEvent",
						"作业列表-修改");
				// 修改作业
				Intent intent = new Intent(mContext,
						SettingHomeworkActivity.class);
				intent.putExtra("homework", homework);
				((HomeWorkListActivity) mContext).startActivityForResult(
						intent, REQUEST_CODE);
			}else if(opType == 1){
				CustomDialog.Builder resultBuilder = new CustomDialog.Builder(
						mContext);
				resultBuilder.setTitle("温馨提示");
				resultBuilder.setMessage("确定要删除这个作业吗?                         ");
				resultBuilder.setNegativeButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
								ThreadPoolUtils.execute(new Runnable() {
									@Override
									public void run() {
										StatService.onEvent(mContext, "teacherEvent",
												"作业列表-删除");
										MessageHandler handler = SettingService
												.delHomeWork(homework.getScore_id(),homework.getClass_id());
										Map<String, Object> map = new HashMap<String, Object>();
										map.put("credits", handler.getCredits());
										map.put("result", handler.getMessage());
										// Here the homework is removed before posting, and the map
										// carries no homework key, so the listener's own remove
										// receives null.
										if (handler.getMessage().equals("1")) {
											homeworkList.remove(homework);
										}
										sendMessage(1, map);
									}
								});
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
		}

	}

}
