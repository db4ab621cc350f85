/*
 * Runs as a started, never-bound service that turns server data for a stored mobile number into
 * system notifications. onStart reads the autohomework switch and stops the service when it is
 * off. Otherwise it queues getDataThread tasks on ThreadPoolUtils. Each task calls getInfo to fill
 * one of three list fields, then posts a notification per item and records its progress in
 * preferences. Last-fetch times are stored as millisecond strings under receivehomework and
 * receivescore, with "0" meaning never fetched. onDestroy starts the service again while
 * autohomework is still on, so it keeps running until that switch is cleared.
 */
package cn.teltaren.yzt;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import cn.teltaren.yzt.homework.ItemBean;
import cn.teltaren.yzt.homework.ItemSaxHandler;
import cn.teltaren.yzt.util.HttpTool;
import cn.teltaren.yzt.util.Notice;
import cn.teltaren.yzt.util.NoticeHandler;
import cn.teltaren.yzt.util.PreferencesUtils;
import cn.teltaren.yzt.util.PublicUtils;
import cn.teltaren.yzt.util.ServerUrl;
import cn.teltaren.yzt.util.ThreadPoolUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Background poller for homework and score notices. On each start it queues a fetch for any
 * category not fetched within the last interval hours, and one for service notices newer than
 * the stored maxid, but only while the hour is 7 to 23.
 */
public class NoticeService extends Service {
    private long times = 1000 * 60 * 60;//一小时的毫秒数
    /**
     * Minimum number of whole hours between two homework fetches, or between two score fetches.
     */
    private int interval = 6;
    /**
     * These lists are written by getInfo and read by getDataThread.run, and they are shared by
     * every task this service queues.
     */
    private List<ItemBean> scoreList;
    private List<ItemBean> homeworkList;
    private List<Notice> noticeList;
    private PreferencesUtils sysferences;

    @Override
    public IBinder onBind(Intent arg0) {
        // Binding is not supported; the service is only ever started.
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // Assigned before any task is queued, because getInfo and run read preferences through
        // this field.
        sysferences = PreferencesUtils.getnewInstance(getApplicationContext());
        Date current_date = new Date();
        // Date.getHours returns 0 to 23 in local time, so the window below runs from 07:00 through
        // 23:59.
        int hours = current_date.getHours();
        System.out.println("hours<<<<<<<<<<<<" + hours);
        boolean isRun = PreferencesUtils.getnewInstance(
                getApplicationContext()).getSysBoolean("autohomework", false);
        if (!isRun) {
            // When stopped this way, onDestroy finds autohomework off and does not restart the
            // service.
            stopSelf();
        } else {
            if (hours >= 7 && hours <= 23) {
                String receiveHomework = sysferences.getSysString(
                        "receivehomework", "0");
                // Whole hours since the last successful homework fetch, using integer division.
                // Example: a value stored 7.5 hours ago gives 27000000 / 3600000 = 7, which is at
                // least 6 and triggers a fetch; 5.9 hours gives 5, and the fetch is skipped.
                long receiveHomework_hour = receiveHomework.equals("0") ? 0 : (new Date(System.currentTimeMillis()).getTime() - Long.valueOf(receiveHomework)) / times;
                if (receiveHomework.equals("0") || receiveHomework_hour >= interval) {
                    getDataThread homework = new getDataThread();
                    homework.setType(0);
                    ThreadPoolUtils.execute(homework);
                }
                // Scores follow the same rule, timed separately under receivescore.
                String receiveScore = sysferences.getSysString("receivescore", "0");
                long receiveScore_hour = receiveScore.equals("0") ? 0 : (new Date(System.currentTimeMillis()).getTime() - Long.valueOf(receiveScore)) / times;
                if (receiveScore.equals("0") || receiveScore_hour >= interval) {
                    getDataThread score = new getDataThread();
                    score.setType(1);
                    ThreadPoolUtils.execute(score);
                }
                // The notice fetch has no interval check; it is queued on every start that falls
                // within the hour window.
                getDataThread notice = new getDataThread();
                notice.setType(3);
                ThreadPoolUtils.execute(notice);
            }
        }
    }

    @Override
    public void onDestroy() {
        System.out.println("NoticeService onDestroy...");
        // Restarting from onDestroy keeps the poller alive while autohomework is set; to stop it
        // for good, that preference has to be cleared first.
        if (PreferencesUtils.getnewInstance(getApplicationContext())
                .getSysBoolean("autohomework", false)) {
            Intent intent = new Intent();
            intent.setClass(this, NoticeService.class);
            startService(intent);
        }

    }

    /**
     * Runs on a pool thread and sets the list field that getDataThread.run reads next. Type 0
     * fetches homework, 1 fetches scores, and 3 fetches service notices after the stored maxid.
     * Exceptions are printed and swallowed, and the list field for that type is cleared.
     */
    @SuppressWarnings({"deprecation", "static-access"})
    private void getInfo(int type) {
        try {
            HashMap<String, String> map = new HashMap<String, String>();
            String mobile = sysferences.getPrvString("mobile", "");
            // With no stored mobile number, no request is made and all three lists are cleared,
            // whatever type was asked for, so run posts nothing.
            if (mobile.equals("")) {
                homeworkList = null;
                scoreList = null;
                noticeList = null;
            } else {
                if (type == 0) {
                    map.put("action", "gethomeworkmsg");
                    map.put("mobile", mobile);
                    // The response is parsed with a SAX handler. Only a message of "1" keeps the
                    // item list; any other message leaves the list null, so run posts nothing and
                    // keeps the old fetch time.
                    String responseStr = PublicUtils.getHttpResponse(ServerUrl.DEALMOBILE_URL, HttpTool.POST_DATA, map, true, getApplicationContext());
                    ItemSaxHandler handler = (ItemSaxHandler) PublicUtils.getHandler(new ItemSaxHandler(), responseStr);
                    String msg = handler.getMessage();
                    if (msg.equals("1")) {
                        homeworkList = handler.getItemBeanList();
                    } else {
                        homeworkList = null;
                    }
                } else if (type == 1) {
                    map.put("action", "getscoremsg");
                    map.put("mobile", mobile);
                    String responseStr = PublicUtils.getHttpResponse(ServerUrl.DEALMOBILE_URL, HttpTool.POST_DATA, map, true, getApplicationContext());
                    ItemSaxHandler handler = (ItemSaxHandler) PublicUtils.getHandler(new ItemSaxHandler(), responseStr);
                    String msg = handler.getMessage();
                    if (msg.equals("1")) {
                        scoreList = handler.getItemBeanList();
                    } else {
                        scoreList = null;
                    }
                } else if (type == 3) {
                    // The key combines the mobile number with "maxid", so each account keeps its
                    // own highest seen notice id.
                    int maxid = sysferences.getSysInt(mobile + "maxid", 0);
                    map.put("action", "getServcieNotice");
                    map.put("mobile", mobile);
                    map.put("maxid", String.valueOf(maxid));
                    String responseStr = PublicUtils.getHttpResponse(ServerUrl.DEALMOBILE_URL, HttpTool.POST_DATA, map, true, getApplicationContext());
                    NoticeHandler handler = (NoticeHandler) PublicUtils.getHandler(new NoticeHandler(), responseStr);
                    String msg = handler.getMessage();
                    if (msg.equals("1")) {
                        noticeList = handler.getLstNotice();
                    } else {
                        noticeList = null;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println(e.toString());
            // Clearing only this type's list stops run from posting items left over from an
            // earlier fetch of the same type.
            if (type == 0) {
                homeworkList = null;
            } else if (type == 1) {
                scoreList = null;
            } else if (type == 3) {
                noticeList = null;
            }
        }
    }

    /**
     * One task per fetch. setType must be called before the task is queued, because type defaults
     * to 0, which means homework.
     */
    class getDataThread implements Runnable {
        private int type;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        @Override
        public void run() {
            // getInfo runs first on the same pool thread, so the list it sets is in place before
            // the branch below reads it.
            getInfo(type);
            String title = "";
            Log.i("==========type=======", "" + type);
            if (type == 0) {
                Log.i("==========homeworkList=======", "" + type);
                title = "您今天有新的作业";
                if (homeworkList != null) {
                    for (int i = 0; i < homeworkList.size(); i++) {
                        Intent intent = new Intent(getApplicationContext(), PushNotificationActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("title", title);
                        bundle.putString("msg", homeworkList.get(i).getContent());
                        // Homework notifications use the odd ids from 7, score ones the even ids
                        // from 10, so neither overwrites the other. The same id goes into the
                        // extras that PushNotificationActivity.onNewIntent reads.
                        bundle.putInt("id", 7 + 2 * i);
                        intent.putExtras(bundle);

                        PublicUtils.showNotification(getApplicationContext(),
                                intent, 7 + 2 * i, title, homeworkList.get(i).getContent());
                    }
                    // The fetch time is saved only when a list came back, so a failed fetch is
                    // retried on the next start without waiting out the interval.
                    sysferences.putSysString("receivehomework", "" + System.currentTimeMillis());
                }
            } else if (type == 1) {
                Log.i("==========scoreList=======", "" + type);
                title = "您今天的作业已评分";
                if (scoreList != null) {
                    for (int i = 0; i < scoreList.size(); i++) {
                        Intent intent = new Intent(getApplicationContext(), PushNotificationActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("title", title);
                        bundle.putString("msg", scoreList.get(i).getContent());
                        // Score notifications use the even ids from 10.
                        bundle.putInt("id", 10 + 2 * i);
                        intent.putExtras(bundle);

                        PublicUtils.showNotification(getApplicationContext(),
                                intent, 10 + 2 * i, title, scoreList.get(i).getContent());
                    }
                    sysferences.putSysString("receivescore", "" + System.currentTimeMillis());
                }
            } else if (type == 3) {
                if (noticeList != null) {
                    String mobile = sysferences.getPrvString("mobile", "");
                    int maxid = sysferences.getSysInt(mobile + "maxid", 0);
                    for (int i = 0; i < noticeList.size(); i++) {
                        // Notice ids arrive as strings and are parsed to int. The notice id also
                        // serves as the notification id and the id in the extras.
                        int id = Integer.valueOf(noticeList.get(i).getId());
                        // Tracks the largest id seen. Example: with a stored maxid of 12 and
                        // notices 13 and 15, maxid ends at 15, and the next request asks for
                        // notices after 15.
                        if (id > maxid) {
                            maxid = id;
                        }
                        Intent intent = new Intent(getApplicationContext(), PushNotificationActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("title", noticeList.get(i).getNotice_title());
                        bundle.putString("msg", noticeList.get(i).getNotice());
                        bundle.putInt("id", id);
                        intent.putExtras(bundle);

                        PublicUtils.showNotification(getApplicationContext(),
                                intent, id, noticeList.get(i).getNotice_title(), noticeList.get(i).getNotice()
                                );
                    }
                    sysferences.putSysInt(mobile + "maxid", maxid);
                }
            }
        }
    }
}
