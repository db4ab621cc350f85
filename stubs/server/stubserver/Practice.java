package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.TreeSet;

import static stubserver.Store.first;
import static stubserver.Store.str;
import static stubserver.Store.where;

/**
 * Self-practice: the publisher of the child's class (tables classes and publishers, see Teacher),
 * every publisher, and the grades of a publisher's units (getclasslist is Teacher's). Word audio
 * of /tts/translate_tts.do is a tone.
 */
class Practice {
    static final String[] GRADES = {"一年级", "二年级", "三年级", "四年级", "五年级", "六年级"};

    static void register() {
        StubServer.action("getCurrPublisher", Practice::currentPublisher);
        StubServer.action("getPublisherExercise", Practice::publishers);
        StubServer.action("getGradeExercise", Practice::grades);
        StubServer.path("/tts/translate_tts.do", r -> r.param("q", "").isEmpty() ? null : Media.mp3());
    }

    static String json(String message, JsonArray list) {
        JsonObject reply = new JsonObject();
        reply.addProperty("message", message);
        reply.add("list", list);
        return reply.toString();
    }

    static JsonObject publisher(JsonObject row) {
        JsonObject p = new JsonObject();
        p.addProperty("id", str(row, "publisher_id"));
        p.addProperty("name", str(row, "publisher"));
        return p;
    }

    /** The textbook publisher of the child's class: "0" while the class has none. */
    static Object currentPublisher(Request r) {
        JsonObject child = Accounts.child(r);
        JsonObject klass = child == null ? null : first("classes", "class_id", str(child, "classid"));
        JsonObject row = first("publishers", "publisher_id", str(klass, "publisher_id"));
        JsonArray list = new JsonArray();
        if (row != null) {
            list.add(publisher(row));
        }
        return json(child == null ? "-1" : row == null ? "0" : "1", list);
    }

    static Object publishers(Request r) {
        JsonArray list = new JsonArray();
        Store.rows("publishers").forEach(p -> list.add(publisher(p)));
        return json("1", list);
    }

    /** The grade levels that the publisher has units for, as {id: level, name}. */
    static Object grades(Request r) {
        if (first("publishers", "publisher_id", r.param("publisherId")) == null) {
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
