/*
 * Drills a student on dictation items they previously got wrong. Each item becomes a page of
 * shuffled tiles: single characters when type is 2, space-separated words when type is 3. The
 * student taps tiles into answer slots, submits, and hears a right or wrong sound. Background
 * Runnables load data or report correct answers, then post Messages whose "result" and "type"
 * strings getDataHandler dispatches on the main thread. The page flow is driven by shared state:
 * pageList, nowPage, the two slot/tile collections, nowcount and the tag on btn_confirm.
 * showInitdata must fill pageList before showWordSubjectPage, doNext or reDo can index into it.
 */
package cn.teltaren.yzt.homework;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltaren.yzt.R;
import cn.teltaren.yzt.util.HttpTool;
import cn.teltaren.yzt.util.PlaySystemSound;
import cn.teltaren.yzt.util.PreferencesUtils;
import cn.teltaren.yzt.util.PublicUtils;
import cn.teltaren.yzt.util.ServerUrl;
import cn.teltaren.yzt.util.ThreadPoolUtils;
import cn.teltaren.yzt.util.widget.XCFlowLayout;
import cn.teltaren.yzt.util.widget.XCFlowLayout.LineListener;

import com.baidu.mobstat.StatService;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.SynthesizerListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONObject;

public class StudentWrongListen extends Activity {
	
	private Context context;
	private ProgressDialog proDialog=null;
	private int dialogType=0;
	
	private String result="0";
	
	
	private SpeechSynthesizer mTts;
	
	private RelativeLayout alldiv;
	
	private View nowLine;
	
	private  int size=0;
	private int allSize=60;
	/**
	 * Latest service response; its "message" entry becomes the handler's result code and
	 * showInitdata reads "resMapList" from it on the main thread.
	 */
	private Map<String,Object> resMap=new HashMap<String,Object>();
	
	private TextView txt_title;
	private ProgressBar progressBar;
	private ImageView btn_play;
	private ImageView btn_submit;
	private XCFlowLayout word_subject;
	private XCFlowLayout word_select;
	
	/**
	 * Answer slots in display order; joining their texts without separators gives the student's
	 * answer at submit time.
	 */
	private List<TextView> nowWordTextList=new ArrayList<TextView>();
	/**
	 * Tile index to tile view in the shuffled tile area; a filled slot stores that same index as
	 * its tag so the tile can be found again when the slot is emptied.
	 */
	private Map<Integer,TextView> nowWordSelectMap=new HashMap<Integer,TextView>();
	
	private EditText txt_code,txt_mobile;
	private Button but_code;
	
	/**
	 * Filled only by getHomeWorkData from the "dicObjet" entry of its response.
	 */
	private Map<String,String> dicObjet=new HashMap<String,String>();
	
	String scoreId="";
	int type=0;
	String isadd="";
	private PreferencesUtils preference;
	
	/**
	 * One map per question: "selectKey" holds the shuffled tiles, "wordData" the DaysWord, "score"
	 * a flag set to "0" on a miss, and "right" becomes "true" once answered correctly, which reDo
	 * uses to drop the page.
	 */
	private List<Map<String,Object>> pageList=new ArrayList<Map<String,Object>>();
	/**
	 * Index of the page on screen; every reader calls pageList.get(nowPage), so it must stay below
	 * pageList.size().
	 */
	private int nowPage=0;
	
	private ImageView btn_confirm,ico_close;
	RelativeLayout bottom_error,bottom_success;
	
	private RelativeLayout close_div,submit_div;
	
	private TextView answertxt;
	
	private TextView try_txt,finish_txt,txt_date,right_txt;
	private Button btn_contiue,btn_close,btn_redo;
	
	private String dateStr;
	private String unitId;
	
	MediaPlayer mp = new MediaPlayer();
	
	/**
	 * Wrong submissions on the current page; showWordSubjectPage resets it, and at 3 the confirm
	 * button moves on instead of offering a retry.
	 */
	private int nowcount=0;
	
	
	/**
	 * Top margin in dip of the separator line tagged "fristLine" that heads the sentence answer
	 * area.
	 */
	private int lineMarginTop=53;
	
	/**
	 * Duration in ms of the tile fly animation, also used as the delay before a returned tile gets
	 * its normal style back.
	 */
	private int moveSpeed=100;
	
	private PlaySystemSound playSystemSoundRight =null;
	private PlaySystemSound playSystemSoundWrong =null;
	
	

	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.student_wrong_listen);
		// Registers in the shared activity list; onDestroy removes it again.
		PublicUtils.activityList.add(this);
		context = this;
		preference = PreferencesUtils.getnewInstance(context);
		findByid();
		setListener();
		// Must run after findByid, because the background request reads unitId and type, which
		// findByid copies from the intent extras.
		getWrongWordData();
		// The speech utility is created with the app id before the synthesizer that play uses for
		// local text-to-speech.
		SpeechUtility.createUtility(this,"appid="+ServerUrl.xunfeiAppId);
		mTts = SpeechSynthesizer.createSynthesizer(this, mTtsInitListener);
		PublicUtils.setParam(mTts);
	}
	
	/**
	 * Binds views, creates the two feedback sounds, installs the row listeners that resize both
	 * flow layouts, and copies the launching intent's extras into the fields that the loaders and
	 * the submit logic read.
	 */
	private void findByid(){
		word_subject=(XCFlowLayout) findViewById(R.id.word_subject);
		word_select=(XCFlowLayout) findViewById(R.id.word_select);
		
		txt_title=(TextView) findViewById(R.id.txt_title);
		progressBar=(ProgressBar)findViewById(R.id.progressBar);
		btn_play=(ImageView) findViewById(R.id.btn_play);
		btn_submit=(ImageView) findViewById(R.id.btn_submit);
		
		btn_confirm=(ImageView) findViewById(R.id.btn_confirm);
		ico_close=(ImageView) findViewById(R.id.ico_close);
		
		bottom_error=(RelativeLayout) findViewById(R.id.bottom_error);
		bottom_success=(RelativeLayout) findViewById(R.id.bottom_success);
		
		close_div=(RelativeLayout) findViewById(R.id.close_div);
		submit_div=(RelativeLayout) findViewById(R.id.submit_div);
		alldiv=(RelativeLayout) findViewById(R.id.alldiv);
		
		answertxt=(TextView) findViewById(R.id.answertxt);
		try_txt=(TextView) findViewById(R.id.try_txt);
		finish_txt=(TextView) findViewById(R.id.finish_txt);
		txt_date=(TextView) findViewById(R.id.txt_date);
		
		btn_contiue=(Button) findViewById(R.id.btn_contiue);
		btn_close=(Button) findViewById(R.id.btn_close);
		btn_redo=(Button) findViewById(R.id.btn_redo);
		
		right_txt=(TextView) findViewById(R.id.right_txt);
		
		playSystemSoundRight=new PlaySystemSound(StudentWrongListen.this,"dicRight");
		playSystemSoundWrong=new PlaySystemSound(StudentWrongListen.this,"dicWrong");
		
		
		
		// setListener later attaches empty click listeners to both overlays, which makes them
		// clickable again so they absorb taps instead of passing them to the views beneath.
		close_div.setClickable(false);
		submit_div.setClickable(false);
		
		word_select.setTag("select");
		
		// viewFinish reports the answer area's row count after layout. For type 3, each new row
		// queues one grey separator through the handler (type "3") rather than adding it during
		// this callback. Example: oldRow 1, rowNum 3 gives two separators and a height of 3 × 75
		// dip. A drop in rows only clears the line list and records the count. An unchanged count
		// uses 70 dip per row.
		word_subject.setLineLister(new LineListener() {
			
			@Override
			public void viewFinish(int rowNum) {
				int typeHight=70;
				if(rowNum!=oldRow&&type==3){
					typeHight=75;
					int addcount=rowNum-oldRow;
					if(rowNum<oldRow){
						word_subject.clearLineList();
						oldRow=rowNum;
						return;
					}
					oldRow=rowNum;
					for(int i=0;i<addcount;i++){
						View view=new ImageView(StudentWrongListen.this);
						ViewGroup.MarginLayoutParams lp=new ViewGroup.MarginLayoutParams(LayoutParams.MATCH_PARENT ,PublicUtils.getPixelByDip(StudentWrongListen.this, 1));
						view.setBackgroundColor(Color.parseColor("#DBDBDB"));
						nowLine=view;
						Message message=new Message();
						message.obj=view;
				        Bundle bundle=new Bundle();
				        bundle.putString("result", "1");
				        bundle.putString("type", "3");
				        message.setData(bundle);
				        getDataHandler.sendMessage(message);
				        word_subject.invalidate();
					}
					System.out.println(rowNum);
				}
				int height=rowNum*PublicUtils.getPixelByDip(StudentWrongListen.this, typeHight);
				word_subject.getLayoutParams().height=height;
			}
		});
		
		// The tile area is resized only when its row count changes, to rows × 70 dip; oldRowS
		// stops repeated callbacks from reapplying it.
		word_select.setLineLister(new LineListener() {
			
			@Override
			public void viewFinish(int rowNum) {
				if(rowNum!=oldRowS){
					oldRowS=rowNum;
					int height=rowNum*PublicUtils.getPixelByDip(StudentWrongListen.this, 70);
					word_select.getLayoutParams().height=height;
				}
			}
		});
		
		
		// Without extras, scoreId, isadd, dateStr and unitId keep their defaults and type stays 0,
		// which makes showInitdata build no pages.
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			scoreId=bundle.getString("scoreId");
			type=bundle.getInt("type");
			isadd=bundle.getString("isadd");
			dateStr=bundle.getString("dateStr");
			unitId=bundle.getString("unitId");
			// Type 2 gets one fixed header label; every other type gets the other.
			if(type==2){
				txt_date.setText("听写单词");
			}else{
				txt_date.setText("听写课文");
			}
		 	
		}
		
		
	}
	
	

	/**
	 * Last row counts seen by the two row listeners; showWordSubjectPage resets both to 0 for each
	 * new page.
	 */
	int oldRow=0;
	int oldRowS=0;
	
	
	/**
	 * Runs on the main thread. Every message carries "result" and "type" strings. Result "500" and
	 * "0" show error toasts, "-1" ends the session, and "1" dispatches on type: "1" builds pages,
	 * "2" opens the listen page, "3" adds the separator in msg.obj, "4" plays a sound, "5" applies
	 * a height, and "6" does nothing further.
	 */
	Handler getDataHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	String url="";
            if (proDialog != null) {
				proDialog.dismiss();
			}
            String result = msg.getData().getString("result");
            String type=msg.getData().getString("type");
            final int hight=msg.getData().getInt("height");
            if (result.equals("500")) {
            	Toast.makeText(getApplicationContext(), "网络超时或出错!", 2).show();
				if (proDialog != null) {
					proDialog.dismiss();
				}
            } else if (result.equals("0")) {
                Toast.makeText(StudentWrongListen.this, "连接错误或超时", Toast.LENGTH_LONG).show();
            }else if(result.equals("1")) {
            	if(type.equals("1")){
            		showInitdata();
            	}else if(type.equals("2")){
            		// Only "+" and "/" are percent-encoded by hand so they survive in the query
            		// string; every other token character is appended unchanged.
            		String enCodeParam = PreferencesUtils.getnewInstance(getApplicationContext())
							.getPrvString("yzttoken", "").replace("+", "%2B").replace("/", "%2F");
            		// StudentWrongListen.this.type is needed because the local String type from
            		// the message shadows the int field.
            		url = ServerUrl.SERVER_URL+"/dealmobile.do?action=redirectPage&type=4&from=android&assign_date="+dateStr
						+"&dicType="+StudentWrongListen.this.type
						+"&yzttoken="+enCodeParam;
            		Intent intent = new Intent();
            		intent.putExtra("url", url);
					intent.putExtra("isadd", isadd);
            		intent.setClass(StudentWrongListen.this, StudentHomeworkListen.class);
            		startActivity(intent);
            		finish();
            	}else if("3".equals(type)){
            		// The separator view built in the row listener is added here as a full-width,
            		// 1 dip high line, outside the layout callback that queued it.
            		ViewGroup.MarginLayoutParams lpLine=new ViewGroup.MarginLayoutParams(LayoutParams.MATCH_PARENT ,PublicUtils.getPixelByDip(StudentWrongListen.this, 1));
            		((View) msg.obj).setBackgroundColor(Color.parseColor("#DBDBDB"));
            		word_subject.addView((View) msg.obj, lpLine);
            	}else if("4".equals(type)){
            		PlaySystemSound playSystemSound=new PlaySystemSound(StudentWrongListen.this, "dic");
                    ThreadPoolUtils.execute(playSystemSound);
            	}else if("5".equals(type)){
            		// The height is applied from a fresh Handler after a 1 ms delay.
            		new Handler().postDelayed(new Runnable() {
         			   public void run() {
         				  word_subject.getLayoutParams().height=hight;
         			   }
         		   }, 1 );
            	}else if("6".equals(type)){
            	
            	}
            }else if(result.equals("-1")){
            	PublicUtils.SessionOut(getApplicationContext());
            }
        }

	};
	
	/**
	 * Fetches the wrong entries for unitId and type on a pool thread, replaces resMap, and posts
	 * type "1" so showInitdata runs on the main thread. The service map must contain a "message"
	 * entry, since its text is the result code the handler branches on.
	 */
	private void getWrongWordData(){
		Runnable t = new Runnable() {
			
			@Override
			public void run() {
				resMap=HomeWorkService.getWrongwords(context,unitId,type+"");
				Message message=new Message();
		        Bundle bundle=new Bundle();
		        bundle.putString("result", resMap.get("message").toString());
		        bundle.putString("type", "1");
		        message.setData(bundle);
		        getDataHandler.sendMessage(message);
				
			}
		};
		ThreadPoolUtils.execute(t);
	}
	
	/**
	 * Shows a progress dialog unless one is already showing (the handler dismisses it), then loads
	 * by scoreId on a pool thread. It also posts type "1", so showInitdata consumes this
	 * response's "resMapList" the same way.
	 */
	private void getHomeWorkData(){
		if (proDialog == null || !proDialog.isShowing()) {
			proDialog = ProgressDialog.show(this, "",
					"数据查找中...请稍后...", false);
		}
		Runnable t = new Runnable() {
			
			@Override
			public void run() {
				resMap=HomeWorkService.getHomeWorkListen(scoreId, StudentWrongListen.this.type);
				String result=(String) resMap.get("message");
				dicObjet=(Map<String,String>)resMap.get("dicObjet");
				Message message=new Message();
		        Bundle bundle=new Bundle();
		        bundle.putString("result", result);
		        bundle.putString("type", "1");
		        message.setData(bundle);
		        getDataHandler.sendMessage(message);
				
			}
		};
		ThreadPoolUtils.execute(t);
	}
	
	/**
	 * Rebuilds the screen for pageList.get(nowPage). It resets the per-page counters, empties both
	 * layouts and lists, and sets the answer area to one 70 dip row and the tile area to two. It
	 * then creates one tile per entry of "selectKey", resolves the audio URL, and starts playback
	 * 500 ms later.
	 */
	private void showWordSubjectPage(){
		oldRow=0;
		nowcount=0;
		oldRowS=0;
		try_txt.setText("错误 再试一次");
		Map<String,Object> resMap=pageList.get(nowPage);
		DaysWord wordData=(DaysWord) resMap.get("wordData");
		
		// A null tag on btn_submit keeps submission disabled until doSelectWord finds every slot
		// filled; a null tag on btn_confirm marks that no answer has been judged yet.
		btn_submit.setTag(null);
		word_subject.removeAllViews();
		word_select.removeAllViews();
		btn_confirm.setTag(null);
		
		nowWordTextList.clear();
		nowWordSelectMap.clear();
		
		List<String> datalist=(List<String>) resMap.get("selectKey");
		ViewGroup.MarginLayoutParams lp=new ViewGroup.MarginLayoutParams(LayoutParams.WRAP_CONTENT ,LayoutParams.WRAP_CONTENT);
		lp.leftMargin=5;
		lp.rightMargin=5;
		lp.topMargin=20;
		lp.bottomMargin=20;
		
		int height=PublicUtils.getPixelByDip(StudentWrongListen.this, 70)*1;
		word_subject.getLayoutParams().height=height;
		
		int select=PublicUtils.getPixelByDip(StudentWrongListen.this, 70)*2;
		word_select.getLayoutParams().height=select;
		
		word_subject.isLine=true;
		
		View viewline = new ImageView(this);
		ViewGroup.MarginLayoutParams lpLine=new ViewGroup.MarginLayoutParams(LayoutParams.MATCH_PARENT,
				PublicUtils.getPixelByDip(StudentWrongListen.this, 1));
		lpLine.setMargins(0, PublicUtils.getPixelByDip(StudentWrongListen.this, lineMarginTop), 0, 0);
		viewline.setTag("fristLine");
		viewline.setBackgroundColor(Color.parseColor("#DBDBDB"));
		// Sentence pages start with only the separator line; their slots are created one at a time
		// in doSelectWord.
		if(type==3){
			word_subject.addView(viewline, lpLine);
		}
		for(int i=0;i<datalist.size();i++){
			final String word=datalist.get(i);
			final View convertView=getLayoutInflater().inflate(R.layout.student_dolistener_item, null);
			final TextView view=(TextView)convertView.findViewById(R.id.content_txt);
			ImageView imageLine = (ImageView)convertView.findViewById(R.id.contentline);
			view.setText(word);
			// Measuring with zero specs (unspecified) gives the text's natural width before
			// layout, used to size the underline under the slot.
			view.measure(0, 0);
			int txtWidth = view.getMeasuredWidth(); 
			// Slots start hidden and become visible only when a tile lands in them.
			view.setVisibility(View.INVISIBLE);
			
			RelativeLayout.LayoutParams lpline = (RelativeLayout.LayoutParams) imageLine.getLayoutParams();
			lpline.width=txtWidth;
			
			// Word pages get one slot per tile up front, so slot count always equals tile count;
			// this lets doSelectWord fill the first untagged slot.
			if(type==3){
				imageLine.setVisibility(View.GONE);
			}else{
				word_subject.addView(convertView, lp);
				nowWordTextList.add(view);
			}
			view.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					removeSelectWord(view);
				}
			});
		}
		
		for(int i=0;i<datalist.size();i++){
			final String word=datalist.get(i);
			View convertView=getLayoutInflater().inflate(R.layout.student_dolistener_item, null);
			word_select.addView(convertView, lp);
			final TextView view=(TextView)convertView.findViewById(R.id.content_txt);
			ImageView view1=(ImageView)convertView.findViewById(R.id.contentline);
			// The key i is the index that doSelectWord stores as the slot's tag, so
			// removeSelectWord can map a slot back to its tile.
			nowWordSelectMap.put(i, view);
			view.setText(word);
			// The tile's tag holds its text; doSelectWord copies it into the slot.
			view.setTag(word);
			final int pos=i;
			convertView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					doSelectWord(view,pos);
					
				}
			});
		}
		
		
		String audioFile=wordData.getAudiourl_usa();
		String content=wordData.getWord();
		// Only the text after the first full-width colon is spoken. For example, "1：apple" becomes
		// "apple".
		if(content.contains("：")){
			content=content.substring(content.indexOf("：")+1);
		}
		String playUrl="";
		// With non-empty content and no usable audio URL (null, empty or "tts"), a text-to-speech
		// URL is built from the lowercased content, e.g.
		// ".../translate_tts.do?engine=yzt&tl=en&q=apple". play recognises this form and speaks
		// locally. Otherwise the album path is used.
		if (!"".equals(content)&&(audioFile==null||"".equals(audioFile)||"tts".equals(audioFile))) {
			playUrl = ServerUrl.SERVER_URL
					+ "/tts/translate_tts.do?engine=yzt&tl=en&q="
					+ content.toLowerCase();
		} else {
			playUrl = ServerUrl.SERVER_URL + File.separator
					+ "album" + audioFile;
		}
		// The URL is kept on the play button so a replay tap can reuse it.
		btn_play.setTag(playUrl);
		
		final String s=playUrl;
		new Handler().postDelayed(new Runnable() {
  			   public void run() {
  				 	play(s, null);
  			   }
  		   }, 500 );
		
	}
	
	private void showInitdata(){
		nowPage=0;
		List<Map<String,String>> wordsentce=(List<Map<String,String>>)resMap.get("resMapList");
		if(type==2){
			for(int i=0;i<wordsentce.size();i++){
				Map<String,Object> resMap=new HashMap<String,Object>();
				DaysWord wordDaydata=new DaysWord();
				String content=wordsentce.get(i).get("content");
				wordDaydata.setWord(content);
				List<String> selectList=new ArrayList<String>();
				for(int j=0;j<content.length();j++){
					char target =content.charAt(j);
					selectList.add(target+"");
				}
				List<String> resList=new ArrayList<String>();
				List<String> finalData=upsetSelectWord(selectList);
				resMap.put("selectKey", finalData);
				resMap.put("wordData", wordDaydata);
				resMap.put("score", "1");
				pageList.add(resMap);
				System.out.println(finalData);
			}
		}else if(type==3){
			for(int i=0;i<wordsentce.size();i++){
				Map<String,Object> resMap=new HashMap<String,Object>();
				DaysWord wordDaydata=new DaysWord();
				String content=wordsentce.get(i).get("content");
				wordDaydata.setWord(content);
				List<String> selectList=new ArrayList<String>();
				String[] StringArray = content.split(" ");
				for(int j=0;j<StringArray.length;j++){
					String target =StringArray[j];
					
					if(target.matches("[-=|,:!@#$^*?_.~]+")){
						continue;
					}
					selectList.add(target+"");
				}
				List<String> resList=new ArrayList<String>();
				List<String> finalData=upsetSelectWord(selectList);
				resMap.put("selectKey", finalData);
				resMap.put("wordData", wordDaydata);
				resMap.put("score", "1");
				pageList.add(resMap);
				System.out.println(finalData);
			}
		}
		if(pageList!=null&&pageList.size()>0){
			int all=pageList.size();
			String poss=1+"/"+all;
			progressBar.setMax(all);
			progressBar.setProgress(1);
			txt_title.setText(poss);
			showWordSubjectPage();
		}
	}

	/**
	 * Builds the tile order from the index array that PublicUtils.randomArray returns for range
	 * 0..n-1 with n entries; the result holds one entry per index in that array, in its order.
	 */
	private List<String> upsetSelectWord(List<String> selectList){
		int[] array=PublicUtils.randomArray(0, selectList.size()-1, selectList.size());
		List<String> resultList=new ArrayList<String>();
		for(int i=0;i<array.length;i++){
			resultList.add(selectList.get(array[i]));
		}
		return resultList;
		
	}
	
	private void setListener(){
		btn_play.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// isPlaying blocks overlapping replays; completion, errors, TTS completion,
				// doPause and failed playback clear it.
				if(!isPlaying){
					isPlaying=true;
					String s=btn_play.getTag()!=null?btn_play.getTag().toString():null;
					play(s, null);
				}
			}
		});
		
		btn_submit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Blocks the main thread for one second before the answer is evaluated.
				try {
					Thread.sleep(1000);
				} catch (Exception e) {
				}
				// The tag is non-null only after doSelectWord found every slot filled.
				if(btn_submit.getTag()!=null){
					submit_div.setVisibility(View.VISIBLE);
					btn_submit.setVisibility(View.GONE);
					Map<String,Object> resMap=pageList.get(nowPage);
					DaysWord wordData=(DaysWord) resMap.get("wordData");
					String answer=wordData.getWord();
					
					String select="";
					for(int i=0;i<nowWordTextList.size();i++){
						TextView t=nowWordTextList.get(i);
						select+=t.getText();
					}
					bottom_error.setVisibility(View.INVISIBLE);
					bottom_success.setVisibility(View.INVISIBLE);
					
					
					String[] StringArray = answer.split(" ");
					
					String compareAnswer="";
					if(type==3){
						for(int i=0;i<StringArray.length;i++){
							if(!StringArray[i].matches("[-=|,:!@#$^*?_.~]+")){
								compareAnswer+=StringArray[i];
							}
						}
					}else{
						compareAnswer=wordData.getWord();
					}
					// A miss shows the full answer and offers a retry. The third miss switches the
					// image to "next", or on the last page to "submit", returning before the
					// "retry" tag so that the page ends.
					if(!compareAnswer.equals(select)){
						resMap.put("score", "0");
						ThreadPoolUtils.execute(playSystemSoundWrong);
						
						bottom_error.setVisibility(View.VISIBLE);
						
						answertxt.setText(answer);
						btn_confirm.setImageResource(R.drawable.dictation_again);
						btn_confirm.setVisibility(View.VISIBLE);
						nowcount++;
						if(nowcount==3){
							try_txt.setText("错误 直接进入下一题吧！");
							btn_confirm.setImageResource(R.drawable.dictation_next);
							if(nowPage==pageList.size()-1){
								try_txt.setText("错误 点击右边按钮提交吧！");
								btn_confirm.setImageResource(R.drawable.dictation_submit1);
								finish_txt.setVisibility(View.VISIBLE);
								btn_confirm.setTag("submit");
								return;
							}
						}
						btn_confirm.setTag("retry");
					}else{
						try {
							ThreadPoolUtils.execute(playSystemSoundRight);
							bottom_success.setVisibility(View.VISIBLE);
							btn_confirm.setVisibility(View.VISIBLE);
							btn_confirm.setImageResource(R.drawable.dictation_next);
							if(nowPage==pageList.size()-1){
								btn_confirm.setImageResource(R.drawable.dictation_submit1);
								right_txt.setText("正确 ");
								finish_txt.setVisibility(View.VISIBLE);
								btn_confirm.setTag("submit");
							}else{
								btn_confirm.setTag("next");
								
							}
							doSubmit();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					System.out.println(select);
				}
			}
		});
		
		// The confirm button becomes visible only after a submit has set its tag, and its tag
		// chooses the action.
		btn_confirm.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String tag=btn_confirm.getTag().toString();
				submit_div.setVisibility(View.GONE);
				btn_submit.setVisibility(View.VISIBLE);
				btn_submit.setBackgroundResource(R.drawable.dictation_submit);
				// This check runs before the tag checks, so a third miss moves on even though the
				// tag reads "retry"; "submit" is excluded so that the last page goes to
				// handlerSubmit.
				if(nowcount==3&&!"submit".equals(tag)){
					doNext();
				}else if(tag.equals("retry")){
					btn_submit.setTag(null);
					Iterator<Entry<Integer, TextView>> it=nowWordSelectMap.entrySet().iterator();
					while(it.hasNext()){
						Entry<Integer, TextView> entryTxt=it.next();
						TextView wordSelect=entryTxt.getValue();
						wordSelect.setBackgroundResource(R.drawable.dictation_frame);
						wordSelect.setTextColor(Color.parseColor("#333333"));
						wordSelect.setPadding(PublicUtils.getPixelByDip(StudentWrongListen.this, 11), 0, PublicUtils.getPixelByDip(StudentWrongListen.this, 11), 0);
					}
					if(type==2){
						for(int i=0;i<nowWordTextList.size();i++){
							TextView wordView=nowWordTextList.get(i);
							wordView.setVisibility(View.INVISIBLE);
							wordView.setTag(null);
							wordView.setText("");
						}
					}else{
						nowWordTextList.clear();
						word_subject.removeAllViews();
						View viewline = new ImageView(StudentWrongListen.this);
						ViewGroup.MarginLayoutParams lpLine=new ViewGroup.MarginLayoutParams(LayoutParams.MATCH_PARENT,
								PublicUtils.getPixelByDip(StudentWrongListen.this, 1));
						lpLine.setMargins(0, PublicUtils.getPixelByDip(StudentWrongListen.this, lineMarginTop), 0, 0);
						viewline.setTag("fristLine");
						viewline.setBackgroundColor(Color.parseColor("#DBDBDB"));
						word_subject.addView(viewline, lpLine);
						oldRow=0;
					}
					bottom_error.setVisibility(View.INVISIBLE);
					btn_confirm.setVisibility(View.GONE);
				}else if(tag.equals("next")){
					doNext();
				}else if(tag.equals("submit")){
					handlerSubmit();
				}
			}
		});
		
		close_div.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		
		
		submit_div.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		
		ico_close.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				doClose();
			}
		});
		
		// Only hides the close overlay; audio that doClose paused is not restarted.
		btn_contiue.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				close_div.setVisibility(View.GONE);
				
			}
		});
		
		btn_close.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		btn_redo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				reDo();
			}
		});
	}
	
	/**
	 * Marks the current page "right" so reDo drops it, then posts the word to the saveRightwords
	 * action on a pool thread. objectMap is captured before the thread starts, so a later nowPage
	 * change cannot alter which page is reported.
	 */
	private void doSubmit(){
		
		pageList.get(nowPage).put("right", "true");
		final Map<String,Object> objectMap=pageList.get(nowPage);
		Runnable t = new Runnable() {
			
			@Override
			public void run() {
				try {
	    			DaysWord wordData=(DaysWord) objectMap.get("wordData");
					String content=wordData.getWord();
					// The word's bytes (device default charset, UTF-8 on Android) are
					// Base64-encoded with flag 0 (DEFAULT) before being sent.
					final String words= Base64.encodeToString(content.getBytes(), 0);
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("action", "saveRightwords"); 
					map.put("unitId", unitId);
					map.put("type", type+""); 
					map.put("words", words);
					
					String jsonStr=PublicUtils.getHttpResponse(ServerUrl.DEALMOBILE_URL, HttpTool.POST_DATA, map, true,context);
					JSONObject jsonres=new JSONObject(jsonStr);
					Map<String,Object> res=new HashMap<String,Object>();
					String msg=jsonres.getString("message");
					Message message=new Message();
			        Bundle bundle=new Bundle();
			        bundle.putString("result", msg);
			        // Type "6" has no branch action of its own, so only the generic result codes
			        // (error toasts, session end) take effect.
			        bundle.putString("type", "6");
			        message.setData(bundle);
			        getDataHandler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		ThreadPoolUtils.execute(t);
	}
	
	
	/**
	 * "submit" is set only on the last page, so this call normally finishes the activity; the
	 * guard advances instead if more pages remain.
	 */
	private void handlerSubmit(){
		if(nowPage<pageList.size()-1){
			doNext();
		}else{
			finish();
		}
	}
	
	/**
	 * Keeps only the pages not answered right and restarts at page 0, or closes when none is left.
	 * i is stepped back after each removal because the next entry shifts into the removed index.
	 */
	private void reDo(){
		for(int i=0;i<pageList.size();i++){
			Map<String,Object> reMap=pageList.get(i);
			String right=(String) reMap.get("right");
			if(right!=null&&"true".equals(right)){
				pageList.remove(reMap);
				i--;
			}
		}
		// nowPage must be reset before showWordSubjectPage reads pageList.get(nowPage). Example:
		// pages A (right), B, C (right) leave only B, shown as "1/1".
		nowPage=0;
		if(pageList.isEmpty()){
			finish();
			return;
		}
		showWordSubjectPage();
		int pageView=nowPage+1;
		String poss=pageView+"/"+pageList.size();
		txt_title.setText(poss);
		progressBar.setMax(pageList.size());
		progressBar.setProgress(pageView);
		submit_div.setVisibility(View.GONE);
		close_div.setVisibility(View.GONE);
		bottom_success.setVisibility(View.INVISIBLE);
		btn_submit.setVisibility(View.VISIBLE);
		btn_submit.setBackgroundResource(R.drawable.dictation_submit);
		btn_confirm.setVisibility(View.GONE);
		bottom_error.setVisibility(View.INVISIBLE);
	}
	

	/**
	 * Stops audio first so nothing plays under the close overlay.
	 */
	private void doClose() {
		doPause();
		close_div.setVisibility(View.VISIBLE);
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		boolean temp = false;
		
	// For back, super is skipped, so the default back handling does not start from this key-down
	// and the close overlay is shown instead; unlike doClose, audio is not paused here.
	if(keyCode == KeyEvent.KEYCODE_BACK){
		close_div.setVisibility(View.VISIBLE);
	}else{
		temp = super.onKeyDown(keyCode, event);
    }
	return temp;
	}

	
	/**
	 * The caller must leave a next page: "next" is set only when nowPage is below the last index,
	 * and the third-miss path to this method excludes "submit", which marks the last page. The
	 * slot reset loop runs on the slots the new page has just created.
	 */
	private void doNext(){
		nowPage++;
		int pageView=nowPage+1;
		showWordSubjectPage();
		String poss=pageView+"/"+pageList.size();
		txt_title.setText(poss);
		progressBar.setProgress(pageView);
		
		btn_confirm.setVisibility(View.GONE);
		btn_confirm.setImageResource(R.drawable.dictation_again);
		btn_confirm.setTag(null);
		bottom_success.setVisibility(View.INVISIBLE);
		bottom_error.setVisibility(View.INVISIBLE);
		for(int i=0;i<nowWordTextList.size();i++){
			TextView wordView=nowWordTextList.get(i);
			wordView.setVisibility(View.INVISIBLE);
			wordView.setTag(null);
			wordView.setText("");
		}
	}
	
	/**
	 * A TTS URL is not fetched: the text after the last "en&q=" is spoken by the synthesizer, e.g.
	 * "...&q=apple" gives "apple". Any other path replaces mp with a new player that is prepared
	 * synchronously on the calling thread and started. A null path throws at contains and ends in
	 * the catch branch.
	 */
	void play(final String mp3File, final RefreshListener ccb) {
		try {
			if(mp3File.contains("translate_tts.do")){
				String content=mp3File.substring(mp3File.lastIndexOf("en&q=")+5, mp3File.length());
				mTts.startSpeaking(content.toLowerCase(), mTtsListener);
			}else{
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
					}
				});
				
				mp = new MediaPlayer();
				
				mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mp.setDataSource(mp3File);
				mp.prepare();
				mp.start();
				mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
					public void onBufferingUpdate(MediaPlayer mp,
							int bufferingProgress) {
						Log.e("Progress", String.valueOf(bufferingProgress));
						System.out.println(bufferingProgress);
						
					}
				});
				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						mp.release();
						if (ccb != null) {
							ccb.onRefresh();
						}
						isPlaying=false;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
							}
						});
					}
				});
				mp.setOnPreparedListener(new OnPreparedListener() {
					
					@Override
					public void onPrepared(MediaPlayer paramMediaPlayer) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
							}
						});
					}
				});
				
				// Returning false means MediaPlayer then calls the completion listener, which
				// releases the player and clears isPlaying.
				mp.setOnErrorListener(new OnErrorListener() {
					
					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						isPlaying=false;
						mp.reset();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								
							}
						});
						return false;
					}
				});
			}
			
		} catch (Exception ex) {
			isPlaying=false;
			mp.release();
			if (ccb != null) {
				ccb.onRefresh();
			}
			Toast.makeText(this, "音频播放失败", Toast.LENGTH_LONG).show();
			ex.printStackTrace();
		}
	}
	
	/**
	 * Callback after playback ends or fails; every call to play in this file passes null.
	 */
	public interface RefreshListener {
		public void onRefresh();
	}
	
	private boolean isRunning=false;
	
	
	/**
	 * Empties a filled slot and flies its text back to the tile. Only visible slots receive taps,
	 * and a slot is visible only once it holds a tile index as tag. The tile's normal style
	 * returns after moveSpeed ms, once the flight has ended. Emptying any slot also disables
	 * submit.
	 */
	private void removeSelectWord(final TextView view){
		btn_submit.setBackgroundResource(R.drawable.dictation_submit);
		btn_submit.setTag(null);
		if(view!=null){
			int pos=(Integer) view.getTag();
			final TextView wordSelect=nowWordSelectMap.get(pos);
			new Handler().postDelayed(new Runnable() {
 			   public void run() {
 				  wordSelect.setBackgroundResource(R.drawable.dictation_frame);
 				  wordSelect.setTextColor(Color.parseColor("#333333"));
 				  wordSelect.setPadding(PublicUtils.getPixelByDip(StudentWrongListen.this, 11), 0, PublicUtils.getPixelByDip(StudentWrongListen.this, 11), 0);
 			   }
 		   }, moveSpeed );
			
			// Sentence slots are removed rather than emptied. Removing the last one rebuilds the
			// answer area with only the separator line; otherwise the slot's inflated parent is
			// removed 1 ms later, after this click is handled.
			if(type==3){
				final TextView tempView=view;
				nowWordTextList.remove(view);
				if(nowWordTextList.size()==0){
					new Handler().postDelayed(new Runnable() {
		    			   public void run() {
		    				   word_subject.removeAllViews();
		    				   oldRow=0;
		    				   View viewline = new ImageView(StudentWrongListen.this);
		    				   ViewGroup.MarginLayoutParams lpLine=new ViewGroup.MarginLayoutParams(LayoutParams.MATCH_PARENT ,
		    						   PublicUtils.getPixelByDip(StudentWrongListen.this, 1));
		    				   lpLine.setMargins(0, PublicUtils.getPixelByDip(StudentWrongListen.this, lineMarginTop), 0, 0);
		    				   viewline.setTag("fristLine");
		    				   viewline.setBackgroundColor(Color.parseColor("#DBDBDB"));
		    				   word_subject.addView(viewline, lpLine);
		    			   }
		    		   }, 1 );
				}else{
					final View tView=view;
	            	new Handler().postDelayed(new Runnable() {
	          			   public void run() {
	          				 word_subject.removeView((View)tView.getParent());
	          			   }
	          		   }, 1 );
				}
				domoview(tempView,wordSelect,false);
			}else{
				// Word slots stay in place, untagged and hidden; their old text is overwritten
				// when refilled.
				view.setTag(null);
				view.setVisibility(View.INVISIBLE);
				domoview(view,wordSelect,false);
			}
			
		}
	}
	
	/**
	 * Places a tile into the answer. A tile already used by a slot is ignored; tags are compared
	 * as strings because slots hold Integer tags. The tile is greyed out. Then submit is enabled
	 * only when every word slot is tagged, or when the sentence slot count equals the tile count.
	 * Example: 5 tiles and 5 placed words set btn_submit's tag to true.
	 */
	private void doSelectWord(final TextView view,final int pos){
		for(int i=0;i<nowWordTextList.size();i++){
			TextView wordView=nowWordTextList.get(i);
			if(wordView.getTag()!=null&&String.valueOf(wordView.getTag()).equals(String.valueOf(pos))){
				
				return;
			}
		}
		
		
		view.setBackgroundResource(R.drawable.dictation_frame1);
		view.setTextColor(Color.parseColor("#E6E6E6"));
		view.setPadding(PublicUtils.getPixelByDip(this, 11), 0, PublicUtils.getPixelByDip(this, 11), 0);
		final String text=view.getTag().toString();
		boolean isIn=false;
		// Because word pages have as many slots as tiles, a free slot exists whenever the tapped
		// tile is not yet used.
		if(type==2){
			for(int i=0;i<nowWordTextList.size();i++){
				final TextView wordView=nowWordTextList.get(i);
				if(wordView.getTag()==null){
					wordView.setText(text);
					wordView.setTag(pos);
					domoview(view,wordView,true);
					break;
				}
			}
		}else if(type==3){
			ViewGroup.MarginLayoutParams lp=new ViewGroup.MarginLayoutParams(LayoutParams.WRAP_CONTENT ,LayoutParams.WRAP_CONTENT);
			lp.leftMargin=5;
			lp.rightMargin=5;
			lp.topMargin=20;
			lp.bottomMargin=5;
			// The placeholder separator line is removed once the first word is placed.
			for(int i=0;i<word_subject.getChildCount();i++){
				View viewWord=word_subject.getChildAt(i);
				if(viewWord.getTag()!=null&&viewWord.getTag().equals("fristLine")){
					word_subject.removeView(viewWord);
				}
			}
			final View convertView=getLayoutInflater().inflate(R.layout.student_dolistener_item, null);
			final TextView textview=(TextView)convertView.findViewById(R.id.content_txt);
			ImageView imageLine = (ImageView)convertView.findViewById(R.id.contentline);
			textview.setText(text);
			imageLine.setVisibility(View.INVISIBLE);
			view.measure(0, 0);
			int txtWidth = view.getMeasuredWidth(); 
			convertView.setOnClickListener(new OnClickListener() {
				            	
				      @Override
				      public void onClick(View v) {
				            removeSelectWord(textview);
				      }
			});
			word_subject.addView(convertView, lp);
			// The slot's tag is the tile index, which removeSelectWord and the duplicate check
			// both rely on.
			textview.setTag(pos);
			nowWordTextList.add(textview);
			textview.setVisibility(View.INVISIBLE);
			final TextView ViewFrom=view;
			// The animation starts 1 ms later, after the new slot has been added, so it can
			// measure the slot's screen position.
			new Handler().postDelayed(new Runnable() {
    			   public void run() {
    				   domoview(ViewFrom,textview,true);   
    			   }
    		   }, 1 );
		}
		
		
		if(type==2){
			for(int i=0;i<nowWordTextList.size();i++){
				TextView wordView=nowWordTextList.get(i);
				if(wordView.getTag()==null){
					isIn=true;
				}
			}
		}else{
			if(nowWordSelectMap.size()!=nowWordTextList.size()){
				isIn=true;
			}
		}
		if(!isIn){
			btn_submit.setBackgroundResource(R.drawable.dictation_submit1);
			btn_submit.setTag(true);
		}else{
			btn_submit.setBackgroundResource(R.drawable.dictation_submit);
			btn_submit.setTag(null);
		}
	}
	
	/**
	 * Animates a copy of fromView's text from fromView's screen position to toView's. The copy is
	 * placed in alldiv at the source (x − 2, y minus its measured height less 5) and translated by
	 * the position difference over moveSpeed ms. Example: from (100, 800) to (40, 300) moves it by
	 * (−60, −500). isHide keeps the target hidden until the copy lands.
	 */
	private void domoview(TextView fromView,final TextView toView,boolean isHide){
		final int[] location = new int[2];
        fromView.getLocationOnScreen(location);
        int xFrom = location[0];
		int yFrom = location[1];
		toView.getLocationOnScreen(location);
		int xTo = location[0];
		int yTo = location[1];
		RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT ,LayoutParams.WRAP_CONTENT);
		
        if(isHide){
        	toView.setVisibility(View.INVISIBLE);
        }
        
        final View convertView=getLayoutInflater().inflate(R.layout.student_dolistener_item, null);
		final TextView textview=(TextView)convertView.findViewById(R.id.content_txt);
		ImageView imageLine = (ImageView)convertView.findViewById(R.id.contentline);
		String content=fromView.getText().toString();
		textview.setText(content);
		imageLine.setVisibility(View.INVISIBLE);
		textview.measure(0, 0);
		int txtWidth = textview.getMeasuredWidth()-4; 
		int txtHeight = textview.getMeasuredHeight()-5;
		
		lp.setMargins(xFrom-2, yFrom-txtHeight, 0, 0);
		alldiv.addView(convertView, lp);
        Animation translateAnimation = new TranslateAnimation(
        		Animation.ABSOLUTE, 0, Animation.ABSOLUTE, xTo-xFrom, 
        		Animation.ABSOLUTE, 0, Animation.ABSOLUTE, yTo-yFrom
		);
        translateAnimation.setDuration(moveSpeed);
        convertView.startAnimation(translateAnimation);
        translateAnimation.setAnimationListener(new AnimationListener() {
  			
  			@Override
  			public void onAnimationStart(Animation animation) {
  			}
  			
  			@Override
  			public void onAnimationRepeat(Animation animation) {
  			}
  			
  			@Override
  			public void onAnimationEnd(Animation animation) {
  				// The copy is hidden at once but removed from alldiv 1 ms later, outside the
  				// animation callback; the target is then shown.
  				convertView.setVisibility(View.GONE);
  				
  				new Handler().postDelayed(new Runnable() {
       			   public void run() {
       				   alldiv.removeView(convertView);
       			   }
       		   }, 1 );
  				toView.setVisibility(View.VISIBLE);
  			}
  		});
	}
	
	/**
	 * Shows a centred toast; delaytime is passed straight through as the Toast duration.
	 */
	private void showPrompt(String text,int delaytime) {
		Toast t = Toast.makeText(getApplicationContext(), text, delaytime);
		t.setGravity(Gravity.CENTER, 0, 0);
		t.show();
	}
	
	@Override 
	protected void onPause() { 
	    super.onPause(); 
	    // Audio is stopped whenever the activity leaves the foreground.
	    doPause();
	    StatService.onPause(this); 
	} 
	
	/**
	 * Stops speech, pauses a playing player, or stops and releases an idle one. It clears
	 * isPlaying so the play button works again. An exception, such as querying a player already
	 * released by its completion listener, is only printed.
	 */
	private void doPause(){
		try {
			mTts.stopSpeaking();
			if(mp!=null){
				isPlaying=false;
				if(mp.isPlaying()==true){
					mp.pause();
				}else{
					mp.stop();
					mp.release();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override 
	protected void onResume() {
	    super.onResume(); 
	    StatService.onResume(this); 
	}
	
	
	
	
	/**
	 * Initialisation result codes are ignored.
	 */
	private InitListener mTtsInitListener = new InitListener() {
		@Override
		public void onInit(int code) {
		}
	};
	
	/**
	 * Shared play guard set by the play button and cleared by the player and synthesizer callbacks
	 * and doPause.
	 */
	private boolean isPlaying=false;
	private SynthesizerListener mTtsListener = new SynthesizerListener() {
		@Override
		public void onBufferProgress(int percent, int beginPos, int endPos, String info) {
		}
		@Override
		public void onCompleted(SpeechError error) {
			isPlaying=false;
		}
		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
		}
		@Override
		public void onSpeakBegin() {
			System.out.println("sadf");
		}
		@Override
		public void onSpeakPaused() {
		}
		@Override
		public void onSpeakProgress(int percent, int beginPos, int endPos) {
		}
		@Override
		public void onSpeakResumed() {
		}
	};
	

	@Override
	protected void onDestroy() {
		// Removes the entry added to the shared activity list in onCreate.
		PublicUtils.activityList.remove(this);
		super.onDestroy();
	}
}
