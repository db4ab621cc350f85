/*
 * One Serializable type serves four levels of a tour: spot, word, question and option. Each
 * instance fills only the prefixed fields for its level. The four lists hold further TourSpotBean
 * instances, so a spot can carry words and questions, and a question can carry options.
 * Serializing a root bean therefore writes the whole nested tree.
 */
package cn.teltaren.yzt.homework;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TourSpotBean implements Serializable{
	
	/**
	 * Fixed so stored instances stay readable; changing it breaks reading back earlier serialized
	 * beans.
	 */
	private static final long serialVersionUID = 104L;
	/**
	 * Spot-level fields, including spot_next, which is kept as a plain string.
	 */
	private String spot_name;
	private String plate_id;
	private String city_name;
	private String city_id;
	private String spot_bgpic;
	private String spot_template;
	private String spot_id;
	private String spot_next;
	/**
	 * Word-level fields: content in English and Chinese, a picture, audio for each language, and a
	 * time value kept as text.
	 */
	private String word_contentType;
	private String word_content_id;
	private String word_content_cn;
	private String word_content_en;
	private String word_Time;
	private String word_picUrl;
	private String word_audio_en;
	private String word_audio_cn;
	/**
	 * Question-level fields; question_aw is stored as given, with nothing here matching it against
	 * the options.
	 */
	private String question_id;
	private String question_aw;
	private String question_tx;
	private String question_bgpic;
	/**
	 * Option-level fields, filled on beans placed in a question's optionList.
	 */
	private String option_id;
	private String option_tx;
	private String option_sigin;
	private String option_pic_url;
	
	/**
	 * Each list starts empty rather than null, so a getter returns null only if a setter was
	 * passed null.
	 */
	private List<TourSpotBean> spotList = new ArrayList<TourSpotBean>();
	private List<TourSpotBean> wordList = new ArrayList<TourSpotBean>();
	private List<TourSpotBean> questionList = new ArrayList<TourSpotBean>();
	private List<TourSpotBean> optionList = new ArrayList<TourSpotBean>();
	
	public String getWord_Time() {
		return word_Time;
	}
	public void setWord_Time(String word_Time) {
		this.word_Time = word_Time;
	}
	public String getSpot_next() {
		return spot_next;
	}
	public void setSpot_next(String spot_next) {
		this.spot_next = spot_next;
	}
	public String getSpot_id() {
		return spot_id;
	}
	public void setSpot_id(String spot_id) {
		this.spot_id = spot_id;
	}
	public String getSpot_template() {
		return spot_template;
	}
	public void setSpot_template(String spot_template) {
		this.spot_template = spot_template;
	}
	public String getCity_name() {
		return city_name;
	}
	public void setCity_name(String city_name) {
		this.city_name = city_name;
	}
	
	public String getCity_id() {
		return city_id;
	}
	public void setCity_id(String city_id) {
		this.city_id = city_id;
	}
	/**
	 * Returns the bean's own list, so adding to it changes the bean.
	 */
	public List<TourSpotBean> getSpotList() {
		return spotList;
	}
	/**
	 * Stores the given list reference without copying, so later changes to the caller's list show
	 * up here.
	 */
	public void setSpotList(List<TourSpotBean> spotList) {
		this.spotList = spotList;
	}
	public String getSpot_bgpic() {
		return spot_bgpic;
	}
	public void setSpot_bgpic(String spot_bgpic) {
		this.spot_bgpic = spot_bgpic;
	}
	
	/**
	 * Word beans are kept in the list of the spot they belong to.
	 */
	public List<TourSpotBean> getWordList() {
		return wordList;
	}
	public void setWordList(List<TourSpotBean> wordList) {
		this.wordList = wordList;
	}
	public String getWord_audio_en() {
		return word_audio_en;
	}
	public void setWord_audio_en(String word_audio_en) {
		this.word_audio_en = word_audio_en;
	}
	public String getWord_audio_cn() {
		return word_audio_cn;
	}
	public void setWord_audio_cn(String word_audio_cn) {
		this.word_audio_cn = word_audio_cn;
	}
	public String getWord_content_cn() {
		return word_content_cn;
	}
	public void setWord_content_cn(String word_content_cn) {
		this.word_content_cn = word_content_cn;
	}
	public String getWord_content_en() {
		return word_content_en;
	}
	public void setWord_content_en(String word_content_en) {
		this.word_content_en = word_content_en;
	}
	public String getWord_contentType() {
		return word_contentType;
	}
	public void setWord_contentType(String word_contentType) {
		this.word_contentType = word_contentType;
	}
	public String getWord_content_id() {
		return word_content_id;
	}
	public void setWord_content_id(String word_content_id) {
		this.word_content_id = word_content_id;
	}
	public String getWord_picUrl() {
		return word_picUrl;
	}
	public void setWord_picUrl(String word_picUrl) {
		this.word_picUrl = word_picUrl;
	}
	/**
	 * Question beans sit in the spot's list; their options go into each question's own optionList.
	 */
	public List<TourSpotBean> getQuestionList() {
		return questionList;
	}
	public void setQuestionList(List<TourSpotBean> questionList) {
		this.questionList = questionList;
	}
	public String getQuestion_id() {
		return question_id;
	}
	public void setQuestion_id(String question_id) {
		this.question_id = question_id;
	}
	public String getQuestion_aw() {
		return question_aw;
	}
	public void setQuestion_aw(String question_aw) {
		this.question_aw = question_aw;
	}
	
	public String getQuestion_tx() {
		return question_tx;
	}
	public void setQuestion_tx(String question_tx) {
		this.question_tx = question_tx;
	}
	public String getQuestion_bgpic() {
		return question_bgpic;
	}
	public void setQuestion_bgpic(String question_bgpic) {
		this.question_bgpic = question_bgpic;
	}
	public List<TourSpotBean> getOptionList() {
		return optionList;
	}
	/**
	 * Replaces the whole option list by reference, as the other list setters do.
	 */
	public void setOptionList(List<TourSpotBean> optionList) {
		this.optionList = optionList;
	}
	/**
	 * Kept as a raw string, with no interpretation in this class.
	 */
	public String getOption_sigin() {
		return option_sigin;
	}
	public void setOption_sigin(String option_sigin) {
		this.option_sigin = option_sigin;
	}
	public String getOption_pic_url() {
		return option_pic_url;
	}
	public void setOption_pic_url(String option_pic_url) {
		this.option_pic_url = option_pic_url;
	}
	public String getOption_id() {
		return option_id;
	}
	public void setOption_id(String option_id) {
		this.option_id = option_id;
	}
	public String getOption_tx() {
		return option_tx;
	}
	public void setOption_tx(String option_tx) {
		this.option_tx = option_tx;
	}
	public String getPlate_id() {
		return plate_id;
	}
	public void setPlate_id(String plate_id) {
		this.plate_id = plate_id;
	}
	/**
	 * Holds the display name of a spot-level bean; beans at other levels leave it null unless set.
	 */
	public String getSpot_name() {
		return spot_name;
	}
	public void setSpot_name(String spot_name) {
		this.spot_name = spot_name;
	}
	
}
