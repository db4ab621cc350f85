/*
 * Builds XML element trees: attribute values and text are escaped as they are stored, attributes
 * and children keep insertion order, and toString writes the whole tree after an XML declaration,
 * closing childless elements as self-closing tags.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A small XML element builder for the replies that the app's SAX handlers read. */
public class Xml {
    private final String name;
    private final Map<String, String> attrs = new LinkedHashMap<>();
    private final List<Object> children = new ArrayList<>();

    public Xml(String name) {
        this.name = name;
    }

    /** {@code <result message="m"/>} */
    public static Xml result(String message) {
        return new Xml("result").a("message", message);
    }

    /** Sets an attribute (a later value for the same key replaces the earlier one). */
    public Xml a(String key, Object value) {
        attrs.put(key, escape(String.valueOf(value == null ? "" : value)));
        return this;
    }

    /** Every property of the row as an attribute. */
    public Xml a(JsonObject row) {
        for (Map.Entry<String, com.google.gson.JsonElement> e : row.entrySet()) {
            a(e.getKey(), Store.str(row, e.getKey()));
        }
        return this;
    }

    public Xml add(Xml child) {
        children.add(child);
        return this;
    }

    /** Text content. */
    public Xml text(String text) {
        children.add(escape(text));
        return this;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private void write(StringBuilder sb) {
        sb.append('<').append(name);
        for (Map.Entry<String, String> e : attrs.entrySet()) {
            sb.append(' ').append(e.getKey()).append("=\"").append(e.getValue()).append('"');
        }
        if (children.isEmpty()) {
            sb.append("/>");
            return;
        }
        sb.append('>');
        for (Object c : children) {
            if (c instanceof Xml) {
                ((Xml) c).write(sb);
            } else {
                sb.append(c);
            }
        }
        sb.append("</").append(name).append('>');
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\" ?>");
        write(sb);
        return sb.toString();
    }
}
