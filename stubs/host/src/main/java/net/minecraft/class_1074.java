// Host stand-in: Minecraft's i18n helper (class_1074), written from the mod's callers.
// Translations come from every assets/<namespace>/lang/en_us.json on the class path, loaded on first use.
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class class_1074 {
    private static final Pattern LANG_FILE = Pattern.compile("assets/[^/]+/lang/en_us\\.json");
    private static Map<String, String> language;

    public static String method_4662(String key, Object... args) {
        String pattern = language().getOrDefault(key, key);
        if (args == null || args.length == 0) {
            return pattern;
        }
        try {
            return String.format(pattern, args);
        } catch (IllegalFormatException e) {
            return pattern;
        }
    }

    private static synchronized Map<String, String> language() {
        if (language == null) {
            language = new HashMap<>();
            for (File entry : classPathEntries()) {
                if (entry.isDirectory()) {
                    loadFromDirectory(entry);
                } else if (entry.isFile()) {
                    loadFromJar(entry);
                }
            }
        }
        return language;
    }

    private static Set<File> classPathEntries() {
        Set<File> entries = new LinkedHashSet<>();
        for (String part : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
            if (!part.isEmpty()) {
                entries.add(new File(part));
            }
        }
        for (ClassLoader loader = Thread.currentThread().getContextClassLoader(); loader != null; loader = loader.getParent()) {
            if (loader instanceof URLClassLoader urls) {
                for (URL url : urls.getURLs()) {
                    try {
                        entries.add(new File(url.toURI()));
                    } catch (URISyntaxException | IllegalArgumentException ignored) {
                        // not a local file
                    }
                }
            }
        }
        return entries;
    }

    private static void loadFromDirectory(File root) {
        File[] namespaces = new File(root, "assets").listFiles(File::isDirectory);
        if (namespaces == null) {
            return;
        }
        for (File ns : namespaces) {
            File file = new File(ns, "lang/en_us.json");
            if (file.isFile()) {
                try (InputStream in = Files.newInputStream(file.toPath())) {
                    read(in);
                } catch (IOException | RuntimeException e) {
                    System.err.println("[i18n] cannot read " + file + ": " + e.getMessage());
                }
            }
        }
    }

    private static void loadFromJar(File jar) {
        try (ZipFile zip = new ZipFile(jar)) {
            Enumeration<? extends ZipEntry> all = zip.entries();
            while (all.hasMoreElements()) {
                ZipEntry e = all.nextElement();
                if (LANG_FILE.matcher(e.getName()).matches()) {
                    try (InputStream in = zip.getInputStream(e)) {
                        read(in);
                    }
                }
            }
        } catch (IOException | RuntimeException e) {
            // not a readable jar: nothing to load from it
        }
    }

    private static void read(InputStream in) throws IOException {
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            JsonObject obj = JsonParser.parseReader(reader).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : obj.entrySet()) {
                if (e.getValue().isJsonPrimitive()) {
                    // Values are stored exactly as written; Minecraft's language loader also
                    // rewrites %d and %f tokens to %s, which this stub does not do.
                    language.put(e.getKey(), e.getValue().getAsString());
                }
            }
        }
    }
}
