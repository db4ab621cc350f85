package cn.teltaren.yzt.student.listenTest;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.RadioButton;

import cn.teltaren.yzt.R;
import cn.teltaren.yzt.util.PublicUtils;

import com.baidu.mobstat.StatService;

/**
 * 听力标签页: the listening tab of MainTabActivity. Two buttons swap one container between the
 * home grid and the results page; the results page loads its data each time its button is tapped.
 */
public class ListenTestTabActivity extends FragmentActivity {

	private ListenTestIndexFragment indexFragment = new ListenTestIndexFragment();
	private ListenIndexResultFragment resultFragment = new ListenIndexResultFragment();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PublicUtils.activityList.add(this);
		setContentView(R.layout.listentest_tab);
		RadioButton rb_index = (RadioButton) findViewById(R.id.rb_listenindex);
		RadioButton rb_result = (RadioButton) findViewById(R.id.rb_listenresult);
		rb_index.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				show(false);
			}
		});
		rb_result.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				show(true);
			}
		});
		rb_index.setChecked(true);
		show(false);
	}

	/** Puts the chosen page into the container; the results page is loaded once its view exists. */
	private void show(boolean result) {
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.layout_listentab, result ? resultFragment : indexFragment).commitNow();
		if (result) {
			resultFragment.loadData();
		}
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
		PublicUtils.activityList.remove(this);
		super.onDestroy();
	}
}
