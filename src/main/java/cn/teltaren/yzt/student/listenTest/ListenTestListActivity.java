/*
 * Hosts the listening-test paper list: onCreate sets the listentest_list layout and places a new
 * ListenTestListFragment in R.id.layout_all. The activity adds itself to PublicUtils.activityList
 * on create and removes itself on destroy. It also reports pause and resume to StatService.
 */
package cn.teltaren.yzt.student.listenTest;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.Button;

import cn.teltaren.yzt.R;
import cn.teltaren.yzt.util.PublicUtils;

import com.baidu.mobstat.StatService;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.List;

/**
 * 听力列表
 *
 */
public class ListenTestListActivity extends FragmentActivity{
	
	/**
	 * 上下文引用 
	 */
	private Context ctx ;
	//展现列表
	
	private XRecyclerView list_listentest;
	//接受的list数据
	private List listData;
	private Button check_all;
	private Button check_chu;
	private Button   check_xiao;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx = this;
		PublicUtils.activityList.add(this);
		this.setContentView(R.layout.listentest_list);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.layout_all, new ListenTestListFragment());
		transaction.commit();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onDestroy() {
		// Removed before super.onDestroy, so the shared list no longer holds this activity once it
		// is destroyed.
		PublicUtils.activityList.remove(this);
		super.onDestroy();
	}
	
}
