/*
 * Fetches a student's homework, score, vocabulary, ranking and tour-lesson data from one mobile
 * endpoint and turns each response into result maps for screens to read. Every request goes to
 * ServerUrl.DEALMOBILE_URL with an "action" parameter that picks the server operation. Most
 * methods post through PublicUtils.getHttpResponse, which hands back the response text, and then
 * parse it with a SAX handler (XML) or org.json (JSON). Results come back as a Map whose "message"
 * key is usually the server's message or a local failure code such as "500" or "0". The one
 * exception is the callback overload of getScoreResult, which posts asynchronously and delivers
 * its result through ReturnHandler.
 */
package cn.teltaren.yzt.homework;

import android.content.Context;

import cn.teltaren.yzt.teacher.GradeClass;
import cn.teltaren.yzt.user.BannerSaxHandler;
import cn.teltaren.yzt.user.ScoreResJsonHandler;
import cn.teltaren.yzt.util.HttpHelper;
import cn.teltaren.yzt.util.HttpTool;
import cn.teltaren.yzt.util.PreferencesUtils;
import cn.teltaren.yzt.util.PublicUtils;
import cn.teltaren.yzt.util.ServerUrl;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class HomeWorkService{
	/**
	 * Builds the homework history screen from two requests: today's score (action gettodayscore)
	 * and the unsubmitted-homework list (action getunsubmithomework). The result map holds
	 * "message" and "todayScoreBean" from the first response and "historylist" from the second.
	 * "historylist" stays null when the second response yields no score bean or no list.
	 */
	public static Map<String, Object> getHomeWorkHistory() {
		Map<String, Object> resMap = new HashMap<String, Object>();

		// 历史成绩
		List<ScoreBean> historyList = null;
		HashMap<String, String> map = new HashMap<String, String>();
		new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		map.put("action", "gettodayscore");
		map.put("type", "0");

		String xmlStr = PublicUtils.getHttpResponse(ServerUrl.DEALMOBILE_URL, HttpTool.POST_DATA, map, false, null);
		
		// getHandler is given a fresh handler and the response text, and hands back that handler
		// with the parsed data; the cast matches the handler passed in.
		TodayScoreSaxHandler handler = (TodayScoreSaxHandler) PublicUtils.getHandler(new TodayScoreSaxHandler(),
				xmlStr);
		//今日成绩
		TodayScoreBean todayScoreBean = handler.getTodayScoreBean();
		
		
		HashMap<String, String> history = new HashMap<String, String>();
		history.put("action", "getunsubmithomework");
		String xmlHistory = PublicUtils.getHttpResponse(ServerUrl.DEALMOBILE_URL, HttpTool.POST_DATA, history, false, null);

		// 去掉&
		xmlHistory = xmlHistory.replaceAll("&", "");
		ScoreSaxHandler handlerHistory = (ScoreSaxHandler) PublicUtils.getHandler(new ScoreSaxHandler(), xmlHistory);
		
		
		ScoreBean scorebean = handlerHistory.getScoreBean();
		
		
		// A synthetic "today" entry is inserted only when the server returned a history list. It
		// carries today's score id so that the first row can open today's result. Example: a
		// server list of 3 dates becomes 4 rows, with "今天" at index 0.
		if (scorebean != null && scorebean.getScoreList() != null) {
			historyList = scorebean.getScoreList();
			
			// 第一个默认日子当前日期
			ScoreBean bean = new ScoreBean();
			bean.setId(todayScoreBean.getScoreid());
			bean.setDate("今天");
			bean.setIsadd("false");
			// Index 0 shifts every server-supplied entry down by one, so callers that map list
			// positions back to server data must allow for the added row.
			historyList.add(0, bean);

		}

		// 获取成绩单 第一页
		List<ScoreBean> list = (List<ScoreBean>) HomeWorkService.getGainsScoreList("7", "0").get("dataList");
	
		resMap.put("message", todayScoreBean.getMessage());
		resMap.put("todayScoreBean", todayScoreBean);
		resMap.put("historylist", historyList);

		return resMap;
	}
	
	/**
	 * Requests the advertisement list for location type "4" and returns the banner handler's
	 * message and list unchanged.
	 */
	public static Map<String, Object> getBannerData() {
		Map<String, Object> resMap = new HashMap<String, Object>();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("action", "getadlist");
		map.put("locationType", "4");

		String xmlStr = PublicUtils.getHttpResponse(ServerUrl.DEALMOBILE_URL, HttpTool.POST_DATA, map, false, null);
		BannerSaxHandler handlerBanner = (BannerSaxHandler) PublicUtils
				.getHandler(new BannerSaxHandler(), xmlStr);
		
		resMap.put("message", handlerBanner.getMessage());
		resMap.put("bannerList", handlerBanner.getbannerList());
		return resMap;
	}
	
	/**
	 * Reads a JSON reply and returns "message" plus the nested result.clientkey as "data". Unlike
	 * the other methods, any parse failure, such as a missing "result" object or non-JSON text,
	 * makes this return null rather than a map, so callers must check for null before reading
	 * keys.
	 */
	public static Map<String, Object> getClientKey(){
		Map<String, Object> resMap = new HashMap<String, Object>();
		
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("action", "getClientkey");
		String json = PublicUtils.getHttpResponse(ServerUrl.DEALMOBILE_URL , HttpTool.POST_DATA, map, false, null);
		try {
			JSONObject jsonObject = new JSONObject(json);
			JSONObject result = jsonObject.getJSONObject("result");
			resMap.put("message", jsonObject.getString("message"));
			resMap.put("data", result.getString("clientkey"));
		} catch (Exception e) {
			resMap = null;
		}
		return resMap;
	}
	
	/**
	 * Sends the getSystemDate request but ignores the response body. The returned map is empty
	 * when the call completes. It holds "message" = "500" only if getHttpResponse throws, which is
	 * the only failure signal a caller gets.
	 */
	public static Map<String, Object> getSystemDate(){
		Map<String, Object> resMap = new HashMap<String, Object>();
		try {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("action", "getSystemDate");
			PublicUtils.getHttpResponse(ServerUrl.DEALMOBILE_URL , HttpTool.POST_DATA, map, false, null);
		} catch (Exception e) {
			resMap.put("message", "500");
		}
		return resMap;
	}
	
	/**
	 * Delegates parsing to getDaysWordJson and copies its "msg" and "dataList" into "message" and
	 * "dataList". If the reply is not valid JSON, both values are null, because the helper's map
	 * is then empty.
	 */
	public static Map<String, Object> getDayWords(){
		Map<String, Object> resMap = new HashMap<String, Object>();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("action", "getDayWords");
		String jsonStr = PublicUtils.getHttpResponse(ServerUrl.DEALMOBILE_URL , HttpTool.POST_DATA, map, false, null);
		Map<String, Object> jsonMap  = getDaysWordJson(jsonStr);
		String msg =(String) jsonMap.get("msg");
		List<DaysWord> dataList = (List<DaysWord>)jsonMap.get("dataList");
		resMap.put("message", msg);
		resMap.put("dataList", dataList);
		return resMap;
	}
	
	/**
	 * Turns the day-words JSON into a map with "msg" and a list of DaysWord. The map is created
	 * first inside the try and is therefore never null. Both keys are stored before the loop, so a
	 * failure partway through leaves the words parsed so far in "dataList". A failure before
	 * "message" is read leaves the map empty. Every listed field is read with getString, so one
	 * missing field in any word stops the parse at that word.
	 */
	private static Map<String, Object> getDaysWordJson(String jsonStr) {
		Map<String, Object> resMap = null;
		try {
			resMap = new HashMap<String, Object>();
			JSONObject jsonObj = new JSONObject(jsonStr);
			JSONArray wordsArray = jsonObj.getJSONArray("words");
			List<DaysWord> dwList = new ArrayList<DaysWord>();
			String msg = jsonObj.getString("message"); 
			resMap.put("msg", msg);
			resMap.put("dataList", dwList);
			for(int i = 0;i < wordsArray.length();i ++){
				DaysWord wordObj = new DaysWord();
				JSONObject jWord = wordsArray.getJSONObject(i);
				// All eleven fields are required; keys such as "audiourl_uk" and "audiourl_usa"
				// map onto DaysWord setters with differently spelled names.
				String id = jWord.getString("id");
				String audiourl_uk = jWord.getString("audiourl_uk");
				String audiourl_usa = jWord.getString("audiourl_usa");
				String word = jWord.getString("word");
				String example = jWord.getString("example");
				String word_cn = jWord.getString("word_cn");
				String example_cn = jWord.getString("example_cn");
				String example_audiourl = jWord.getString("example_audiourl");
				String picUrl = jWord.getString("picurl");
				String wordTime = jWord.getString("wordTime");
				String exampleTime = jWord.getString("exampleTime");
				wordObj.setId(id);
				wordObj.setWord(word);
				wordObj.setWordCn(word_cn);
				wordObj.setExample(example);
				wordObj.setExampleCn(example_cn);
				wordObj.setAudiourl_uk(audiourl_uk);
				wordObj.setAudiourl_usa(audiourl_usa);
				wordObj.setExampleAudiourl(example_audiourl);
				wordObj.setPicurl(picUrl);
				wordObj.setWordTime(wordTime);
				wordObj.setExampleTime(exampleTime);
				dwList.add(wordObj);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resMap;
	}
	
	
	/**
	 * Returns school ids from a comma-separated "school_ids" string. On success "message" is an
	 * empty string, not the server's message. Any JSON failure sets it to "500" and leaves
	 * "dataList" empty.
	 */
	public static Map<String, Object> getWCSSchools(){
		Map<String, Object> resMap = new HashMap<String, Object>();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("action", "getWCSSchools");
		String jsonStr = PublicUtils.getHttpResponse(ServerUrl.DEALMOBILE_URL , HttpTool.POST_DATA, map, false, null);
		String msg = "";
		List<String> dataList = new ArrayList<String>();
		try {
			JSONObject json = new JSONObject(jsonStr);
			json.getString("message");
			String schoolIds = json.getString("school_ids");
			// String.split drops trailing empty pieces but keeps an empty string when the input is
			// empty. So "12,34" gives ["12","34"] and "" gives one entry [""].
			String [] stringArray = schoolIds.split(",");
			for(int i = 0;i < stringArray.length;i ++){
				dataList.add(stringArray[i]);
			}
		} catch (Exception e) {
			msg = "500";
			e.printStackTrace();
		}
		resMap.put("message", msg);
		resMap.put("dataList", dataList);
		return resMap;
	}
	
	/**
	 * Lists the grades for a publisher and derives a class grade for each entry. On any failure
	 * "message" becomes "500", and "dataList" keeps the entries built before the failing one.
	 */
	public static Map<String, Object> getGradeByPublisher(String publisherId){
		Map<String, Object> resMap = new HashMap<String, Object>();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("action", "getGradeExercise");
		map.put("publisherId", publisherId);
		String jsonStr = PublicUtils.getHttpResponse(ServerUrl.DEALMOBILE_URL, HttpTool.POST_DATA, map, false, null);
		List<GradeClass> dataList = new ArrayList<GradeClass>();
		String msg ;
		try {
			JSONObject json = new JSONObject(jsonStr);
			msg = json.getString("message");
			JSONArray jsonArray = json.getJSONArray("list");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject gradej = jsonArray.getJSONObject(i);
				GradeClass gradeClass = new GradeClass();
				String level = gradej.getString("id");
				String name = gradej.getString("name");
				// The class grade is half the numeric id, rounded half up, with a floor of 1.
				// Examples: id "1" gives 0.5, which rounds to 1. Id "3" gives 1.5, which rounds to
				// 2. Id "0" rounds to 0 and is raised to 1. A non-numeric id throws
				// NumberFormatException, which the catch turns into "500".
				float gradeId = Integer.parseInt(level)/2f;
				gradeId = Math.round(gradeId);
				if (gradeId == 0) {
					gradeId = 1.0f;
				}
				
				gradeClass.setGrade_level(level);
				gradeClass.setGrade_name(name);
				// String.valueOf on a float keeps a decimal part, so the stored grade reads "1.0"
				// or "2.0", not "1" or "2"; compare it as such.
				gradeClass.setClass_grade(String.valueOf(gradeId));
				
				dataList.add(gradeClass);
			}
		} catch (Exception e) {
			msg = "500";
			e.printStackTrace();
		}
		resMap.put("message", msg);
		resMap.put("dataList", dataList);
		return resMap;
	}
	
	
	/**
	 * Fetches dictation items for a score id and type. "message" is "1" once the "dictationRecord"
	 * array is found and "0" on any failure. The map also holds "dataList", the items as DaysWord,
	 * and "dicObjet", a map of the record's classId and id.
	 */
	public static Map<String, Object> getHomeWorkListen(String scoreId,int type){
		Map<String, Object> resMap = new HashMap<String, Object>();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("action", "getDictation");
		map.put("type", String.valueOf(type));
		map.put("scoreId", scoreId);
		String jsonStr = PublicUtils.getHttpResponse(ServerUrl.DEALMOBILE_URL, HttpTool.POST_DATA, map, false, null);
		List<DaysWord> listenDatalist = new ArrayList<DaysWord>();
		Map<String, String> dicObjet = new HashMap<String, String>();
		String msg ;
		try {
			JSONObject jObject = new JSONObject(jsonStr);
			JSONArray dataArray = jObject.getJSONArray("dictationRecord");
			// Success is flagged before the loop runs, so a failure on any later step overwrites
			// it with "0"; "dataList" then keeps the items parsed so far.
			msg = "1";
			for (int i = 0; i < dataArray.length(); i++) {
				JSONObject wordData = dataArray.getJSONObject(i);
				DaysWord word = new DaysWord();
				String id = wordData.getString("id");
				String content = wordData.getString("content");
				String audioUrl = wordData.getString("audioUrl");
				word.setId(id);
				word.setWord(content);
				// Each item has only one audio URL; it goes into the DaysWord "usa" audio slot,
				// which readers of this list must use.
				word.setAudiourl_usa(audioUrl);
				listenDatalist.add(word);
			}
			
			// classId and id are read last, so they are present only if every dictation item
			// parsed without error.
			dicObjet.put("classId", jObject.getString("classId"));
			dicObjet.put("id", jObject.getString("id"));
			
		}catch (Exception e) {
			msg = "0";
			e.printStackTrace();
		}
		resMap.put("message", msg);
		resMap.put("dataList", listenDatalist);
		resMap.put("dicObjet", dicObjet);
		return resMap;
	}
	
	
	/**
	 * 获取成绩单 当前页
	 * 
	 * @param pageSize
	 * @param pageindex
	 * @return
	 */
	public static Map<String, Object> getGainsScoreList(String pageSize, String pageindex) {
		// Sends both paging values as given, without checking them; getHomeWorkHistory, for
		// example, asks for page "0" with size "7". "dataList" is the score list from the parsed
		// ScoreBean, and "message" is the handler's message.
		Map<String, Object> resMap = new HashMap<String, Object>();
		HashMap<String, String> gainparams = new HashMap<String, String>();
	
		gainparams.put("pagesize", pageSize);
		gainparams.put("pageindex", pageindex);
		gainparams.put("action", "getscorelist");
		
		String xmlgains = PublicUtils.getHttpResponse(ServerUrl.DEALMOBILE_URL, HttpTool.POST_DATA, gainparams, false, null);
		ScoreSaxHandler handlerGains = (ScoreSaxHandler) PublicUtils.getHandler(new ScoreSaxHandler(), xmlgains);
		List<ScoreBean> gainsList = handlerGains.getScoreBean().getScoreList();
		
		
		resMap.put("message", handlerGains.getMessage());
		resMap.put("dataList", gainsList);

		return resMap;
	}
	
	
	/**
	 * A null date asks for the most recent score (getlastscore). Any other value asks for the
	 * score on that date, passed through as the "date" parameter. Unlike the context-free methods
	 * above, this passes true and the caller's Context to getHttpResponse.
	 */
	public static Map<String, Object> getscorebydate(Context context, String dateStr) {
		Map<String, Object> resMap = new HashMap<String, Object>();
		HashMap<String, String> map = new HashMap<String, String>();

		if (dateStr == null) {
			map.put("action", "getlastscore");
		} else {
			map.put("action", "getscorebydate");
			map.put("date", dateStr);
		}
		map.put("type", "0");

		String xmlStr = PublicUtils.getHttpResponse(ServerUrl.DEALMOBILE_URL, HttpTool.POST_DATA, map, true, context);
	
		ScoreSaxHandler handler = (ScoreSaxHandler) PublicUtils.getHandler(new ScoreSaxHandler(), xmlStr);

		ScoreBean lastscoreBean = handler.getScoreBean();

		resMap.put("scoreBean", lastscoreBean);
		resMap.put("message", handler.getMessage());
		return resMap;
	}
	
	
	/**
	 * Fetches wrong words for a unit. "message" defaults to "0" and is replaced by the server's
	 * message once it is read. On any failure the exception is only printed, and "resMapList"
	 * keeps the entries built so far.
	 */
	public static Map<String, Object> getWrongwords(Context context, String unitId, String type){
		Map<String, Object> resMap = new HashMap<String, Object>();
		String msg  = "0";
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("action", "getWrongwords");
		map.put("unitId", unitId);
		map.put("type", type);
		String jsonStr = PublicUtils.getHttpResponse(ServerUrl.DEALMOBILE_URL , HttpTool.POST_DATA, map, true, context);
		List<Map<String, String>> resMapList = new ArrayList<Map<String,String>>();
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			msg = jsonObj.getString("message");
			JSONArray words = jsonObj.getJSONArray("words");
			for(int i = 0;i < words.length();i ++){
				Map<String, String> objMap = new HashMap<String, String>();
				// The reply shape depends on the type sent. For type "1" each element is an object
				// with "content" and "times". For any other type each element is taken as a plain
				// value and stored as "content" through toString, so numbers become their text
				// form.
				if("1".equals(type)){
					JSONObject obj = words.getJSONObject(i);
					String content = obj.getString("content");
					String times = obj.getString("times");
					objMap.put("times", times);
					objMap.put("content", content);
				}else{
					String content = words.get(i).toString();
					objMap.put("content", content);
				}
				resMapList.add(objMap);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		resMap.put("resMapList", resMapList);
		resMap.put("message", msg);
		return resMap;
	}
	
	/**
	 * Fetches wrong-word counts for a unit into "resMap" under keys "read", "dicw" and "dics". The
	 * three puts come after all three reads, so the inner map is either complete or empty.
	 * "message" stays "0" when the reply cannot be parsed at all.
	 */
	public static Map<String, Object> getWrongwordsTotal(Context context,String unitId){
		Map<String, Object> resMap = new HashMap<String, Object>();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("action", "getWrongwordsTotal");
		map.put("unitId", unitId);
		String jsonStr = PublicUtils.getHttpResponse(ServerUrl.DEALMOBILE_URL , HttpTool.POST_DATA, map, true, context);
		String msg  = "0";
		Map<String, String> res = new HashMap<String, String>();
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			msg = jsonObj.getString("message");
			String read = jsonObj.getString("read");
			String dicw = jsonObj.getString("dicw");
			String dics = jsonObj.getString("dics");
			res.put("read", read);
			res.put("dicw", dicw);
			res.put("dics", dics);
		} catch (Exception e) {
			e.printStackTrace();
		}
		resMap.put("resMap", res);
		resMap.put("message", msg);
		return resMap;
	}
	
	
	
	/**
	 * Asks for this month's score information for the child whose id is stored under preference
	 * "childid". An empty id is sent when none is stored. The month is today's date formatted as a
	 * four-digit year, a hyphen and a two-digit month.
	 */
	public static Map<String, Object> getScoreResult(Context context ){
		Map<String, Object> resMap = new HashMap<String, Object>();
		HashMap<String, String> map = new HashMap<String, String>();

		String dateMouth = new SimpleDateFormat("yyyy-MM").format(new Date());
		// The application context is used for the preferences lookup, while the caller's own
		// context is passed to the request.
		String contacts_id = PreferencesUtils.getnewInstance(context.getApplicationContext()).getPrvString("childid", "");
		map.put("action", "getScoreInfo");
		
		map.put("month", dateMouth);
		map.put("contacts_id", contacts_id);
		String xmlStr = PublicUtils.getHttpResponse(ServerUrl.DEALMOBILE_URL, HttpTool.POST_DATA, map, true, context);
		ScoreResultSaxHandler handler = (ScoreResultSaxHandler) PublicUtils.getHandler(new ScoreResultSaxHandler() , xmlStr);
		ScoreResultBean lastscoreBean = handler.getScoreBean();

		resMap.put("scoreResBean", lastscoreBean);
		resMap.put("message", handler.getMessage());
		return resMap;
		
	}
	
	
	/**
	 * Saves a message-setting flag, "opType", along with the stored "yzttoken". Only the handler's
	 * message is returned.
	 */
	public static Map<String, Object> saveMsgstaus(Context context ,String sta){
		Map<String, Object> resMap = new HashMap<String, Object>();
		HashMap<String, String> map = new HashMap<String, String>();

 		// Only '+' and '/' are percent-escaped, and other characters in the token are sent
 		// unchanged. In form-encoded data a raw '+' decodes to a space, which would change the
 		// token on the server side.
 		String enCodeParam =  PreferencesUtils.getnewInstance(context).getPrvString("yzttoken", "").replace("+", "%2B").replace("/", "%2F"); 
		map.put("action", "savaNoSms");
		map.put("opType", sta);
		map.put("yzttoken", enCodeParam);
		
		String xmlStr = PublicUtils.getHttpResponse(ServerUrl.DEALMOBILE_URL, HttpTool.POST_DATA, map, true, context);
		String message = ((ScoreResultSaxHandler) PublicUtils.getHandler(new ScoreResultSaxHandler() , xmlStr)).getMessage();
		
		
		resMap.put("message", message);
		return resMap;
		
		
	}
	
	/**
	 * Asynchronous form: the map returned is always empty, and the real result arrives later
	 * through returnHandler. The date defaults to today in yyyy-MM-dd when dateStr is null.
	 * Example: a null date sends today's date, while "2-digit" formats from callers are passed
	 * through unchanged.
	 */
	public static Map<String, Object> getScoreResult(Context context, String dateStr ,  final ReturnHandler returnHandler) {
		Map<String, Object> resMap = new HashMap<String, Object>();
		String contacts_id = PreferencesUtils.getnewInstance(context.getApplicationContext()).getPrvString("childid", "");
		RequestParams params = new RequestParams();
		params.put("assign_date", dateStr == null ? new SimpleDateFormat("yyyy-MM-dd").format(new Date()) : dateStr);
		params.put("action", "getHistoryScoreDetail");
		params.put("contacts_id", contacts_id);
		HttpHelper.post( ServerUrl.DEALMOBILE_URL ,context , null, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				// On an HTTP success the body is parsed by ScoreResJsonHandler into a
				// HomeworkBean. Whatever that parser returns is handed on as is.
				HomeworkBean homeWorkbean = new ScoreResJsonHandler().getHomeWorkBean(responseString);
				returnHandler.doSuccess(homeWorkbean);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// Failure is reported through the same doSuccess method with null, so a null bean
				// is the only way an implementation can tell a failed request apart.
				returnHandler.doSuccess(null);
			}
		});
		return resMap;
	}
	
	/**
	 * Single callback for the asynchronous getScoreResult. It receives the parsed bean, or null
	 * when the HTTP request fails.
	 */
	public interface ReturnHandler {
		void doSuccess(HomeworkBean homeWorkBean);
	}
	
	
	
	/**
	 * Builds three leaderboards (grade, all, city) plus the caller's own entry in each, from one
	 * JSON reply. The three score arrays are required, so if any is missing the map holds only
	 * "message" = "500".
	 */
	public static Map<String, Object> getKingRank(Context context , String allRow , String gradeRow){
		Map<String, Object> resMap = new HashMap<String,Object>();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("action", "getKingRank");
		map.put("allRow", allRow);
		map.put("gradeRow", gradeRow);
		String jsonStr = PublicUtils.getHttpResponse(ServerUrl.DEALMOBILE_URL , HttpTool.POST_DATA, map, true, context);
		ScoreResultSaxHandler handler = (ScoreResultSaxHandler) PublicUtils.getHandler(new ScoreResultSaxHandler(),
				jsonStr);
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			JSONArray gradeJsonArray = jsonObj.getJSONArray("gradeScores");
			JSONArray allJsonArray = jsonObj.getJSONArray("allScores");
			JSONArray cityJsonArray = jsonObj.getJSONArray("cityScores");
			JSONObject gradeSelfScore = null;
			JSONObject allSelfScore = null;
			JSONObject citySelfScore = null;
			// Each self-score object is optional. It is treated as absent, and set to null, when
			// the key is missing (getJSONObject throws and the empty catch swallows it) or when it
			// lacks "topScore".
			try {
				 gradeSelfScore = jsonObj.getJSONObject("gradeSelfScore");
				 if(!gradeSelfScore.has("topScore")){
					 gradeSelfScore = null;
				 }
			} catch (Exception e) {
			}
			
			try {
				allSelfScore = jsonObj.getJSONObject("allSelfScore");
				 if(!allSelfScore.has("topScore")){
					 allSelfScore = null;
				 }
				 
			} catch (Exception e) {
			}
			
			try {
				citySelfScore  = jsonObj.getJSONObject("citySelfScore");
				if(!citySelfScore.has("topScore")){
					 citySelfScore = null;
				 }
			} catch (Exception e) {
			}
			
			List<KingWordRank> gradeList = new ArrayList<KingWordRank>();  
			List<KingWordRank> allList = new ArrayList<KingWordRank>();
			List<KingWordRank> cityList = new ArrayList<KingWordRank>();
			
			
			
			KingWordRank rankGrade = new KingWordRank();
			KingWordRank rankAll = new KingWordRank();
			KingWordRank rankCity = new KingWordRank();
			// An absent self-score leaves its KingWordRank with no fields set, but the object is
			// still put in the map. Callers should check its fields rather than test the entry for
			// null.
			if(gradeSelfScore != null){
				rankGrade.setChildName(gradeSelfScore.getString("childName"));
				rankGrade.setGradeId(gradeSelfScore.getString("gradeId"));
				rankGrade.setContactsId(gradeSelfScore.getString("contactsId"));
				rankGrade.setTopScore(gradeSelfScore.getString("topScore"));
				// "ranking" is filled from the JSON "id" field, both here and in the list loops
				// below.
				rankGrade.setRanking(gradeSelfScore.getString("id"));
			}
			
			if(allSelfScore != null){
				rankAll.setChildName(allSelfScore.getString("childName"));
				rankAll.setGradeId(allSelfScore.getString("gradeId"));
				rankAll.setContactsId(allSelfScore.getString("contactsId"));
				rankAll.setTopScore(allSelfScore.getString("topScore"));
				rankAll.setRanking(allSelfScore.getString("id"));
			}
			
			
			if(citySelfScore != null){
				rankCity.setChildName(citySelfScore.getString("childName"));
				rankCity.setGradeId(citySelfScore.getString("gradeId"));
				rankCity.setContactsId(citySelfScore.getString("contactsId"));
				rankCity.setTopScore(citySelfScore.getString("topScore"));
				rankCity.setRanking(citySelfScore.getString("id"));
			}
			
			
			
			resMap.put("message", jsonObj.get("message"));
			resMap.put("rankGrade", rankGrade);
			resMap.put("rankAll", rankAll);
			resMap.put("rankCity", rankCity);
			
			// The lists go into the map before they are filled, and the loops add to these same
			// instances. A failure partway through leaves partly filled lists in the map, and
			// "message" is then overwritten with "500".
			resMap.put("gradeList", gradeList);
			resMap.put("allList", allList);
			resMap.put("cityList", cityList);
			
			for(int i = 0;i < gradeJsonArray.length();i ++){
				JSONObject gradeJsonObj = gradeJsonArray.getJSONObject(i);
				KingWordRank kingRank = new KingWordRank();
				kingRank.setChildName(gradeJsonObj.getString("childName"));
				kingRank.setGradeId(gradeJsonObj.getString("gradeId"));
				kingRank.setContactsId(gradeJsonObj.getString("contactsId"));
				kingRank.setTopScore(gradeJsonObj.getString("topScore"));
				kingRank.setRanking(gradeJsonObj.getString("id"));
				gradeList.add(kingRank);
			}
			
			for(int i = 0;i < allJsonArray.length();i ++){
				JSONObject allJsonObj = allJsonArray.getJSONObject(i);
				KingWordRank kingRank = new KingWordRank();
				kingRank.setChildName(allJsonObj.getString("childName"));
				kingRank.setGradeId(allJsonObj.getString("gradeId"));
				kingRank.setContactsId(allJsonObj.getString("contactsId"));
				kingRank.setTopScore(allJsonObj.getString("topScore"));
				kingRank.setRanking(allJsonObj.getString("id"));
				allList.add(kingRank);
			}
			
			for(int i = 0;i < cityJsonArray.length();i ++){
				JSONObject allJsonObj = cityJsonArray.getJSONObject(i);
				KingWordRank kingRank = new KingWordRank();
				kingRank.setChildName(allJsonObj.getString("childName"));
				kingRank.setGradeId(allJsonObj.getString("gradeId"));
				kingRank.setContactsId(allJsonObj.getString("contactsId"));
				kingRank.setTopScore(allJsonObj.getString("topScore"));
				kingRank.setRanking(allJsonObj.getString("id"));
				cityList.add(kingRank);
			}
			System.out.println("res");
		} catch (Exception e) {
			e.printStackTrace();
			resMap.put("message", "500");
		}
		return resMap;
	}
	
	
	/**
	 * Loads the base word set for a grade. Each word object uses short keys: "a" is the id (stored
	 * as both id and wordId), "b" the word, "c" its Chinese text and "d" the picture path. The
	 * reply's top-level "gradeId" is applied to every word.
	 */
	public static Map<String, Object> getKingWords(Context context , String gradeId){
		Map<String, Object> resMap = new HashMap<String,Object>();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("action", "getKingWords");
		map.put("gradeId", gradeId);
		String jsonStr = PublicUtils.getHttpResponse(ServerUrl.DEALMOBILE_URL , HttpTool.POST_DATA, map, true, context);
		ScoreResultSaxHandler handler = (ScoreResultSaxHandler) PublicUtils.getHandler(new ScoreResultSaxHandler(),
				jsonStr);
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			JSONArray baseJsonArray = jsonObj.getJSONArray("baseWords");
			// "picPath" is returned separately as "picPath", and per-word "d" values are not
			// combined with it here.
			String picPathHost = jsonObj.getString("picPath");
			String gradeIdJson = jsonObj.getString("gradeId");
			List<KBaseWords> kbaseList = new ArrayList<KBaseWords>();
			for(int i = 0;i < baseJsonArray.length();i ++){
				JSONObject kbaseObj = baseJsonArray.getJSONObject(i);
				KBaseWords kbw = new KBaseWords();
				kbw.setId(kbaseObj.getString("a"));
				kbw.setWordId(kbaseObj.getString("a"));
				kbw.setWord(kbaseObj.getString("b"));
				kbw.setWordCn(kbaseObj.getString("c"));
				kbw.setPicurl(kbaseObj.getString("d"));
				kbw.setGradeId(gradeIdJson);
				kbaseList.add(kbw);
			}
			
			// The map gets "message", "picPath" and "dataList" only after every word parses. On
			// failure only "message" = "500" is present.
			resMap.put("message", jsonObj.get("message"));
			resMap.put("picPath", picPathHost);
			resMap.put("dataList", kbaseList);
			System.out.println("res");
		} catch (Exception e) {
			e.printStackTrace();
			resMap.put("message", "500");
		}
		return resMap;
	}
	
	
	
	/**
	 * Reads the user's grade and open state into a KBaseWords stored as "dataObj". "message" is
	 * whatever type the JSON holds, via get rather than getString.
	 */
	public static Map<String, Object> getKingUserInfo(Context context ){
		Map<String, Object> resMap = new HashMap<String,Object>();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("action", "getKingUserInfo");
		String jsonStr = PublicUtils.getHttpResponse(ServerUrl.DEALMOBILE_URL , HttpTool.POST_DATA, map, true, context);
		ScoreResultSaxHandler handler = (ScoreResultSaxHandler) PublicUtils.getHandler(new ScoreResultSaxHandler(),
				jsonStr);
		try {
			JSONObject jsonobj = new JSONObject(jsonStr);
			KBaseWords kb = new KBaseWords();
			kb.setGradeId(jsonobj.getString("gradeId"));
			kb.setIsOpen(jsonobj.getString("isOpen"));
			resMap.put("message", jsonobj.get("message"));
			resMap.put("dataObj", kb);
		} catch (Exception e) {
			e.printStackTrace();
			resMap.put("message", "500");
		}
		
		return resMap;
	}
	
	/**
	 * Reads the prop counters "pass", "addTime", "finish" and "chances" as strings into a
	 * KingWordProps stored as "dataObj". Any missing key leaves only "message" = "500".
	 */
	public static Map<String, Object> getKingProps(Context context ){
		Map<String, Object> resMap = new HashMap<String,Object>();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("action", "getKingProps");
		String jsonStr = PublicUtils.getHttpResponse(ServerUrl.DEALMOBILE_URL , HttpTool.POST_DATA, map, true, context);
		ScoreResultSaxHandler handler = (ScoreResultSaxHandler) PublicUtils.getHandler(new ScoreResultSaxHandler(),
				jsonStr);
		try {
			JSONObject jsonobj = new JSONObject(jsonStr);
			 KingWordProps kProps = new  KingWordProps();
			 kProps.setPass(jsonobj.getString("pass"));
			 kProps.setAddTime(jsonobj.getString("addTime"));
			 kProps.setFinish(jsonobj.getString("finish"));
			 kProps.setChances(jsonobj.getString("chances"));
			 resMap.put("message", jsonobj.get("message"));
			 resMap.put("dataObj", kProps);
		} catch (Exception e) {
			e.printStackTrace();
			resMap.put("message", "500");
		}
		return resMap;
	}
	
	
	/**
	 * Reports use of a prop of the given type. Only the server's "message" is returned, or "500"
	 * when the reply is not JSON or has no message.
	 */
	public static Map<String, Object> submitProps(Context context ,String type ){
		Map<String, Object> resMap = new HashMap<String,Object>();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("action", "useProps");
		map.put("type", type);
		String jsonStr = PublicUtils.getHttpResponse(ServerUrl.DEALMOBILE_URL , HttpTool.POST_DATA, map, true, context);
		ScoreResultSaxHandler handler = (ScoreResultSaxHandler) PublicUtils.getHandler(new ScoreResultSaxHandler(),
				jsonStr);
		try {
			resMap.put("message", new JSONObject(jsonStr).get("message"));
		} catch (Exception e) {
			e.printStackTrace();
			resMap.put("message", "500");
		}
		return resMap;
	}
	
	/**
	 * A null city id requests every city (getTourAllCityInfo); otherwise only the given city is
	 * requested. The reply always needs "spot_id", "result" and "tourHost", which are returned as
	 * "nowSpot", "dataObj" and "imgHost".
	 */
	public static Map<String, Object> getTourCityInfo(Context context , String tourCityId){
		Map<String, Object> resMap = new HashMap<String,Object>();
		HashMap<String, String> map = new HashMap<String, String>();
		if(tourCityId == null){
			map.put("action", "getTourAllCityInfo");
		}else{
			map.put("action", "getTourCityInfo");
			map.put("cityId", tourCityId);
		}
		String jsonStr = PublicUtils.getHttpResponse(ServerUrl.DEALMOBILE_URL , HttpTool.POST_DATA, map, true, context);
		ScoreResultSaxHandler handler = (ScoreResultSaxHandler) PublicUtils.getHandler(new ScoreResultSaxHandler(),
				jsonStr);
		try {
			JSONObject jsonobj = new JSONObject(jsonStr);
			String nowSpot = jsonobj.getString("spot_id");
			JSONArray resultArray = jsonobj.getJSONArray("result");
			String imgHost = jsonobj.getString("tourHost");
			List<TourCityBean> tourList = new ArrayList<TourCityBean>();
			for(int i = 0;i < resultArray.length();i ++){
				JSONObject jsondata = resultArray.getJSONObject(i);
				TourCityBean tourCityBean = new TourCityBean();
				JSONArray conversationJson = jsondata.getJSONArray("Conversation");
				JSONArray wordJson  = jsondata.getJSONArray("Word");
				String cityId = jsondata.getString("cityId");
				String cityName = jsondata.getString("CityName");
				String onTop  = jsondata.getString("OnTop");
				String sport_id  = jsondata.getString("sport_id");
				String info =  jsondata.getString("Info");
				String CityNameEn = jsondata.getString("CityNameEn");
				String studyStatus = jsondata.getString("StudyStatus");
				String picurl = jsondata.getString("Picurl");
				// "tourNum" and "area_id" are read only in the all-cities mode and default to ""
				// for a single city. In that mode a city missing either key makes the whole call
				// fail with "500".
				String tourNum = "";
				if(tourCityId == null){
					tourNum = jsondata.getString("tourNum");
				}
				String area_id = "";
				if(tourCityId == null){
					area_id = jsondata.getString("area_id");
				}
				List<String> conversationList = new ArrayList<String>();
				List<String> wordList = new ArrayList<String>();
				tourCityBean.setCityId(cityId);
				tourCityBean.setCityName(cityName);
				tourCityBean.setOnTop(onTop);
				tourCityBean.setSport_id(sport_id);
				tourCityBean.setInfo(info);
				tourCityBean.setCityNameEn(CityNameEn);
				// The conversation and word lists are attached before they are filled, so the bean
				// sees the strings added by the two loops below.
				tourCityBean.setConversation(conversationList);
				tourCityBean.setWord(wordList);
				tourCityBean.setPicurl(picurl);
				tourCityBean.setNum(tourNum);
				tourCityBean.setStudyStatus(studyStatus);
				tourCityBean.setArea_id(area_id);
				for(int j = 0;j < conversationJson.length();j ++){
					String ctx = conversationJson.getString(j);
					conversationList.add(ctx);
				}
				for(int j = 0;j < wordJson.length();j ++){
					String wtx = wordJson.getString(j);
					wordList.add(wtx);
				}
				tourList.add(tourCityBean);
			}
			resMap.put("message", jsonobj.get("message"));
			resMap.put("dataObj", tourList);
			resMap.put("imgHost", imgHost);
			resMap.put("nowSpot", nowSpot);
		}catch(Exception e){
			e.printStackTrace();
			resMap.put("message", "500");
		}
		
		return resMap;
	}
	
	
	/**
	 * Loads one tour spot as a tree of TourSpotBean. The root holds the spot fields, a spot list
	 * and a question list; each question holds its options, and each spot holds its words.
	 * Questions are parsed before spots, and any missing key in any level fails the whole call
	 * with only "message" = "500".
	 */
	public static Map<String, Object> getTourSpotDetail(Context context , String spot_id , String cityId){
		Map<String, Object> resMap = new HashMap<String,Object>();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("action", "getTourSpotDetail");
		map.put("spot_id", spot_id);
		map.put("cityId", cityId);
		String jsonStr = PublicUtils.getHttpResponse(ServerUrl.DEALMOBILE_URL,HttpTool.POST_DATA, map, true, context);
		ScoreResultSaxHandler handler = (ScoreResultSaxHandler) PublicUtils.getHandler(new ScoreResultSaxHandler(),
				jsonStr);
		try {
			JSONObject jsonobj = new JSONObject(jsonStr);
			TourSpotBean spotMain = new TourSpotBean();
			spotMain.setSpot_template(jsonobj.getString("spot_template"));
			spotMain.setCity_id(jsonobj.getString("city_id"));
			spotMain.setSpot_id(jsonobj.getString("spot_id"));
			spotMain.setSpot_next(jsonobj.getString("spot_next"));
			spotMain.setPlate_id(jsonobj.getString("plate_id"));
			spotMain.setSpot_name(jsonobj.getString("spot_name"));
			JSONArray spotArray = jsonobj.getJSONArray("spot_list");
			List<TourSpotBean> spotList = new ArrayList<TourSpotBean>();
			spotMain.setSpotList(spotList);
			
			JSONArray questionArray = jsonobj.getJSONArray("question_list");
			List<TourSpotBean> questionList = new ArrayList<TourSpotBean>();
			spotMain.setQuestionList(questionList);
			for(int j = 0;j < questionArray.length();j ++){
				JSONObject qObj = questionArray.getJSONObject(j);
				TourSpotBean questionItem = new TourSpotBean();
				questionItem.setQuestion_tx(qObj.getString("question_tx"));
				questionItem.setQuestion_bgpic(qObj.getString("bgpic_url"));
				questionItem.setQuestion_aw(qObj.getString("question_aw"));
				questionItem.setQuestion_id(qObj.getString("question_id"));
				JSONArray optionArray = qObj.getJSONArray("options");
				List<TourSpotBean> optionList = new ArrayList<TourSpotBean>();
				questionItem.setOptionList(optionList);
				for(int k = 0;k < optionArray.length();k ++){
					JSONObject optionObj  = optionArray.getJSONObject(k);
					TourSpotBean optionItem = new TourSpotBean();
					optionItem.setOption_id(optionObj.getString("option_id"));
					// The JSON key "option_sign" is stored through setOption_sigin, the setter's
					// own spelling.
					optionItem.setOption_sigin(optionObj.getString("option_sign"));
					optionItem.setOption_tx(optionObj.getString("option_tx"));
					optionItem.setOption_id(optionObj.getString("option_id"));
					optionItem.setOption_pic_url(optionObj.getString("option_pic_url"));
					optionList.add(optionItem);
				}
				questionList.add(questionItem);
			}
			
			
			for(int i = 0;i < spotArray.length();i ++){
				JSONObject jObj =  spotArray.getJSONObject(i);
				List<TourSpotBean> wordList = new ArrayList<TourSpotBean>();
				TourSpotBean spotItem = new TourSpotBean();
				// The item is added to the list before its fields are set, so it is only complete
				// once its word loop finishes.
				spotList.add(spotItem);
				spotItem.setSpot_bgpic(jObj.getString("bgpic_url"));
				JSONArray wordArray = jObj.getJSONArray("word_list");
				spotItem.setWordList(wordList);
				for(int j = 0;j < wordArray.length();j ++){
					JSONObject wObj = wordArray.getJSONObject(j);
					TourSpotBean wordItem = new TourSpotBean();
					wordItem.setWord_audio_en(wObj.getString("audio_en"));
					wordItem.setWord_audio_cn(wObj.getString("audio_cn"));
					wordItem.setWord_content_cn(wObj.getString("content_cn"));
					wordItem.setWord_content_en(wObj.getString("content_en"));
					wordItem.setWord_Time(wObj.getString("word_time"));
					wordItem.setWord_contentType(wObj.getString("content_type"));
					wordItem.setWord_picUrl(wObj.getString("pic_url"));
					wordList.add(wordItem);
				}
			}
			resMap.put("message", jsonobj.get("message"));
			resMap.put("dataObj", spotMain);
		}catch(Exception e){
			e.printStackTrace();
			resMap.put("message", "500");
		}
		return resMap;
	}
	
	/**
	 * Reads the whole stream as GBK text and rebuilds it line by line. Every line ends with "\n",
	 * including the last, so "a\r\nb" becomes "a\nb\n" and an empty stream gives "". On an
	 * IOException it prints the error and returns the text read up to that point. The stream is
	 * not closed here, so the caller keeps ownership of it.
	 */
	public static String getString(InputStream inputStream) {

        InputStreamReader inputStreamReader = null;

        try {
            inputStreamReader = new InputStreamReader(inputStream, "gbk");
        } catch (UnsupportedEncodingException e1) {

            e1.printStackTrace();

        }

        BufferedReader reader = new BufferedReader(inputStreamReader);

        StringBuffer sb = new StringBuffer("");

        String line;

        try {

            // readLine strips "\n", "\r" or "\r\n" from each line, so all line endings come out as
            // a single "\n".
            while ((line = reader.readLine()) != null) {

                sb.append(line);

                sb.append("\n");

            }

        } catch (IOException e) {

            e.printStackTrace();

        }

        return sb.toString();

    }

}
