/*
 * Each server call builds a fresh form map whose "action" entry names the server operation, posts
 * it to ServerUrl.DEALMOBILE_URL through PublicUtils.getHttpResponse, and passes the XML reply to
 * PublicUtils.getHandler together with a new SAX handler of the matching type. The caller reads
 * the parsed result from the returned handler: classes, units, subjects, sentences, homework
 * pages, scores, or a MessageHandler holding the server's result message. The class holds no
 * state, and every method is static. Calls are independent of each other and can be made in any
 * order. The three InDb lookups return null without any network request.
 */
package cn.teltaren.yzt.teacher;

import cn.teltaren.yzt.homework.ScoreSaxHandler;
import cn.teltaren.yzt.util.HttpTool;
import cn.teltaren.yzt.util.PublicUtils;
import cn.teltaren.yzt.util.ServerUrl;

import java.util.HashMap;
import java.util.Map;

/**
 * 作业数据的基本操作
 * 
 */
public class SettingService {

    /**
     * 根据年级获取数据库中单元
     * 
     * @param grade_id
     */
    public static Unit getUnitByGradeInDb(int grade_id, int publisher_id) {
        return null;
    }

    /**
     * 根据单元获取数据库中主题
     * 
     * @param unit_id
     */
    public static Subject getSubjectByUnitInDb(int unit_id) {
        return null;
    }

    /**
     * 根据主题获取数据库中句子
     * 
     * @param subject_id
     */
    public static Sentence getSentenceBySubjectInDb(int subject_id) {
        return null;

    }

    /**
     * 获取班级信息
     */
    public static GradeClassHandler getClassList(String membertype) {

        // Map keys become the POST form field names, and "action" selects the server operation.
        // The map is built anew for each call, so no fields carry over between requests.
        HashMap<String, String> map = new HashMap<String, String>();

        map.put("action", "getclasslist");
        map.put("membertype", membertype);

        // The server's reply is taken as an XML string and given to getHandler together with a new
        // handler instance to fill.
        String xmlstr = PublicUtils.getHttpResponse(ServerUrl.DEALMOBILE_URL, HttpTool.POST_DATA, map, false, null);

        // The cast relies on getHandler returning a GradeClassHandler, which is the handler type
        // passed in.
        return (GradeClassHandler) PublicUtils.getHandler(new GradeClassHandler(), xmlstr);
    }
    
    /**
     * Differs from getClassList only in the action value "getclasslist2" and in sending no
     * membertype field.
     */
    public static GradeClassHandler getClassList2() {
        
        HashMap<String, String> map = new HashMap<String, String>();
        
        map.put("action", "getclasslist2");
        
        String xmlstr = PublicUtils.getHttpResponse(ServerUrl.DEALMOBILE_URL, HttpTool.POST_DATA, map, false, null);
        
        return (GradeClassHandler) PublicUtils.getHandler(new GradeClassHandler(), xmlstr);
    }

    /**
     * 根据grade_id,mobilenum查询单元信息
     *
     * @return 单元
     */
    public static UnitHandler getUnitByGrade( final String grade_id, String school_id,String mobilenum) {
    	
    	HashMap<String, String> map = new HashMap<String, String>();

        // Grade, school and the teacher's phone number all go into this request under the action
        // getgradeunit.
        map.put("action", "getgradeunit");
        map.put("grade_id", grade_id);
        map.put("school_id", school_id);
        map.put("mobilenum", mobilenum);

        String xmlstr = PublicUtils.getHttpResponse(ServerUrl.DEALMOBILE_URL, HttpTool.POST_DATA, map, false, null);
    	
        return (UnitHandler) PublicUtils.getHandler(new UnitHandler(), xmlstr);
    }

  /**
   * 按照年级 出版社获取单元
   * @param grade_id
   * @param school_id
   * @param publisher
   * @param grade_level
   * @param mobilenum
   */
    public static UnitHandler getUnitByGrade( final String grade_id, String school_id,String publisher,String grade_level,String mobilenum) {
    	
    	HashMap<String, String> map = new HashMap<String, String>();

        // Only grade_level and publisher_id are put in the map here. The grade_id, school_id and
        // mobilenum arguments are not part of this request.
        map.put("action", "getgradelevelunit");
        map.put("grade_level", grade_level);
        map.put("publisher_id", publisher);

        String xmlstr = PublicUtils.getHttpResponse(ServerUrl.DEALMOBILE_URL, HttpTool.POST_DATA, map, false, null);
    	
        return (UnitHandler) PublicUtils.getHandler(new UnitHandler(), xmlstr);
    }

    
    /**
     * 根据unit_id查询主题信息
     * 
     * @return 主题
     */
    public static SubjectHandler getSubjectByUnit(final String unit_id, String mobilenum) {
    	
    	HashMap<String, String> map = new HashMap<String, String>();
    	
    	// The request carries just unit_id. The mobilenum argument is not added to the map.
    	map.put("action", "getsubject");
    	map.put("unit_id", unit_id);

        String xmlstr = PublicUtils.getHttpResponse(ServerUrl.DEALMOBILE_URL, HttpTool.POST_DATA, map, false, null);
    	
        return (SubjectHandler) PublicUtils.getHandler(new SubjectHandler(), xmlstr);
    }
    
    /**
     * 根据subject_id查询主题句子信息
     * 
     * @return 主题句子
     */
    public static SentenceHandler getSentenceBySubject(final String subject_id) {
    	
    	HashMap<String, String> map = new HashMap<String, String>();

        map.put("action", "getsentence");
        map.put("subject_id", subject_id);

        String xmlstr = PublicUtils.getHttpResponse(ServerUrl.DEALMOBILE_URL, HttpTool.POST_DATA, map, false, null);
    	
        return (SentenceHandler) PublicUtils.getHandler(new SentenceHandler(), xmlstr);
    }
    
    /**
     * 更新单元的状态
     * @param unit_id  单元ID
     * @param mobilenum 老师电话
     * @return 返回result节点的message属性值
     */
    public static MessageHandler updateUnitStatus(final String unit_id, String mobilenum) {
    	
    	// Writes the unit id to standard output before the request is sent.
    	System.out.println("更新单元" + unit_id);
    	
    	HashMap<String, String> map = new HashMap<String, String>();

        // The server replies to submitUnit with a result element, whose message attribute the
        // MessageHandler keeps for the caller.
        map.put("action", "submitUnit");
        map.put("unit_id", unit_id);
        map.put("mobilenum", mobilenum);

        String xmlstr = PublicUtils.getHttpResponse(ServerUrl.DEALMOBILE_URL, HttpTool.POST_DATA, map, false, null);
    	
        return (MessageHandler) PublicUtils.getHandler(new MessageHandler(), xmlstr);
    }
    
    /**
     * 更新主题的状态
     * @param subject_id  主题ID
     * @param mobilenum 老师电话
     * @return 返回result节点的message属性值
     */
    public static MessageHandler updateSubjectStatus(final String subject_id, String mobilenum) {
    	
    	System.out.println("更新主题" + subject_id);
    	
    	HashMap<String, String> map = new HashMap<String, String>();

        // Same request shape as updateUnitStatus, but with the action submitSubject and the key
        // subject_id.
        map.put("action", "submitSubject");
        map.put("subject_id", subject_id);
        map.put("mobilenum", mobilenum);

        String xmlstr = PublicUtils.getHttpResponse(ServerUrl.DEALMOBILE_URL, HttpTool.POST_DATA, map, false, null);
    	
        return (MessageHandler) PublicUtils.getHandler(new MessageHandler(), xmlstr);
    }

    /**
     * 获取手机号码接口
     */
    public static MessageHandler getMobileNum() {
        
        HashMap<String, String> map = new HashMap<String, String>();
        
        // The request has no fields besides the action. The phone number comes back through the
        // MessageHandler.
        map.put("action", "getMobilenum");
        
        String xmlstr = PublicUtils.getHttpResponse(ServerUrl.DEALMOBILE_URL, HttpTool.POST_DATA, map, false, null);
        
        return (MessageHandler) PublicUtils.getHandler(new MessageHandler(), xmlstr);

    }

    /**
     * 布置作业
     * 
     * @param map
     */
    public static MessageHandler submitHomeWork(Map<String, String> map) {

        // The caller's map is posted unchanged, so it must already contain "action" and every
        // field the server needs. Nothing is added here.
        String xmlstr = PublicUtils.getHttpResponse(ServerUrl.DEALMOBILE_URL, HttpTool.POST_DATA, map, false, null);

        return (MessageHandler) PublicUtils.getHandler(new MessageHandler(), xmlstr);
    }

    /**
     * 删除作业
     * 
     * @param score_id
     * @param class_id
     */
    public static MessageHandler delHomeWork(final String score_id, String class_id) {
    	HashMap<String, String> map = new HashMap<String, String>();

        map.put("action", "deleteHomeWork");
        // The score id goes under the key "id", while getClassScore and checkHomeWork send it as
        // "scoreid".
        map.put("id", score_id);
        map.put("class_id", class_id);

        String xmlstr = PublicUtils.getHttpResponse(ServerUrl.DEALMOBILE_URL, HttpTool.POST_DATA, map, false, null);
    	
        return (MessageHandler) PublicUtils.getHandler(new MessageHandler(), xmlstr);
    }
    
    /**
     * 获取历史作业记录--分页
     * 
     * @param pageIndex
     *            当前页
     * @param pageSize
     *            每页显示数量
     * @param is_finished
     *            是否批改完成过滤
     * @param is_checked
     *            是否提交过滤
     * @param assign_date
     *            布置时间过滤
     */
    public static HomeWorkHandler getHomeWork(final String pageIndex, int pageSize, final String is_finished, final String is_checked, final String assign_date) {
    	
        HashMap<String, String> map = new HashMap<String, String>();

        map.put("action", "gethomeworklist");
        map.put("pageindex", pageIndex);
        // Form values are strings, so the page size is converted, for example 10 becomes "10".
        map.put("pagesize", String.valueOf(pageSize));
        // A null filter leaves its field out of the request instead of sending an empty value. The
        // finished flag is sent under the key "is_finish", not the parameter's name.
        if (is_finished != null)
            map.put("is_finish", is_finished);
        if (is_checked != null)
            map.put("is_checked", is_checked);
        if (assign_date != null)
            map.put("assign_date", assign_date);

        String xmlstr = PublicUtils.getHttpResponse(ServerUrl.DEALMOBILE_URL, HttpTool.POST_DATA, map, false, null);

        return (HomeWorkHandler) PublicUtils.getHandler(new HomeWorkHandler(), xmlstr);
    }
    
    /**
     * 获取某个班习题得分情况
     * 
     * @param score_id
     * @param class_id
     */
    public static ScoreSaxHandler getClassScore(final String score_id, String class_id) {
    	
    	HashMap<String, String> map = new HashMap<String, String>();
    	
        map.put("action", "getclassscore");
        // These keys have no underscores ("scoreid", "classid"), unlike the key names used in
        // delHomeWork.
        map.put("scoreid", score_id);
        map.put("classid", class_id);

        String xmlstr = PublicUtils.getHttpResponse(ServerUrl.DEALMOBILE_URL, HttpTool.POST_DATA, map, false, null);
    	
        return (ScoreSaxHandler) PublicUtils.getHandler(new ScoreSaxHandler(), xmlstr);
    }

    /**
     * 批改习题
     * 
     * @param score_id
     * @param class_id
     * @param assign_date
     * @param submit_count
     */
    public static MessageHandler checkHomeWork(final String score_id, String class_id, final String assign_date, final String submit_count) {
    	
    	HashMap<String, String> map = new HashMap<String, String>();

        map.put("action", "checkhomework");
        map.put("scoreid", score_id);
        map.put("classid", class_id);
        // The assignment date is sent under "date" and the submit count under "submitcount".
        map.put("date", assign_date);
        map.put("submitcount", submit_count);
        // Every check request carries the fixed value "4" in the "from" field.
        map.put("from", "4");

        String xmlstr = PublicUtils.getHttpResponse(ServerUrl.DEALMOBILE_URL, HttpTool.POST_DATA, map, false, null);

        return (MessageHandler) PublicUtils.getHandler(new MessageHandler(), xmlstr);
    }

}
