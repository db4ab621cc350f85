/*
 * Shows the listening-test home screen as a two-column grid of entry icons, each opening an
 * activity when tapped. A static list, filled once when the class loads, holds the entries, each a
 * Map of a drawable id, an activity class and a label. MyAdapter binds them into item views
 * inflated from listentest_index_item. The root view is cached across onCreateView calls, so the
 * grid is set up once.
 */
package cn.teltaren.yzt.student.listenTest;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.teltaren.yzt.R;
import cn.teltaren.yzt.util.PreferencesUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 英语听力首页
 * 
 */

public class ListenTestIndexFragment extends Fragment {

	private View view;
	
	private RecyclerView mRecyclerView;
	private MyAdapter myAdapter;
	
	/**
	 * Static, so every instance shares it; the static block fills it once and the adapter reads it
	 * directly.
	 */
	private static List<Map<String, Object>> appList = new ArrayList<Map<String, Object>>();
	
	static {
		// Keys read by onBindViewHolder: imgIco is a drawable resource id, class is the activity
		// to open and text is the label under the icon.
		Map<String, Object> target1 = new HashMap<String, Object>();
		target1.put("imgIco", R.drawable.icon_app_pop);
		target1.put("class", ListenTestListActivity.class);
		target1.put("text", "模拟考试");
		
		Map<String, Object> target2 = new HashMap<String, Object>();
		target2.put("imgIco", R.drawable.icon_app_test);
		target2.put("class", ListenTestMainActivity.class);
		target2.put("text", "模仿朗读");
		
		appList.add(target1);
		appList.add(target2);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {


		// initView runs only when the view is first inflated.
		if (view == null) {
			view = inflater.inflate(R.layout.listentest_index, null);
			initView();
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
	public void setArguments(Bundle bundle) {

	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
		// Two columns, so the two entries sit side by side in one row.
		GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
		mRecyclerView.setLayoutManager(layoutManager);
		myAdapter = new MyAdapter(appList);
		mRecyclerView.setAdapter(myAdapter);
		
		
		
		
	}
	
	
	
	
	class MyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		
		private List<Map<String, Object>> mDatas;
		public MyAdapter(List<Map<String, Object>> mDatas) {
			this.mDatas = mDatas;
		}
		
		
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
				int viewType) {
			return new MyViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.listentest_index_item, parent, false));
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder,
				int position) {
			// Reads the static appList rather than mDatas; they are the same list because initView
			// passes appList to the constructor, so positions stay within getItemCount.
			final Map<String, Object> target1 = appList.get(position);
			int imgIco = (Integer)target1.get("imgIco");
			final Class classobj = (Class)target1.get("class");
			String text = (String)target1.get("text");
			MyViewHolder hodview = (MyViewHolder)holder;
			hodview.img_icon.setImageResource(imgIco);
			hodview.txt_view.setText(text);
			hodview.layout_appicon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The activity opened comes from the entry's class key; for 模仿朗读 the exam
					// reads the paper last started from the download screen, and before there is
					// one the paper list opens instead.
					String lastPaper = PreferencesUtils.getnewInstance(getContext()).getPrvString("listen_last", null);
					Intent intet = new Intent(getContext(), lastPaper == null && classobj == ListenTestMainActivity.class ? ListenTestListActivity.class : classobj);
					// When lastPaper is null the extra is still put, with a null value.
					intet.putExtra("paperId", lastPaper);
					getContext().startActivity(intet);
				}
			});
			
		}

		@Override
		public int getItemCount() {
			// Size of the list passed to the constructor, two entries here.
			return mDatas.size();
		}
		
		class MyViewHolder extends RecyclerView.ViewHolder {
			
			ImageView img_icon;
			LinearLayout layout_appicon;
			TextView txt_view;
			public MyViewHolder(View view){
				super(view);
				img_icon = (ImageView)view.findViewById(R.id.img_icon);
				layout_appicon = (LinearLayout)view.findViewById(R.id.layout_appicon);
				txt_view = (TextView)view.findViewById(R.id.txt_tab);
				
			}
		}
		
	}
	
}
