package stubserver;

import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Random;

import static stubserver.Store.first;
import static stubserver.Store.str;
import static stubserver.Store.where;

/**
 * Accounts: log in, children, push token, update check, SMS codes, password and mobile changes,
 * SMS notice switch, notices, the server clock. Tables: users, children, versions, smscodes
 * (mobile, code, type, time: the codes "sent" by SMS), notices (id, notice_title, notice,
 * notice_type, notice_type_value, notice_date, mobile: "" for everyone), clock (a row's "now"
 * sets the server's clock, else it is the real time).
 */
class Accounts {
    static void register() {
        StubServer.action("login", Accounts::login);
        StubServer.action("changechild", Accounts::changechild);
        StubServer.action("settoken", Accounts::settoken);
        StubServer.action("checkupdate", Accounts::checkupdate);
        StubServer.action("getmobilecode", Accounts::getmobilecode);
        StubServer.action("findpwd", Accounts::findpwd);
        StubServer.action("findmobile", Accounts::findmobile);
        StubServer.action("editpwd", Accounts::editpwd);
        StubServer.action("editmobile", Accounts::editmobile);
        StubServer.action("savaNoSms", Accounts::savaNoSms);
        StubServer.action("gethomeworkmsg", Accounts::gethomeworkmsg);
        StubServer.action("getscoremsg", Accounts::getscoremsg);
        StubServer.action("getServcieNotice", Accounts::getServcieNotice);
        StubServer.path("/getSystemDate.do", Accounts::systemDate);
        StubServer.action("getMobilenum", Accounts::mobilenum);
    }

    static String md5(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
        return String.format("%032x", new BigInteger(1, d));
    }

    /** mobile + MD5(password); the reply echoes the plain password, which the app keeps. */
    static Object login(Request r) throws Exception {
        JsonObject user = first("users", "mobile", r.param("mobile"));
        String password = r.param("password", "");
        if (user == null || !md5(str(user, "password")).equalsIgnoreCase(password)
                && !md5(linkPassword(str(user, "mobile"))).equalsIgnoreCase(password)) {
            return Xml.result("0");
        }
        JsonObject session = r.login(str(user, "userid"));
        Xml list = new Xml("list");
        for (JsonObject child : where("children", "userid", str(user, "userid"))) {
            list.add(new Xml("item").a("id", str(child, "childid")).a("name", str(child, "childname"))
                    .a("picpath", str(child, "picpath")));
        }
        Xml result = Xml.result("1");
        for (String key : new String[] {"userid", "username", "password", "membertype", "mobile", "phone",
                "email", "qq", "picpath", "credits", "homeworknum", "noSms"}) {
            result.a(key, str(user, key));
        }
        session.addProperty("mobile", str(user, "mobile"));
        return result.a("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())).add(list);
    }

    /** The password that a login handed over by another app carries for a mobile (11 digits). */
    static String linkPassword(String m) {
        return "@@" + (Integer.parseInt("" + m.charAt(1) + m.charAt(5) + m.charAt(3))
                - Integer.parseInt("" + m.charAt(0) + m.charAt(4) + m.charAt(7)));
    }

    /** The logged-in user, or null. */
    static JsonObject user(Request r) {
        return first("users", "userid", r.sessionValue("userid"));
    }

    /** The child that the session has switched to, or null. */
    static JsonObject child(Request r) {
        return first("children", "childid", r.sessionValue("childid"));
    }

    static Object changechild(Request r) {
        JsonObject child = first("children", "childid", r.param("childid"));
        if (r.session() == null) {
            return Xml.result("-1");
        }
        if (child == null || !str(child, "userid").equals(r.sessionValue("userid"))) {
            return Xml.result("0");
        }
        r.session().addProperty("childid", str(child, "childid"));
        Xml result = Xml.result("1").a("contactsid", str(child, "childid"));
        for (String key : new String[] {"childname", "memberid", "classid", "classname", "gradeid", "schoolid",
                "schoolname", "nickname", "chargetype", "expvalue", "picpath", "clientKey", "cityCode"}) {
            result.a(key, str(child, key));
        }
        return result;
    }

    /** A new number for this mobile client (table mobilenums: mobilenum, userid). */
    static Object mobilenum(Request r) {
        JsonObject user = user(r);
        if (user == null) {
            return Xml.result("-1");
        }
        JsonObject row = new JsonObject();
        row.addProperty("userid", str(user, "userid"));
        return Xml.result(str(Store.insert("mobilenums", "mobilenum", row), "mobilenum")).a("credits", str(user, "credits"));
    }

    static Object settoken(Request r) {
        JsonObject user = user(r);
        if (user == null) {
            return Xml.result("-1");
        }
        user.addProperty("token", r.param("token", ""));
        user.addProperty("device_type", r.param("device_type", ""));
        return Xml.result("1");
    }

    /** The newest row of versions against the app's version: "0" latest, "1" with its package. */
    static Object checkupdate(Request r) {
        JsonObject latest = null;
        for (JsonObject v : Store.rows("versions")) {
            if (latest == null || compare(str(v, "lastversion"), str(latest, "lastversion")) > 0) {
                latest = v;
            }
        }
        if (latest == null || compare(str(latest, "lastversion"), r.param("version", "0")) <= 0) {
            return Xml.result("0");
        }
        return Xml.result("1").a("lastversion", str(latest, "lastversion")).a("remark", str(latest, "remark"))
                .a("type", str(latest, "type")).a("url", r.base() + str(latest, "url"));
    }

    static int compare(String a, String b) {
        String[] x = a.trim().split("\\.");
        String[] y = b.trim().split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i].replaceAll("\\D", "0")) : 0;
            int q = i < y.length ? Integer.parseInt(y[i].replaceAll("\\D", "0")) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    /**
     * Sends an SMS code: type 0 (forgot password) to a user's mobile ("2" not a user, "0" after 5
     * codes in 10 minutes), type 1 (change mobile, logged in) to a new one ("3" taken).
     */
    static Object getmobilecode(Request r) {
        String mobile = r.param("mobile", "");
        String type = r.param("type", "0");
        boolean known = first("users", "mobile", mobile) != null;
        if ("1".equals(type) && user(r) == null) {
            return Xml.result("-1");
        } else if ("0".equals(type) && !known) {
            return Xml.result("2");
        } else if ("1".equals(type) && known) {
            return Xml.result("3");
        }
        long now = System.currentTimeMillis();
        if (where("smscodes", c -> str(c, "mobile").equals(mobile)
                && now - Long.parseLong(str(c, "time")) < 10 * 60 * 1000).size() >= 5) {
            return Xml.result("0");
        }
        JsonObject code = new JsonObject();
        code.addProperty("mobile", mobile);
        code.addProperty("type", type);
        code.addProperty("code", String.format("%06d", new Random().nextInt(1000000)));
        code.addProperty("time", String.valueOf(now));
        Store.rows("smscodes").add(code);
        return Xml.result("1");
    }

    /** Takes the last code sent to mobile for type, when it is the one given (it is used up). */
    static boolean useCode(String mobile, String type, String given) {
        List<JsonObject> sent = where("smscodes", c -> str(c, "mobile").equals(mobile) && str(c, "type").equals(type));
        if (sent.isEmpty() || !str(sent.get(sent.size() - 1), "code").equals(given)) {
            return false;
        }
        Store.delete("smscodes", c -> str(c, "mobile").equals(mobile));
        return true;
    }

    static Object findpwd(Request r) {
        JsonObject user = first("users", "mobile", r.param("mobile"));
        if (user == null || !useCode(r.param("mobile"), "0", r.param("code", ""))) {
            return Xml.result("3");
        }
        user.addProperty("password", r.param("pwd"));
        return Xml.result("1");
    }

    /** The parents whose child has this name, with the mobile partly hidden. */
    static Object findmobile(Request r) {
        Xml list = new Xml("list");
        for (JsonObject child : where("children", "childname", r.param("username", "").trim())) {
            String mobile = str(first("users", "userid", str(child, "userid")), "mobile");
            list.add(new Xml("item").a("classname", str(child, "classname")).a("name", str(child, "childname"))
                    .a("phone", mobile.substring(0, 3) + "****" + mobile.substring(7)));
        }
        return Xml.result("1").add(list);
    }

    static Object editpwd(Request r) {
        JsonObject user = user(r);
        if (user == null) {
            return Xml.result("-1");
        } else if (!str(user, "password").equals(r.param("oldpwd"))) {
            return Xml.result("2");
        }
        user.addProperty("password", r.param("newpwd"));
        return Xml.result("1");
    }

    static Object editmobile(Request r) {
        JsonObject user = user(r);
        if (user == null) {
            return Xml.result("-1");
        } else if (!useCode(r.param("mobile"), "1", r.param("code", ""))) {
            return Xml.result("2");
        }
        user.addProperty("mobile", r.param("mobile"));
        return Xml.result("1");
    }

    /** opType "0" SMS notices on, "1" off, kept on the account (login hands it back as noSms). */
    static Object savaNoSms(Request r) {
        JsonObject user = user(r);
        String op = r.param("opType", "");
        if (user == null) {
            return Xml.result("-1");
        } else if (!op.equals("0") && !op.equals("1")) {
            return Xml.result("0");
        }
        user.addProperty("noSms", op);
        return Xml.result("1");
    }

    /** The children of the user with this mobile. */
    static List<JsonObject> children(Request r) {
        return where("children", "userid", str(first("users", "mobile", r.param("mobile")), "userid"));
    }

    static boolean known(Request r) {
        return first("users", "mobile", r.param("mobile")) != null;
    }

    /** Today's homework of each child's class ("0" for a mobile that no user has). */
    static Object gethomeworkmsg(Request r) {
        if (!known(r)) {
            return Xml.result("0");
        }
        Xml list = new Xml("list");
        for (JsonObject child : children(r)) {
            JsonObject hw = Homework.at(str(child, "classid"), Homework.today());
            if (hw != null) {
                list.add(new Xml("item").a("content", str(child, "childname") + "：" + str(hw, "homework")));
            }
        }
        return Xml.result("1").add(list);
    }

    /** Each child's homework scored today. */
    static Object getscoremsg(Request r) {
        if (!known(r)) {
            return Xml.result("0");
        }
        Xml list = new Xml("list");
        for (JsonObject child : children(r)) {
            for (JsonObject s : where("scores", s -> str(s, "childid").equals(str(child, "childid"))
                    && str(s, "submit_time").startsWith(Homework.today()))) {
                list.add(new Xml("item").a("content", str(child, "childname") + "：" + str(first("homework",
                        "score_id", str(s, "score_id")), "homework") + " " + str(s, "score") + "分"));
            }
        }
        return Xml.result("1").add(list);
    }

    /** Notices for everyone or for this mobile, newer than maxid. */
    static Object getServcieNotice(Request r) {
        if (!known(r)) {
            return Xml.result("0");
        }
        int maxid = r.intParam("maxid", 0);
        Xml list = new Xml("list");
        for (JsonObject n : where("notices", n -> Integer.parseInt(str(n, "id")) > maxid
                && (str(n, "mobile").isEmpty() || str(n, "mobile").equals(r.param("mobile"))))) {
            list.add(new Xml("notice").a(n));
        }
        return Xml.result("1").add(list);
    }

    /** The server's clock: the clock table's "now", else the real time. */
    static Date now() throws ParseException {
        List<JsonObject> clock = Store.rows("clock");
        return clock.isEmpty() ? new Date() : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(str(clock.get(0), "now"));
    }

    /** {"data":{"date":"yyyy-MM-dd HH:mm:ss"}}: the server's clock. */
    static Object systemDate(Request r) throws ParseException {
        JsonObject data = new JsonObject();
        data.addProperty("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now()));
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        return reply.toString();
    }
}
