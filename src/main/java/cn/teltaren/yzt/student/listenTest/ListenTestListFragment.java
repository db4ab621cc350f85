/*
 * Fetches a paged list of listening and speaking mock test papers from the server and shows them
 * in an XRecyclerView, with three buttons that pick the gradeType filter. onActivityCreated wires
 * the widgets, the button listeners and the loading listener in that order. Every refresh or
 * load-more then goes through getListData, which fetches on a thread pool and fills the shared
 * listData on the UI thread. The fields pageNum and gradeType are the state that ties the buttons,
 * the loading listener and the request together. MyAdapter shows each paper with its score and
 * sends a row tap either to the exam start screen or, for non-VIP users on paid papers, to a
 * membership prompt.
 */
package cn.teltaren.yzt.student.listenTest;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.teltaren.yzt.MainTabActivity;
import cn.teltaren.yzt.R;
import cn.teltaren.yzt.extra.StudentWebDetailActivity;
import cn.teltaren.yzt.pojo.listentest.ListenListPaper;
import cn.teltaren.yzt.pojo.model.ResponseCode;
import cn.teltaren.yzt.util.Dialog.CustomDialog;
import cn.teltaren.yzt.util.PreferencesUtils;
import cn.teltaren.yzt.util.PublicUtils;
import cn.teltaren.yzt.util.ServerUrl;
import cn.teltaren.yzt.util.ThreadPoolUtils;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListenTestListFragment extends Fragment {
    private View view;
    private Context ctx;
    private Button check_all, check_xiao, check_chu;
    private XRecyclerView list_listentest;
    /**
     * Holds ListenListPaper rows. It is created in ListListener and shared by reference with
     * mAdapter, so the in-place changes made by getListData reach the screen once
     * notifyDataSetChanged runs.
     */
    private List listData;
    private MyAdapter mAdapter;
    /**
     * Filter sent as the gradeType request parameter: "0" from check_all, "1" from check_xiao and
     * "2" from check_chu. It starts at "0" to match check_all's initial "true" tag.
     */
    String gradeType = "0";
    private PreferencesUtils preference;
    /**
     * One-based page index for the next request. onRefresh resets it to 1 and onLoadMore
     * increments it. The UI callback in getListData also reads it to decide between clearing and
     * appending, and which completion call to make.
     */
    private int pageNum = 1;
    private List paperList;
    int times;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onResume() {
        // Reloads from page 1 every time the fragment resumes, including the first time.
        // list_listentest is already set here because onActivityCreated runs before onResume.
        list_listentest.refresh();
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated view is cached in the field, so a recreated view hierarchy reuses the same
        // widgets and keeps their state.
        if (view == null) {
            view = inflater.inflate(R.layout.listentest_list, null);
        }
        // A cached view may still be attached to the container from an earlier pass. A View can
        // have only one parent, so it is detached before it is returned.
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
     * Looks the widgets up through the activity rather than through view. That only works once the
     * fragment's view is attached to the activity, which is why it is called from
     * onActivityCreated and not from onCreateView.
     */
    private void findById() {
        list_listentest = (XRecyclerView) getActivity().findViewById(R.id.list_listentest);
        check_xiao = (Button) getActivity().findViewById(R.id.check_xiao);
        check_chu = (Button) getActivity().findViewById(R.id.check_chu);
        check_all = (Button) getActivity().findViewById(R.id.check_all);
        // Marks check_all as the selected filter, matching gradeType's initial "0".
        check_all.setTag("true");

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        list_listentest.setLayoutManager(layoutManager);
        list_listentest.setRefreshProgressStyle(22);
        list_listentest.setLoadingMoreProgressStyle(7);
        list_listentest.setArrowImageView(R.drawable.iconfont_downgrey);
        preference = PreferencesUtils.getnewInstance(getContext());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters here. findById must set the widget fields before setListener and
        // ListListener use them. ListListener creates listData and mAdapter, which the first
        // refresh from onResume needs.
        findById();
        setListener();
        ListListener();
    }

    private void getListData() {
        // The request runs off the main thread. gradeType and pageNum are read when the task runs,
        // not when it is queued.
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("gradeType", gradeType);
                // Every request asks for a fixed page size of 25 rows.
                map.put("pageSize", "25");
                map.put("pageNum", pageNum + "");
                final String jsonStr = PublicUtils.getHttpResponse(ServerUrl.SERVER_IP_NEW + "/speekTest/getPaperList.do", 3, map, false, null);
                Log.e("data-----", jsonStr);
                try {
                    // All changes to listData and the adapter happen on the UI thread, since
                    // RecyclerView data must only change there.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject data = ResponseCode.getResult(jsonStr, getContext());
                                if (data != null) {
                                    JSONArray jArray = data.getJSONArray("list");
                                    // Page 1 replaces the list, so refreshes and filter changes
                                    // drop the old rows, while later pages append to them.
                                    if (pageNum == 1) {
                                        listData.clear();
                                    }
                                    for (int i = 0; i < jArray.length(); i++) {
                                        ListenListPaper listenListP = new ListenListPaper();
                                        JSONObject jsonObj = jArray.getJSONObject(i);
                                        // Every field is required. A missing key throws, and the
                                        // catch below abandons the rest of this page. Rows added
                                        // before the throw stay in listData.
                                        String isFree = jsonObj.getString("ISFREE");
                                        String paperId = jsonObj.getString("PAPERID");
                                        String paperNum = jsonObj.getString("PAPERNUM");
                                        String paperTitle = jsonObj.getString("PAPERTITLE");
                                        String score = jsonObj.getString("SCORE");
                                        String scoreId = jsonObj.getString("SCORE_ID");
                                        listenListP.setScoreId(scoreId);
                                        // Only the exact string "1" marks a paper as free. Any
                                        // other value, including "0", gives false.
                                        listenListP.setIsfree(isFree.equals("1") ? true : false);
                                        listenListP.setPaperId(paperId);
                                        listenListP.setPaperNum(paperNum);
                                        listenListP.setPaperTitle(paperTitle);
                                        listenListP.setScore(score);
                                        listData.add(listenListP);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                // This runs even after a failed parse, so rows added before a
                                // throw are still shown.
                                mAdapter.notifyDataSetChanged();
                                // The completion call is chosen from pageNum as it is when the
                                // response arrives. Page 1 ends the pull-to-refresh header,
                                // and any other page ends the load-more footer. This also runs
                                // when getResult returns null or parsing fails.
                                if (pageNum == 1) {
                                    list_listentest.refreshComplete();
                                } else {
                                    list_listentest.loadMoreComplete();
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * onLoadMore increments pageNum before fetching. After a refresh has loaded page 1, the first
     * load-more requests page 2 and the next one page 3.
     */
    private void ListListener() {
        list_listentest.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                pageNum = 1;
                getListData();
            }

            @Override
            public void onLoadMore() {
                pageNum++;
                getListData();
            }
        });

        // listData and mAdapter are created here, after the loading listener is set but before any
        // fetch can run, since getListData touches both.
        listData = new ArrayList();
        mAdapter = new MyAdapter(listData);
        list_listentest.setAdapter(mAdapter);

    }

    /**
     * The three buttons act as a mutually exclusive filter. Each one maps to one gradeType value
     * and, when newly selected, shows its own selected look and resets the other two.
     */
    private void setListener() {
        check_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tag of "true" marks the selected button. Tapping the selected button only
                // deselects it and leaves gradeType unchanged. Tapping another button sets
                // gradeType, deselects the rest and reloads the list from page 1 with the new
                // gradeType.
                if (check_all.getTag() != null && check_all.getTag().equals("true")) {
                    setCheckText(check_all, false);
                    // setCheckText with false has already cleared the tag, so this repeats that
                    // step.
                    check_all.setTag(null);
                } else {
                    gradeType = "0";
                    setCheckText(check_all, true);
                    setCheckText(check_xiao, false);
                    setCheckText(check_chu, false);
                    check_all.setTag("true");
                    // refresh() goes through the loading listener's onRefresh, which resets
                    // pageNum to 1 before fetching.
                    list_listentest.refresh();
                }


            }
        });

        check_xiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (check_xiao.getTag() != null && check_xiao.getTag().equals("true")) {
                    setCheckText(check_xiao, false);
                    check_xiao.setTag(null);
                } else {
                    // Same pattern as check_all, with gradeType "1".
                    gradeType = "1";
                    setCheckText(check_xiao, true);
                    setCheckText(check_all, false);
                    setCheckText(check_chu, false);

                    check_xiao.setTag("true");
                    list_listentest.refresh();
                }
            }
        });
        check_chu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (check_chu.getTag() != null && check_chu.getTag().equals("true")) {
                    setCheckText(check_chu, false);
                    check_chu.setTag(null);
                } else {
                    // Same pattern as check_all, with gradeType "2".
                    gradeType = "2";
                    setCheckText(check_chu, true);
                    setCheckText(check_xiao, false);
                    setCheckText(check_all, false);
                    check_chu.setTag("true");
                    list_listentest.refresh();
                }
            }
        });

    }

    /**
     * Keeps the tag and the look in step. Unchecked gives the grey border, light blue text and a
     * null tag. Checked gives listenbg, white text and the tag "true", which is the value the
     * click handlers test.
     */
    private void setCheckText(Button toogle, boolean isChecked) {
        if (!isChecked) {
            toogle.setBackgroundResource(R.drawable.btn_border_gray);
            toogle.setTextColor(getResources().getColor(R.color.lightblue1));
            toogle.setTag(null);
        } else {
            toogle.setTag("true");
            toogle.setBackgroundResource(R.drawable.listenbg);
            toogle.setTextColor(getResources().getColor(R.color.white));

        }
    }

    /**
     * One-method callback that ViewHolder.onItemClickListener runs on a row tap. onBindViewHolder
     * supplies either the membership prompt or the exam launch.
     */
    interface ClickHandler {
        void doClick();
    }

    /**
     * Renders listData rows. It reads the same list instance that the fragment changes, so it
     * needs notifyDataSetChanged after each change.
     */
    class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {

        public List datas = null;

        public MyAdapter(List datas) {
            this.datas = datas;
        }

        //创建新View，被LayoutManager所调用
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.listen_list_item, viewGroup, false);
            return new ViewHolder(view);
        }

        //将数据与界面进行绑定的操作
        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int position) {

            // Rows are stored as raw List entries, so this cast must hold for every item.
            ListenListPaper listenListPaper = (ListenListPaper) datas.get(position);
            String paperId = listenListPaper.getPaperId();
            boolean isFree = listenListPaper.isfree();
            final String scoreId = listenListPaper.getScoreId();
            // The score string must parse as a number. A negative score means the paper has no
            // result yet. Otherwise the Double is shown with its decimal, so "85" becomes "85.0分".
            Double score = Double.parseDouble(listenListPaper.getScore());
            viewHolder.mTextView.setText(listenListPaper.getPaperTitle());
            viewHolder.list_score.setText(score + "分");
            if (score < 0) {
                viewHolder.list_undo.setVisibility(View.VISIBLE);
                viewHolder.list_score.setVisibility(View.GONE);
                viewHolder.list_lasttxt.setVisibility(View.GONE);
                // Holders are recycled, so the listener from a previous scored row must be removed
                // here, or a tap would open that row's result.
                viewHolder.layout_score.setOnClickListener(null);
                viewHolder.layout_score.setClickable(false);
            } else {
                viewHolder.list_undo.setVisibility(View.GONE);
                viewHolder.list_score.setVisibility(View.VISIBLE);
                viewHolder.list_lasttxt.setVisibility(View.VISIBLE);
                viewHolder.layout_score.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        // Opens the result page in StudentWebDetailActivity, passing the row's
                        // scoreId as a query parameter. scoreId is final so the listener can
                        // capture it.
                        String url = ServerUrl.URL_LISTENRESLUT + "?scoreId=" + scoreId;
                        intent.putExtra("url", url);
                        intent.setClass(getContext(), StudentWebDetailActivity.class);
                        intent.putExtra("title", "听说模拟考试");
                        startActivity(intent);
                    }
                });
            }

            // Reads the VIP flag from MainTabActivity's static childBean, so that field must be
            // set before any row binds.
            boolean isVip = MainTabActivity.childBean.isVip();
            // The condition reduces to !isVip && !isFree. Only non-VIP users on paid papers get
            // the prompt, while VIP users and free papers go straight to the exam.
            if (!isVip && (isVip || !isFree)) {

                viewHolder.onItemClickListener(new ClickHandler() {
                    @Override
                    public void doClick() {
                        CustomDialog.Builder resultBuilder = new CustomDialog.Builder(getContext());
                        resultBuilder.setTitle("温馨提示");
                        resultBuilder.setMessage("听说模拟考试为vip会员专享服务，想要体验完整版听说模拟考试，马上拨打客服热线400-000-000订购为会员，享受更多福利!");
                        // The positive button is labelled as cancel and only dismisses the dialog.
                        // The negative button calls the hotline.
                        resultBuilder.setPositiveButton("取消",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {
                                        dialog.dismiss();
                                    }
                                });
                        resultBuilder.setNegativeButton("拨打热线",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {
                                        // ACTION_CALL places the call to the number from
                                        // R.string.app_phone directly instead of opening the
                                        // dialer, which Android allows only with the CALL_PHONE
                                        // permission.
                                        Intent intent = new Intent(
                                                Intent.ACTION_CALL,
                                                Uri.parse(getString(R.string.app_phone)));
                                        startActivity(intent);
                                        dialog.dismiss();
                                    }
                                });
                        resultBuilder.create().show();
                    }
                });
            } else {
                // For a VIP user or a free paper, starts the exam flow in ListenTestReadyActivity
                // with the row's paperId.
                viewHolder.onItemClickListener(new ClickHandler() {
                    @Override
                    public void doClick() {
                        Intent intent = new Intent(getActivity(), ListenTestReadyActivity.class);
                        intent.putExtra("paperId", paperId);
                        getActivity().startActivity(intent);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // Counts the shared list, so the count follows listData after each
            // notifyDataSetChanged.
            return datas.size();
        }

        /**
         * Caches the row's views. The whole row (thisView) takes the item click, while
         * layout_score gets its own listener in onBindViewHolder.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView mTextView;
            public TextView list_score, list_lasttxt, list_undo;
            public ClickHandler clickHandler;
            public View thisView;
            public RelativeLayout layout_score;

            public ViewHolder(View view) {
                super(view);
                thisView = view;
                this.clickHandler = clickHandler;
                mTextView = (TextView) view.findViewById(R.id.txt_content);
                list_score = (TextView) view.findViewById(R.id.list_score);
                list_lasttxt = (TextView) view.findViewById(R.id.list_lasttxt);
                list_undo = (TextView) view.findViewById(R.id.list_undo);
                layout_score = (RelativeLayout) view.findViewById(R.id.layout_score);
            }

            /**
             * Sets a fresh listener on every bind, replacing the one left by the holder's previous
             * row.
             */
            public void onItemClickListener(final ClickHandler clickHandler) {
                thisView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickHandler.doClick();
                    }
                });
            }
        }

    }
}
