package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static stubserver.Store.str;
import static stubserver.Store.where;

/**
 * Scores of the session's child, worked out from the homework and scores tables: one homework's
 * score is the mean of the parts the child handed in (a homework with none is not done).
 * getScoreInfo (month summary), getscorelist (done homework, newest first, paged),
 * getscorebydate / getlastscore (one date's parts), getClientkey (the child's key for web pages).
 */
class Scores {
    static void register() {
        StubServer.action("getScoreInfo", Scores::info);
        StubServer.action("getscorelist", Scores::list);
        StubServer.action("getscorebydate", r -> byDate(r, r.param("date")));
        StubServer.action("getlastscore", r -> byDate(r, null));
        StubServer.action("getClientkey", Scores::clientKey);
    }

    /** The homework of the child's class, newest first. */
    static List<JsonObject> homework(JsonObject child) {
        List<JsonObject> list = where("homework", "class_id", str(child, "classid"));
        list.sort(Comparator.comparing((JsonObject h) -> str(h, "assign_date"))
                .thenComparing(h -> Integer.parseInt(str(h, "score_id"))).reversed());
        return list;
    }

    static List<JsonObject> parts(JsonObject child, JsonObject homework) {
        return where("scores", s -> str(s, "childid").equals(str(child, "childid"))
                && str(s, "score_id").equals(str(homework, "score_id")));
    }

    /** The mean score of the parts, or -1 when none was handed in. */
    static int score(List<JsonObject> parts) {
        double sum = 0;
        for (JsonObject p : parts) {
            sum += Double.parseDouble(str(p, "score"));
        }
        return parts.isEmpty() ? -1 : (int) Math.round(sum / parts.size());
    }

    /** Homework of this month done, done on time, done with 优, and the share of children beaten. */
    static Object info(Request r) {
        JsonObject child = Accounts.child(r);
        if (child == null) {
            return Xml.result("-1");
        }
        if (!str(child, "childid").equals(r.param("contacts_id")) || r.param("month", "").length() != 7) {
            return Xml.result("0");
        }
        int total = 0, onTime = 0, excellent = 0;
        for (JsonObject h : homework(child)) {
            if (str(h, "assign_date").startsWith(r.param("month"))) {
                List<JsonObject> parts = parts(child, h);
                total++;
                onTime += !parts.isEmpty() && parts.stream().noneMatch(p -> str(p, "is_add").equals("1")) ? 1 : 0;
                excellent += score(parts) >= 85 ? 1 : 0;
            }
        }
        double mine = mark(child, r.param("month"));
        List<JsonObject> others = where("children", c -> !c.equals(child));
        long beaten = others.stream().filter(c -> mark(c, r.param("month")) < mine).count();
        return Xml.result("1").a("excellent", excellent).a("submit_total", onTime).a("homework_total", total)
                .a("beyond_percent", "本月打败了全国" + (others.isEmpty() ? 0 : beaten * 100 / others.size()) + "%的同学");
    }

    /** A child's mean score over the month's homework of the class, not done counting 0. */
    static double mark(JsonObject child, String month) {
        double sum = 0;
        int n = 0;
        for (JsonObject h : homework(child)) {
            if (str(h, "assign_date").startsWith(month)) {
                sum += Math.max(0, score(parts(child, h)));
                n++;
            }
        }
        return n == 0 ? 0 : sum / n;
    }

    static Object list(Request r) {
        JsonObject child = Accounts.child(r);
        if (child == null) {
            return Xml.result("-1");
        }
        int index = r.intParam("pageindex", -1), size = r.intParam("pagesize", -1);
        if (index < 0 || size <= 0) {
            return Xml.result("0");
        }
        List<JsonObject> done = new ArrayList<>();
        for (JsonObject h : homework(child)) {
            if (!parts(child, h).isEmpty()) {
                done.add(h);
            }
        }
        Xml list = new Xml("list");
        for (JsonObject h : done.subList(Math.min(done.size(), index * size), Math.min(done.size(), (index + 1) * size))) {
            List<JsonObject> parts = parts(child, h);
            JsonObject reading = part(parts, "0");
            list.add(new Xml("item").a("id", str(h, "score_id")).a("scoredate", str(h, "assign_date"))
                    .a("score", score(parts)).a("level", Homework.level(score(parts))).a("homework", str(h, "homework"))
                    .a("name", str(child, "childname")).a("picpath", str(child, "picpath"))
                    .a("mp3path", str(reading, "mp3path")));
        }
        return Xml.result("1").add(list);
    }

    static JsonObject part(List<JsonObject> parts, String type) {
        for (JsonObject p : parts) {
            if (str(p, "type").equals(type)) {
                return p;
            }
        }
        return null;
    }

    /**
     * One date's homework (the newest when date is null): the reading part's score ("-1" not done)
     * and level, and per dictation part "无" (none set), "未完成" or its level. No homework: no result.
     */
    static Object byDate(Request r, String date) {
        JsonObject child = Accounts.child(r);
        if (child == null) {
            return Xml.result("-1");
        }
        JsonObject found = null;
        for (JsonObject each : homework(child)) {
            if (found == null && (date == null || date.equals(str(each, "assign_date")))) {
                found = each;
            }
        }
        if (found == null) {
            return new Xml("none");
        }
        JsonObject h = found;
        List<JsonObject> parts = parts(child, h);
        JsonObject reading = part(parts, "0");
        double classSum = 0;
        List<JsonObject> classReading = where("scores", s -> str(s, "score_id").equals(str(h, "score_id")) && str(s, "type").equals("0"));
        for (JsonObject s : classReading) {
            classSum += Double.parseDouble(str(s, "score"));
        }
        return Xml.result("1").a("id", str(h, "score_id")).a("scoredate", str(h, "assign_date"))
                .a("homework", str(h, "homework")).a("name", str(child, "childname"))
                .a("score", reading == null ? "-1" : str(reading, "score")).a("level", str(reading, "level"))
                .a("comment", str(reading, "comment")).a("worngword", str(reading, "errorword"))
                .a("mp3path", str(reading, "mp3path")).a("submitorder", str(reading, "submitorder"))
                .a("isadd", str(reading, "is_add").equals("1") ? "true" : "false")
                .a("avgscore", classReading.isEmpty() ? "0" : String.valueOf(Math.round(classSum / classReading.size())))
                .a("wrod_info", dictation(h, "dic_word_id", part(parts, "1")))
                .a("sentence_info", dictation(h, "dic_sentence_id", part(parts, "2")));
    }

    static String dictation(JsonObject homework, String key, JsonObject part) {
        return str(homework, key).isEmpty() ? "无" : part == null ? "未完成" : str(part, "level");
    }

    /** The session child's key, which the app adds to its web pages. */
    static Object clientKey(Request r) {
        JsonObject child = Accounts.child(r);
        JsonObject reply = new JsonObject();
        reply.addProperty("message", child == null ? "-1" : "1");
        if (child != null) {
            JsonObject result = new JsonObject();
            result.addProperty("clientkey", str(child, "clientKey"));
            reply.add("result", result);
        }
        return reply.toString();
    }
}
