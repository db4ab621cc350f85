package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import static stubserver.Store.first;
import static stubserver.Store.str;
import static stubserver.Store.where;

/**
 * Word King: the child's grade, the word bank of a grade (pictures under /kword/, made by Media),
 * props counted down as they are used, saved games and the ranks worked out from them (best
 * game per player). Tables: kingwords (id, gradeId, word, wordCn, pic), kingusers (childid,
 * isOpen, pass, addTime, finish, chances), kinggames (id, contactsId, childName, gradeId,
 * cityCode, score, right, wrong, date). Replies are JSON with "message" as a string.
 */
class WordKing {
    static final String[] PROPS = {"pass", "addTime", "finish"};

    static void register() {
        StubServer.action("getKingUserInfo", WordKing::userInfo);
        StubServer.action("getKingProps", WordKing::props);
        StubServer.action("kingUseProps", WordKing::useProp);
        StubServer.action("getKingWords", WordKing::words);
        StubServer.action("saveKingData", WordKing::save);
        StubServer.action("getKingRank", WordKing::rank);
    }

    /** The child's Word King row (props, isOpen), made with none left when it has none. */
    static JsonObject user(JsonObject child) {
        JsonObject u = first("kingusers", "childid", str(child, "childid"));
        if (u == null) {
            u = new JsonObject();
            u.addProperty("childid", str(child, "childid"));
            u.addProperty("isOpen", "0");
            for (String p : PROPS) {
                u.addProperty(p, "0");
            }
            u.addProperty("chances", "0");
            Store.rows("kingusers").add(u);
        }
        return u;
    }

    static Object userInfo(Request r) {
        JsonObject child = Accounts.child(r);
        if (child == null) {
            return Wrong.json("-1");
        }
        JsonObject o = Wrong.json("1");
        o.addProperty("gradeId", str(child, "gradeid"));
        o.addProperty("isOpen", str(user(child), "isOpen"));
        return o;
    }

    static Object props(Request r) {
        JsonObject child = Accounts.child(r);
        if (child == null) {
            return Wrong.json("-1");
        }
        JsonObject u = user(child);
        JsonObject o = Wrong.json("1");
        for (String p : new String[] {"pass", "addTime", "finish", "chances"}) {
            o.addProperty(p, str(u, p));
        }
        return o;
    }

    /** type 1 pass, 2 addTime, 3 finish: one fewer of that prop; "0" when none is left. */
    static Object useProp(Request r) {
        JsonObject child = Accounts.child(r);
        if (child == null) {
            return Wrong.json("-1");
        }
        int type = r.intParam("type", 0);
        if (type < 1 || type > 3) {
            return Wrong.json("0");
        }
        JsonObject u = user(child);
        int left = Integer.parseInt(str(u, PROPS[type - 1]));
        if (left <= 0) {
            return Wrong.json("0");
        }
        u.addProperty(PROPS[type - 1], String.valueOf(left - 1));
        return Wrong.json("1");
    }

    /** The grade's words as {a id, b word, c Chinese, d picture}, pictures relative to picPath. */
    static Object words(Request r) {
        if (Accounts.child(r) == null) {
            return Wrong.json("-1");
        }
        String grade = r.param("gradeId", "");
        JsonArray list = new JsonArray();
        for (JsonObject w : where("kingwords", "gradeId", grade)) {
            JsonObject o = new JsonObject();
            o.addProperty("a", str(w, "id"));
            o.addProperty("b", str(w, "word"));
            o.addProperty("c", str(w, "wordCn"));
            o.addProperty("d", str(w, "pic"));
            list.add(o);
        }
        JsonObject o = Wrong.json(list.size() == 0 ? "0" : "1");
        o.addProperty("picPath", r.base() + "/kword/");
        o.addProperty("gradeId", grade);
        o.add("baseWords", list);
        return o;
    }

    /** One game: json = {right:[{type, wordId}], wrong:[...], detail:[scores], gradeId, score, ...}. */
    static Object save(Request r) {
        JsonObject child = Accounts.child(r);
        if (child == null) {
            return Wrong.json("-1");
        }
        JsonObject game;
        int score;
        try {
            game = JsonParser.parseString(r.param("json", "")).getAsJsonObject();
            score = game.get("score").getAsInt();
            for (String part : new String[] {"right", "wrong"}) {
                for (JsonElement e : game.getAsJsonArray(part)) {
                    if (first("kingwords", "id", str(e.getAsJsonObject(), "wordId")) == null) {
                        return Wrong.json("0");
                    }
                }
            }
        } catch (RuntimeException e) {
            return Wrong.json("0");
        }
        if (score < 0) {
            return Wrong.json("0");
        }
        JsonObject row = new JsonObject();
        row.addProperty("contactsId", str(child, "childid"));
        row.addProperty("childName", str(child, "childname"));
        row.addProperty("gradeId", str(child, "gradeid"));
        row.addProperty("cityCode", str(child, "cityCode"));
        row.addProperty("score", String.valueOf(score));
        row.addProperty("right", String.valueOf(game.getAsJsonArray("right").size()));
        row.addProperty("wrong", String.valueOf(game.getAsJsonArray("wrong").size()));
        row.addProperty("date", LocalDate.now().toString());
        Store.insert("kinggames", "id", row);
        return Wrong.json("1");
    }

    /** Top gradeRow of the child's grade, top allRow of all and of the child's city, and its places. */
    static Object rank(Request r) {
        JsonObject child = Accounts.child(r);
        if (child == null) {
            return Wrong.json("-1");
        }
        List<JsonObject> best = best();
        String id = str(child, "childid");
        JsonObject o = Wrong.json("1");
        ranks(o, "grade", best, g -> str(g, "gradeId").equals(str(child, "gradeid")), r.intParam("gradeRow", 50), id);
        ranks(o, "all", best, g -> true, r.intParam("allRow", 50), id);
        ranks(o, "city", best, g -> str(g, "cityCode").equals(str(child, "cityCode")), r.intParam("allRow", 50), id);
        return o;
    }

    /** Each player's best game, best first. */
    static List<JsonObject> best() {
        Map<String, JsonObject> top = new LinkedHashMap<>();
        for (JsonObject g : Store.rows("kinggames")) {
            JsonObject had = top.get(str(g, "contactsId"));
            if (had == null || score(g) > score(had)) {
                top.put(str(g, "contactsId"), g);
            }
        }
        List<JsonObject> list = new ArrayList<>(top.values());
        list.sort((a, b) -> score(b) - score(a));
        return list;
    }

    static int score(JsonObject g) {
        return Integer.parseInt(str(g, "score"));
    }

    /** name+"Scores": the first rows places; name+"SelfScore": the child's place, when it played. */
    static void ranks(JsonObject o, String name, List<JsonObject> best, Predicate<JsonObject> in, int rows, String id) {
        JsonArray list = new JsonArray();
        int place = 0;
        for (JsonObject g : best) {
            if (in.test(g)) {
                place++;
                JsonObject e = new JsonObject();
                for (String k : new String[] {"childName", "gradeId", "contactsId"}) {
                    e.addProperty(k, str(g, k));
                }
                e.addProperty("topScore", str(g, "score"));
                e.addProperty("id", String.valueOf(place));
                if (place <= rows) {
                    list.add(e);
                }
                if (str(g, "contactsId").equals(id)) {
                    o.add(name + "SelfScore", e);
                }
            }
        }
        o.add(name + "Scores", list);
    }
}
