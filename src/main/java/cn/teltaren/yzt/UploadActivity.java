/*
 * Uploads one local file to the server as a multipart POST while showing progress, then asks
 * whether to upload another. onCreate reads the path and size from the launching intent, builds
 * the request URL from stored preferences and starts a worker thread that runs uploadFile. The
 * worker streams the file and posts progress messages in kilobytes to the UI-thread handler, then
 * a status message of 1, 0 or -1. Status 1 opens successUpload, which returns attendBean and an
 * isContinue flag to the caller through setResult.
 */
package cn.teltaren.yzt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltaren.yzt.util.HttpTool;
import cn.teltaren.yzt.util.PublicUtils;
import cn.teltaren.yzt.util.ResultSaxHandler;
import cn.teltaren.yzt.util.ServerUrl;

import com.baidu.mobstat.StatService;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class UploadActivity extends Activity {
	private String actionUrl = "";
	private String uploadFile = "";
	//设置超时（毫秒）
	private int timeOut = 30000;
	/**
	 * Set by the worker thread from the server's results before the success message is sent, then
	 * read on the UI thread when a dialog button returns it.
	 */
	private String attendBean;
	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upload);
        // onDestroy removes this entry again, so the add and the remove must stay paired.
        PublicUtils.activityList.add(this);
        try {
        	progressBar = (ProgressBar) this.findViewById(R.id.downloadbar);
        	lab_title = (TextView)this.findViewById(R.id.lab_title);
        	lab_percent = (TextView)this.findViewById(R.id.lab_percent);
        	Bundle Extras = this.getIntent().getExtras();        	
        	uploadFile = Extras.getString("uploadFile");
        	// Progress is counted in whole kilobytes on both sides: the maximum is size divided by
        	// 1024, and uploadFile posts bytes sent divided by 1024. A 3,145,728-byte file gives a
        	// maximum of 3072.
        	int uploadFileSize=(int)(Extras.getLong("uploadFileSize") / 1024);
        	progressBar.setMax(uploadFileSize);
        	SharedPreferences preferences = getSharedPreferences("cn.teltaren.yzt_preferences",Context.MODE_PRIVATE);
        	String appid = preferences.getString("appid", "");
        	preferences = getSharedPreferences("initlogin", Activity.MODE_PRIVATE);
        	String userName = preferences.getString("username", "");
        	//设置上传地址
        	actionUrl = ServerUrl.UPLOADFILE_URL+"&appid="+appid+"&username="+URLEncoder.encode(userName, "UTF-8")+"&filename="+URLEncoder.encode(uploadFile.substring(uploadFile.lastIndexOf("/") + 1),"UTF-8");
        	// actionUrl must be complete before the thread starts, because run reads it; the user
        	// name and the base file name are UTF-8 URL-encoded, so "/sdcard/a b.txt" is sent as
        	// filename=a+b.txt.
        	Thread UpLoadFileThread=new Thread(new UpLoadFileHandler());
        	UpLoadFileThread.start();
        }catch (Exception e) {
		}   
    }
    /**
     * Both buttons return RESULT_OK with attendBean and finish; only isContinue differs, "1" to
     * upload another file and "0" to go back to the mail.
     */
    private void successUpload(){
    	new AlertDialog.Builder(this)
		.setTitle("上传完成")
		.setMessage("文件已成功上传，是否继续上传文件?").setPositiveButton("继续上传",new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent=new Intent();
        		intent.putExtra("attendBean", attendBean);
        		intent.putExtra("isContinue", "1");
        		setResult(RESULT_OK,intent);
        		finish();
			}
		}).setNegativeButton("返回写邮件",new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent=new Intent();
				intent.putExtra("attendBean", attendBean);
				intent.putExtra("isContinue", "0");
				setResult(RESULT_OK,intent);
				finish();
			}
		}).show();
    }
	class UpLoadFileHandler implements Runnable{
		
	    public void run() {
	    	uploadFile(actionUrl,uploadFile);
	    }
	}

	//上传进度显示
	private ProgressBar progressBar;
	private TextView lab_title;
	private TextView lab_percent;

	
	/**
	 * Built with the activity on the UI thread, so handleMessage runs there and may touch the
	 * views; what=4 carries "size" in KB, what=0 and 1 carry a "result" text.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				// 如果当前线程有中断请求，则不处理该消息
				if (Thread.currentThread().isInterrupted()) {
					return;
				}
				switch (msg.what) {
				case -1:
					PublicUtils.SessionOut(UploadActivity.this);
					// 继续执行进度更新
				case 4:
					int uploadsize = msg.getData().getInt("size");
					progressBar.setProgress(uploadsize);
					// Percent is KB sent over KB total, truncated: 512 of 3072 gives 0.1667, shown
					// as 16%.
					float res = (float) uploadsize
							/ (float) progressBar.getMax();
					int progress = (int) (res * 100);
					if (progress==100){
						lab_percent.setText("88%");
					}else{
						lab_percent.setText(progress + "%");
					}
					
					break;
				case 0:
					String str= msg.getData().getString("result");
					lab_title.setText(str);
					Toast.makeText(UploadActivity.this,str, Toast.LENGTH_LONG).show();
					break;
				// Only status 1 opens the dialog; status 0 shows the text and a toast and leaves
				// the activity open.
				case 1:
					str= msg.getData().getString("result");
					lab_title.setText(str);
					successUpload();
					break;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * android上传文件到服务器
	 * @param RequestURL 请求的url
	 * @param uploadFile 需要上传的文件路径
	 */
	public void uploadFile(String RequestURL,
			String uploadFile) {
		String lineEnd = "\r\n";
		String twoHyphens = "--";
		// Body layout: two hyphens and the boundary, a Content-Disposition line naming the part
		// "file", a blank line, the raw file bytes, a line break, then the boundary closed by two
		// trailing hyphens.
		String boundary = "******";
		HttpURLConnection conn = null;
		DataOutputStream dos = null;
		FileInputStream fis = null;
		try {

			URL url = new URL(RequestURL);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(timeOut);
			conn.setReadTimeout(timeOut);
			conn.setDoInput(true);// 允许输入流
			conn.setDoOutput(true);// 允许输出流
			conn.setUseCaches(false); // 不允许使用缓存
			conn.setRequestMethod("POST"); // 请求方式
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Charset", "UTF-8");// 设置编码	
			conn.setRequestProperty("Content-Type","multipart/form-data;" + "boundary=" + boundary);
			
			//设置cookies；
			if(!HttpTool.cookies.equals(""))
			{
				// The shared cookie string is attached only when non-empty, so the upload joins
				// the existing login session.
				conn.setRequestProperty("Cookie",HttpTool.cookies);
			}
			dos = new DataOutputStream(conn.getOutputStream());
			dos.writeBytes(twoHyphens + boundary + lineEnd);
			dos.writeBytes("Content-Disposition: form-data; "
					+ "name=\"file\"; filename=\""
					+ uploadFile.substring(uploadFile.lastIndexOf("/") + 1) + "\"" + lineEnd);
			dos.writeBytes(lineEnd);
			fis = new FileInputStream(uploadFile);
			byte[] buffer = new byte[1024];
			int count = 0;
			int allsize=0;
			// Reads 1 KB at a time and posts one progress message per chunk, so a 3 MB file sends
			// about 3072 messages.
			while ((count = fis.read(buffer)) != -1) {
				dos.write(buffer, 0, count);
				allsize+=count;
				//向主线程传递数据进度
				Message msg = new Message();
				msg.what = 4;
				msg.getData().putInt("size", allsize/1024);
				handler.sendMessage(msg);
			}
			fis.close();
			dos.writeBytes(lineEnd);
			dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
			dos.flush();
			// Getting the input stream sends the request and waits for the reply within the
			// 30-second read timeout; only the first line of the reply is parsed.
			InputStream is = conn.getInputStream();
			InputStreamReader isr = new InputStreamReader(is, "utf-8");
			BufferedReader br = new BufferedReader(isr);
			String result = br.readLine();
			dos.close();
			is.close();	
			ResultSaxHandler handle=(ResultSaxHandler)PublicUtils.getHandler(new ResultSaxHandler(),result);			
			String res=handle.getMessage();			
			Message msg = new Message();
			// A non-numeric status makes Integer.valueOf throw, which lands in the catch as a
			// network failure; a numeric status other than 1, 0 or -1 is sent with no text, and no
			// case handles it.
			msg.what = Integer.valueOf(res);
		    if (res.equals("1"))
			{
				attendBean=handle.getResults();
				msg.getData().putString("result","文件上传成功");				
			}else if (res.equals("0"))
			{
				msg.getData().putString("result","文件上传失败");				
			}else if(res.equals("-1"))
			{
				msg.getData().putString("result","Session超时");				
			}
			handler.sendMessage(msg);
		} catch (Exception e) {
			// Any failure while connecting, writing, reading or parsing ends here as what=0, so
			// the user sees the error text and a toast.
			Message msg = new Message();
			msg.what = 0;
		    msg.getData().putString("result","网络连接出错,文件上传失败");
			handler.sendMessage(msg);
		} finally {
			// Errors from close are ignored so that disconnect still runs.
			closeQuietly(fis);
			closeQuietly(dos);
			if (conn != null) {
				conn.disconnect();
			}
		}
	}	

	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (Exception e) {
			}
		}
	}

	//百度统计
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
