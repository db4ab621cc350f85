/*
 * Lets a student pick one of two area maps, then shows that area's cities as swipeable pages, each
 * page leading on to the city's spots. Picking an area sets areaId, resets the pager and fetches
 * the full city list on a pool thread. getDataHandler brings the list back to the main thread, and
 * showCityPage narrows it to areaId and inflates one view per city into the ViewPager. tourList,
 * areaId, nowPage, tourHost and fragments are shared across these steps, so areaId must be set
 * before the fetch starts. Back steps from the city pages to the area screen, and from the area
 * screen it finishes.
 */
package cn.teltaren.yzt.homework;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltaren.yzt.MainTabActivity;
import cn.teltaren.yzt.R;
import cn.teltaren.yzt.user.UserBean;
import cn.teltaren.yzt.util.Dialog.CustomDialog;
import cn.teltaren.yzt.util.ImageUtils;
import cn.teltaren.yzt.util.PreferencesUtils;
import cn.teltaren.yzt.util.PublicUtils;
import cn.teltaren.yzt.util.ThreadPoolUtils;

import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StudentTourCity extends FragmentActivity {
	
	private Context context;
	
	private RelativeLayout layout_center,tour_page,asia_area,europe_area,progress_bar,alert_div;
	private TextView btn_back,lab_title,intxt,page_view,alert_title,txtbtn_alert;
	
	private UserBean userBean=null;
	
	/**
	 * Holds the fetched list only briefly: getCityArea replaces it with the filtered subset, and
	 * the page listener reads that subset's size for the counter.
	 */
	private List<TourCityBean> tourList = new ArrayList<TourCityBean>(); 
	
	private PreferencesUtils preference,preferences;
	
	private  ProgressDialog proDialog;
	
	/**
	 * areaId is "1" or "2", set by the area click handlers and compared with each city's area id;
	 * chargetype comes from preferences, and "2" unlocks the second area.
	 */
	private String areaId,chargetype,nowSpot;
	
	private ImageView img_lock;
	
	private TextView txt_go;
	  
	/**
	 * One-based page number, reset to 1 by changeCityPage and kept by onPageSelected, so a rebuild
	 * from onActivityResult returns to the same page: page 3 gives setCurrentItem(2).
	 */
	private int  nowPage = 1;
	
	/**
	 * Host prefix joined directly to each city's picture path when loading the image.
	 */
	public static String tourHost;
	
	
	ViewPager  viewPager ;
	
	ArrayList<View> fragments = new ArrayList<View>();
	
	MyFragmentPagerAdapter  myFragmentPagerAdapter ;

    
	@Override 
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
		setContentView(R.layout.student_tour_city);
		
		PublicUtils.activityList.add(StudentTourCity.this);
		
		context = this;
		
		findView();
		
		setListener();
		
		
	}
		
	private void findView(){

		preference = PreferencesUtils.getnewInstance(context);
		viewPager =(ViewPager) findViewById(R.id.tour_citypage);
		layout_center = (RelativeLayout) findViewById(R.id.layout_center);
		tour_page = (RelativeLayout) findViewById(R.id.tour_page);
		asia_area = (RelativeLayout) findViewById(R.id.asia_area);
		europe_area = (RelativeLayout) findViewById(R.id.europe_area);
		intxt = (TextView) findViewById(R.id.intxt);
		progress_bar = (RelativeLayout) findViewById(R.id.progress_bar);
		lab_title = (TextView) findViewById(R.id.lab_title);
		alert_div = (RelativeLayout) findViewById(R.id.alert_div);
		txtbtn_alert = (TextView) findViewById(R.id.txtbtn_alert);
		preferences = PreferencesUtils.getnewInstance(context);
		chargetype = preferences.getPrvString("chargetype", "");
		btn_back = (TextView) findViewById(R.id.btn_back);
		page_view = (TextView) findViewById(R.id.page_view);
		alert_title = (TextView) findViewById(R.id.alert_title);
		img_lock = (ImageView) findViewById(R.id.img_lock);
		txt_go = (TextView) findViewById(R.id.page_view);
		
		// The same chargetype value "2" that hides this header lock also lets the second area open
		// without the member dialog.
		if(chargetype.equals("2")){
			img_lock.setVisibility(View.GONE);
		}else{
			img_lock.setVisibility(View.VISIBLE);
		}
		progress_bar.setVisibility(View.GONE);
		
		// MainTabActivity.childBean must already be set when this screen opens, or reading the
		// child name fails.
		String userName = MainTabActivity.childBean.getChildname();
		
		intxt.setText(userName+"你好！点击下面两大区域地图，进入选择城市页面，开启你的环球之旅吧！");
		
	}
	
	/**
	 * Shows the progress bar and hides the pager until the handler answers; nothing here waits for
	 * the result.
	 */
	private void getCityTourData(){
		
		progress_bar.setVisibility(View.VISIBLE);
		viewPager.setVisibility(View.GONE);
		Runnable task = new Runnable() {
			@Override
			public void run() {
				// Runs on a pool thread. tourHost and nowSpot are written here and read on the main
				// thread only after the message below arrives; the city list travels in the message.
				Map<String, Object> resMap  = HomeWorkService.getTourCityInfo(StudentTourCity.this,null);
				Message message = new Message();
				message.obj = resMap.get("dataObj");
				tourHost = (String) resMap.get("imgHost");
				String msg = (String) resMap.get("message");
				nowSpot = (String) resMap.get("nowSpot");
				Bundle bundle = new Bundle();
				bundle.putString("result", msg);
				bundle.putInt("type", 1);
				message.setData(bundle);
				getDataHandler.sendMessage(message);
			}
		};
		ThreadPoolUtils.execute(task);
	}
	
	/**
	 * Created while the activity is constructed on the main thread, so its messages run on the
	 * main looper and may touch views.
	 */
	Handler getDataHandler = new Handler(){
		public void handleMessage(Message msg){
			String result = msg.getData().getString("result");
			String res = msg.getData().getString("res");
			int type = msg.getData().getInt("type");
			// Only "1" builds the city pages. "500" and "0" only dismiss proDialog, and "-1" goes
			// to SessionOut. The progress bar is hidden on the "500" and "0" paths here and on the
			// "1" path inside showCityPage.
			if(result!=null){
				if(result.equals("500")){
					Toast.makeText(getApplicationContext(), "网络超时或出错!", Toast.LENGTH_LONG).show();
					progress_bar.setVisibility(View.GONE);
					if(proDialog!=null){
						proDialog.dismiss();
					}
				}else if(result.equals("0")){
					progress_bar.setVisibility(View.GONE);
					if(proDialog!=null){
						proDialog.dismiss();
					}
				}else if(result.equals("1")){
					switch(type){
					case 1:
						// msg.obj is the unfiltered list for both areas; showCityPage narrows it
						// right after.
						tourList = (List<TourCityBean>) msg.obj;
						showCityPage();
						break;
					}
				}else if(result.equals("-1")){
					PublicUtils.SessionOut(context);
					
				}
				
			}
			
		};
	};
	
	
	private void showCityPage(){
		
		getSupportFragmentManager();
		
		// Drops the previous views so a rebuild does not append the new cities after the old
		// pages.
		fragments.clear();
		
		// Must run before the counter and the loop, since both use the filtered size: 6 cities
		// with 4 in area "1" give "1/4".
		getCityArea(areaId);
		
		viewPager.setVisibility(View.VISIBLE);
		
		page_view.setText(nowPage+"/"+tourList.size());
		
		for(int i=0;i<tourList.size();i++){
			
			final TourCityBean tourCitybe = tourList.get(i);
			
			final String cityName = tourCitybe.getCityName();
			
			final String imgUrl = tourCitybe.getPicurl();
			
			final String status = tourCitybe.getStudyStatus();
			
			final String num = tourCitybe.getNum();
			
			final String cityId = tourCitybe.getCityId();
			
			final String SportId = tourCitybe.getSport_id();
			
			final String info = tourCitybe.getInfo();
			
			// Removes "<br/>" markers so the text shows plainly in the memo and in the alert
			// overlay.
			final String infoAfter = info.replace("<br/>","");
			
			LayoutInflater inflater = LayoutInflater.from(context);
			
			View textEntryView = inflater.inflate(R.layout.student_tour_fragment, null, false);
			
			TextView city = (TextView) textEntryView.findViewById(R.id.txt_cityname);
			
			ImageView img_city  = (ImageView) textEntryView.findViewById(R.id.img_city);
			
			TextView txt_memo = (TextView) textEntryView.findViewById(R.id.txt_memo);
			
			ImageView img_lock = (ImageView) textEntryView.findViewById(R.id.img_lock);
			
			TextView txt_ranking = (TextView) textEntryView.findViewById(R.id.txt_ranking);
			
			TextView txt_go = (TextView) textEntryView.findViewById(R.id.txt_go);
			
			img_lock.setVisibility(View.VISIBLE);
			
			txt_memo.setVisibility(View.GONE);
			
			txt_go.setVisibility(View.GONE);
			
			ImageLoader il = ImageUtils.getImageLoader(this); 
			
			il.displayImage(tourHost+imgUrl, img_city, ImageUtils.getImageOption(this));
			
			city.setText(cityName);
			
			txt_ranking.setText(num+"同学已完成");
			
			// Status "2" shows the lock and hides the finished count, "1" shows the go label, and
			// "0" shows the memo. Any other value keeps the defaults set above: lock shown, memo
			// and go hidden, count shown.
			if("2".equals(status)){
				img_lock.setVisibility(View.VISIBLE);
				txt_ranking.setVisibility(View.GONE);
			}else if("1".equals(status)){
				img_lock.setVisibility(View.GONE);
				txt_go.setVisibility(View.VISIBLE);
			}else if("0".equals(status)){
				txt_memo.setText(infoAfter);
				img_lock.setVisibility(View.GONE);
				txt_memo.setVisibility(View.VISIBLE);
			}
			
			fragments.add(textEntryView);
			// Statuses "1" and "0" open the spot screen, and only "1" also passes nowSpot. Every
			// other status shows the overlay with this city's text and a close button.
			textEntryView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					if("1".equals(status)||"0".equals(status)){
						Intent intent = new Intent();
						intent.setClass(StudentTourCity.this,StudentTourSpot_p1.class);
						intent.putExtra("cityId", cityId);
						intent.putExtra("spotId", SportId);
						intent.putExtra("cityName", cityName);
						if("1".equals(status)){
							intent.putExtra("nowSpot", SportId);
						}
						// Request code 1 is the one onActivityResult checks before refreshing.
						startActivityForResult(intent,1);
					}else{
						alert_div.setVisibility(View.VISIBLE);
						alert_title.setText(infoAfter);
						txtbtn_alert.setOnClickListener(new View.OnClickListener(){
							@Override
							public void onClick(View v) {
								alert_div.setVisibility(View.GONE);
							}
						});
					}
				}
			});
			
		}
		// The adapter wraps the fragments list itself, so clearing fragments elsewhere empties the
		// adapter's pages too.
		myFragmentPagerAdapter =new MyFragmentPagerAdapter(fragments);
		viewPager.setAdapter(myFragmentPagerAdapter);
		viewPager.setCurrentItem(nowPage-1);
		if(viewPager.getAdapter()!=null){
			viewPager.getAdapter().notifyDataSetChanged();
		}
		
		// A limit equal to the page count keeps every city view attached instead of destroying and
		// re-adding off-screen pages.
		viewPager.setOffscreenPageLimit(fragments.size());
		
		viewPager.setPageMargin(PublicUtils.getPixelByDip(this, 22)); // 页面的间距
		
		progress_bar.setVisibility(View.GONE);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
			@Override
			public void onPageSelected(int position) {
				// position is zero-based, so it is shifted to keep nowPage and the "n/total" text
				// one-based.
				nowPage = position+1;
				page_view.setText((position+1)+"/"+tourList.size());
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		
	}
	
	/**
	 * Pages are views inflated ahead of time. instantiateItem adds the view at a position and
	 * returns that same view as its key, isViewFromObject matches by identity, and destroyItem
	 * detaches it.
	 */
	class MyFragmentPagerAdapter extends PagerAdapter {
		
		List<View> viewlist = new ArrayList<View>();
		
        public MyFragmentPagerAdapter(List<View> viewlist) {
            this.viewlist = viewlist;
        }
             
        @Override
        public int getCount() {
            return viewlist.size();
        }
     
   		@Override
   		public Object instantiateItem(ViewGroup container, final int position) {
   			// A view can only be added while it has no parent, so it must have been removed by
   			// destroyItem before the pager asks for it again.
   			container.addView(viewlist.get(position));
   			return viewlist.get(position);
   		}
        
   		@Override
   		public boolean isViewFromObject(View view, Object object) {
   			return view == object;
   		}
   		
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        	container.removeView((View) object);  
        }
        
           	
    }
	
	private void setListener(){
		asia_area.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// areaId is set before changeCityPage because the filter in showCityPage reads it
				// once the fetch returns.
				areaId = "1";
				changeCityPage();
				lab_title.setText("亚洲游学路线");
			}
		});
		europe_area.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				areaId = "2";
				lab_title.setText("欧洲游学路线");
				// The title changes either way, but without chargetype "2" a dialog offers cancel
				// or a call and the city pages are not loaded.
				if(chargetype.equals("2")){
					 changeCityPage();
				}else{
					CustomDialog.Builder resultBuilder=new CustomDialog.Builder(context);
					resultBuilder.setTitle("温馨提示");
					resultBuilder.setMessage("游学团为vip会员专享服务，想要体验完整版游学团，马上拨打客服热线"+"400-123-4567"+"订购为会员，享受更多福利!");
					resultBuilder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
						}
					});
					resultBuilder.setNegativeButton("拨打热线", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// ACTION_CALL dials the number from the app_phone resource directly,
							// which Android allows only with the CALL_PHONE permission.
							Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse(getString(R.string.app_phone)));
							startActivity(intent); 
							dialog.dismiss();
						}
					});
					resultBuilder.create().show();
					
				}
			}
		});
		
		btn_back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// On the city pages this returns to the area screen without fetching again; on the
				// area screen it closes the activity.
				if(layout_center.getVisibility()==View.VISIBLE){
					finish();
				}else{
					lab_title.setText("游学团");
					progress_bar.setVisibility(View.GONE);
			        layout_center.setVisibility(View.VISIBLE);
			        tour_page.setVisibility(View.GONE);
				}
			}
		});
	}
	
	// keeps only the cities of the chosen area
	private void getCityArea(String areaId){
		
		// A new list is built instead of removing in place, keeping server order. areaId is
		// non-null here because pages are only built after an area click.
		List<TourCityBean> tourListNow = new ArrayList<TourCityBean>();
		
		for(int i=0;i<tourList.size();i++){
			TourCityBean tc =  tourList.get(i);
			if(areaId.equals(tc.getArea_id())){
				tourListNow.add(tc);
			}
		}
		tourList = tourListNow;
	}
	
	/**
	 * Detaches the adapter, clears the counter and resets nowPage to 1 before fetching, so no
	 * pages from the previous area stay visible while loading.
	 */
	private void changeCityPage(){
		progress_bar.setVisibility(View.VISIBLE);
		fragments.clear();
		viewPager.setAdapter(null);
		page_view.setText("");
		nowPage = 1;
		
		if(viewPager!=null){
			viewPager.removeAllViews();
		}
		if(myFragmentPagerAdapter!=null){
			myFragmentPagerAdapter.notifyDataSetChanged();
		}
		getCityTourData();
		layout_center.setVisibility(View.GONE);
        tour_page.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1 && resultCode == RESULT_OK) {
			// Only a "refresh" extra of 1 refetches; the default 0 leaves the pages as they are.
			// nowPage is not reset, so the rebuilt pager reopens on the same city.
			int type = data.getIntExtra("refresh", 0);
			if(type==1){
				fragments.clear();
				getCityTourData();
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Mirrors btn_back. super.onKeyDown is not called for the back key, so this branch alone
		// decides what back does.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			if(layout_center.getVisibility()==View.VISIBLE){
				finish();
			}else{
				lab_title.setText("游学团");
				progress_bar.setVisibility(View.GONE);
		        layout_center.setVisibility(View.VISIBLE);
		        tour_page.setVisibility(View.GONE);
			}
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	
	
	@Override
	protected void onPause() {
		// Paired with onResume so the statistics service records the time spent on this screen.
		StatService.onPause(this);
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onDestroy() {
		// Undoes the registration in PublicUtils.activityList made in onCreate.
		PublicUtils.activityList.remove(this);
		super.onDestroy();
	}
}
