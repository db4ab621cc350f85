package stubserver;

import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;

import static stubserver.Store.first;
import static stubserver.Store.str;
import static stubserver.Store.where;

/** Accounts: log in, children, push token, update check. Tables: users, children, versions. */
class Accounts {
    static void register() {
        StubServer.action("login", Accounts::login);
        StubServer.action("changechild", Accounts::changechild);
        StubServer.action("settoken", Accounts::settoken);
        StubServer.action("checkupdate", Accounts::checkupdate);
        StubServer.action("getMobilenum", Accounts::mobilenum);
    }

    static String md5(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
        return String.format("%032x", new BigInteger(1, d));
    }

    /** mobile + MD5(password); the reply echoes the plain password, which the app keeps. */
    static Object login(Request r) throws Exception {
        JsonObject user = first("users", "mobile", r.param("mobile"));
        if (user == null || !md5(str(user, "password")).equalsIgnoreCase(r.param("password", ""))) {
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
}
