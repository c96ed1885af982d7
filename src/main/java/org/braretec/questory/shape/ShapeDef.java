/*
 * Describes a vector shape as plain public fields and reads it from JSON through a hand-written
 * Gson deserializer registered on the shared GSON instance. The deserializer starts from a fresh
 * ShapeDef, so every absent key keeps the field defaults. It then fills the top-level fields and
 * metadata, and builds each path in array order. Unknown numeric keys on a path object are
 * gathered into its num map rather than dropped. Writing with GSON uses Gson's default reflective
 * form, since only a deserializer is registered.
 */
package org.braretec.questory.shape;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShapeDef {
    public String id;
    public String displayName;
    public int version = 1;
    /**
     * Default covers the unit square from 0 to 1 on both axes.
     */
    public double[] viewBox = new double[] {0,0,1,1};
    public List<Path> paths = new ArrayList<>();
    public String hitTest = "auto";
    public Map<String, String> metadata = new HashMap<>();

    public static class Path {
        public String type;
        /** Numeric parameters taken from the path's other numeric fields */
        public Map<String, Double> num = new HashMap<>();
        /** Flattened points: [x0,y0, x1,y1, ...] */
        public List<Double> points = new ArrayList<>();
        public boolean fill = true;
        /**
         * Null means no stroke; the deserializer only sets it when the path's stroke value is a
         * JSON object, so a value like true leaves it null.
         */
        public Stroke stroke = null;

        public static class Stroke {
            public double width = 0.02;
            public String join = "miter";
            public String cap = "butt";
        }
    }

    public static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(ShapeDef.class, new Deserializer())
            .create();

    public static class Deserializer implements JsonDeserializer<ShapeDef> {
        @Override
        public ShapeDef deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            JsonObject o = json.getAsJsonObject();
            ShapeDef d = new ShapeDef();
            d.id = getString(o, "id", null);
            d.displayName = getString(o, "displayName", d.id);
            // Read as a double and cast, so a fractional version such as 2.9 truncates to 2.
            d.version = (int) getNumber(o, "version", 1);
            if (o.has("viewBox")) {
                JsonArray a = o.getAsJsonArray("viewBox");
                // Only the first four elements are read; extra ones are ignored, and a shorter
                // array makes get throw.
                d.viewBox = new double[] { a.get(0).getAsDouble(), a.get(1).getAsDouble(), a.get(2).getAsDouble(), a.get(3).getAsDouble() };
            }
            if (o.has("hitTest")) d.hitTest = o.get("hitTest").getAsString();
            if (o.has("metadata")) {
                for (Map.Entry<String, JsonElement> e : o.getAsJsonObject("metadata").entrySet()) {
                    // Each value goes through getAsString, so a number like 3 is stored as the
                    // text "3", while an object value throws.
                    d.metadata.put(e.getKey(), e.getValue().getAsString());
                }
            }
            if (o.has("paths")) {
                JsonArray arr = o.getAsJsonArray("paths");
                for (JsonElement el : arr) {
                    JsonObject po = el.getAsJsonObject();
                    Path p = new Path();
                    p.type = getString(po, "type", "polygon");
                    p.fill = getBool(po, "fill", true);
                    if (po.has("stroke") && po.get("stroke").isJsonObject()) {
                        Path.Stroke s = new Path.Stroke();
                        JsonObject so = po.getAsJsonObject("stroke");
                        s.width = getNumber(so, "width", 0.02);
                        s.join = getString(so, "join", "miter");
                        s.cap = getString(so, "cap", "butt");
                        p.stroke = s;
                    }
                    // polygon points
                    if (po.has("points")) {
                        for (JsonElement pe : po.getAsJsonArray("points")) p.points.add(pe.getAsDouble());
                    }
                    // numeric parameters
                    for (Map.Entry<String, JsonElement> e : po.entrySet()) {
                        String k = e.getKey();
                        if (k.equals("type") || k.equals("fill") || k.equals("stroke") || k.equals("points")) continue;
                        if (e.getValue().isJsonPrimitive() && ((JsonPrimitive) e.getValue()).isNumber()) {
                            p.num.put(k, e.getValue().getAsDouble());
                        }
                    }
                    d.paths.add(p);
                }
            }
            return d;
        }

        /**
         * The helpers test presence with has, so a key given as JSON null counts as present and
         * its getAs call throws instead of falling back to the default.
         */
        private static String getString(JsonObject o, String k, String def) { return o.has(k) ? o.get(k).getAsString() : def; }
        private static double getNumber(JsonObject o, String k, double def) { return o.has(k) ? o.get(k).getAsDouble() : def; }
        private static boolean getBool(JsonObject o, String k, boolean def) { return o.has(k) ? o.get(k).getAsBoolean() : def; }
    }
}
