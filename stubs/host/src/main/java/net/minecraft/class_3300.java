// Host stand-in: Minecraft's resource manager (class_3300): finds <type dir>/<ns>/<path> on a class loader's class path.
package net.minecraft;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Looks up files under <type dir>/<namespace>/<path> on the given class loader's class path, not
 * in loaded resource packs as Minecraft does, so no pack order or overriding applies. Single and
 * multiple lookups use the loader's resource methods, and listing walks the directories and zip
 * files that roots finds.
 */
public class class_3300 {
    private final class_3264 type;
    private final ClassLoader loader;

    public class_3300(class_3264 type, ClassLoader loader) {
        this.type = type;
        this.loader = loader;
    }

    private String location(class_2960 id) {
        return type.getDirectory() + "/" + id.method_12836() + "/" + id.method_12832();
    }

    public Optional<class_3298> method_14486(class_2960 id) {
        URL url = loader.getResource(location(id));
        return url == null ? Optional.empty() : Optional.of(new class_3298(url));
    }

    public List<class_3298> method_14489(class_2960 id) {
        List<class_3298> found = new ArrayList<>();
        try {
            Enumeration<URL> urls = loader.getResources(location(id));
            while (urls.hasMoreElements()) {
                found.add(new class_3298(urls.nextElement()));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return found;
    }

    // All files under <type dir>/<ns>/<startingPath>/ in every class path root whose id passes the filter; first root wins.
    public Map<class_2960, class_3298> method_14488(String startingPath, Predicate<class_2960> filter) {
        Map<class_2960, class_3298> found = new TreeMap<>();
        String top = type.getDirectory() + "/";
        // When two class path roots hold the same id, the root met first keeps it. That order
        // comes from the loader's answers and then from the class path property.
        for (Path root : roots()) {
            try {
                if (Files.isDirectory(root)) {
                    Path dir = root.resolve(type.getDirectory());
                    if (!Files.isDirectory(dir)) {
                        continue;
                    }
                    try (Stream<Path> files = Files.walk(dir)) {
                        for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                            String rel = root.relativize(file).toString().replace(File.separatorChar, '/');
                            consider(found, rel, top, startingPath, filter, file.toUri());
                        }
                    }
                } else if (Files.isRegularFile(root)) {
                    try (ZipFile zip = new ZipFile(root.toFile())) {
                        for (ZipEntry entry : Collections.list(zip.entries())) {
                            if (!entry.isDirectory()) {
                                consider(found, entry.getName(), top, startingPath, filter,
                                        URI.create("jar:" + root.toUri() + "!/" + entry.getName()));
                            }
                        }
                    }
                }
            } catch (IOException e) {
                // an unreadable class path entry contributes nothing
            }
        }
        return found;
    }

    private static void consider(Map<class_2960, class_3298> found, String rel, String top, String startingPath,
                                 Predicate<class_2960> filter, URI uri) throws IOException {
        if (!rel.startsWith(top)) {
            return;
        }
        String rest = rel.substring(top.length());
        int slash = rest.indexOf('/');
        if (slash <= 0 || !rest.startsWith(startingPath + "/", slash + 1)) {
            return;
        }
        class_2960 id = class_2960.method_12829(rest.substring(0, slash) + ":" + rest.substring(slash + 1));
        if (id != null && !found.containsKey(id) && filter.test(id)) {
            found.put(id, new class_3298(uri.toURL()));
        }
    }

    private Set<Path> roots() {
        Set<Path> roots = new LinkedHashSet<>();
        try {
            Enumeration<URL> urls = loader.getResources(type.getDirectory());
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                if (url.getProtocol().equals("file")) {
                    roots.add(Path.of(url.toURI()).getParent().normalize());
                } else if (url.getProtocol().equals("jar")) {
                    String spec = url.getPath();
                    roots.add(Path.of(URI.create(spec.substring(0, spec.indexOf("!/")))));
                }
            }
        } catch (Exception e) {
            // fall back to the class path property alone
        }
        for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
            if (!entry.isEmpty()) {
                roots.add(Path.of(entry).toAbsolutePath().normalize());
            }
        }
        return roots;
    }
}
