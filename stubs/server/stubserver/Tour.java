package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.Set;

import static stubserver.Store.str;
import static stubserver.Store.where;

/**
 * The study tour. Tables: tourcities (cityId, area_id "1" Asia / "2" Europe, CityName, CityNameEn,
 * Info, Picurl, Conversation, Word, first_spot), tourspots (one row per spot as getTourSpotDetail
 * sends it: spot_id, city_id, spot_template, spot_next, plate_id, spot_name, spot_list,
 * question_list), tourpasses (childid, city_id, plate_id: a plate's test passed). A city is passed
 * when every plate of its quiz spots is; in each area the cities are taken in order: passed "0",
 * the first not passed "1", the rest "2" (locked). Media paths are under tourHost (/tour/).
 */
class Tour {
    static void register() {
        StubServer.action("getTourAllCityInfo", r -> cities(r, null));
        StubServer.action("getTourCityInfo", r -> cities(r, r.param("cityId", "")));
        StubServer.action("getTourSpotDetail", Tour::spot);
        StubServer.action("setTourPassTest", Tour::pass);
    }

    /** All cities with the child's status, or the one city asked for. */
    static Object cities(Request r, String cityId) {
        String child = r.sessionValue("childid");
        if (child.isEmpty()) {
            return Wrong.json("-1");
        }
        JsonArray result = new JsonArray();
        Set<String> areasGoing = new HashSet<>();
        String now = "";
        for (JsonObject c : Store.rows("tourcities")) {
            String id = str(c, "cityId");
            boolean passed = passed(child, id);
            String status = passed ? "0" : areasGoing.add(str(c, "area_id")) ? "1" : "2";
            now = now.isEmpty() && "1".equals(status) ? str(c, "first_spot") : now;
            if (cityId == null || cityId.equals(id)) {
                int done = where("children", k -> passed(str(k, "childid"), id)).size();
                JsonObject o = c.deepCopy();
                o.addProperty("sport_id", str(c, "first_spot"));
                o.addProperty("StudyStatus", status);
                o.addProperty("tourNum", String.valueOf(done));
                o.addProperty("OnTop", (passed ? 100 * (Store.rows("children").size() - done) / Store.rows("children").size() : 0) + "%");
                result.add(o);
            }
        }
        if (cityId != null && result.size() == 0) {
            return Wrong.json("0");
        }
        JsonObject o = Wrong.json("1");
        o.addProperty("spot_id", now);
        o.addProperty("tourHost", r.base() + "/tour/");
        o.add("result", result);
        return o;
    }

    static Object spot(Request r) {
        if (r.session() == null) {
            return Wrong.json("-1");
        }
        for (JsonObject s : where("tourspots", "spot_id", r.param("spot_id"))) {
            if (str(s, "city_id").equals(r.param("cityId"))) {
                JsonObject o = s.deepCopy();
                o.addProperty("message", "1");
                return o;
            }
        }
        return Wrong.json("0");
    }

    /** The plate must be one of the city's quiz plates; passing it again changes nothing. */
    static Object pass(Request r) {
        String child = r.sessionValue("childid");
        String city = r.param("city_id", "");
        String plate = r.param("plate_id", "");
        if (child.isEmpty()) {
            return Wrong.json("-1");
        }
        if (!plates(city).contains(plate)) {
            return Wrong.json("0");
        }
        if (where("tourpasses", p -> str(p, "childid").equals(child) && str(p, "plate_id").equals(plate)
                && str(p, "city_id").equals(city)).isEmpty()) {
            JsonObject row = new JsonObject();
            row.addProperty("childid", child);
            row.addProperty("city_id", city);
            row.addProperty("plate_id", plate);
            Store.rows("tourpasses").add(row);
        }
        return Wrong.json("1");
    }

    static Set<String> plates(String city) {
        Set<String> plates = new HashSet<>();
        for (JsonObject s : where("tourspots", s -> str(s, "city_id").equals(city) && "3".equals(str(s, "spot_template")))) {
            plates.add(str(s, "plate_id"));
        }
        return plates;
    }

    static boolean passed(String child, String city) {
        Set<String> plates = plates(city);
        for (JsonObject p : where("tourpasses", p -> str(p, "childid").equals(child) && str(p, "city_id").equals(city))) {
            plates.remove(str(p, "plate_id"));
        }
        return !plates(city).isEmpty() && plates.isEmpty();
    }
}
