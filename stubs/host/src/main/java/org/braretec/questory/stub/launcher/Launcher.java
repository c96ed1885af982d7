// Host stand-in: the launcher (what Fabric Loader's launcher does for the game): it puts the game and the mods
// into a class loader that applies their mixins, then starts the game side (HostMain) in it.
// Usage: java -cp <class path> org.braretec.questory.stub.launcher.Launcher [--gameDir DIR] [--client]
package org.braretec.questory.stub.launcher;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

public final class Launcher {
    private Launcher() {
    }

    public static void main(String[] args) throws Exception {
        GameClassLoader loader = createLoader();
        Class<?> main = Class.forName("org.braretec.questory.stub.host.HostMain", true, loader);
        main.getMethod("main", String[].class).invoke(null, (Object) args);
    }

    /** The game class loader over this JVM's class path, with the mixins of every fabric.mod.json on it applied. */
    public static GameClassLoader createLoader() throws Exception {
        List<URL> urls = new ArrayList<>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            if (!entry.isEmpty()) {
                urls.add(new File(entry).toURI().toURL());
            }
        }
        GameClassLoader loader = new GameClassLoader(urls.toArray(new URL[0]), Launcher.class.getClassLoader());
        HostMixinService.loader = loader;
        Thread.currentThread().setContextClassLoader(loader);

        MixinBootstrap.init();
        for (URL modJson : Collections.list(loader.getResources("fabric.mod.json"))) {
            JsonObject mod;
            try (InputStreamReader in = new InputStreamReader(modJson.openStream(), StandardCharsets.UTF_8)) {
                mod = JsonParser.parseReader(in).getAsJsonObject();
            }
            if (mod.has("mixins")) {
                for (JsonElement config : mod.getAsJsonArray("mixins")) {
                    Mixins.addConfiguration(config.isJsonObject()
                        ? config.getAsJsonObject().get("config").getAsString() : config.getAsString());
                }
            }
        }
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        loader.setTransformer(HostMixinService.transformerFactory.createTransformer());
        return loader;
    }
}
