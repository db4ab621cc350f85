/*
 * Binds each ScoreBean of the list given by setList to a row of the layout resource passed in.
 * Each row shows the date, the level text, a title built from the homework names, and an icon
 * chosen from the numeric score. The list reference from setList is used as is, so the caller must
 * call notifyDataSetChanged after replacing it, as showListView does. Row views are recycled
 * through a viewHolder stored as each view's tag.
 */
package cn.teltaren.yzt.user;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.teltaren.yzt.R;
import cn.teltaren.yzt.homework.ScoreBean;
import cn.teltaren.yzt.util.PublicUtils;

import java.util.ArrayList;
import java.util.List;

public class StudentScoreListAdapter extends BaseAdapter {

	private static final int REQUEST_CODE = 1;
	/**
	 * Starts empty, so getCount returns 0 before the first setList.
	 */
	private List<ScoreBean> scoreList = new ArrayList<ScoreBean>();
	private viewHolder holder;
	private LayoutInflater mInflater;
	private Context mContext;
	private int mResource;
	private Activity activity;

	public StudentScoreListAdapter(Context context, int resource, Activity activity) {
		mContext = context;
		this.activity = activity;
		mResource = resource;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setList(List<ScoreBean> list) {
		scoreList = list;
	}

	@Override
	public int getCount() {
		return scoreList.size();
	}

	@Override
	public Object getItem(int position) {
		return scoreList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = null;
		if (convertView != null) {
			v = convertView;
			// A recycled view already carries the holder set in the inflate branch below, so its
			// children need not be looked up again.
			holder = (viewHolder) v.getTag();
		} else {
			holder = new viewHolder();
			v = mInflater.inflate(mResource, null);
			holder.date_txt = (TextView) v.findViewById(R.id.home_conquests_itemday);
			holder.headimg = (ImageView) v.findViewById(R.id.headimg);
			holder.txt_level = (TextView) v.findViewById(R.id.txt_level);
			holder.txt_scoretitle = (TextView) v.findViewById(R.id.txt_scoretitle);
			v.setTag(holder);
		}
		//成绩获取记录Bean
		ScoreBean gainsBean = scoreList.get(position);
		
		//获取成绩日期
		String dateStr = gainsBean.getDate();
		// The score string must parse as an integer; parseInt throws NumberFormatException
		// otherwise.
		int score = Integer.parseInt(gainsBean.getScore());
		//成绩等级
		String levelStr = gainsBean.getLevel();
		//获取成绩标题
		String homeWorkStr = gainsBean.getHomework();
		if (homeWorkStr == null) {
			homeWorkStr = "";
		}
		//根据机型对成绩文字重新布局
		int[] disName = PublicUtils.getDisplay(activity);
		TextView date_txt = holder.date_txt;
		ImageView headimg = holder.headimg;
		TextView txt_level = holder.txt_level;
		TextView txt_scoretitle = holder.txt_scoretitle;
		// When the first value from PublicUtils.getDisplay is 600 or less, the title column is
		// narrowed to a fixed width of 110.
		if (disName[0] <= 600) {
			//320*480['ZTE U880',"三星i919"]
			LinearLayout.LayoutParams lptxt = (LinearLayout.LayoutParams) txt_scoretitle.getLayoutParams();
			lptxt.width = 110;
		}

		/*
		 * 成绩标题拼接：按"|"拆分，每项截取前8个字符，以逗号连接
		 */
		String stringAll = "";
		// Titles of one character or less show as empty. Example: "ReadingLesson|Math" splits into
		// two parts, the first cut to eight characters, giving "ReadingL,Math".
		if (homeWorkStr!=null&&homeWorkStr.length()>1) {
			String[] homeWorks = homeWorkStr.split("\\|");
			for (int k = 0; k < homeWorks.length; k++) {
				String homeStr = homeWorks[k];
				homeStr = homeStr.substring(0, Math.min(8, homeStr.length()));
				stringAll += homeStr;
				if (k < (homeWorks.length - 1)) {
					stringAll += ",";
				}
			}
		}
		txt_scoretitle.setText(stringAll);
		date_txt.setText(dateStr);
		if(levelStr!=null){
			// The level "差" is displayed as "已完成"; null and all other levels pass through
			// unchanged.
			if (levelStr.equals("差")) {
				levelStr = "已完成";
			}
		}
		txt_level.setText(levelStr);
		headimg.setVisibility(View.VISIBLE);
		// Levels 1 to 3 from PublicUtils.getSoreLevel select one of three icons, and any other
		// value hides the icon. The setVisibility(VISIBLE) call above undoes a hide left on a
		// recycled row.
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
		return v;
	}

	class viewHolder {
		TextView date_txt, txt_level, txt_scoretitle;
		ImageView headimg;
	}

}
