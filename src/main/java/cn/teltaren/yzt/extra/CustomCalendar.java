/*
 * Shows a single-selection calendar running from today to the first day of the month four months
 * ahead, with the day passed in the "dateStr" extra preselected. Tapping a day returns it as
 * "dateStr" in yyyy-MM-dd form and closes the screen. onCreate registers the activity in
 * PublicUtils.activityList and onDestroy removes it. findById must run before setListener, because
 * the listeners attach to the views it looks up.
 */
package cn.teltaren.yzt.extra;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.teltaren.yzt.R;
import cn.teltaren.yzt.util.PublicUtils;

import com.squareup.timessquare.CalendarPickerView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CustomCalendar extends Activity{

	String dateStr;
	TextView btn_back;

	CalendarPickerView calendar;

	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		setContentView(R.layout.custom_calendar);
		PublicUtils.activityList.add(this);
		findById();
		setListener();
		
	}

	private void initData() {
		
	}

	private void findById() {
		btn_back = (TextView) findViewById(R.id.btn_back);
		calendar = (CalendarPickerView)findViewById(R.id.calendar_view);
		dateStr = getIntent().getExtras().getString("dateStr");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");  
		Calendar nextYear = Calendar.getInstance();
		Date dateNext = new Date();
		// Defaults to now, so the picker preselects today when "dateStr" is absent, fails to
		// parse or lies before today (an older homework being edited), which it can't select.
		Date date=new Date();
		try {
			// the last selectable day is the first of the month four months ahead
			nextYear.add(Calendar.MONTH, 4);
			String year = nextYear.get(Calendar.YEAR) + "-"
					+ (nextYear.get(Calendar.MONTH) + 1) + "-" + 1;
			dateNext = sdf.parse(year);
			// Formatting and re-parsing today drops the time of day, so a dateStr equal to today's
			// date counts as not before it and is kept.
			if(dateStr!=null&&!sdf.parse(dateStr).before(sdf.parse(sdf.format(date)))){
				 date = sdf.parse(dateStr);
			}
        } catch (Exception e) {  
            e.printStackTrace();  
        }  
		
		Calendar lastYear = Calendar.getInstance();
		lastYear.setTime(new Date());
		  
		calendar.init(lastYear.getTime(), dateNext)
				.inMode(CalendarPickerView.SelectionMode.SINGLE).withSelectedDate(date);
	}

	private void setListener() {
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		calendar.setCellClickInterceptor(new CalendarPickerView.CellClickInterceptor() {
			
			@Override
			public boolean onCellClicked(Date date) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				String dateSt = sdf.format(date);
				Intent intent = new Intent();
				intent.putExtra("dateStr", dateSt);
				// Result code 0 is Activity.RESULT_CANCELED, so a caller must read the "dateStr"
				// extra without filtering on RESULT_OK.
				setResult(0, intent);
				finish();
				// Returning false lets the picker go on with its own handling of the click after
				// the result is set.
				return false;
			}
		});
	}

	@Override
	protected void onDestroy() {
		PublicUtils.activityList.remove(this);
		super.onDestroy();
	}
}
