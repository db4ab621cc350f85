/*
 * Prepares one listening-test paper, named by the "paperId" intent extra, for offline use. It
 * fetches the paper's JSON from the server on a pool thread, parses its audio list, and downloads
 * each audio file into mDir on its own thread. Those threads report to the UI-thread Handler,
 * which turns the shared updateCount into a 10–100% progress figure. Once every file is in, the
 * handler swaps to the finished layout and stores the JSON under "listen_<paperId>". Preference
 * keys decide on entry whether the download runs again, and the start button hands the paperId to
 * ListenTestMainActivity.
 */
package cn.teltaren.yzt.student.listenTest;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltaren.yzt.R;
import cn.teltaren.yzt.base.UI.BaseActivity;
import cn.teltaren.yzt.pojo.listentest.ListenPage;
import cn.teltaren.yzt.pojo.model.ResponseCode;
import cn.teltaren.yzt.util.Dialog.CustomDialog;
import cn.teltaren.yzt.util.FileUtils;
import cn.teltaren.yzt.util.HttpTool;
import cn.teltaren.yzt.util.PreferencesUtils;
import cn.teltaren.yzt.util.PublicUtils;
import cn.teltaren.yzt.util.ServerUrl;
import cn.teltaren.yzt.util.ThreadPoolUtils;
import cn.teltaren.yzt.util.download.FileDownloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ListenTestReadyActivity extends BaseActivity {
	private Context ctx;
	
	private Button btn_start;
	private Button btn_retry;
	private ProgressBar updateProgress;
	private TextView txt_pro;
	
	private TextView btn_back;
	private TextView btn_issave;
	
	private RelativeLayout layout_downloading;
	private RelativeLayout layout_downloadfinish;
	
	/**
	 * Shared download directory. The code appends file names straight onto it, so it must end with
	 * a path separator.
	 */
	public static String mDir = PublicUtils.SDCARD_DIR + PublicUtils.AUDIO_DIR_LISTENTEST;
	// 下载成功
	private final int DOWNLOAD_SUCCESS = 0x3;

	//已下载完成的音频数
	int updateCount;
	private String paperId;

	/**
	 * Each element is a Map holding a "download" URL and a "path" value, which is used as the mp3
	 * file name.
	 */
	private List audioList;
	private FileDownloader downer;
	private int downLoadNum;
	private int filesize;
	private PreferencesUtils preference;
	int proesss;		//下载进度
	
	/**
	 * Parsed paper JSON, written by the pool thread. The handler stores it once every audio file
	 * has arrived.
	 */
	private JSONObject data;
	
	private Handler handler = new Handler() {

    	@Override
    	public void handleMessage(android.os.Message msg) {
    		try{
    		super.handleMessage(msg);
    		// Download threads set the "fail" flag in the message's Bundle. It is read for every
    		// message type, so any failed message shows the retry button.
    		boolean downFail = msg.getData().getBoolean("fail", false);
    		switch (msg.what) {

    		case DOWNLOAD_SUCCESS:
    			// The first 10% stands for fetching the paper and the other 90% is split across
    			// the files. For example, with 3 of 5 files done: 3/5*90 = 54, plus 10 = 64%.
    			int pro = (int) ((float)updateCount/(float)audioList.size() * 90);
    			pro += 10;
    			Log.e("downloadposs---",String.valueOf(pro));
    			if(pro >= 100){
    				pro = 100;
    			}
    			updateProgress.setProgress(pro);
    			txt_pro.setText(pro+"%");
        		
    			//处理下载完成事件
    			if(updateCount == audioList.size()){
    				updateProgress.setProgress(100);
    				// Waits one second before switching to the finished layout. The JSON is
    				// written only here, so "listen_<paperId>" exists only after a full download.
    				new Handler().postDelayed(new Runnable(){
						@Override
						public void run() {
							layout_downloading.setVisibility(View.GONE);
							layout_downloadfinish.setVisibility(View.VISIBLE);
							//保存下载完成的数据
							preference.putPrvString("listen_"+paperId, data.toString());
						}
    					
    				}, 1000);
    			}
    			break;
    		}
    		if(downFail)btn_retry.setVisibility(View.VISIBLE);
    		}catch(Exception e){
    			Toast.makeText(ListenTestReadyActivity.this,"上传error",Toast.LENGTH_LONG).show();
    			e.printStackTrace();
    		}
    	};
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx = this;
		setContentView(R.layout.listentest_ready);
		// Registers the activity in the shared list. onDestroy removes it again.
		PublicUtils.activityList.add(this);
		preference = PreferencesUtils.getnewInstance(this);
		findById();
		setListener();
	}

	private void findById() {
		btn_start = (Button) findViewById(R.id.btn_start);
		btn_issave = (TextView) findViewById(R.id.btn_issave);
		updateProgress = (ProgressBar)findViewById(R.id.updateprogress);
		txt_pro = (TextView)findViewById(R.id.txt_pro);
		//初始化进度条
		updateProgress.setMax(100);
		updateProgress.setProgress(0);
		txt_pro = (TextView)findViewById(R.id.txt_pro);
		btn_retry = (Button)findViewById(R.id.btn_retry);
		paperId = getIntent().getStringExtra("paperId");
		
		layout_downloadfinish = (RelativeLayout)findViewById(R.id.layout_downloadfinish);
		layout_downloading = (RelativeLayout)findViewById(R.id.layout_downloading);
		btn_back = (TextView)findViewById(R.id.btn_back);
		
		layout_downloading.setVisibility(View.VISIBLE);
		layout_downloadfinish.setVisibility(View.GONE);
		btn_retry.setVisibility(View.GONE);
		//判断是否已保存离线数据，已保存则直接进入答题，否则先下载
		String data = preference.getPrvString("listen_"+paperId+"isSave",null);
		String maindata = preference.getPrvString("listen_"+paperId,null);
		// First visit: set the flag to "yes" and download.
		if (data == null) {
			preference.putPrvString("listen_"+paperId+"isSave","yes");
			getPaperData();
		} else if ("no".equals(data) || maindata==null) {
			layout_downloading.setVisibility(View.VISIBLE);
			layout_downloadfinish.setVisibility(View.GONE);
			getPaperData();
		} else {
			layout_downloading.setVisibility(View.GONE);
			layout_downloadfinish.setVisibility(View.VISIBLE);
		}
		// The icon and the tag encode the same state. A null tag means "no"; the tag "true" covers
		// both "yes" and a first visit.
		Drawable leftDrawable = getResources().getDrawable("no".equals(data) ? R.drawable.icon_saveok : R.drawable.icon_savesel);
		leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
		btn_issave.setCompoundDrawables(leftDrawable, null, null, null);
		btn_issave.setTag("no".equals(data) ? null : "true");
	}
	
	private void getPaperData(){
		//无网可用，则没有无网下载
		if(PublicUtils.getNetworkType(this.getApplicationContext()) == -1){
			CustomDialog.Builder builder = new CustomDialog.Builder(this);
			builder.setTitle("警告");
			builder.setMessage("网络未连接，请检查网络后重试。");
			builder.setNegativeButton("知道了",
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
						}
					});
			builder.setPositiveButton("重试",
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
							getPaperData();
						}
					});
			builder.create().show();
			
		}else{
			// Resets the counters so that a retry after a partial failure starts counting from
			// zero.
			proesss = 0;
			updateCount = 0;
			paperId = getIntent().getExtras().getString("paperId");
			ThreadPoolUtils.execute(new Runnable(){
				@Override
				public void run() {
					//通过这个paperid去取所有需要的东西，以json的形式存储起来数据
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("paperId",paperId);
					String jsonStr = PublicUtils.getHttpResponse(ServerUrl.SERVER_IP_NEW+ "/speekTest/getQuestions.do", HttpTool.POST_DATA, map, false, null);
					// Yields null on a failed or rejected response. That path shows the retry
					// button instead of starting any downloads.
					data = ResponseCode.getResult(jsonStr, ListenTestReadyActivity.this);
					ListenPage lpPage = new ListenPage();
					if(data == null){
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(ListenTestReadyActivity.this, "下载失败", Toast.LENGTH_LONG).show();
								btn_retry.setVisibility(View.VISIBLE);
							}
						});
					}else{
						lpPage.json2Obj(data, paperId);
						audioList = lpPage.getAudioList();
						// Views may only be touched on the UI thread, so the 10% mark and the
						// start of each download are posted there.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								proesss = 10;
								txt_pro.setText(""+proesss + "%");
								updateProgress.setProgress(proesss);
								for(int i=0;i<audioList.size();i++){
									Map audioMap = (Map)audioList.get(i);
									String downLoad = (String)audioMap.get("download");
									String path = (String)audioMap.get("path");
									// Starts one thread per audio file, so all files download at
									// the same time.
									initDownLoad(downLoad, path);
								}
							}
						});
				  System.out.print("");
				  try {
					System.out.print(jsonStr);
				  } catch (Exception e) {
					 e.printStackTrace();
				  }
					}
				}
			});
		}
	}
	
	private void setListener() {
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_retry.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				btn_retry.setVisibility(View.GONE);
				// Refetches the whole paper and downloads every file again, not only the ones that
				// failed.
				getPaperData();
			}
		});
		
		btn_start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// finish() only schedules the close, so the lines after it still run.
				// "listen_last" records which paper was opened most recently.
				finish();
				preference.putPrvString("listen_last", paperId);
				Intent intent = new Intent(ListenTestReadyActivity.this, ListenTestMainActivity.class);
				intent.putExtra("paperId", paperId);
				startActivity(intent);
			}
		});

		btn_issave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tag tracks the keep-offline choice. Toggling it rewrites the "isSave" flag,
				// which findById reads on the next visit.
				if (btn_issave.getTag() == null) {
					preference.putPrvString("listen_"+paperId+"isSave","yes");
					btn_issave.setTag("true");
					Drawable leftDrawable = getResources().getDrawable(
							R.drawable.icon_savesel);
					leftDrawable.setBounds(0, 0, leftDrawable
							.getMinimumWidth(), leftDrawable
							.getMinimumHeight());
					btn_issave.setCompoundDrawables(leftDrawable,
							null, null, null);
				} else {
					preference.putPrvString("listen_"+paperId+"isSave","no");
					btn_issave.setTag(null);
					Drawable leftDrawable = getResources().getDrawable(
							R.drawable.icon_saveok);
					leftDrawable.setBounds(0, 0, leftDrawable
							.getMinimumWidth(), leftDrawable
							.getMinimumHeight());
					btn_issave.setCompoundDrawables(leftDrawable,
							null, null, null);
				}
			}
		});
	}

	//下载音频
	private void initDownLoad(String downUrl,String title){
		final String downloadUrl = downUrl;
		// The message is taken on the calling thread and sent exactly once from the worker, either
		// as success or as failure.
		Message msg = handler.obtainMessage();
		final Message msg_temp = msg;
		final String title_temp = title;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					FileUtils fileUtils = new FileUtils();
					fileUtils.creatSDDir(mDir);
					File myFilePath = new File(mDir);
					if (!myFilePath.exists()) {
						myFilePath.mkdirs();
					}
					String temp = title_temp;
					String outPath = mDir + temp + ".mp3";
					File updateFile = new File(outPath);
					// Resolves both paths to canonical form and requires the file to sit under the
					// directory plus a separator. A name that resolves outside mDir, such as one
					// climbing with "..", throws and is reported as a failure.
					String basePath = myFilePath.getCanonicalPath();
					if (!basePath.endsWith(File.separator)) {
						basePath += File.separator;
					}
					if (!updateFile.getCanonicalPath().startsWith(basePath)) {
						throw new Exception("invalid audio file name: " + temp);
					}
					// A return of 0 means downloadFile has already sent its own failure message,
					// so no message is sent here.
					if(downloadFile(downloadUrl, updateFile)>0){
						// Several download threads increment this counter at once, so the
						// increment is locked on the activity.
						synchronized (ListenTestReadyActivity.this) {
							updateCount++;
						}
						msg_temp.what = DOWNLOAD_SUCCESS;
						Thread.sleep(500);//发送完成消息前稍作等待
						handler.sendMessage(msg_temp);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					Bundle bundle = new Bundle();
                    bundle.putBoolean("fail", true);
                    // Reports the failure with the message's default what value. The handler's
                    // switch skips it, but the "fail" flag still shows the retry button.
                    msg_temp.setData(bundle);
                    handler.sendMessage(msg_temp);
				}
			}
		}).start();
	}
	
	/**
	 * 下载网络音频
	 * @param httpUrl
	 * @param saveFile
	 * @return 文件大小
	 * @throws Exception
	 */
	public long downloadFile(String httpUrl, File saveFile) throws Exception {
		// 进度条下载过程
		int currDownPos = 0;
		long downloadSize = 0;

		int downloadPer = 0;		//下载百分比
		HttpURLConnection httpConnection = null;
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			URL url = new URL(httpUrl);
			httpConnection = (HttpURLConnection) url.openConnection();
			httpConnection.setRequestProperty("User-Agent", "PacificHttpClient");
			// currDownPos starts at 0 here, so a full download is requested.
			if (currDownPos > 0) {
				// 设置RANGE
				httpConnection.setRequestProperty("RANGE", "bytes=" + currDownPos + "-");
			}
			httpConnection.setConnectTimeout(10000);
			httpConnection.setReadTimeout(20000);
			int updateTotalSize = httpConnection.getContentLength();

			// Only a 404 is treated as an error at this point. Other status codes go on to read
			// the body.
			if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
				throw new Exception("conection net 404！");
			}
			is = httpConnection.getInputStream();
			fos = new FileOutputStream(saveFile);
			
			byte[] buffer = new byte[256];
            int readsize = 0;
            while ((readsize = is.read(buffer)) != -1) {
                fos.write(buffer, 0, readsize);
                downloadSize += readsize;// 累计下载大小
                // The percentage is computed against the reported content length.
                int tempDownPer =(int) (downloadSize*100/updateTotalSize);
                // Sends a message for the first chunk, then whenever the real percentage runs more
                // than 10 points ahead. Each time it adds 10, e.g. 0→10, then at 21% →20. arg1
                // carries the step.
                if(downloadPer==0||tempDownPer-10>downloadPer){
                	downloadPer += 10;
                	Message msg = handler.obtainMessage(); 
                	msg.arg1 = downloadPer;
                	
                	handler.sendMessage(msg);
                }
            }
		} catch (Exception ex) {
			ex.printStackTrace();
			//无网络等出现未知异常
			downloadSize = 0;
						Message msg = handler.obtainMessage();
						Bundle bundle = new Bundle();
	                    bundle.putBoolean("fail", true);
	                    msg.setData(bundle);
	                    handler.sendMessage(msg);
		} finally {
			// Exceptions thrown by these close calls leave the method and reach the caller's
			// catch, which reports a failure.
			if (httpConnection != null)
				httpConnection.disconnect();
			if (is != null)
				is.close();
			if (fos != null)
				fos.close();
		}
		// The return value is the number of bytes written, or 0 if the download failed, and 0 means
		// the file is treated as not downloaded.
		return downloadSize;
	}

	@Override
	protected void onDestroy() {
		// Undoes the registration made in onCreate.
		PublicUtils.activityList.remove(this);
		super.onDestroy();
	}
}
