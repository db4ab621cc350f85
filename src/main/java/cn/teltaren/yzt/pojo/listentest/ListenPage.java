/*
 * Holds one listening-and-speaking test page and turns a whole test's JSON into such pages.
 * json2Obj reads "part1" as an object and "part2" and "part3" as arrays, builds a new ListenPage
 * per section with ListenQuestion children, and returns them in a map keyed "part1", "part2" and
 * "part3". As it goes it rebuilds this instance's audioList with download entries for the audio it
 * reads, so getAudioList reflects a test only after json2Obj has run on it. A parsing exception is
 * printed and whatever parts were already put into the map are returned.
 */
package cn.teltaren.yzt.pojo.listentest;

import cn.teltaren.yzt.util.PublicUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListenPage implements Serializable{
	public static String LISTEN_READ="READ";
	public static String LISTEN_LISTEN="LISTEN";
	public static String LISTEN_REPLY="REPLY";
	public static String LISTEN_RETALL="RETALL";
	/**
	 * json2Obj compares each part3 section's TESTTYPE with LISTEN_RETALL to choose the
	 * single-question layout, where the page itself carries content, score, image and keys.
	 */
	public static String LISTEN_ASK="ASK";
	private String id;
	private String audio;
	private String content;
	private String type;
	private List<ListenQuestion> questionList=new ArrayList<ListenQuestion>();
	private List<String> answerList=new ArrayList<String>();
	private String recordPath;
	private double score;
	private String imgUrl;
	private String memo;
	/**
	 * Starts as an empty array rather than null, so callers can read its length before any setter
	 * runs.
	 */
	private String[] keyArray = new String[0];
	private double resScore;
	//keylist获取分数的评测分数所需要的对象
	private List keyList = new ArrayList();
	//打成mp3 的语音
	private String recordPathMp3;

	private String infoId;
	/**
	 * Each entry is a map whose "download" is an AUDIO value from the JSON and whose "path" is the
	 * test id plus a part and index suffix; json2Obj replaces the list on every call.
	 */
	private List audioList=new ArrayList();
	private List scoreDetails = new ArrayList();

	/**
	 * Defaults to an empty string rather than null.
	 */
	private String part3_title ="";

	public String getPart3_title() {
		return part3_title;
	}

	public void setPart3_title(String part3_title) {
		this.part3_title = part3_title;
	}

	public void setAudioList(List audioList) {
		this.audioList = audioList;
	}

	public List getKeyList() {
		return keyList;
	}


	public void setKeyList(List keyList) {
		this.keyList = keyList;
	}


	public List getScoreDetails() {
		return scoreDetails;
	}


	public void setScoreDetails(List scoreDetails) {
		this.scoreDetails = scoreDetails;
	}


	public String getRecordPathMp3() {
		return recordPathMp3;
	}


	public void setRecordPathMp3(String recordPathMp3) {
		this.recordPathMp3 = recordPathMp3;
	}


	public String getInfoId() {
		return infoId;
	}


	public void setInfoId(String infoId) {
		this.infoId = infoId;
	}

	
	public double getResScore() {
		// The value goes through PublicUtils.formatDouble with a null second argument and the
		// result is written back into the field, so every read also updates resScore.
		resScore = PublicUtils.formatDouble(resScore, null);
		return resScore;
	}


	public void setResScore(double resScore) {
		this.resScore = resScore;
	}


	public String getMemo() {
		return memo;
	}

	public String[] getKeyArray() {
		return keyArray;
	}
	public void setKeyArray(String[] keyArray) {
		this.keyArray = keyArray;
	}
	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public List<String> getAnswerList() {
		return answerList;
	}

	public void setAnswerList(List<String> answerList) {
		this.answerList = answerList;
	}

	public String getRecordPath() {
		return recordPath;
	}

	public void setRecordPath(String recordPath) {
		this.recordPath = recordPath;
	}

	public double getScore() {
		return score;
	}

	public void setScore(double score) {
		this.score = score;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAudio() {
		return audio;
	}

	public void setAudio(String audio) {
		this.audio = audio;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getType() {
		return type;
	}

	public List<ListenQuestion> getQuestionList() {
		return questionList;
	}

	public void setQuestionList(List<ListenQuestion> questionList) {
		this.questionList = questionList;
	}

	public void setType(String type) {
		this.type = type;
	}

	public List getAudioList() {
		return audioList;
	}

	/**
	 * describe：获取听说试题的json对象转换为对象
	 *
	 * @param id 静态试题的ID
	 */
	public Map<String,Object> json2Obj(JSONObject jsonObject,String id){
		// Created before the try so that a parsing failure still returns a map, holding only the
		// parts put before the failure.
		Map<String,Object> resMap = new HashMap<String, Object>();
		try{
			// Replaced rather than cleared, so repeated calls do not pile up entries and any list
			// passed earlier through setAudioList is left untouched.
			audioList=new ArrayList();
			resMap = new HashMap<String, Object>();
			JSONObject part1json=jsonObject.getJSONObject("part1");
			JSONArray part2Array=jsonObject.getJSONArray("part2");
			JSONArray part3Array=jsonObject.getJSONArray("part3");
			ListenPage part1Obj = new ListenPage();
			part1Obj.setAudio(part1json.getString("AUDIO"));
			part1Obj.setContent(part1json.getString("CONTENT"));
			part1Obj.setInfoId(part1json.getString("INFOID"));
			Map audioP1=new HashMap();
			audioP1.put("download",part1json.getString("AUDIO"));
			// With id "T9" the part1 path is "T9p1".
			audioP1.put("path",id+"p1");
			resMap.put("part1", part1Obj);
			audioList.add(audioP1);
			List<ListenPage> part2List = new ArrayList<ListenPage>();
			// Holds the sum of the question SCORE values of one part2 section; it is reset for
			// each section, so scores 2 and 3 give that page a score of 5.
			int totalScroe2=0;
			for (int i=0;i<part2Array.length();i++){
				ListenPage listenPage = new ListenPage();
				JSONObject jsonObj = part2Array.getJSONObject(i);
				JSONArray quesionArr = jsonObj.getJSONArray("QUESTIONS");
                String type=jsonObj.getString("TESTTYPE");
				String id_p1=jsonObj.getString("INFOID");
				String audio_p1=jsonObj.getString("AUDIO");
				totalScroe2=0;
				listenPage.setType(type);
				listenPage.setInfoId(id_p1);
				List<ListenQuestion> questionList = new ArrayList<ListenQuestion>();
				listenPage.setQuestionList(questionList);
				Map audioP2=new HashMap();
				audioP2.put("download",audio_p1);
				// For section 0 with id "T9" the path is "T9p2_0".
				audioP2.put("path",id+"p2_"+i);
				audioList.add(audioP2);
				for (int j=0;j<quesionArr.length();j++){
					ListenQuestion listenQuestion = new ListenQuestion();
					// The question is added before its fields are filled, so an exception partway
					// leaves a partly filled question inside the list.
					questionList.add(listenQuestion);
					JSONObject qObj = quesionArr.getJSONObject(j);
					String content = qObj.getString("CONTENT");
					String qid = qObj.getString("ID");
					String quesaudio = qObj.getString("AUDIO");
					String keys = qObj.getString("KEYS");
					int score = qObj.getInt("SCORE");
					totalScroe2=totalScroe2+score;
					Map audioP2q=new HashMap();
					audioP2q.put("download",quesaudio);
					// Section 0, question 1 with id "T9" gives "T9p2_p0_q_1".
					audioP2q.put("path",id+"p2_"+"p"+i+"_q_"+j);
					audioList.add(audioP2q);
					JSONArray answerArr = qObj.getJSONArray("ANSWERLIST");
					JSONArray keyArr = qObj.getJSONArray("KEYLIST");
					listenQuestion.setId(qid);
					listenQuestion.setContent(content);
					listenQuestion.setScore(score);
					listenQuestion.setKeys(keys);
					List<String> answerList = new ArrayList<String>();
					List keyList = new ArrayList();
					listenQuestion.setAnswerList(answerList);
					listenQuestion.setKeyList(keyList);
					for (int k=0;k<answerArr.length();k++){
						JSONObject answerObj = answerArr.getJSONObject(k);
						String answer = answerObj.getString("ANSWER");
						answerList.add(answer);
					}
					for (int k=0;k<keyArr.length();k++){
						JSONObject keyObj = keyArr.getJSONObject(k);
						String key = keyObj.getString("KEY");
						Map keyMap = new HashMap();
						keyMap.put("context",key);
						// In part2 every key map gets the question's integer SCORE, whereas part3
						// stores each key's own SCORE string.
						keyMap.put("score", score);
						keyList.add(keyMap);
					}
				}
				listenPage.setScore(totalScroe2);
				part2List.add(listenPage);
			}
			resMap.put("part2",part2List);


			List<ListenPage> part3List = new ArrayList<ListenPage>();
			for (int i=0;i<part3Array.length();i++){
				ListenPage listenPage = new ListenPage();
				JSONObject jsonObj = part3Array.getJSONObject(i);
				JSONArray quesionArr = jsonObj.getJSONArray("QUESTIONS");
				//试题类型
				String type=jsonObj.getString("TESTTYPE");
                                       //听说试卷的ID
				String id_p1=jsonObj.getString("INFOID");
				String audio_p1=jsonObj.getString("AUDIO");
				listenPage.setType(type);
				listenPage.setInfoId(id_p1);

				List<ListenQuestion> questionList = new ArrayList<ListenQuestion>();
				listenPage.setQuestionList(questionList);
				Map audioP3=new HashMap();
				audioP3.put("download",audio_p1);
				audioP3.put("path",id+"p3_"+i);
				audioList.add(audioP3);
				// The page is added before its questions are read, so a failure below still leaves
				// this section in part3List, which is only put into the map at the end.
				part3List.add(listenPage);
				// A RETALL section reads just the first element of QUESTIONS and puts its content,
				// score, image and KEYS (as memo) on the page itself, leaving questionList empty;
				// an empty QUESTIONS array throws here.
				if(type.equals(LISTEN_RETALL)){
					JSONObject qObj = quesionArr.getJSONObject(0);
                    //试题问题
					String content = qObj.getString("CONTENT");
                    //分数
					int score = qObj.getInt("SCORE");
					String imgUrl = qObj.getString("IMGURL");
					String keys = qObj.getString("KEYS");
					String quesaudio = qObj.getString("AUDIO");
					Map audioP3_t=new HashMap();
					audioP3_t.put("download",quesaudio);
					// The suffix is the literal "0_t", not the section index, so with id "T9" the
					// path is "T9p3_0_t".
					audioP3_t.put("path",id+"p3_"+"0_t");
					audioList.add(audioP3_t);
					JSONArray answerArr = qObj.getJSONArray("ANSWERLIST");
					JSONArray keyArr = qObj.getJSONArray("KEYLIST");
					listenPage.setContent(content);
					listenPage.setScore(score);
					listenPage.setImgUrl(imgUrl);
					listenPage.setMemo(keys);
					List<String> answerList = new ArrayList<String>();
					List keyList = new ArrayList();
					listenPage.setAnswerList(answerList);
					listenPage.setKeyList(keyList);
					for (int k=0;k<answerArr.length();k++){
						JSONObject answerObj = answerArr.getJSONObject(k);
						String answer = answerObj.getString("ANSWER");
						answerList.add(answer);
					}
					
					for (int k=0;k<keyArr.length();k++){
						JSONObject keyObj = keyArr.getJSONObject(k);
						String key = keyObj.getString("KEY");
						// Read as a string, so the "score" values in part3 key maps are strings,
						// unlike the integers used in part2.
						String scorek = keyObj.getString("SCORE");
						Map keyMap = new HashMap();
						keyMap.put("context",key);
						keyMap.put("score", scorek);
						keyList.add(keyMap);
					}
				}else{
				// Other part3 types become one ListenQuestion per element; unlike part2, no
				// per-question audio entry is added to audioList.
				for (int j=0;j<quesionArr.length();j++){
					ListenQuestion listenpQuestion = new ListenQuestion();
					questionList.add(listenpQuestion);
					JSONObject qObj = quesionArr.getJSONObject(j);
					String content = qObj.getString("CONTENT");
					String qid = qObj.getString("ID");
					String keys = qObj.getString("KEYS");
					int score = qObj.getInt("SCORE");
					JSONArray answerArr = qObj.getJSONArray("ANSWERLIST");
					JSONArray keyArr = qObj.getJSONArray("KEYLIST");
					listenpQuestion.setId(qid);
					listenpQuestion.setContent(content);
					listenpQuestion.setScore(score);
					listenpQuestion.setKeys(keys);
					List<String> answerList = new ArrayList<String>();
					List keyList = new ArrayList();
					listenpQuestion.setAnswerList(answerList);
					listenpQuestion.setKeyList(keyList);
					for (int k=0;k<answerArr.length();k++){
						JSONObject answerObj = answerArr.getJSONObject(k);
						String answer = answerObj.getString("ANSWER");
						answerList.add(answer);
					}
					for (int k=0;k<keyArr.length();k++){
						JSONObject keyObj = keyArr.getJSONObject(k);
						String key = keyObj.getString("KEY");
						String scorek = keyObj.getString("SCORE");
						Map keyMap = new HashMap();
						keyMap.put("context",key);
						keyMap.put("score", scorek);
						keyList.add(keyMap);
					}
				}
				}
			}
			resMap.put("part3",part3List);
		}catch(Exception e){
               // org.json getters throw on a missing key or a wrong type; a failure while parsing
               // part3, for example, leaves "part1" and "part2" in the map but no "part3".
               e.printStackTrace();
		}
		return resMap;
	}
}
