package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import static stubserver.Store.first;
import static stubserver.Store.str;
import static stubserver.Store.where;

/**
 * The listening test (SERVER_IP_NEW /speekTest/*.do, JSON {rcode, data}) and the recording upload
 * (dealmobile.do submithomeworkaudio). Tables: listenpapers (paperid, papernum, papertitle,
 * gradetype "1" primary / "2" junior, isfree "1", questions = the getQuestions data with its media
 * as paths on this server), listenscores (scoreid, childid, paperid, totalscore, cr_date,
 * detail [{PART, SCORE, QUESTIONID, INFOID, AUDIO}], scoredetail [{word, score}]), uploads
 * (path, childid, name, size).
 */
class ListenTest {
    static void register() {
        StubServer.path("/speekTest/getPaperList.do", r -> child(r, ListenTest::paperList));
        StubServer.path("/speekTest/getQuestions.do", r -> child(r, ListenTest::questions));
        StubServer.path("/speekTest/submit.do", r -> child(r, ListenTest::submit));
        StubServer.path("/speekTest/average.do", r -> child(r, ListenTest::average));
        StubServer.path("/speekTest/getFinishList.do", r -> child(r, ListenTest::finishList));
        StubServer.path("/speekTest/getAllScore.do", r -> child(r, ListenTest::allScore));
        StubServer.path("/view/en/speekTest/exam-result.html", ListenTest::resultPage);
        StubServer.action("submithomeworkaudio", ListenTest::upload);
    }

    interface ChildAction {
        Object handle(Request r, String childid) throws Exception;
    }

    /** Runs the action for the session's child; without one the session is out (C501). */
    static Object child(Request r, ChildAction a) throws Exception {
        String childid = r.sessionValue("childid");
        return childid.isEmpty() ? reply("C501", null) : a.handle(r, childid);
    }

    static String reply(String rcode, JsonObject data) {
        JsonObject o = new JsonObject();
        o.addProperty("rcode", rcode);
        if (data != null) {
            o.add("data", data);
        }
        return o.toString();
    }

    static String ok(String key, JsonElement value) {
        JsonObject data = new JsonObject();
        data.add(key, value);
        return reply("C000", data);
    }

    /** The child's exams, oldest first. */
    static List<JsonObject> exams(String childid) {
        List<JsonObject> list = where("listenscores", "childid", childid);
        list.sort((a, b) -> str(a, "cr_date").compareTo(str(b, "cr_date")));
        return list;
    }

    /** Papers of a grade type ("0" all), paged; each with the child's latest score or -1. */
    static Object paperList(Request r, String childid) {
        String grade = r.param("gradeType", "0");
        int size = r.intParam("pageSize", 0);
        int page = r.intParam("pageNum", 0);
        if (!grade.matches("[012]") || size < 1 || page < 1) {
            return reply("C504", null);
        }
        List<JsonObject> papers = where("listenpapers", p -> grade.equals("0") || grade.equals(str(p, "gradetype")));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(papers.size(), page * size); i++) {
            JsonObject p = papers.get(i);
            JsonObject last = null;
            for (JsonObject e : exams(childid)) {
                last = str(e, "paperid").equals(str(p, "paperid")) ? e : last;
            }
            JsonObject item = new JsonObject();
            item.addProperty("ISFREE", str(p, "isfree"));
            item.addProperty("PAPERID", str(p, "paperid"));
            item.addProperty("PAPERNUM", str(p, "papernum"));
            item.addProperty("PAPERTITLE", str(p, "papertitle"));
            item.addProperty("SCORE", last == null ? "-1" : str(last, "totalscore"));
            item.addProperty("SCORE_ID", last == null ? "" : str(last, "scoreid"));
            list.add(item);
        }
        return ok("list", list);
    }

    /** The paper's parts, its media as URLs on this server. */
    static Object questions(Request r, String childid) {
        JsonObject paper = first("listenpapers", "paperid", r.param("paperId"));
        if (paper == null) {
            return reply("C504", null);
        }
        JsonObject data = paper.getAsJsonObject("questions").deepCopy();
        urls(data, r.base());
        return reply("C000", data);
    }

    private static void urls(JsonElement e, String base) {
        if (e.isJsonArray()) {
            for (JsonElement c : e.getAsJsonArray()) {
                urls(c, base);
            }
        } else if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> c : e.getAsJsonObject().entrySet()) {
                if ((c.getKey().equals("AUDIO") || c.getKey().equals("IMGURL")) && str(e.getAsJsonObject(), c.getKey()).startsWith("/")) {
                    c.setValue(new JsonPrimitive(base + c.getValue().getAsString()));
                } else {
                    urls(c.getValue(), base);
                }
            }
        }
    }

    /**
     * answerjson = Base64 of {list: [{part, score, questionId, infoId, audio}], scoreDetail,
     * totalScore, paperId}; every recording must have been uploaded by this child.
     */
    static Object submit(Request r, String childid) {
        JsonObject answer;
        try {
            answer = JsonParser.parseString(new String(Base64.getMimeDecoder().decode(r.param("answerjson", "")),
                    StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            return reply("C504", null);
        }
        JsonObject paper = first("listenpapers", "paperid", str(answer, "paperId"));
        JsonArray list = answer.has("list") && answer.get("list").isJsonArray() ? answer.getAsJsonArray("list") : new JsonArray();
        if (paper == null || list.size() == 0 || !answer.has("totalScore")) {
            return reply("C504", null);
        }
        JsonArray detail = new JsonArray();
        for (JsonElement e : list) {
            JsonObject item = e.getAsJsonObject();
            String audio = str(item, "audio");
            if (!str(item, "part").matches("[123]") || where("uploads", u -> str(u, "path").equals(audio)
                    && str(u, "childid").equals(childid)).isEmpty()) {
                return reply("C504", null);
            }
            JsonObject d = new JsonObject();
            d.addProperty("PART", str(item, "part"));
            d.addProperty("SCORE", str(item, "score"));
            d.addProperty("QUESTIONID", str(item, "questionId"));
            d.addProperty("INFOID", str(item, "infoId"));
            d.addProperty("AUDIO", audio);
            detail.add(d);
        }
        JsonObject row = new JsonObject();
        row.addProperty("childid", childid);
        row.addProperty("paperid", str(paper, "paperid"));
        row.addProperty("totalscore", str(answer, "totalScore"));
        row.addProperty("cr_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        row.add("detail", detail);
        row.add("scoredetail", answer.has("scoreDetail") ? answer.get("scoreDetail") : new JsonArray());
        Store.insert("listenscores", "scoreid", row);
        return ok("scoreId", new JsonPrimitive(str(row, "scoreid")));
    }

    /** Per part and in all, the mean over the child's exams. */
    static Object average(Request r, String childid) {
        List<JsonObject> exams = exams(childid);
        double[] sums = new double[4];
        for (JsonObject e : exams) {
            for (JsonElement d : e.getAsJsonArray("detail")) {
                sums[Integer.parseInt(str(d.getAsJsonObject(), "PART"))] += Double.parseDouble(str(d.getAsJsonObject(), "SCORE"));
            }
            sums[0] += Double.parseDouble(str(e, "totalscore"));
        }
        JsonObject data = new JsonObject();
        String[] keys = {"TOTALSCORE", "SCOREPART1", "SCOREPART2", "SCOREPART3"};
        for (int i = 0; i < 4; i++) {
            data.addProperty(keys[i], exams.isEmpty() ? "0" : String.format("%.1f", sums[i] / exams.size()));
        }
        return reply("C000", data);
    }

    /** The months (yyyy-MM) in which the child finished exams, oldest first. */
    static Object finishList(Request r, String childid) {
        TreeSet<String> months = new TreeSet<>();
        for (JsonObject e : exams(childid)) {
            months.add(str(e, "cr_date").substring(0, 7));
        }
        JsonArray list = new JsonArray();
        for (String m : months) {
            JsonObject o = new JsonObject();
            o.addProperty("date", m);
            list.add(o);
        }
        return ok("list", list);
    }

    /** The child's exams of one month (date = yyyy-MM), with their part scores. */
    static Object allScore(Request r, String childid) {
        String month = r.param("date", "");
        if (!month.matches("\\d{4}-\\d{2}")) {
            return reply("C504", null);
        }
        JsonArray list = new JsonArray();
        for (JsonObject e : exams(childid)) {
            if (str(e, "cr_date").startsWith(month)) {
                JsonObject o = new JsonObject();
                o.addProperty("totalScore", str(e, "totalscore"));
                o.addProperty("cr_date", str(e, "cr_date"));
                o.addProperty("paper_title", str(first("listenpapers", "paperid", str(e, "paperid")), "papertitle"));
                o.addProperty("paper_id", str(e, "paperid"));
                o.add("detail", e.get("detail"));
                list.add(o);
            }
        }
        return ok("list", list);
    }

    /** The result page of one exam. */
    static Object resultPage(Request r) {
        JsonObject e = first("listenscores", "scoreid", r.param("scoreId"));
        if (e == null) {
            return null;
        }
        StringBuilder parts = new StringBuilder();
        for (JsonElement d : e.getAsJsonArray("detail")) {
            parts.append("<li>").append(str(d.getAsJsonObject(), "PART")).append(": ")
                    .append(str(d.getAsJsonObject(), "SCORE")).append("</li>");
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>听说模拟考试</title></head><body><h1>"
                + str(first("listenpapers", "paperid", str(e, "paperid")), "papertitle") + "</h1><p>"
                + str(e, "totalscore") + "</p><ul>" + parts + "</ul></body></html>";
    }

    /** A recording (multipart "file"); the reply's savepath is where the server keeps it. */
    static Object upload(Request r) {
        byte[] file = r.files.get("file");
        if (r.session() == null) {
            return Xml.result("-1");
        }
        if (file == null || file.length == 0) {
            return Xml.result("0");
        }
        // Only the child, the original file name and the size are stored in this stub; the
        // uploaded bytes are never written anywhere, so the returned savepath names no saved
        // recording.
        JsonObject row = new JsonObject();
        row.addProperty("childid", r.sessionValue("childid"));
        row.addProperty("name", r.fileNames.get("file"));
        row.addProperty("size", file.length);
        Store.insert("uploads", "id", row);
        row.addProperty("path", "/upload/audio/" + str(row, "id") + "." + r.param("audiotype", "mp3"));
        return Xml.result("1").a("savepath", str(row, "path"));
    }
}
