/*
 * Shows a full-screen dialog whose ViewPager pages through listening-test results, one page per
 * result record, with an empty placeholder page at either end when an earlier or later month can
 * be loaded. The Builder fills dataList from the records passed in. addPageView then inflates one
 * item view per entry into fragments, which the adapter reads directly. When the pager settles on
 * a page, the adapter's setPrimaryItem either fills in the scores or, on a placeholder page, works
 * out the neighbouring month from dateArr. getDetailPage fetches that month on a worker thread,
 * then rebuilds dataList, fragments and isLoadMap on the UI thread and refreshes the pager.
 */
package cn.teltaren.yzt.util.Dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.teltaren.yzt.R;
import cn.teltaren.yzt.pojo.model.ResponseCode;
import cn.teltaren.yzt.student.listenTest.ListenTestReadyActivity;
import cn.teltaren.yzt.util.HttpTool;
import cn.teltaren.yzt.util.PreferencesUtils;
import cn.teltaren.yzt.util.PublicUtils;
import cn.teltaren.yzt.util.ServerUrl;
import cn.teltaren.yzt.util.ThreadPoolUtils;

import com.kaopiz.kprogresshud.KProgressHUD;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogListenResult extends Dialog {
    public DialogListenResult(Context context) {
        super(context);
    }

    public DialogListenResult(Context context, int theme) {
        super(context, theme);
    }



    /**
     * Call create() after the constructor; every other method relies on the dialog, viewPager and
     * progressHUD that create() sets up.
     */
    public static class Builder {
        private View contentView;
        /**
         * Page model, kept index-aligned with fragments: an empty string marks a placeholder edge
         * page and a Map holds one result record.
         */
        private List dataList = new ArrayList();

        DialogListenResult dialog;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;
        ViewPager viewPager;
        /**
         * Result records for the month first shown, as Maps carrying at least a "date" key;
         * getDetailPage replaces the list with the fetched month's records.
         */
        private List dateDetail;
        /**
         * One inflated view per dataList entry; the adapter keeps this same list object, so
         * clearing and refilling it changes what the pager shows.
         */
        final ArrayList<View> fragments=new ArrayList<>();
        private Fragment fragment;
        private Context context;
        public boolean isVip;
        AlertType type;
        private String tarDate;
        /**
         * Page position to "already handled", so each page is filled or triggers a fetch only once
         * per rebuild; it is cleared whenever the pages are rebuilt.
         */
        private Map<Integer,Boolean> isLoadMap= new HashMap<>();
        /**
         * Month currently shown, as "yyyy-MM"; placeholder rules and dateArr lookups compare
         * against it.
         */
        private String nowMoth;
        private KProgressHUD progressHUD;
        public boolean isCheck;
        private String nowDate;
        /**
         * Earliest month ("yyyy-MM") that can be reached: a month not after it gets no left
         * placeholder page.
         */
        private String dateFormatLimit = "2017-07";
        /**
         * Month list whose elements are JSON object strings with a "date" field; it is searched by
         * substring for the current month and indexed to find its neighbours.
         */
        private String[] dateArr;
        /**
         * tarDate must be a "yyyy-MM" string; create() parses it to decide the placeholders and
         * the starting page.
         */
        public Builder(Context context, Fragment fragment, List dateDetail, String tarDate, String[] dateArr) {
            this.dateArr=dateArr;
            this.fragment = fragment;
            this.context = context;
            this.dateDetail = dateDetail;
            this.tarDate = tarDate;
        }
        //设置里面的View
        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }
        //设置确定键监听器
        public Builder setPositiveButton(
                DialogInterface.OnClickListener listener) {
            positiveButtonClickListener = listener;
            return this;
        }
        //设置取消键监听器--即右边键
        public Builder setNegativeButton(
                DialogInterface.OnClickListener listener) {
            negativeButtonClickListener = listener;
            return this;
        }
        //创建式样
        boolean isleft =true;
        /**
         * Builds the pages for the starting month, wires up the adapter and selects the page whose
         * record date equals tarDate.
         */
        public DialogListenResult create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            dialog = new DialogListenResult(context, R.style.Dialog);
            View layout = inflater.inflate(R.layout.dialog_listenresult, null);

            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            viewPager = (ViewPager) layout.findViewById(R.id.page_listenres);
            progressHUD = KProgressHUD.create(context)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setCancellable(true)
                    .setAnimationSpeed(2)
                    .setDimAmount(0.5f);
            dialog.setContentView(layout);
            String nowdateStr = new SimpleDateFormat("yyyy-MM").format(new Date());
            Date dateLimit = new Date();
            Date tarDate = new Date();
            // If parsing fails, both dates stay at "now", so the left-placeholder test below
            // compares two current times.
            try {
                tarDate = new SimpleDateFormat("yyyy-MM").parse(this.tarDate);
                nowMoth = new SimpleDateFormat("yyyy-MM").format(tarDate);
                dateLimit = new SimpleDateFormat("yyyy-MM").parse(dateFormatLimit);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // A leading placeholder is added only when the month is later than dateFormatLimit,
            // which lets the user swipe left into the previous month.
            if (tarDate.after(dateLimit)&&!nowMoth.contains(dateFormatLimit)){
                dataList.add("");
            }
            for (int i = 0; i <dateDetail.size() ; i++) {
                Map deatil = (Map) dateDetail.get(i);
                dataList.add(deatil);
            }
            // No trailing placeholder for the current month, since there is no later month to
            // load.
            if (!nowMoth.contains(new SimpleDateFormat("yyyy-MM").format(new Date()))){
                dataList.add("");
            }
            addPageView();
            // The adapter gets the fragments list itself rather than a copy; later rebuilds
            // therefore only need notifyDataSetChanged.
            MyFragmentPagerAdapter myFragmentPagerAdapter = new MyFragmentPagerAdapter(fragments);

            viewPager.setAdapter(myFragmentPagerAdapter);
            if (viewPager.getAdapter() != null) {
                viewPager.getAdapter().notifyDataSetChanged();

            }
            // Keeping every page alive stops the pager from destroying views, which the adapter
            // would re-add from the same list.
            viewPager.setOffscreenPageLimit(fragments.size());
            viewPager.setPageMargin(PublicUtils.getPixelByDip(context, 22));
            // Placeholder entries are skipped because they are not Maps. If several records share
            // the date, the last match wins.
            for (int i = 0; i <dataList.size(); i++) {
               if (!"".equals(dataList.get(i))){
                if (((Map)dataList.get(i)).get("date").equals(this.tarDate)){
                    viewPager.setCurrentItem(i);
                }}
            }
            // Back (first press only, not auto-repeat) closes the dialog and consumes the key.
            dialog.setOnKeyListener(new OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    boolean result = false;
                    if (keyCode == KeyEvent.KEYCODE_BACK
                            && event.getRepeatCount() == 0) {
                        result = true;
                        dialog.dismiss();
                    }
                    return result;
                }
            });
            // The window is forced to fill the screen, and outside touches do not close it.
            Window window = dialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
            dialog.setCanceledOnTouchOutside(false);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrollStateChanged(int arg0) {

                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {


                }

                @Override
                public void onPageSelected(int arg0) {
                  }
            });

            return dialog;
        }

        /**
         * Returns the index of the first dateArr element (a {"date":"yyyy-MM"} object) that holds
         * nowMoth, or 0 when nothing matches. A result of 0 is therefore ambiguous.
         */
        private int getMothPos(String nowMoth) {
            int pos=0;
            for (int i = 0; i <dateArr.length ; i++) {
                if (dateArr[i].contains(nowMoth)){
                    pos =i ;
                    break;
                }
            }
            return pos;
        }

        /**
         * Runs the fetch for month on the thread pool with the HUD showing. The response is
         * applied on the UI thread, where it replaces every page; the page to land on depends on
         * isleft.
         */
        private void getDetailPage(final String month) {
            progressHUD.show();
            ThreadPoolUtils.execute(new Runnable() {
                @Override
                public void run() {
                    // The server is asked for all scores of the given month via a POST with a
                    // single "date" parameter.
                    HashMap<String, String> map = new HashMap<>();
                    map.put("date", (month));
                  final String jsonStr=PublicUtils.getHttpResponse(ServerUrl.SERVER_IP_NEW+"/speekTest/getAllScore.do", HttpTool.POST_DATA, map, false, null);
                    // List and view changes must happen on the UI thread. If the fragment is no
                    // longer attached when the response arrives, the response is dropped.
                    final Activity activity = fragment.getActivity();
                    if (activity == null) return;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // nowMoth moves to the requested month. If the response below fails
                            // to parse, the previous month and pages are restored.
                            String oldMoth = nowMoth;
                            // A copy of the page list is taken so the catch block can restore it
                            // after clear() empties the shared list.
                            List oldList = new ArrayList(dataList);
                            nowMoth  = month;
                            progressHUD.dismiss();
                            dataList.clear();
                            // isLoadMap is cleared so that every rebuilt page is filled again when
                            // it becomes primary.
                            isLoadMap.clear();
                            fragments.clear();
                            Date tarDate = new Date();
                            Date dateLimit = new Date();
                            try {
                                dateLimit = new SimpleDateFormat("yyyy-MM").parse(dateFormatLimit);
                                tarDate=new SimpleDateFormat("yyyy-MM").parse(nowMoth);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            // Leading placeholder for the new month when it is later than
                            // dateFormatLimit, mirroring create().
                            if (tarDate.after(dateLimit)&&!(new SimpleDateFormat("yyyy-MM").format(new Date())).contains(dateFormatLimit)){
                                dataList.add("");
                            }

                            try {
                                JSONObject dataJson = ResponseCode.getResult(jsonStr, fragment.getContext());
                                // Each element of "list" becomes one Map record with date, title,
                                // paper id, total and three part scores.
                                JSONArray dataArr = dataJson.getJSONArray("list");
                                if (dataArr!=null){
                                    dateDetail =  new ArrayList<>();
                                    for (int i = 0; i <dataArr.length() ; i++) {
                                        JSONObject data = dataArr.getJSONObject(i);
                                        String total = data.getString("totalScore");
                                        String cr_date = data.getString("cr_date");
                                        JSONArray detailArr= data.getJSONArray("detail");
                                        String paperTitle = data.getString("paper_title");
                                        String paperIid = data.getString("paper_id");
                                        //计算每个部分的分数
                                        Map resMap = new HashMap();
                                        resMap.put("date", cr_date);
                                        resMap.put("paperTitle", paperTitle);
                                        resMap.put("paperIid", paperIid);
                                        resMap.put("total", total);
                                        double part1Score=0;
                                        double part2Score=0;
                                        double part3Score=0;
                                        // Detail scores are summed by their "PART" value; parts
                                        // other than "1", "2" or "3" are ignored. For example,
                                        // PART 1 scores 2.5 and 3 give part1Score 5.5.
                                        for (int y = 0; y <detailArr.length() ; y++) {
                                            JSONObject jsonObj = detailArr.getJSONObject(y);
                                            String part = jsonObj.getString("PART");
                                            double score = Double.parseDouble(jsonObj.getString("SCORE"));
                                            if ("1".equals(part)){
                                                part1Score+=score;
                                            }
                                           else if ("2".equals(part)){
                                                part2Score+=score;
                                            }
                                            else if ("3".equals(part)){
                                                part3Score+=score;
                                            }
                                        }
                                        part1Score =PublicUtils.formatDouble(part1Score,null);
                                        part2Score =PublicUtils.formatDouble(part2Score,null);
                                        part3Score =PublicUtils.formatDouble(part3Score,null);
                                        resMap.put("part1Score", part1Score);
                                        resMap.put("part2Score", part2Score);
                                        resMap.put("part3Score", part3Score);
                                        dataList.add(resMap);
                                    }
                                    // Trailing placeholder when the fetched month is earlier than
                                    // the current one, so a later month can still be loaded.
                                    if (tarDate.before(new Date())&&
                                            !(new SimpleDateFormat("yyyy-MM").format(new Date())).contains(nowMoth)){
                                        dataList.add("");
                                    }
                                    // fragments was cleared above, so addPageView rebuilds the
                                    // views from scratch to match dataList.
                                    addPageView();
                                    viewPager.getAdapter().notifyDataSetChanged();
                                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM");
                                    Date nowDate2 = simpleDateFormat.parse(nowMoth);
                                    Date tarDate2 = simpleDateFormat.parse(month);
                                    // After a right-edge fetch the pager lands on item 1, the
                                    // first record after the leading placeholder. After a
                                    // left-edge fetch it lands on the last record: with five
                                    // entries (placeholder, three records, placeholder) that is
                                    // item 3, and with [placeholder, record] it is item 1.
                                    if(!isleft){
                                        viewPager.setCurrentItem(1,false);
                                    }else{
                                        if (dataList.size()>2 || (dataList.size()==2 && !"".equals(dataList.get(0)))){
                                        viewPager.setCurrentItem(dataList.size()-2,false);
                                    }else{
                                            viewPager.setCurrentItem(dataList.size()-1,false);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                nowMoth = oldMoth;
                                dataList.clear();
                                dataList.addAll(oldList);
                                fragments.clear();
                                addPageView();
                                viewPager.getAdapter().notifyDataSetChanged();
                            }
                        }
                    });
                }
            });
        }

        /**
         * After a 3000 ms delay, replaces the pages with one leading placeholder and four fixed
         * string entries, then shows the last one.
         */
        private void getPagerData() {
            progressHUD.show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    fragment.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressHUD.dismiss();
                            isLoadMap.clear();
                            dataList.clear();
                            fragments.clear();
                            dataList.add("");
                            dataList.add("6-01");
                            dataList.add("6-02");
                            dataList.add("6-03");
                            dataList.add("6-04");
                            addPageView();
                            viewPager.getAdapter().notifyDataSetChanged();
                            viewPager.setCurrentItem(dataList.size() - 1, false);
                        }
                    });
                }
            },3000);
        }

        /**
         * Appends one view per dataList entry without clearing first; callers clear fragments
         * beforehand so the indices stay aligned.
         */
        private void addPageView() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            for (int i = 0; i < dataList.size(); i++) {
                View textEntryView = inflater.inflate(
                        R.layout.dialog_listenresult_item, null,
                        false);
                final RelativeLayout view_close = (RelativeLayout) textEntryView.findViewById(R.id.view_close);
                // Each page's close area dismisses the whole dialog.
                view_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                fragments.add(textEntryView);
            }
        }
        /**
         * Serves the prebuilt views in fragments by position; views are added to and removed from
         * the container directly, never re-inflated.
         */
        class MyFragmentPagerAdapter extends PagerAdapter {
            List<View> viewlist = new ArrayList<View>();
            public MyFragmentPagerAdapter(List<View> viewlist){
                super();
                this.viewlist = viewlist;
            }
            /**
             * Counts how many getItemPosition calls remain that should answer POSITION_NONE after
             * a refresh.
             */
            int mChildCount = 0;
            @Override
            public int getCount() {
                return this.viewlist.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The same view object is returned as the page key, which is what isViewFromObject
                // compares against.
                container.addView(viewlist.get(position));
                return viewlist.get(position);
            }
                @Override
                public void setPrimaryItem(ViewGroup container, int position, Object object) {
                    super.setPrimaryItem(container, position, object);
                    View view = viewlist.get(position);
                    String nowdateStr = new SimpleDateFormat("yyyy-MM").format(new Date());
                    Date dateLimit = new Date();
                    Date tarDate = new Date();
                    try {
                        tarDate = new SimpleDateFormat("yyyy-MM").parse(nowMoth);
                        dateLimit = new SimpleDateFormat("yyyy-MM").parse(dateFormatLimit);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    //第一项为黑色标签页，后面才为每月的考试成绩详情，
                    if (isLoadMap.get(position) == null || !isLoadMap.get(position)) {
                        // The placeholder's content is hidden and the pager steps to item 1 while
                        // the previous month loads.
                        if(tarDate.after(dateLimit)&&position ==0){
                            isleft=true;
                            // 访问服务器，更新数据并增加新一页
                            isLoadMap.put(position, true);
                            LinearLayout layout_all = (LinearLayout) view.findViewById(R.id.layout_all);
                            RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.view_context);
                            layout_all.setVisibility(View.GONE);
                            viewPager.setCurrentItem(1,false);
                          // One month back in dateArr, clamped at 0. For example, if nowMoth
                          // matches index 2, index 1 is fetched; a match at index 0 (or no match,
                          // which also returns 0) fetches index 0 again.
                          int indexMoth= getMothPos(nowMoth);
                             indexMoth-=1;
                            indexMoth =indexMoth<0?0:indexMoth;
                            String moth =dateArr[indexMoth];
                            try {
                                JSONObject json = new JSONObject(moth);
                                getDetailPage(json.getString("date"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        else if(!nowMoth.contains(nowdateStr)&&position==dataList.size()-1){
                            isleft=false;

                            isLoadMap.put(position, true);
                            LinearLayout layout_all = (LinearLayout) view.findViewById(R.id.layout_all);
                            RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.view_context);
                            layout_all.setVisibility(View.GONE);
                            viewPager.setCurrentItem(1,false);
                            int indexMoth= getMothPos(nowMoth);
                            indexMoth+=1;
                            indexMoth =indexMoth<dateArr.length?indexMoth:dateArr.length-1;
                            String moth =dateArr[indexMoth];
                            try {
                                JSONObject json = new JSONObject(moth);
                                getDetailPage(json.getString("date"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }else
                        {   isLoadMap.put(position, true);
                        // 设置成绩详情页数据
                        TextView txt_date = (TextView) view.findViewById(R.id.txt_datestr);
                        TextView txt_title = (TextView) view.findViewById(R.id.txt_title);
                        TextView txt_total = (TextView) view.findViewById(R.id.txt_total);
                        TextView txt_scorepart1 = (TextView) view.findViewById(R.id.txt_scorepart1);
                        TextView txt_scorepart2 = (TextView) view.findViewById(R.id.txt_scorepart2);
                        TextView txt_scorepart3 = (TextView) view.findViewById(R.id.txt_scorepart3);
                        Button btn_agin = (Button) view.findViewById(R.id.btn_agin);
                        Map resMap = (Map) dataList.get(position);
                        String date = resMap.get("date").toString();
                        String paperTitle = resMap.get("paperTitle").toString();
                        String total = resMap.get("total").toString();
                        String  part1Score = resMap.get("part1Score").toString();
                        String  part2Score = resMap.get("part2Score").toString();
                        String  part3Score = resMap.get("part3Score").toString();
                        final String  paperId = resMap.get("paperIid").toString();
                            txt_date.setText("完成时间 "+date);
                            txt_title.setText(paperTitle);
                            txt_total.setText(total);
                            txt_scorepart1.setText(part1Score);
                            txt_scorepart2.setText(part2Score);
                            txt_scorepart3.setText(part3Score);
                            // The retry button opens the test-ready screen for this record's
                            // paper, passing its id as "paperId".
                            final Activity context =fragment.getActivity();
                        btn_agin.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PreferencesUtils.getnewInstance(context);
                                Intent intent =new Intent(context, ListenTestReadyActivity.class);
                                intent.putExtra("paperId", paperId);
                                context.startActivity(intent);
                            }
                        });}
                    }

                }
                @Override
                public boolean isViewFromObject(View arg0, Object arg1) {
                    return arg0 == arg1;
                }

                @Override
                public void destroyItem(ViewGroup container, int position,
                                        Object object) {
                    container.removeView((View) object);
                }

                // 数据刷新后返回POSITION_NONE，使各页重新创建
                @Override
                public int getItemPosition(Object object) {
                    // After notifyDataSetChanged, the next getCount() calls here return
                    // POSITION_NONE, so the pager drops its current pages and re-instantiates them
                    // from the rebuilt list.
                    if (mChildCount > 0) {
                        mChildCount--;
                        return POSITION_NONE;
                    }
                    return super.getItemPosition(object);
                }

                //下面是强制重绘的函数
                @Override
                public void notifyDataSetChanged() {
                    // The countdown is armed to the new page count before the pager asks for
                    // positions.
                    mChildCount = getCount();
                    super.notifyDataSetChanged();
                }
            }
    }

    public enum AlertType {
        NEW, VIP, NOVIP
    }
}
