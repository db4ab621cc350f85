package stubserver;

import com.google.gson.JsonObject;

import static stubserver.Store.str;
import static stubserver.Store.where;

/**
 * Textbooks, shared by self-practice and the teacher: units of a publisher's grade, subjects of
 * a unit, sentences of a subject. Tables: units, subjects, sentences (their columns are the
 * attribute names that the app reads). A sentence's content_audiourl is its path under the
 * album root (the app plays SERVER_URL/album + path).
 */
class Textbooks {
    static void register() {
        StubServer.action("getgradelevelunit", Textbooks::units);
        StubServer.action("getsubject", Textbooks::subjects);
        StubServer.action("getsentence", Textbooks::sentences);
    }

    static Object units(Request r) {
        Xml list = new Xml("list");
        for (JsonObject u : where("units", u -> str(u, "grade_level").equals(r.param("grade_level"))
                && str(u, "unit_publisher_id").equals(r.param("publisher_id")))) {
            list.add(new Xml("unit").a(u));
        }
        return Xml.result("1").add(list);
    }

    static Object subjects(Request r) {
        Xml list = new Xml("unitlist");
        for (JsonObject s : where("subjects", "unit_id", r.param("unit_id"))) {
            list.add(new Xml("subject").a(s));
        }
        return Xml.result("1").add(list);
    }

    static Object sentences(Request r) {
        Xml list = new Xml("subjectlist");
        for (JsonObject s : where("sentences", "subject_id", r.param("subject_id"))) {
            list.add(new Xml("sentence").a(s));
        }
        return Xml.result("1").add(list);
    }

    /** A sentence's audio as a full URL on this server, for replies that hand out URLs. */
    static String audio(Request r, JsonObject sentence) {
        String url = str(sentence, "content_audiourl");
        return url.isEmpty() || url.startsWith("http") ? url : r.base() + url;
    }
}
