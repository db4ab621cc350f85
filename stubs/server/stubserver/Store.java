package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The server's state: tables of JSON rows, seeded from stubs/seed/(table).json, plus the sessions.
 * Every action reads and changes these rows; reset() brings back the seed.
 */
public class Store {
    public static final String SEED = System.getProperty("yzt.seed", "stubs/seed");
    static final Map<String, List<JsonObject>> TABLES = new HashMap<>();
    static final Map<String, JsonObject> SESSIONS = new HashMap<>();

    public static synchronized void reset() {
        TABLES.clear();
        SESSIONS.clear();
        File[] files = new File(SEED).listFiles((d, n) -> n.endsWith(".json"));
        if (files == null) {
            throw new IllegalStateException("no seed data in " + new File(SEED).getAbsolutePath());
        }
        for (File f : files) {
            try {
                JsonArray rows = JsonParser.parseString(new String(Files.readAllBytes(f.toPath()),
                        StandardCharsets.UTF_8)).getAsJsonArray();
                List<JsonObject> list = new ArrayList<>();
                for (JsonElement e : rows) {
                    list.add(dated(e.getAsJsonObject()));
                }
                TABLES.put(f.getName().substring(0, f.getName().length() - 5), list);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** A seeded value "today", "today-N" or "today+N" (then maybe " HH:mm:ss") becomes that date. */
    static JsonObject dated(JsonObject row) {
        for (Map.Entry<String, JsonElement> e : row.entrySet()) {
            Matcher m = e.getValue().isJsonPrimitive() ? TODAY.matcher(e.getValue().getAsString()) : null;
            if (m != null && m.matches()) {
                LocalDate day = LocalDate.now().plusDays(m.group(1) == null ? 0 : Integer.parseInt(m.group(1)));
                e.setValue(new JsonPrimitive(day + (m.group(2) == null ? "" : m.group(2))));
            }
        }
        return row;
    }

    private static final Pattern TODAY = Pattern.compile("today([+-]\\d+)?( \\d\\d:\\d\\d:\\d\\d)?");

    /** The live rows of a table (an empty new table when none is seeded). */
    public static List<JsonObject> rows(String table) {
        return TABLES.computeIfAbsent(table, t -> new ArrayList<>());
    }

    public static synchronized List<JsonObject> where(String table, Predicate<JsonObject> test) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : rows(table)) {
            if (test.test(row)) {
                out.add(row);
            }
        }
        return out;
    }

    public static List<JsonObject> where(String table, String key, String value) {
        return where(table, row -> value != null && value.equals(str(row, key)));
    }

    public static JsonObject first(String table, String key, String value) {
        List<JsonObject> found = where(table, key, value);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Adds a row, giving it the next numeric id under idKey when it has none. */
    public static synchronized JsonObject insert(String table, String idKey, JsonObject row) {
        if (!row.has(idKey)) {
            int max = 0;
            for (JsonObject r : rows(table)) {
                try {
                    max = Math.max(max, Integer.parseInt(str(r, idKey)));
                } catch (NumberFormatException e) {
                    // a non-numeric id takes no part in numbering
                }
            }
            row.addProperty(idKey, String.valueOf(max + 1));
        }
        rows(table).add(row);
        return row;
    }

    public static synchronized boolean delete(String table, Predicate<JsonObject> test) {
        return rows(table).removeIf(test);
    }

    /** The row's value as text, "" when missing or null. */
    public static String str(JsonObject row, String key) {
        JsonElement e = row == null ? null : row.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }
}
