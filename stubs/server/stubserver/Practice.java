package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.TreeSet;

import static stubserver.Store.first;
import static stubserver.Store.str;
import static stubserver.Store.where;

/**
 * Self-practice: the child's class, publishers (table publishers: id, name) and the grades of a
 * publisher's units; the class's current publisher is that of its newest homework (none before its
 * first homework). Word audio of /tts/translate_tts.do is a tone.
 */
class Practice {
    static final String[] GRADES = {"一年级", "二年级", "三年级", "四年级", "五年级", "六年级"};

    static void register() {
        StubServer.action("getclasslist", r -> "1".equals(r.param("membertype")) ? childClass(r) : Xml.result("0"));
        StubServer.action("getCurrPublisher", Practice::currentPublisher);
        StubServer.action("getPublisherExercise", Practice::publishers);
        StubServer.action("getGradeExercise", Practice::grades);
        StubServer.path("/tts/translate_tts.do", r -> r.param("q", "").isEmpty() ? null : Media.mp3());
    }

    /** getclasslist for membertype 1: the session child's class. */
    static Object childClass(Request r) {
        JsonObject child = Accounts.child(r);
        if (child == null) {
            return Xml.result("-1");
        }
        return Xml.result("1").add(new Xml("list").add(new Xml("class").a("class_id", str(child, "classid"))
                .a("class_name", str(child, "classname")).a("school_id", str(child, "schoolid"))
                .a("class_grade", str(child, "gradeid")).a("grade_level", str(child, "gradeid"))
                .a("publisher_id", str(publisher(child), "id"))));
    }

    /** The class's current publisher, or null. */
    static JsonObject publisher(JsonObject child) {
        List<JsonObject> homework = Scores.homework(child);
        return homework.isEmpty() ? null : first("publishers", "id", str(homework.get(0), "publisher_id"));
    }

    static String json(String message, JsonArray list) {
        JsonObject reply = new JsonObject();
        reply.addProperty("message", message);
        reply.add("list", list);
        return reply.toString();
    }

    static Object currentPublisher(Request r) {
        JsonObject child = Accounts.child(r);
        JsonObject publisher = child == null ? null : publisher(child);
        JsonArray list = new JsonArray();
        if (publisher != null) {
            list.add(publisher);
        }
        return json(child == null ? "-1" : publisher == null ? "0" : "1", list);
    }

    static Object publishers(Request r) {
        JsonArray list = new JsonArray();
        Store.rows("publishers").forEach(list::add);
        return json("1", list);
    }

    /** The grade levels that the publisher has units for, as {id: level, name}. */
    static Object grades(Request r) {
        if (first("publishers", "id", r.param("publisherId")) == null) {
            return json("0", new JsonArray());
        }
        TreeSet<Integer> levels = new TreeSet<>();
        for (JsonObject u : where("units", "unit_publisher_id", r.param("publisherId"))) {
            levels.add(Integer.parseInt(str(u, "grade_level")));
        }
        JsonArray list = new JsonArray();
        for (int level : levels) {
            JsonObject grade = new JsonObject();
            grade.addProperty("id", String.valueOf(level));
            grade.addProperty("name", GRADES[level - 1]);
            list.add(grade);
        }
        return json("1", list);
    }
}
