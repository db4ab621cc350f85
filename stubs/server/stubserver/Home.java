package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.Comparator;
import java.util.List;

import static stubserver.Store.first;
import static stubserver.Store.str;
import static stubserver.Store.where;

/**
 * The home tab: today's homework of the child's class, the dates not yet done, banners and the
 * three words of the day; the study tab's lessons page (redirectPage type 1). Tables: homework and
 * scores (read), banners, daywords.
 */
class Home {
    static void register() {
        StubServer.action("gettodayscore", Home::today);
        StubServer.action("getunsubmithomework", Home::unsubmitted);
        StubServer.action("getadlist", Home::banners);
        StubServer.action("getDayWords", Home::dayWords);
        StubServer.action("redirectPage", r -> "1".equals(r.param("type")) ? Media.page("英语微课") : null);
    }

    /** Today's homework with its units; once the reading is in, its rank, level and score. */
    static Object today(Request r) {
        JsonObject child = Accounts.child(r);
        if (child == null) {
            return Xml.result("-1");
        }
        JsonObject hw = Homework.at(str(child, "classid"), Homework.today());
        Xml result = Xml.result("1").a("date", Homework.today()).a("type", r.param("type", "0"));
        if (hw == null) {
            return result.a("scoreid", "").a("submited", "0");
        }
        JsonObject done = Homework.score(str(hw, "score_id"), str(child, "childid"), "0");
        StringBuilder info = new StringBuilder("今日作业：朗读");
        info.append(Homework.has(hw, "1") ? "、单词听写" : "").append(Homework.has(hw, "2") ? "、句子听写" : "");
        result.a("scoreid", str(hw, "score_id")).a("submited", done == null ? "0" : "1").a("submitinfo", info);
        if (done != null) {
            result.a("submitorder", str(done, "submitorder")).a("level", str(done, "level")).a("score", str(done, "score"));
        }
        Xml list = new Xml("list");
        for (String unitId : Homework.ids(hw, "unit_ids")) {
            JsonObject unit = first("units", "unit_id", unitId);
            list.add(new Xml("item").a("id", unitId)
                    .a("name", str(unit, "unit_num") + str(unit, "unit_title").replaceFirst("^[A-Za-z]+ \\d+", "")));
        }
        return result.add(list);
    }

    /** The class's earlier homework that the child has not done in full, newest first. */
    static Object unsubmitted(Request r) {
        JsonObject child = Accounts.child(r);
        if (child == null) {
            return Xml.result("-1");
        }
        String childid = str(child, "childid");
        List<JsonObject> open = where("homework", h -> str(h, "class_id").equals(str(child, "classid"))
                && str(h, "assign_date").compareTo(Homework.today()) < 0 && !done(h, childid));
        open.sort(Comparator.comparing((JsonObject h) -> str(h, "assign_date")).reversed());
        Xml list = new Xml("list");
        for (JsonObject hw : open) {
            JsonObject reading = Homework.score(str(hw, "score_id"), childid, "0");
            list.add(new Xml("item").a("id", str(hw, "score_id")).a("scoredate", str(hw, "assign_date"))
                    .a("name", str(hw, "homework")).a("homework", str(hw, "homework"))
                    .a("score", reading == null ? "-1" : str(reading, "score")).a("level", str(reading, "level")));
        }
        return Xml.result("1").add(list);
    }

    static boolean done(JsonObject hw, String childid) {
        for (String part : Homework.PARTS) {
            if (Homework.has(hw, part) && Homework.score(str(hw, "score_id"), childid, part) == null) {
                return false;
            }
        }
        return true;
    }

    /** The banners of a place in the app (locationType), pictures and pages on this server. */
    static Object banners(Request r) {
        Xml list = new Xml("list");
        for (JsonObject b : where("banners", "locationType", r.param("locationType", ""))) {
            list.add(new Xml("item").a("name", str(b, "name")).a("picpath", str(b, "picpath"))
                    .a("pagepath", str(b, "pagepath")).a("param", str(b, "param")));
        }
        return Xml.result("1").add(list);
    }

    /** Three words of the day, taken in turn from daywords by the date; media on this server. */
    static Object dayWords(Request r) {
        List<JsonObject> all = Store.rows("daywords");
        JsonArray words = new JsonArray();
        for (int i = 0; i < Math.min(3, all.size()); i++) {
            JsonObject w = all.get((int) ((LocalDate.now().toEpochDay() * 3 + i) % all.size())).deepCopy();
            for (String key : new String[] {"audiourl_uk", "audiourl_usa", "example_audiourl", "picurl"}) {
                w.addProperty(key, str(w, key).isEmpty() ? "" : r.base() + str(w, key));
            }
            words.add(w);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("message", "1");
        reply.add("words", words);
        return reply.toString();
    }
}
