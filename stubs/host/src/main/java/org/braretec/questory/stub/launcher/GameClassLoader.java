// Host stand-in: the launcher's class loader (the part of Fabric Loader that loads the game and its mods), applying
// the mods' mixins with the served Mixin library as it defines each class.
package org.braretec.questory.stub.launcher;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class GameClassLoader extends URLClassLoader {
    /** Packages of the game, the loader's API and the mods: defined here, so mixins can change them. */
    private static final String[] GAME_PACKAGES = {
        "net.minecraft.", "com.mojang.", "net.fabricmc.", "dev.architectury.", "dev.ftb.", "xaero.", "net.darkhax.", "dev.latvian.",
        "org.braretec.questory."
    };

    static {
        ClassLoader.registerAsParallelCapable();
    }

    private IMixinTransformer transformer;
    /** Where each mod's files start: a jar or folder of the class path carrying a fabric.mod.json. */
    private final List<String> modRoots;

    public GameClassLoader(URL[] classPath, ClassLoader parent) throws IOException {
        super("game", classPath, parent);
        modRoots = Collections.list(findResources("fabric.mod.json")).stream()
            .map(url -> url.toString().substring(0, url.toString().length() - "fabric.mod.json".length())).toList();
    }

    void setTransformer(IMixinTransformer transformer) {
        this.transformer = transformer;
    }

    /** A class of the game's packages, or of a mod jar whatever its package (as Fabric loads every mod). */
    boolean isGameClass(String name) {
        if (name.startsWith("org.braretec.questory.stub.launcher.")) {
            return false;
        }
        for (String prefix : GAME_PACKAGES) {
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        URL url = findResource(name.replace('.', '/') + ".class");
        return url != null && modRoots.stream().anyMatch(url.toString()::startsWith);
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (!isGameClass(name)) {
            return super.loadClass(name, resolve);
        }
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                byte[] bytes = readClass(name);
                if (bytes == null) {
                    throw new ClassNotFoundException(name);
                }
                if (transformer != null) {
                    bytes = transformer.transformClassBytes(name, name, bytes);
                }
                // Defined with the default protection domain, whose code source has no location,
                // unlike Fabric Loader, which gives each class the code source of its jar.
                c = defineClass(name, bytes, 0, bytes.length);
            }
            if (resolve) {
                resolveClass(c);
            }
            return c;
        }
    }

    /** Each resource once: the parent sees the same class path, so its finds are left out for game resources. */
    @Override
    public Enumeration<URL> getResources(String name) throws IOException {
        LinkedHashSet<URL> urls = new LinkedHashSet<>(Collections.list(findResources(name)));
        if (urls.isEmpty()) {
            return super.getResources(name);
        }
        return Collections.enumeration(urls);
    }

    /** The class file as it stands on the class path, before any mixin is applied; null if there is none. */
    byte[] readClass(String name) throws ClassNotFoundException {
        URL url = findResource(name.replace('.', '/') + ".class");
        if (url == null) {
            return null;
        }
        try (InputStream in = url.openStream()) {
            return in.readAllBytes();
        } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
        }
    }
}
