/*
 * Answers the app's homework requests from Store tables: it builds a homework's reading material
 * and dictation lists, and turns each submission into a scores row through submit, which keeps one
 * row per child, homework and part. It also serves an upload token, a form-upload endpoint and an
 * HTML result page. register wraps whatever redirectPage handler is already registered, so it must
 * run after Home.register for type 1 to keep answering; a later Home.register would replace the
 * wrapper.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import static stubserver.Store.first;
import static stubserver.Store.str;
import static stubserver.Store.where;

/**
 * Doing homework: one homework by id (its units, subjects and sentences from the textbook
 * tables), the dictation parts, the submissions that become rows of scores, the upload token
 * and the result page. Tables: homework (read), scores (written: one row per child per part).
 */
class Homework {
    static final String[] PARTS = {"0", "1", "2"};

    static void register() {
        StubServer.action("gethomeworkById", Homework::byId);
        StubServer.action("getDictation", Homework::dictation);
        StubServer.action("saveDictation", Homework::saveDictation);
        StubServer.action("getQNUploadToken", Homework::uploadToken);
        StubServer.path("/qiniu", Homework::qiniuUpload);
        StubServer.action("submithomeworktext", Homework::submitText);
        StubServer.Action other = StubServer.ACTIONS.get("redirectPage");
        StubServer.action("redirectPage", r -> "4".equals(r.param("type")) ? resultPage(r)
                : other == null ? null : other.handle(r));
    }

    static String today() {
        return LocalDate.now().toString();
    }

    /** The class's homework on a date, or null. */
    static JsonObject at(String classid, String date) {
        List<JsonObject> found = where("homework", h -> str(h, "class_id").equals(classid)
                && str(h, "assign_date").equals(date));
        return found.isEmpty() ? null : found.get(0);
    }

    /** The child's row for one part ("0" reading, "1" words, "2" sentences), or null. */
    static JsonObject score(String scoreId, String childid, String type) {
        List<JsonObject> found = where("scores", s -> str(s, "score_id").equals(scoreId)
                && str(s, "childid").equals(childid) && str(s, "type").equals(type));
        return found.isEmpty() ? null : found.get(0);
    }

    /** Whether the homework has that part. */
    static boolean has(JsonObject hw, String type) {
        return !str(hw, "0".equals(type) ? "sentence_ids" : "1".equals(type) ? "dic_word_id" : "dic_sentence_id").isEmpty();
    }

    /** 优/良/中/差 as PublicUtils.getSoreLevel grades a score. */
    static String level(int score) {
        return score >= 85 ? "优" : score >= 70 ? "良" : score >= 60 ? "中" : "差";
    }

    static List<String> ids(JsonObject row, String key) {
        return str(row, key).isEmpty() ? new ArrayList<>() : Arrays.asList(str(row, key).split(","));
    }

    /** A unit, its subjects and their sentences, as far as the homework names them. */
    static Object byId(Request r) {
        JsonObject hw = first("homework", "score_id", r.param("score_id"));
        if (r.session() == null) {
            return Xml.result("-1");
        }
        if (hw == null) {
            return Xml.result("0");
        }
        Xml result = Xml.result("1").a("scoreid", str(hw, "score_id")).a("date", str(hw, "assign_date")).a("type", "0");
        List<String> subjects = ids(hw, "subject_ids"), sentences = ids(hw, "sentence_ids");
        for (String unitId : ids(hw, "unit_ids")) {
            Xml unit = new Xml("unit").a("title", str(first("units", "unit_id", unitId), "unit_title"));
            for (JsonObject subject : where("subjects", s -> str(s, "unit_id").equals(unitId)
                    && subjects.contains(str(s, "subject_id")))) {
                List<JsonObject> items = where("sentences", s -> str(s, "subject_id").equals(str(subject, "subject_id"))
                        && sentences.contains(str(s, "content_id")));
                boolean dialogue = items.stream().anyMatch(s -> !str(s, "content_author").isEmpty());
                Xml list = new Xml("list").a("name", str(subject, "subject_title"))
                        .a("type", dialogue ? "0" : str(subject, "subject_course_type"));
                for (JsonObject s : items) {
                    list.add(new Xml("item").a("mp3path", str(s, "content_audiourl"))
                            .a("content", (dialogue ? str(s, "content_author") + "：" : "") + str(s, "content_conversation"))
                            .a("time", str(s, "time")));
                }
                unit.add(list);
            }
            result.add(unit);
        }
        return result;
    }

    /** The words (type 1) or sentences (type 2) of a homework's dictation. */
    static Object dictation(Request r) {
        JsonObject hw = first("homework", "score_id", r.param("scoreId"));
        String type = r.param("type", "");
        if (hw == null || !("1".equals(type) || "2".equals(type)) || !has(hw, type)) {
            return "{\"message\":\"0\"}";
        }
        JsonArray records = new JsonArray();
        for (String id : ids(hw, "1".equals(type) ? "dic_word" : "dic_sentence")) {
            JsonObject s = first("sentences", "content_id", id);
            JsonObject o = new JsonObject();
            o.addProperty("id", id);
            o.addProperty("content", str(s, "content_conversation"));
            o.addProperty("audioUrl", str(s, "content_audiourl"));
            records.add(o);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("message", "1");
        reply.add("dictationRecord", records);
        reply.addProperty("classId", str(hw, "class_id"));
        reply.addProperty("id", str(hw, "1".equals(type) ? "dic_word_id" : "dic_sentence_id"));
        return reply.toString();
    }

    /** Stores the child's dictation result: scores[{id, result}], score, rightTotal, wrongTotal. */
    static Object saveDictation(Request r) {
        JsonObject child = Accounts.child(r);
        if (child == null) {
            return "{\"message\":\"-1\"}";
        }
        JsonObject hw = first("homework", "score_id", r.param("scoreId"));
        String type = r.param("type", "");
        JsonObject result;
        try {
            result = JsonParser.parseString(r.param("scoreResult", "")).getAsJsonObject();
        } catch (RuntimeException e) {
            return "{\"message\":\"0\"}";
        }
        if (hw == null || !("1".equals(type) || "2".equals(type)) || !has(hw, type)
                || !str(child, "classid").equals(str(hw, "class_id")) || !result.has("scores")) {
            return "{\"message\":\"0\"}";
        }
        StringBuilder wrong = new StringBuilder();
        JsonArray detail = new JsonArray();
        for (JsonElement e : result.getAsJsonArray("scores")) {
            JsonObject item = new JsonObject();
            item.addProperty("id", str(e.getAsJsonObject(), "id"));
            item.addProperty("result", str(e.getAsJsonObject(), "result"));
            detail.add(item);
            if (!"1".equals(str(item, "result"))) {
                wrong.append(str(first("sentences", "content_id", str(item, "id")), "content_conversation")).append(',');
            }
        }
        JsonObject row = submit(hw, child, type, result.get("score").getAsInt());
        row.addProperty("errorword", wrong.toString());
        row.addProperty("right_total", str(result, "rightTotal"));
        row.addProperty("wrong_total", str(result, "wrongTotal"));
        row.add("detail", detail);
        return "{\"message\":\"1\"}";
    }

    /** Stores the child's reading: content "url||sentence|###|...", score, errorword, the score tree. */
    static Object submitText(Request r) {
        JsonObject child = Accounts.child(r);
        if (child == null) {
            return Xml.result("-1");
        }
        JsonObject hw = first("homework", "score_id", r.param("scoreid"));
        int score = r.intParam("score", -1);
        JsonElement detail;
        try {
            detail = JsonParser.parseString(r.param("submithomeworktext", ""));
        } catch (RuntimeException e) {
            return Xml.result("0");
        }
        if (hw == null || score < 0 || score > 100 || !detail.isJsonArray()
                || !str(child, "classid").equals(str(hw, "class_id"))) {
            return Xml.result("0");
        }
        String content = r.param("content", "");
        JsonObject row = submit(hw, child, "0", score);
        row.addProperty("record_from", r.param("record_from", ""));
        row.addProperty("errorword", r.param("errorword", ""));
        row.addProperty("content", content);
        row.addProperty("mp3path", content.split("\\|\\|", 2)[0]);
        row.add("detail", detail);
        return Xml.result("1");
    }

    /** The child's row for a part, new or replacing the earlier one (which keeps its rank). */
    static JsonObject submit(JsonObject hw, JsonObject child, String type, int score) {
        String id = str(hw, "score_id"), childid = str(child, "childid");
        JsonObject row = score(id, childid, type);
        if (row == null) {
            row = new JsonObject();
            row.addProperty("score_id", id);
            row.addProperty("childid", childid);
            row.addProperty("type", type);
            row.addProperty("submitorder", String.valueOf(where("scores", s -> str(s, "score_id").equals(id)
                    && str(s, "type").equals(type)).size() + 1));
            row.addProperty("comment", "");
            row.addProperty("mp3path", "");
            row.addProperty("content", "");
            row.addProperty("right_total", "");
            row.addProperty("wrong_total", "");
            Store.insert("scores", "id", row);
        }
        row.addProperty("score", String.valueOf(score));
        row.addProperty("level", level(score));
        row.addProperty("submit_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        row.addProperty("is_add", today().compareTo(str(hw, "assign_date")) > 0 ? "1" : "0");
        row.addProperty("record_from", "4");
        return row;
    }

    /** A Qiniu upload token (access key, signature, put policy), an hour by the server's clock, and the key folder of today. */
    static Object uploadToken(Request r) throws Exception {
        if (r.session() == null) {
            return Xml.result("-1");
        }
        if (r.param("multifile", "").isEmpty()) {
            return Xml.result("0");
        }
        Base64.Encoder b64 = Base64.getUrlEncoder();
        // The token has Qiniu's AccessKey:sign:policy form, with an HMAC-SHA1 signature over the
        // URL-safe Base64 policy and a deadline in Unix seconds. Here, though, the access key and
        // the secret are fixed strings, so Qiniu itself would not accept the token.
        String policy = b64.encodeToString(("{\"scope\":\"homework\",\"deadline\":"
                + (Accounts.now().getTime() / 1000 + 3600) + "}").getBytes(StandardCharsets.UTF_8));
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec("stand-in secret".getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        String sign = b64.encodeToString(mac.doFinal(policy.getBytes(StandardCharsets.UTF_8)));
        return Xml.result("1").a("code", "standin:" + sign + ":" + policy).a("date", today().replace("-", ""));
    }

    /** Qiniu's form upload: it keeps which file came under which key, and refuses a token past its deadline. */
    static Object qiniuUpload(Request r) {
        // Qiniu checks an upload token's signature against the account's secret key. This endpoint
        // never checks the signature: it decodes only the text after the last colon and checks
        // only the deadline. It also keeps only the file's name under the key, not its bytes.
        String policy = new String(Base64.getUrlDecoder().decode(r.param("token", "").replaceAll(".*:", "")), StandardCharsets.UTF_8);
        if (JsonParser.parseString(policy).getAsJsonObject().get("deadline").getAsLong() < System.currentTimeMillis() / 1000) {
            r.status = HttpURLConnection.HTTP_UNAUTHORIZED;
            return "{\"error\":\"expired token\"}";
        }
        JsonObject row = new JsonObject();
        row.addProperty("key", r.param("key"));
        row.addProperty("file", r.fileNames.get("file"));
        Store.rows("uploads").add(row);
        return "{\"key\":\"" + r.param("key") + "\"}";
    }

    /** The result page of one date's homework part (dicType 0 reading, 1 words, 2 sentences). */
    static Object resultPage(Request r) {
        JsonObject child = Accounts.child(r);
        String part = r.param("dicType", "0"), date = r.param("assign_date", "");
        List<JsonObject> found = where("homework", h -> str(h, "assign_date").equals(date)
                && (child == null || str(h, "class_id").equals(str(child, "classid")))
                && (r.param("score_id") == null || str(h, "score_id").equals(r.param("score_id"))));
        if (found.isEmpty() || !Arrays.asList(PARTS).contains(part)) {
            return null;
        }
        StringBuilder body = new StringBuilder();
        for (JsonObject hw : found) {
            body.append("<h2>").append(str(hw, "homework")).append(' ').append(date).append("</h2><ul>");
            for (JsonObject s : where("scores", s -> str(s, "score_id").equals(str(hw, "score_id")) && str(s, "type").equals(part)
                    && (child == null || str(s, "childid").equals(str(child, "childid"))))) {
                body.append("<li>").append(str(first("children", "childid", str(s, "childid")), "childname")).append(' ')
                        .append(str(s, "score")).append(' ').append(str(s, "level")).append(' ').append(str(s, "errorword")).append("</li>");
            }
            body.append("</ul><button onclick=\"urlLisener1.doReadingHomeWork('").append(str(hw, "score_id")).append("','")
                    .append(date).append("',").append(part).append(")\">再做一次</button>");
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>作业结果</title>"
                + "<script>function closePage(){}</script></head><body>" + body
                + "<button onclick=\"urlLisener.closePage()\">关闭</button></body></html>";
    }
}
