/*
 * Turns a JSON array of units into a HomeworkBean tree: units hold subjects, subjects hold items
 * (sentences), and items hold word-level ItemBeans. Title, details and subjectType are required at
 * the unit and subject level, as are text and score for each word. A missing required field makes
 * the whole parse return null, and any partly built tree is discarded.
 */
package cn.teltaren.yzt.user;

import cn.teltaren.yzt.homework.HomeworkBean;
import cn.teltaren.yzt.homework.SubjectBean;
import cn.teltaren.yzt.homework.UnitBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScoreResJsonHandler{
	private HomeworkBean mHomeworkBean;

	
	/**
	 * JSON字符串转成JAVA对象
	 */
	public HomeworkBean getHomeWorkBean(String jsonStr) {
		// This local, not the field, is built and returned.
		HomeworkBean mHomeworkBean;

		try {
			JSONArray jsonArray = new JSONArray(jsonStr);

			List<UnitBean> unitList = new ArrayList<UnitBean>();
			mHomeworkBean = new HomeworkBean();
			mHomeworkBean.setUnitList(unitList);
			/**
			 * 单元的个数
			 */
			for (int i = 0; i < jsonArray.length(); i++) {

				JSONObject jsonObj = jsonArray.getJSONObject(i);
				String title = jsonObj.getString("title");
				// 单元下面的科目信息
				JSONArray detailList = jsonObj.getJSONArray("details");
				UnitBean ub = new UnitBean();
				unitList.add(ub);

				ub.setTitle(title);
				List<SubjectBean> subjectList = new ArrayList<SubjectBean>();
				ub.setSubjectList(subjectList);

				/**
				 * 科目的个数
				 */
				for (int j = 0; j < detailList.length(); j++) {
					JSONObject detailObj = detailList.getJSONObject(j);
					JSONArray itemList = detailObj.getJSONArray("details");
					String subjectTitle = detailObj.getString("title");
					String subjectType = detailObj.getString("subjectType");
					SubjectBean subjectBean = new SubjectBean();
					subjectBean.setName(subjectTitle);
					subjectList.add(subjectBean);
					List<ItemBean> listItem = new ArrayList<ItemBean>();
					subjectBean.setUserItemList(listItem);

					/**
					 * 题的个数
					 */
					for (int k = 0; k < itemList.length(); k++) {
						JSONObject itemObj = itemList.getJSONObject(k);
						String score="";
						String sentence="";
						String author="";
						// A subjectType of "0" reads sentence and author. Any other value reads
						// content, and author stays "".
						if("0".equals(subjectType)){
							sentence = itemObj.getString("sentence");
							author = itemObj.getString("author");
						}else{
							sentence = itemObj.getString("content");
						}
						
						try {
							// An item without a score gets "0" instead of failing the parse.
							score = itemObj.getString("score");
						} catch (Exception e) {
							score="0";
						}
						JSONArray workList=new JSONArray();
						try {
							// If details is missing, the empty array is kept, so the item simply
							// has no words.
							workList = itemObj.getJSONArray("details");
						} catch (Exception e) {
							e.printStackTrace();
						}
						ItemBean itemBean = new ItemBean();
						itemBean.setName(sentence);
						itemBean.setAuthor(author);
						itemBean.setScore(score);
						listItem.add(itemBean);

						List<ItemBean> listWord = new ArrayList<ItemBean>();
						itemBean.setItemList(listWord);
						/**
						 * 词的个数
						 */
						for (int l = 0; l < workList.length(); l++) {
							JSONObject workObject = workList.getJSONObject(l);
							String wordChar = workObject.getString("text");
							String scoreChar = workObject.getString("score");
							ItemBean wordItem = new ItemBean();
							wordItem.setName(wordChar);
							wordItem.setScore(scoreChar);
							listWord.add(wordItem);

						}
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			// Every exception from a required field lands here, so callers must handle null.
			return null;
		}
		return mHomeworkBean;
	}

}
