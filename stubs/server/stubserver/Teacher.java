package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import static stubserver.Store.first;
import static stubserver.Store.rows;
import static stubserver.Store.str;
import static stubserver.Store.where;

/**
 * The teacher's side: the classes a teacher teaches, the homework a teacher publishes (table
 * homework, one row per class and date, with its word and sentence dictation), the homework
 * list, and the class report page (redirectPage type 5). Tables: classes (class_id, teacher_id,
 * class_name, school_id, class_grade, grade_level, publisher_id), publishers (publisher_id,
 * publisher); it reads users, children, units, subjects, sentences and scores. A homework has at
 * most one word and one sentence dictation: getDicDetail, saveDicHomework and delHomework find it
 * by the homework and the type (the dictation id sent along is not needed).
 */
class Teacher {
    static void register() {
        StubServer.action("getclasslist", Teacher::classes);
        StubServer.action("getCurrPublisher2016", Teacher::publishers);
        StubServer.action("submitSubject", Teacher::submitSubject);
        StubServer.action("gethomeworklist", Teacher::list);
        StubServer.action("deleteHomeWork", Teacher::delete);
        StubServer.action("checkhomework", Teacher::check);
        StubServer.action("saveReadHomework", r -> save(r, null));
        StubServer.action("saveDicHomework", r -> save(r, "1".equals(r.param("dic_word")) ? "word" : "sentence"));
        StubServer.action("getHomework", Teacher::assigned);
        StubServer.action("getReadDetail", r -> detail(r, "0"));
        StubServer.action("getDicDetail", r -> detail(r, r.param("type", "")));
        StubServer.action("delHomework", Teacher::deleteDictation);
        // redirectPage serves several areas' pages by type: type 5 is the teacher's report, any
        // other type goes on to the area that registered the action before.
        StubServer.Action other = StubServer.ACTIONS.get("redirectPage");
        StubServer.action("redirectPage", r -> "5".equals(r.param("type")) ? reportPage(r)
                : other == null ? null : other.handle(r));
        StubServer.path("/t_score_report_h5.jsp", Teacher::report);
    }

    /** The logged-in user when a teacher (membertype "2", or "0" teacher and parent), else null. */
    static JsonObject teacher(Request r) {
        JsonObject user = Accounts.user(r);
        return user == null || "1".equals(str(user, "membertype")) ? null : user;
    }

    static List<String> ids(String csv) {
        List<String> out = new ArrayList<>();
        for (String s : (csv == null ? "" : csv).split(",")) {
            if (!s.trim().isEmpty()) {
                out.add(s.trim());
            }
        }
        return out;
    }

    static String json(String message, String error) {
        JsonObject o = new JsonObject();
        o.addProperty("message", message);
        if (error != null) {
            o.addProperty("error", error);
        }
        return o.toString();
    }

    /** membertype 0: the teacher's classes; 1: the class of the child the session has switched to. */
    static Object classes(Request r) {
        JsonObject user = Accounts.user(r);
        if (user == null) {
            return Xml.result("-1");
        }
        JsonObject child = Accounts.child(r);
        List<JsonObject> found = "1".equals(r.param("membertype"))
                ? where("classes", "class_id", child == null ? null : str(child, "classid"))
                : where("classes", "teacher_id", str(user, "userid"));
        Xml list = new Xml("list");
        for (JsonObject c : found) {
            list.add(new Xml("class").a(c));
        }
        return Xml.result("1").add(list);
    }

    /** The publisher of the teacher's class of that grade, and every publisher with units for it. */
    static Object publishers(Request r) {
        JsonObject user = teacher(r);
        if (user == null) {
            return json("-1", null);
        }
        List<JsonObject> mine = where("classes", c -> str(c, "teacher_id").equals(str(user, "userid"))
                && str(c, "class_grade").equals(r.param("grade_id")));
        if (mine.isEmpty()) {
            return json("0", null);
        }
        String level = str(mine.get(0), "grade_level");
        JsonArray list = new JsonArray();
        for (JsonObject p : rows("publishers")) {
            if (!where("units", u -> str(u, "grade_level").equals(level)
                    && str(u, "unit_publisher_id").equals(str(p, "publisher_id"))).isEmpty()) {
                JsonObject item = new JsonObject();
                item.addProperty("PUBLISHER_ID", str(p, "publisher_id"));
                item.addProperty("PUBLISHER", str(p, "publisher"));
                list.add(item);
            }
        }
        JsonObject curr = new JsonObject();
        curr.addProperty("ID", str(mine.get(0), "publisher_id"));
        curr.addProperty("PUBLISHER", str(first("publishers", "publisher_id", str(mine.get(0), "publisher_id")), "publisher"));
        JsonObject result = new JsonObject();
        result.add("curr", curr);
        result.add("list", list);
        JsonObject o = new JsonObject();
        o.addProperty("message", "1");
        o.add("result", result);
        return o.toString();
    }

    /** The app reports the subjects it has stored: "1" when they all exist. */
    static Object submitSubject(Request r) {
        if (Accounts.user(r) == null) {
            return Xml.result("-1");
        }
        List<String> ids = ids(r.param("subject_id"));
        ids.removeIf(id -> first("subjects", "subject_id", id) != null);
        return Xml.result(ids.isEmpty() ? "1" : "0");
    }

    /** The teacher's homework, newest first, a page at a time; "2" when the page is empty. */
    static Object list(Request r) {
        JsonObject user = teacher(r);
        if (user == null) {
            return Xml.result("-1");
        }
        String today = LocalDate.now().toString();
        List<JsonObject> mine = where("homework", "teacher_id", str(user, "userid"));
        mine.sort(Comparator.comparing((JsonObject h) -> str(h, "assign_date"))
                .thenComparing(h -> Integer.parseInt(str(h, "score_id"))).reversed());
        long unchecked = mine.stream().filter(h -> !"1".equals(str(h, "checked"))).count();
        String checked = r.param("is_checked");
        String finished = r.param("is_finish");
        mine.removeIf(h -> checked != null && !checked.equals("1".equals(str(h, "checked")) ? "1" : "0")
                || finished != null && !finished.equals(str(h, "assign_date").compareTo(today) < 0 ? "1" : "0"));
        int size = r.intParam("pagesize", 20);
        int from = r.intParam("pageindex", 0) * size;
        Xml list = new Xml("list").a("uncheck_count", unchecked);
        for (JsonObject h : mine.subList(Math.min(from, mine.size()), Math.min(from + size, mine.size()))) {
            list.add(row(h, today));
        }
        return Xml.result(from < mine.size() ? "1" : "2").add(list);
    }

    static Xml row(JsonObject h, String today) {
        JsonObject c = first("classes", "class_id", str(h, "class_id"));
        Set<String> done = new LinkedHashSet<>();
        Set<String> late = new LinkedHashSet<>();
        for (JsonObject s : where("scores", "score_id", str(h, "score_id"))) {
            done.add(str(s, "childid"));
            if ("1".equals(str(s, "is_add"))) {
                late.add(str(s, "childid"));
            }
        }
        int pupils = where("children", "classid", str(h, "class_id")).size();
        return new Xml("score").a("score_id", str(h, "score_id")).a("class_id", str(h, "class_id"))
                .a("class_grade", str(c, "class_grade")).a("class_name", str(c, "class_name"))
                .a("homework", str(h, "homework")).a("assign_date", str(h, "assign_date"))
                .a("is_finished", str(h, "assign_date").compareTo(today) < 0 ? "1" : "0")
                .a("is_checked", "1".equals(str(h, "checked")) ? "1" : "0").a("submited_count", done.size())
                .a("unsubmit_count", Math.max(0, pupils - done.size())).a("add_count", late.size())
                .a("class_ids", str(h, "class_id")).a("dic_word_id", str(h, "dic_word_id"))
                .a("dic_sentence_id", str(h, "dic_sentence_id"))
                .add(new Xml("content").a("unit_id", str(h, "unit_ids")).a("subject_id", str(h, "subject_ids"))
                        .a("sebtebce_id", str(h, "sentence_ids")));
    }

    /** One of the teacher's homework rows, or null. */
    static JsonObject own(JsonObject user, String scoreId) {
        JsonObject h = first("homework", "score_id", scoreId);
        return h != null && str(h, "teacher_id").equals(str(user, "userid")) ? h : null;
    }

    /** Deletes a homework with its scores. */
    static Object delete(Request r) {
        JsonObject user = teacher(r);
        if (user == null) {
            return Xml.result("-1");
        }
        JsonObject h = own(user, r.param("id"));
        if (h == null || !str(h, "class_id").equals(r.param("class_id"))) {
            return Xml.result("0");
        }
        Store.delete("homework", x -> x == h);
        Store.delete("scores", s -> str(s, "score_id").equals(str(h, "score_id")));
        return Xml.result("1");
    }

    /** The report page's "checked" link: marks the class's homework as checked. */
    static Object check(Request r) {
        JsonObject h = first("homework", "score_id", r.param("scoreid"));
        if (h == null || !str(h, "class_id").equals(r.param("classid"))) {
            return Xml.result("0");
        }
        h.addProperty("checked", "1");
        return Xml.result("1");
    }

    /**
     * saveReadHomework (dictation null): a new homework for every class and date sent (refused
     * where that class already has one that day), or, with a score_id, new content for it.
     * saveDicHomework ("word"/"sentence"): that dictation of the homework score_id, set or replaced.
     */
    static Object save(Request r, String dictation) {
        JsonObject user = teacher(r);
        if (user == null) {
            return json("-1", null);
        }
        List<JsonObject> subjects = new ArrayList<>();
        for (String id : ids(r.param("subject_id"))) {
            subjects.add(first("subjects", "subject_id", id));
        }
        List<String> content = content(ids(r.param("vocabularylist")), ids(r.param("subject_id")));
        if (subjects.isEmpty() || subjects.contains(null) || dictation != null && content.isEmpty()) {
            return json("0", "请选择单元内容");
        }
        Set<String> units = new LinkedHashSet<>();
        Set<String> titles = new LinkedHashSet<>();
        for (JsonObject s : subjects) {
            units.add(str(s, "unit_id"));
            titles.add(str(first("units", "unit_id", str(s, "unit_id")), "unit_title"));
        }
        String title = String.join("|", titles);
        String scoreId = r.param("score_id", "");
        if (dictation != null || !scoreId.isEmpty()) {
            JsonObject h = own(user, scoreId);
            if (h == null) {
                return json("0", "作业不存在");
            }
            if (dictation == null) {
                fill(h, units, subjects, content, title, r);
            } else {
                if (str(h, "dic_" + dictation + "_id").isEmpty()) {
                    int next = 0;
                    for (JsonObject x : rows("homework")) {
                        for (String k : new String[] {"dic_word_id", "dic_sentence_id"}) {
                            next = Math.max(next, str(x, k).isEmpty() ? 0 : Integer.parseInt(str(x, k)));
                        }
                    }
                    h.addProperty("dic_" + dictation + "_id", String.valueOf(next + 1));
                }
                h.addProperty("dic_" + dictation, String.join(",", content));
                h.addProperty(dictation + "_title", title);
            }
            return json("1", null);
        }
        List<String> classes = ids(r.param("class_id"));
        List<String> dates = ids(r.param("assign_date"));
        for (String c : classes) {
            JsonObject cls = first("classes", "class_id", c);
            if (cls == null || !str(cls, "teacher_id").equals(str(user, "userid"))) {
                return json("0", "不能给这个班级布置作业");
            }
            for (String d : dates) {
                if (!where("homework", h -> str(h, "class_id").equals(c) && str(h, "assign_date").equals(d)).isEmpty()) {
                    return json("0", str(cls, "class_name") + d + "已布置作业，请选择其他日期");
                }
            }
        }
        if (classes.isEmpty() || dates.isEmpty()) {
            return json("0", "请选择日期和班级");
        }
        for (String c : classes) {
            for (String d : dates) {
                JsonObject h = new JsonObject();
                h.addProperty("class_id", c);
                h.addProperty("teacher_id", str(user, "userid"));
                h.addProperty("assign_date", LocalDate.parse(d).toString());
                for (String k : new String[] {"dic_word_id", "dic_word", "word_title", "dic_sentence_id",
                        "dic_sentence", "sentence_title"}) {
                    h.addProperty(k, "");
                }
                h.addProperty("checked", "0");
                fill(Store.insert("homework", "score_id", h), units, subjects, content, title, r);
            }
        }
        return json("1", null);
    }

    static void fill(JsonObject h, Set<String> units, List<JsonObject> subjects, List<String> content,
            String title, Request r) {
        List<String> subjectIds = new ArrayList<>();
        for (JsonObject s : subjects) {
            subjectIds.add(str(s, "subject_id"));
        }
        h.addProperty("publisher_id", r.param("publisher_id", ""));
        h.addProperty("homework", title);
        h.addProperty("unit_ids", String.join(",", units));
        h.addProperty("subject_ids", String.join(",", subjectIds));
        h.addProperty("sentence_ids", String.join(",", content));
        h.addProperty("sms", "1".equals(r.param("sms")) ? "1" : "0");
    }

    /**
     * The sentence ids of the ticked content: a sentence of one of the subjects, or a subject
     * (the tree's one row for a subject that is not read sentence by sentence) for all of its.
     */
    static List<String> content(List<String> ticked, List<String> subjects) {
        Set<String> out = new LinkedHashSet<>();
        for (String id : ticked) {
            JsonObject s = first("sentences", "content_id", id);
            if (s != null && subjects.contains(str(s, "subject_id"))) {
                out.add(id);
            } else if (subjects.contains(id)) {
                for (JsonObject x : where("sentences", "subject_id", id)) {
                    out.add(str(x, "content_id"));
                }
            }
        }
        return new ArrayList<>(out);
    }

    /** The day's homework: of those classes on those dates, or the one score_id. */
    static Object assigned(Request r) {
        JsonObject user = teacher(r);
        if (user == null) {
            return json("-1", null);
        }
        String scoreId = r.param("score_id", "");
        List<String> classes = ids(r.param("class_id"));
        List<String> dates = ids(r.param("assign_date"));
        JsonArray list = new JsonArray();
        for (JsonObject h : where("homework", h -> str(h, "teacher_id").equals(str(user, "userid"))
                && (scoreId.isEmpty() ? classes.contains(str(h, "class_id")) && dates.contains(str(h, "assign_date"))
                        : scoreId.equals(str(h, "score_id"))))) {
            JsonObject o = new JsonObject();
            o.addProperty("ID", str(h, "score_id"));
            o.addProperty("CLASS_NAME", str(first("classes", "class_id", str(h, "class_id")), "class_name"));
            o.addProperty("ASSIGN_DATE", str(h, "assign_date"));
            JsonObject p = first("publishers", "publisher_id", str(h, "publisher_id"));
            o.add("PUBLISHER", p == null ? JsonNull.INSTANCE : p.get("publisher"));
            o.add("PUBLISHER_ID", p == null ? JsonNull.INSTANCE : p.get("publisher_id"));
            o.addProperty("HOMEWORK", str(h, "homework"));
            for (String kind : new String[] {"word", "sentence"}) {
                String id = str(h, "dic_" + kind + "_id");
                o.add("DIC_" + kind.toUpperCase() + "_ID", id.isEmpty() ? JsonNull.INSTANCE : new JsonPrimitive(Integer.parseInt(id)));
                o.add(kind.toUpperCase() + "_TITLE", id.isEmpty() ? JsonNull.INSTANCE : h.get(kind + "_title"));
            }
            list.add(o);
        }
        JsonObject out = new JsonObject();
        out.addProperty("message", "1");
        out.add("list", list);
        return out.toString();
    }

    /** What a homework holds, to edit it: type 0 the reading, 1 the word and 2 the sentence dictation. */
    static Object detail(Request r, String type) {
        JsonObject user = teacher(r);
        if (user == null) {
            return json("-1", null);
        }
        JsonObject h = own(user, r.param("sid"));
        int t = Arrays.asList("0", "1", "2").indexOf(type);
        if (h == null || t < 0) {
            return json("0", null);
        }
        List<String> content = ids(str(h, new String[] {"sentence_ids", "dic_word", "dic_sentence"}[t]));
        Set<String> subjects = new LinkedHashSet<>(ids(t == 0 ? str(h, "subject_ids") : ""));
        for (String id : content) {
            subjects.add(str(first("sentences", "content_id", id), "subject_id"));
        }
        Set<String> units = new LinkedHashSet<>(ids(t == 0 ? str(h, "unit_ids") : ""));
        for (String id : subjects) {
            units.add(str(first("subjects", "subject_id", id), "unit_id"));
        }
        JsonObject score = new JsonObject();
        score.addProperty("ID", str(h, "score_id"));
        score.addProperty("PUBLISHER_ID", str(h, "publisher_id"));
        score.addProperty("CLASS_ID", str(h, "class_id"));
        score.addProperty("CLASS_NAME", str(first("classes", "class_id", str(h, "class_id")), "class_name"));
        score.addProperty("ASSIGN_DATE", str(h, "assign_date"));
        JsonObject result = new JsonObject();
        result.add("score", score);
        result.add("units", items("UNIT_ID", units));
        result.add("subjects", items("SUBJECT_ID", subjects));
        result.add("vocabs", items(t == 0 ? "VOCABULARY_ID" : "VOCAB_ID", content));
        JsonObject out = new JsonObject();
        out.addProperty("message", "1");
        out.add("result", result);
        return out.toString();
    }

    static JsonArray items(String key, Iterable<String> ids) {
        JsonArray a = new JsonArray();
        for (String id : ids) {
            JsonObject o = new JsonObject();
            o.addProperty(key, id);
            a.add(o);
        }
        return a;
    }

    /** Removes a homework's word (type 1) or sentence (type 2) dictation, with its scores. */
    static Object deleteDictation(Request r) {
        JsonObject user = teacher(r);
        if (user == null) {
            return json("-1", null);
        }
        JsonObject h = own(user, r.param("score_id"));
        String kind = "1".equals(r.param("type")) ? "word" : "2".equals(r.param("type")) ? "sentence" : null;
        if (h == null || kind == null || str(h, "dic_" + kind + "_id").isEmpty()) {
            return json("0", null);
        }
        for (String k : new String[] {"dic_" + kind + "_id", "dic_" + kind, kind + "_title"}) {
            h.addProperty(k, "");
        }
        Store.delete("scores", s -> str(s, "score_id").equals(str(h, "score_id")) && str(s, "type").equals(r.param("type")));
        return json("1", null);
    }

    /** redirectPage type 5 leads on to the class report of score_id and class_id. */
    static Object reportPage(Request r) {
        JsonObject h = first("homework", "score_id", r.param("score_id"));
        if (h == null || !str(h, "class_id").equals(r.param("class_id"))) {
            return null;
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><script>location.replace('t_score_report_h5.jsp?score_id="
                + str(h, "score_id") + "&class_id=" + str(h, "class_id") + "');</script></head><body></body></html>";
    }

    /** The class report: each pupil's scores for the homework, and a link that marks it checked. */
    static Object report(Request r) {
        JsonObject h = first("homework", "score_id", r.param("score_id"));
        if (h == null || !str(h, "class_id").equals(r.param("class_id"))) {
            return null;
        }
        StringBuilder rows = new StringBuilder();
        int submitted = 0;
        for (JsonObject child : where("children", "classid", str(h, "class_id"))) {
            List<JsonObject> scores = where("scores", s -> str(s, "score_id").equals(str(h, "score_id"))
                    && str(s, "childid").equals(str(child, "childid")));
            submitted += scores.isEmpty() ? 0 : 1;
            rows.append("<tr><td>").append(str(child, "childname")).append("</td><td>");
            for (JsonObject s : scores) {
                rows.append(new String[] {"朗读", "单词听写", "课文听写"}[Integer.parseInt(str(s, "type"))]).append(' ')
                        .append(str(s, "score")).append('(').append(str(s, "level")).append(") ");
            }
            rows.append(scores.isEmpty() ? "未提交" : "").append("</td></tr>");
        }
        String check = "dealmobile.do?action=checkhomework&scoreid=" + str(h, "score_id") + "&classid="
                + str(h, "class_id") + "&date=" + str(h, "assign_date") + "&submitcount=" + submitted + "&from=4";
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + str(h, "homework") + "</title><script>"
                + "function check(){var x=new XMLHttpRequest();x.open('GET','" + check + "',false);x.send();"
                + "urlLisener.finishedCheckHomework();} function closePage(){}</script></head><body><table>" + rows
                + "</table><a href=\"javascript:check()\">" + ("1".equals(str(h, "checked")) ? "已批改" : "批改完成")
                + "</a></body></html>";
    }
}
