package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import static stubserver.Store.first;
import static stubserver.Store.str;
import static stubserver.Store.where;

/**
 * Wrong words: the units of a grade, and a child's wrong items of a unit by kind ("1" read aloud,
 * "2" word dictation, "3" sentence dictation). The items are the rows of wrongwords (childid,
 * unit_id, type, content, times = recording time in ms for reading) plus what scored homework
 * shows: a reading score's errorword (times: the word's share of its sentence's time), a
 * dictation score's detail items with result "0" (score type "1" gives kind "2", "2" gives "3").
 * saveRightwords deletes the wrongwords row and keeps a rightwords row (childid, unit_id, type,
 * content, time): a homework item shows again only when it is scored wrong after that time.
 */
class Wrong {
    static void register() {
        StubServer.action("getgradeunit", Wrong::units);
        StubServer.action("getWrongwordsTotal", Wrong::total);
        StubServer.action("getWrongwords", Wrong::words);
        StubServer.action("saveRightwords", Wrong::saveRight);
    }

    /** The units of grade_id; mobilenum must be one that getMobilenum handed out. */
    static Object units(Request r) {
        if (r.session() == null) {
            return Xml.result("-1");
        }
        if (first("mobilenums", "mobilenum", r.param("mobilenum")) == null || r.param("grade_id", "").isEmpty()) {
            return Xml.result("0");
        }
        Xml list = new Xml("list");
        for (JsonObject u : where("units", "grade_level", r.param("grade_id"))) {
            list.add(new Xml("unit").a(u));
        }
        return Xml.result("1").add(list);
    }

    static Object total(Request r) {
        String child = r.sessionValue("childid");
        if (child.isEmpty() || r.param("unitId", "").isEmpty()) {
            return json(child.isEmpty() ? "-1" : "0");
        }
        JsonObject o = json("1");
        o.addProperty("read", String.valueOf(items(child, r.param("unitId"), "1").size()));
        o.addProperty("dicw", String.valueOf(items(child, r.param("unitId"), "2").size()));
        o.addProperty("dics", String.valueOf(items(child, r.param("unitId"), "3").size()));
        return o;
    }

    /** Kind "1": [{content, times}]; kinds "2" and "3": [content]. */
    static Object words(Request r) {
        String child = r.sessionValue("childid");
        String type = r.param("type", "");
        if (child.isEmpty() || r.param("unitId", "").isEmpty() || !type.matches("[123]")) {
            return json(child.isEmpty() ? "-1" : "0");
        }
        JsonArray words = new JsonArray();
        for (Map.Entry<String, String> e : items(child, r.param("unitId"), type).entrySet()) {
            JsonObject w = new JsonObject();
            w.addProperty("content", e.getKey());
            w.addProperty("times", e.getValue());
            words.add("1".equals(type) ? w : w.get("content"));
        }
        JsonObject o = json("1");
        o.add("words", words);
        return o;
    }

    /** words: the item's text, Base64; it must be one of the unit's wrong items of that kind. */
    static Object saveRight(Request r) {
        String child = r.sessionValue("childid");
        String unit = r.param("unitId", "");
        String type = r.param("type", "");
        String content;
        try {
            content = new String(Base64.getMimeDecoder().decode(r.param("words", "")), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            content = "";
        }
        if (child.isEmpty() || !items(child, unit, type).containsKey(content)) {
            return json(child.isEmpty() ? "-1" : "0");
        }
        String c = content;
        Store.delete("wrongwords", w -> str(w, "childid").equals(child) && str(w, "unit_id").equals(unit)
                && str(w, "type").equals(type) && str(w, "content").equals(c));
        JsonObject right = new JsonObject();
        right.addProperty("childid", child);
        right.addProperty("unit_id", unit);
        right.addProperty("type", type);
        right.addProperty("content", content);
        right.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        Store.rows("rightwords").add(right);
        return json("1");
    }

    /** The child's wrong items of a unit and kind, each text once, with its recording time. */
    static Map<String, String> items(String child, String unit, String type) {
        Map<String, String> out = new LinkedHashMap<>();
        for (JsonObject w : where("wrongwords", w -> str(w, "childid").equals(child)
                && str(w, "unit_id").equals(unit) && str(w, "type").equals(type))) {
            out.put(str(w, "content"), str(w, "times"));
        }
        for (JsonObject s : where("scores", "childid", child)) {
            String part = str(s, "type");
            if ("0".equals(part) && "1".equals(type)) {
                JsonObject homework = first("homework", "score_id", str(s, "score_id"));
                for (String word : str(s, "errorword").split(",")) {
                    word = word.replaceAll("^[^\\w']+|[^\\w']+$", "");
                    JsonObject sentence = sentenceOf(homework, word);
                    if (!word.isEmpty() && sentence != null && unit.equals(unitOf(sentence)) && !right(child, unit, type, word, s)) {
                        out.putIfAbsent(word, readMs(sentence, word));
                    }
                }
            } else if ("1".equals(part) && "2".equals(type) || "2".equals(part) && "3".equals(type)) {
                for (JsonElement e : detail(s)) {
                    JsonObject sentence = first("sentences", "content_id", str(e.getAsJsonObject(), "id"));
                    String text = str(sentence, "content_conversation");
                    if ("0".equals(str(e.getAsJsonObject(), "result")) && sentence != null
                            && unit.equals(unitOf(sentence)) && !right(child, unit, type, text, s)) {
                        out.putIfAbsent(text, "");
                    }
                }
            }
        }
        return out;
    }

    /** Whether the item was answered right after the score was given. */
    static boolean right(String child, String unit, String type, String content, JsonObject score) {
        return !where("rightwords", w -> str(w, "childid").equals(child) && str(w, "unit_id").equals(unit)
                && str(w, "type").equals(type) && str(w, "content").equals(content)
                && str(w, "time").compareTo(str(score, "submit_time")) >= 0).isEmpty();
    }

    /** The homework's sentence that holds the word, else its first sentence. */
    static JsonObject sentenceOf(JsonObject homework, String word) {
        if (homework == null) {
            return null;
        }
        String[] ids = str(homework, "sentence_ids").split(",");
        for (String id : ids) {
            JsonObject sentence = first("sentences", "content_id", id);
            if (sentence != null && (" " + words(sentence) + " ").contains(" " + word.toLowerCase() + " ")) {
                return sentence;
            }
        }
        return first("sentences", "content_id", ids[0]);
    }

    /** The word's share, by letters, of the time (ms) that its sentence takes to read. */
    static String readMs(JsonObject sentence, String word) {
        int letters = words(sentence).replace(" ", "").length();
        return String.valueOf(Long.parseLong(str(sentence, "time")) * word.length() / Math.max(letters, 1));
    }

    static String words(JsonObject sentence) {
        return str(sentence, "content_conversation").toLowerCase().replaceAll("[^\\w']+", " ").trim();
    }

    static String unitOf(JsonObject sentence) {
        return str(first("subjects", "subject_id", str(sentence, "subject_id")), "unit_id");
    }

    static JsonArray detail(JsonObject score) {
        JsonElement d = score.get("detail");
        if (d != null && d.isJsonPrimitive()) {
            try {
                d = JsonParser.parseString(d.getAsString());
            } catch (RuntimeException e) {
                d = null;
            }
        }
        return d != null && d.isJsonArray() ? d.getAsJsonArray() : new JsonArray();
    }

    static JsonObject json(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("message", message);
        return o;
    }
}
