/*
 * Keeps one process-wide, lazily filled map from shape id to ShapeDef, guarded by the class lock
 * on every public method. Built-ins are registered first and then each readable *.qshape.json file
 * in the shapes config folder is parsed, so a custom file whose id matches a built-in replaces it.
 * save writes a definition to that folder and puts it in the map at once.
 */
package org.braretec.questory.shape;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.braretec.questory.Questory;

public class ShapeRegistry {
    private static final Map<String, ShapeDef> SHAPES = new HashMap<>();
    private static boolean initialized = false;

    /**
     * Lookups call this first, so the folder is read on first use; reload refills the map without
     * touching the flag.
     */
    public static synchronized void initIfNeeded() {
        if (initialized) return;
        registerBuiltins();
        loadCustoms();
        initialized = true;
    }

    public static synchronized void reload() {
        SHAPES.clear();
        registerBuiltins();
        loadCustoms();
    }

    public static synchronized ShapeDef get(String id) {
        initIfNeeded();
        if (id == null) return null;
        ShapeDef d = SHAPES.get(id);
        // Direct id first, then with the custom: prefix stripped, so custom:star resolves to the
        // built-in star unless an entry keyed custom:star exists.
        if (d == null && id.startsWith("custom:")) d = SHAPES.get(id.substring("custom:".length()));
        return d;
    }

    public static synchronized Collection<ShapeDef> all() {
        initIfNeeded();
        // A read-only view of the live map values, so later reload or save calls show through it
        // rather than being copied.
        return Collections.unmodifiableCollection(SHAPES.values());
    }

    public static synchronized void save(ShapeDef def) throws Exception {
        if (def == null || def.id == null || def.id.isBlank()) throw new IllegalArgumentException("Shape id required");
        File dir = getConfigDir();
        if (!dir.exists()) dir.mkdirs();
        // The file name comes from the id, so id lantern writes lantern.qshape.json; on load the
        // id is read back from the JSON, not the file name.
        File out = new File(dir, def.id + ".qshape.json");
        try (BufferedWriter bw = Files.newBufferedWriter(out.toPath(), StandardCharsets.UTF_8)) {
            bw.write(ShapeDef.GSON.toJson(def));
        }
        // The entry is added only after the write finished without throwing.
        SHAPES.put(def.id, def);
    }

    private static void registerBuiltins() {
        SHAPES.put("square", builtin("square", "Square"));
        SHAPES.put("circle", builtin("circle", "Circle"));
        SHAPES.put("rsquare", builtin("rsquare", "Rounded Square"));
        SHAPES.put("diamond", builtin("diamond", "Diamond"));
        SHAPES.put("triangle", builtin("triangle", "Triangle"));
        SHAPES.put("pentagon", builtin("pentagon", "Pentagon"));
        SHAPES.put("hexagon", builtin("hexagon", "Hexagon"));
        SHAPES.put("octagon", builtin("octagon", "Octagon"));
        SHAPES.put("oval", builtin("oval", "Oval"));
        SHAPES.put("star", builtin("star", "Star"));
        SHAPES.put("heart", builtin("heart", "Heart"));
        SHAPES.put("gear", builtin("gear", "Gear"));
        SHAPES.put("cross", builtin("cross", "Cross"));
        SHAPES.put("shield", builtin("shield", "Shield"));
        SHAPES.put("arrow", builtin("arrow", "Arrow"));
    }

    private static ShapeDef builtin(String id, String name) {
        ShapeDef d = new ShapeDef();
        d.id = id;
        d.displayName = name;
        // Built-ins carry no paths, only id, name, the unit viewBox and auto hit-testing.
        d.viewBox = new double[]{0,0,1,1};
        d.hitTest = "auto";
        return d;
    }

    private static void loadCustoms() {
        File dir = getConfigDir();
        File[] files = dir.listFiles((file, name) -> name.endsWith(".qshape.json"));
        // listFiles returns null when the folder is missing or not a directory, leaving only the
        // built-ins.
        if (files == null) return;
        for (File f : files) {
            // Any read or parse failure is swallowed per file, so one bad file skips only itself;
            // definitions with no or blank id are skipped too.
            try (BufferedReader br = Files.newBufferedReader(f.toPath(), StandardCharsets.UTF_8)) {
                JsonElement el = JsonParser.parseReader(br);
                ShapeDef d = ShapeDef.GSON.fromJson(el, ShapeDef.class);
                if (d != null && d.id != null && !d.id.isBlank()) {
                    SHAPES.put(d.id, d);
                }
            } catch (Exception ignored) {}
        }
    }

    private static File getConfigDir() {
        Path cfg = Questory.getConfigPath();
        // When the config path is null, the folder is resolved against the working directory,
        // giving ./config/questory/shapes.
        File configDir = (cfg != null) ? cfg.toFile() : new File(new File(".", "config").getPath());
        return new File(new File(configDir, "questory"), "shapes");
    }
}
