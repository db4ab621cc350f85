/*
 * Stores and reads a three-level textbook hierarchy: units, the subjects linked to a unit by
 * unit_id, and the sentences linked to a subject by subject_id. It also keeps saved mobile
 * numbers, all in the DBHelper database. Each public method opens its handle lazily through getWdb
 * or getRdb and keeps it in a field for later calls, so callers need no setup step, and closeDB
 * releases the handles. Single inserts write one row each, while the list inserts wrap a whole
 * batch in one transaction and report success as a boolean. Queries bind their filters as
 * parameters and copy every column into the model objects as strings.
 */
package cn.teltaren.yzt.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cn.teltaren.yzt.teacher.Sentence;
import cn.teltaren.yzt.teacher.Subject;
import cn.teltaren.yzt.teacher.Unit;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库管理类 负责非查询数据库的增删改和查询所有
 */
public class DBManager {
    private DBHelper helper;
    /**
     * Both handles are filled only on demand and can be reopened after closeDB.
     */
    private SQLiteDatabase wdb, rdb;// 可写，可读数据库对象

    // 初始化数据库对象
    public DBManager(Context context) {
        helper = new DBHelper(context);
    }

    /**
     * Reopens when the field is null or was closed, so calling a write method after closeDB still
     * works.
     */
    private void getWdb() {
        if (wdb == null || !wdb.isOpen()) {
            wdb = helper.getWritableDatabase();
        }
    }

    /**
     * Also asks the helper for a writable database, so reads use the same kind of handle as
     * writes.
     */
    private void getRdb() {
        if (rdb == null || !rdb.isOpen()) {
            rdb = helper.getWritableDatabase();

        }
    }

    // 关闭数据库
    public void closeDB() {
        // Each handle is closed only if it is set and open, so calling this twice, or before any
        // query, does nothing.
        if (wdb != null && wdb.isOpen()) {
            wdb.close();
        }
        if (rdb != null && rdb.isOpen()) {
            rdb.close();
        }
    }

    private String checkClause(String clause) {
        if (clause == null) {
            clause = "";
        } else if (clause.indexOf(";") >= 0 || clause.indexOf("?") < 0) {
            throw new RuntimeException("Invalid clause!");
        }
        return clause;
    }

    // ------------------------- non query
    // 数据库非查询操作开始: add update delete -------------------

    /**
     * 插入数据
     */
    public void insertUnit(Unit unit) {

        ContentValues cv = new ContentValues();
        cv.put("unit_id", Integer.valueOf(unit.getUnit_id()));
        cv.put("unit_num", Integer.valueOf(unit.getUnit_num()));
        cv.put("grade_level", unit.getGrade_level());
        cv.put("unit_title", unit.getUnit_title());
        cv.put("unit_publisher_id", Integer.valueOf(unit.getUnit_publisher_id()));
        cv.put("module", unit.getModule());
        getWdb();
        // Nothing checks unit_id, so inserting the same unit twice stores two rows with different
        // _id values.
        wdb.insert("unit", null, cv);
    }

    public void insertSubject(Subject subject) {

        ContentValues cv = new ContentValues();
        cv.put("subject_id", Integer.valueOf(subject.getSubject_id()));
        cv.put("subject_title", subject.getSubject_title());
        cv.put("courser_type", subject.getSubject_course_type());
        cv.put("unit_id", Integer.valueOf(subject.getUnit_id()));
        getWdb();
        wdb.insert("subject", null, cv);
    }

    public void insertSentence(Sentence sentence) {
        ContentValues cv = new ContentValues();
        cv.put("id", Integer.valueOf(sentence.getId()));
        cv.put("subject_id", Integer.valueOf(sentence.getSubject_id()));
        cv.put("courser_type", Integer.valueOf(sentence.getCourser_type()));
        cv.put("conversation", sentence.getConversation());
        cv.put("author", sentence.getAuthor());
        cv.put("audiourl", sentence.getAudiourl());
        cv.put("orderid", Integer.valueOf(sentence.getOrderid()));
        getWdb();
        wdb.insert("sentence", null, cv);
    }

    /**
     * whereClause and whereArgs go straight to SQLiteDatabase.delete, where a null clause removes
     * every unit row.
     */
    public void deleteUnit(String whereClause, String[] whereArgs) {

        getWdb();
        wdb.delete("unit", whereClause, whereArgs);
    }

    public void deleteMOBILENUM() {
        getWdb();
        // An empty where clause makes SQLiteDatabase.delete remove every row, so all stored
        // numbers are cleared.
        wdb.delete("mobile", "", null);
    }
    
    public void deleteSubject(String whereClause, String[] whereArgs) {

        getWdb();
        wdb.delete("subject", whereClause, whereArgs);
    }

    public void deleteSentence(String whereClause, String[] whereArgs) {
        getWdb();
        wdb.delete("sentence", whereClause, whereArgs);
    }


    public boolean insertUnitList(List<Unit> lst) {
        boolean isSeccess;
        getWdb();
        // The batch is all or nothing. If anything in the loop throws, setTransactionSuccessful is
        // skipped, endTransaction rolls everything back and false is returned. For example, three
        // units where the second throws leave none stored.
        wdb.beginTransaction(); // 添加事务
        try {
            for (Unit unit : lst) {
                // Null entries are skipped without failing the batch. A null list throws inside
                // the try, so the method returns false.
                if (unit != null) {
                    ContentValues cv = new ContentValues();
                    cv.put("unit_id", Integer.valueOf(unit.getUnit_id()));
                    cv.put("unit_num", Integer.valueOf(unit.getUnit_num()));
                    cv.put("grade_level", unit.getGrade_level());
                    cv.put("unit_title", unit.getUnit_title());
                    cv.put("unit_publisher_id", Integer.valueOf(unit.getUnit_publisher_id()));
                    cv.put("module", unit.getModule());
                    wdb.insert("unit", null, cv);
                }
            }
            wdb.setTransactionSuccessful(); // 事务完成回调 设置完成，之后可以做别的，如果有事务执行到此即认为执行成功。运行到endTransaction()
            System.out.println("插入单元成功");
            isSeccess = true;
        } catch (Exception e) {
            isSeccess = false;
            Log.e("dbmanage", "插入单元出差");
        } finally {
            // Placed in finally so the transaction is always closed. It commits only if
            // setTransactionSuccessful was reached.
            wdb.endTransaction(); // 事务完成并提交
        }
        return isSeccess;
    }

    // 插入
    public boolean insertSubjectList(List<Subject> lst) {
        // Same all-or-nothing batch as insertUnitList, for subject rows tied to their unit_id.
        boolean isSeccess = false;
        getWdb();
        wdb.beginTransaction();
        try {
            for (Subject subject : lst) {
                if (subject != null) {
                    ContentValues cv = new ContentValues();
                    cv.put("subject_id", Integer.valueOf(subject.getSubject_id()));
                    cv.put("subject_title", subject.getSubject_title());
                    cv.put("courser_type", subject.getSubject_course_type());
                    cv.put("unit_id", Integer.valueOf(subject.getUnit_id()));
                    wdb.insert("subject", null, cv);
                }
            }
            wdb.setTransactionSuccessful(); // 事务完成回调 设置完成，之后可以做别的，如果有事务执行到此即认为执行成功。运行到endTransaction()
            System.out.println("插入subject成功");
            isSeccess = true;
        } catch (Exception e) {
            isSeccess = false;
            Log.e("dbmanage", "插入单元出错");
        } finally {
            wdb.endTransaction(); // 事务完成并提交
        }
        return isSeccess;
    }

    /**
     * Same transactional pattern for sentences. orderid is only stored here; querySentenceList
     * applies no ORDER BY.
     */
    public boolean insertSentenceList(List<Sentence> lst) {
        boolean isSeccess = false;
        getWdb();
        wdb.beginTransaction();
        try {
            for (Sentence sentence : lst) {
                if (sentence != null) {
                    ContentValues cv = new ContentValues();
                    cv.put("id", Integer.valueOf(sentence.getId()));
                    cv.put("subject_id", Integer.valueOf(sentence.getSubject_id()));
                    cv.put("courser_type", Integer.valueOf(sentence.getCourser_type()));
                    cv.put("conversation", sentence.getConversation());
                    cv.put("author", sentence.getAuthor());
                    cv.put("audiourl", sentence.getAudiourl());
                    cv.put("orderid", Integer.valueOf(sentence.getOrderid()));
                    wdb.insert("sentence", null, cv);
                }
            }
            wdb.setTransactionSuccessful(); // 事务完成回调 设置完成，之后可以做别的，如果有事务执行到此即认为执行成功。运行到endTransaction()
            System.out.println("插入句子成功");
            isSeccess = true;
        } catch (Exception e) {
            isSeccess = false;
            Log.e("dbmanage", "插入单元出差");
        } finally {
            wdb.endTransaction(); // 事务完成并提交
        }
        return isSeccess;
    }

    /**
     * 获取号码
     *
     * @return 最近插入的号码，没有时为空串
     */
    public String queryMobileNum() {
        String mobilenum = "";
        getRdb();
        // Sorting by _id descending puts the most recently inserted number first, because
        // AUTOINCREMENT ids only grow.
        Cursor cur = rdb.query("mobile", new String[]{"mobilenum"}, null, null, null, null, "_id desc");
        if (cur != null) {
            // On an empty cursor isAfterLast is true right away, so the result stays the empty
            // string.
            cur.moveToFirst();
            if (!cur.isAfterLast()) {
                mobilenum = cur.getString(0);
            }
            cur.close();
        }
        return mobilenum;
    }

    /**
     * 插入手机号码
     *
     * @param mobileNum
     */
    public void insertMobile(String mobileNum) {

        ContentValues cv = new ContentValues();
        // Each call adds a row. queryMobileNum returns only the newest one, while deleteMOBILENUM
        // clears them all.
        cv.put("mobilenum", mobileNum);
        getWdb();
        wdb.insert("mobile", null, cv);
    }

    // 数据库非查询操作结束
    // 查询开始 只有查询的结果才返回-------------------
    public List<Unit> queryUnitList(String grade_level, String publisher_id) {
        List<Unit> lst = new ArrayList<Unit>();
        getRdb();
        // Both filters are bound as text. When text is compared with an INTEGER column, SQLite
        // applies numeric affinity to it, so "3" matches a stored 3. Rows come back ordered by
        // unit_num.
        Cursor c = rdb.rawQuery("select unit_id,unit_num,grade_level,unit_title,unit_publisher_id,module from unit where grade_level=?"
                + " and unit_publisher_id=?"
                + " order by unit_num",
                new String[]{String.valueOf(grade_level), String.valueOf(publisher_id)});
        // All three queries use the same walk: moveToFirst, then loop until isAfterLast. An empty
        // result therefore gives an empty list, never null.
        c.moveToFirst();
        while (!c.isAfterLast()) {
            Unit unit = new Unit();
            // getString returns INTEGER columns as their decimal text, which is why every model
            // field is set from a string.
            unit.setUnit_id(c.getString(0));
            unit.setUnit_num(c.getString(1));
            unit.setGrade_level(c.getString(2));
            unit.setUnit_title(c.getString(3));
            unit.setUnit_publisher_id(c.getString(4));
            unit.setModule(c.getString(5));

            lst.add(unit);
            c.moveToNext();
        }
        c.close();
        return lst;
    }

    public List<Subject> querySubjectList(String unit_id) {
        List<Subject> lst = new ArrayList<Subject>();
        getRdb();
        // Subjects of one unit, ordered by subject_id; unit_id is compared with numeric affinity
        // as in queryUnitList.
        Cursor c = rdb.rawQuery("select subject_id,subject_title,courser_type,unit_id from subject where unit_id=?"
                + " order by subject_id", new String[]{String.valueOf(unit_id)});
        c.moveToFirst();

        while (!c.isAfterLast()) {
            Subject subject = new Subject();
            subject.setSubject_id(c.getString(0));
            subject.setSubject_title(c.getString(1));
            subject.setSubject_course_type(c.getString(2));
            subject.setUnit_id(c.getString(3));
            lst.add(subject);
            c.moveToNext();
        }
        c.close();
        return lst;
    }

    public List<Sentence> querySentenceList(String subject_id) {
        List<Sentence> lst = new ArrayList<Sentence>();
        getRdb();
        // Sentences of one subject, returned in the order SQLite yields them.
        Cursor c =
                rdb.rawQuery("select id,subject_id,courser_type,conversation,author,audiourl,orderid from sentence where subject_id=?",
                        new String[]{String.valueOf(subject_id)});
        c.moveToFirst();
        while (!c.isAfterLast()) {
            Sentence sentence = new Sentence();
            sentence.setId(c.getString(0));
            sentence.setSubject_id(c.getString(1));
            sentence.setCourser_type(c.getString(2));
            sentence.setConversation(c.getString(3));
            sentence.setAuthor(c.getString(4));
            sentence.setAudiourl(c.getString(5));
            sentence.setOrderid(c.getString(6));
            lst.add(sentence);
            c.moveToNext();
        }
        c.close();
        return lst;
    }

    // 数据库查询结束
}
