/*
 * Manages the word-king vocabulary in the DBHelper database. Each library word is stored once per
 * question type, and a user table holds kword_id values that querykwordList leaves out. Handles
 * are opened lazily and reused in the same way as DBManager. Comma-separated grade or word ids are
 * turned by splitIds and placeholders into a bound IN list. Most queries pick rows with ORDER BY
 * random(), so repeated calls return different rows.
 */
package cn.teltaren.yzt.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.teltaren.yzt.homework.KBaseWords;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库管理类 负责非查询数据库的增删改和查询所有
 */
public class KwordDBManager {
    private DBHelper helper;
    private SQLiteDatabase wdb, rdb;// 可写，可读数据库对象

    // 初始化数据库对象
    public KwordDBManager(Context context) {
        helper = new DBHelper(context);
    }

    private void getWdb() {
        if (wdb == null || !wdb.isOpen()) {
            wdb = helper.getWritableDatabase();
        }
    }

    /**
     * Uses a writable database for reads as well, matching getWdb.
     */
    private void getRdb() {
        if (rdb == null || !rdb.isOpen()) {
            rdb = helper.getWritableDatabase();

        }
    }

    // 关闭数据库
    public void closeDB() {
        if (wdb != null && wdb.isOpen()) {
            wdb.close();
        }
        if (rdb != null && rdb.isOpen()) {
            rdb.close();
        }
    }

    /**
     * Turns "1, 3,5" into {"1","3","5"}, and null or blank input into an empty array. String.split
     * keeps inner empty parts but drops trailing ones: "1,,2" gives three entries, "1,2," gives
     * two.
     */
    private String[] splitIds(String ids) {
        if (ids == null || ids.trim().length() == 0) {
            return new String[0];
        }
        String[] parts = ids.split(",");
        for (int i = 0; i < parts.length; i++) {
            parts[i] = parts[i].trim();
        }
        return parts;
    }

    /**
     * Builds one "?" per argument, joined by commas: 3 gives "?,?,?" and 0 gives "".
     */
    private String placeholders(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                sb.append(",");
            }
            sb.append("?");
        }
        return sb.toString();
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


    /**
     * 插入单词王库数据，每个单词按题型 1~4 各插入一条，单字母单词跳过题型 3
     */

    public boolean insertkWord(List<KBaseWords> list) {
        boolean isSeccess;
        getWdb();
        // One transaction covers the whole list; any exception rolls back every word and returns
        // false.
        wdb.beginTransaction(); // 添加事务
        try {
            for (KBaseWords baseWords : list) {
                if (baseWords != null) {
                    for (int i = 0; i < 4; i++) {
                        // "cat" yields four rows with types 1 to 4, and "a" yields three rows with
                        // types 1, 2 and 4. A null word throws here and fails the whole batch.
                        if (baseWords.getWord().length() == 1 && i == 2) {
                            continue;
                        } else {
                            ContentValues cv = new ContentValues();
                            cv.put("word_id", baseWords.getWordId());
                            cv.put("grade_id", baseWords.getGradeId());
                            cv.put("word", baseWords.getWord());
                            cv.put("wordcn", baseWords.getWordCn());
                            cv.put("picurl", baseWords.getPicurl());
                            cv.put("type", i + 1);
                            wdb.insert("kword_library", null, cv);
                        }
                    }

                }
            }
            wdb.setTransactionSuccessful(); // 事务完成回调 设置完成，之后可以做别的，如果有事务执行到此即认为执行成功。运行到endTransaction()
            System.out.println("插入单词王词库成功");
            isSeccess = true;
        } catch (Exception e) {
            isSeccess = false;
            e.printStackTrace();
        } finally {
            wdb.endTransaction(); // 事务完成并提交
        }
        return isSeccess;
    }

    /**
     * 插入用户单词库
     *
     * @param kword_id
     * @param word_id
     * @param child_id
     */
    public void insertkUser(String kword_id, String word_id, String child_id) {

        // The word_id column is INTEGER, so numeric text passed here is stored as an integer. With
        // no key, repeated calls add duplicate rows.
        ContentValues cv = new ContentValues();
        cv.put("kword_id", kword_id);
        cv.put("word_id", word_id);
        cv.put("child_id", child_id);
        getWdb();
        wdb.insert("kword_user", null, cv);
    }


    public List<KBaseWords> querykwordList(String grade_id) {
        List<KBaseWords> baseWords = new ArrayList<KBaseWords>();
        getRdb();
        // Library rows whose id appears as a kword_id in kword_user are excluded.
        String sql = "select id,word_id,grade_id,word,wordcn,picurl,type from kword_library  where id not in (select kword_id from kword_user) ";
        String[] args = null;
        // With a null grade_id no grade filter is added and args stays null. Otherwise only lower
        // grades are kept, e.g. "5" keeps grades below 5.
        if (grade_id != null) {
            sql += " and grade_id < ?";
            args = new String[]{grade_id};
        }
        // Returns at most 120 rows, in a new random order each call.
        sql += " order by random() limit 120";
        Cursor c = rdb.rawQuery(sql, args);
        c.moveToFirst();
        while (!c.isAfterLast()) {
            KBaseWords base = new KBaseWords();
            base.setId(c.getString(0));
            base.setWordId(c.getString(1));
            base.setGradeId(c.getString(2));
            base.setWord(c.getString(3));
            base.setWordCn(c.getString(4));
            base.setPicurl(c.getString(5));
            // Integer.parseInt throws if type is null or not numeric; rows written by insertkWord
            // hold 1 to 4.
            base.setType(Integer.parseInt(c.getString(6)));
            baseWords.add(base);
            c.moveToNext();
        }
        c.close();
        return baseWords;
    }

    public String getIsOpen(){
        List<KBaseWords> baseWords = new ArrayList<KBaseWords>();
        getRdb();
        // GROUP BY returns each grade_id once. The scan stops at the first "1" or "13" and returns
        // "1"; otherwise, including on an empty table, it returns "0".
        String sql = "select grade_id from kword_library   group by grade_id ";
        Cursor c = rdb.rawQuery(sql, null);
        c.moveToFirst();
        String isOpen = "0";
        while (!c.isAfterLast()) {
            String gradeId = c.getString(0);
            if ("1".equals(gradeId) || "13".equals(gradeId) ) {
                isOpen = "1";
                break;
            }else{
                c.moveToNext();
            }
        }
        c.close();
        return isOpen;
    }

    public List<KBaseWords> queryOpenkwordListByGradeIds(String gradeIds) {
        List<KBaseWords> baseWords = new ArrayList<KBaseWords>();
        getRdb();
        String sql = "select id,word_id,grade_id,word,wordcn,picurl,type from kword_library ";
        // For example, "1,13" becomes grade_id in (?,?) with args {"1","13"}, and up to 120 random
        // rows come back.
        String[] args = splitIds(gradeIds);
        sql += " where grade_id in (" + placeholders(args.length) + ") ";
        sql += " order by random() limit 120";
        Cursor c = rdb.rawQuery(sql, args);
        c.moveToFirst();
        while (!c.isAfterLast()) {
            KBaseWords base = new KBaseWords();
            base.setId(c.getString(0));
            base.setWordId(c.getString(1));
            base.setGradeId(c.getString(2));
            base.setWord(c.getString(3));
            base.setWordCn(c.getString(4));
            base.setPicurl(c.getString(5));
            base.setType(Integer.parseInt(c.getString(6)));
            baseWords.add(base);
            c.moveToNext();
        }
        c.close();
        return baseWords;
    }
    public List<KBaseWords> querykwordListAllTop2(String word_id) {
        List<KBaseWords> baseWords = new ArrayList<KBaseWords>();
        getRdb();
        // Returns up to two random library rows of other words. Each result is a single row, so
        // both can be different types of the same other word.
        String sql = "select distinct word_id,id,grade_id,word,wordcn,picurl,type from kword_library ";
        sql += " where  word_id <> ? ";
        sql += " order by random() limit 2";
        Cursor c = rdb.rawQuery(sql, new String[]{String.valueOf(word_id)});
        c.moveToFirst();
        while (!c.isAfterLast()) {
            KBaseWords base = new KBaseWords();
            base.setWordId(c.getString(0));
            base.setId(c.getString(1));
            base.setGradeId(c.getString(2));
            base.setWord(c.getString(3));
            base.setWordCn(c.getString(4));
            base.setPicurl(c.getString(5));
            base.setType(Integer.parseInt(c.getString(6)));
            baseWords.add(base);
            c.moveToNext();
        }
        c.close();
        return baseWords;
    }
    /**
     * Returns every library row of the listed grades, with no limit and no ordering.
     */
    public List<KBaseWords> querykwordListAll(String grade_id) {
        List<KBaseWords> baseWords = new ArrayList<KBaseWords>();
        getRdb();
        String sql = "select id,word_id,grade_id,word,wordcn,picurl,type from kword_library ";
        String[] args = splitIds(grade_id);
        sql += " where grade_id in (" + placeholders(args.length) + ") ";
        Cursor c = rdb.rawQuery(sql, args);
        c.moveToFirst();
        while (!c.isAfterLast()) {
            KBaseWords base = new KBaseWords();
            base.setId(c.getString(0));
            base.setWordId(c.getString(1));
            base.setGradeId(c.getString(2));
            base.setWord(c.getString(3));
            base.setWordCn(c.getString(4));
            base.setPicurl(c.getString(5));
            base.setType(Integer.parseInt(c.getString(6)));
            baseWords.add(base);
            c.moveToNext();
        }
        c.close();
        return baseWords;
    }


    public void deleteKword(String gradeId){
        getWdb();
        String[] args = splitIds(gradeId);
        // One statement removes the library rows of all listed grades; for example, "2,3" clears
        // both grades.
        wdb.delete("kword_library", "grade_id in (" + placeholders(args.length) + ") ", args);
    }
    public void deleteKUser(String word_id){
        getWdb();
        String[] args = splitIds(word_id);
        // Matches on word_id rather than kword_id or child_id, so the rows of every child for
        // those words are removed.
        wdb.delete("kword_user", "word_id in (" + placeholders(args.length) + ")", args);
    }
}
