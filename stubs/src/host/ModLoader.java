// Stand-in for the host (NeoForge 21.1), not the real class: finds the mods on the classpath, constructs their
// @Mod entry classes and loads their SERVER config files.
package host;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ModLoader {
    private static final Logger LOGGER = LoggerFactory.getLogger(ModLoader.class);
    private static final String MODS_TOML = "META-INF/neoforge.mods.toml";

    private final ClassLoader loader = ModLoader.class.getClassLoader();
    private final Map<String, ModContainer> mods = new LinkedHashMap<>();

    /**
     * Finds every classpath entry (directory or jar) holding META-INF/neoforge.mods.toml, makes one container per
     * mod id it declares, and constructs the entry's @Mod classes whose dist includes the given one. The entries are
     * those of this class's class loader: the ones on java.class.path when run with plain java, the project's
     * classpath under mvn exec:java (where java.class.path is Maven's own).
     */
    public List<ModContainer> loadMods(Dist dist) throws IOException {
        for (URL url : Collections.list(loader.getResources(MODS_TOML))) {
            List<String> modIds = readModIds(url);
            for (String modId : modIds) {
                // A mod id declared by two classpath entries shares one container here, whereas
                // NeoForge rejects duplicate mod ids.
                mods.putIfAbsent(modId, new ModContainer(modId, BusBuilder.builder().build()));
            }
            for (Class<?> modClass : findModClasses(url)) {
                Mod mod = modClass.getAnnotation(Mod.class);
                if (!Arrays.asList(mod.dist()).contains(dist)) continue;
                if (!modIds.contains(mod.value())) {
                    throw new IllegalStateException("@Mod(\"" + mod.value() + "\") on " + modClass.getName()
                            + " is not declared in " + url);
                }
                LOGGER.info("Constructing {} for mod {}", modClass.getName(), mod.value());
                construct(modClass, mods.get(mod.value()), dist);
            }
        }
        return List.copyOf(mods.values());
    }

    /** Loads every registered SERVER config from {@code <worldDir>/serverconfig/<modid>-server.toml}. */
    public void loadServerConfigs(Path worldDir) throws IOException {
        // Only SERVER specs are read, and only when this is called; NeoForge also loads COMMON and
        // CLIENT configs from the game's config folder, which this class never reads.
        for (ModContainer mod : mods.values()) {
            ModConfigSpec spec = mod.getConfigs().get(ModConfig.Type.SERVER);
            if (spec != null) {
                spec.load(worldDir.resolve("serverconfig").resolve(mod.getModId() + "-server.toml"));
            }
        }
    }

    private static List<String> readModIds(URL url) throws IOException {
        Config toml;
        try (InputStream in = url.openStream()) {
            toml = new TomlParser().parse(in);
        }
        List<String> modIds = new ArrayList<>();
        List<Config> entries = toml.get("mods");
        if (entries != null) {
            for (Config entry : entries) modIds.add(entry.get("modId"));
        }
        return modIds;
    }

    /** The classes annotated @Mod in the classpath entry that holds this mods.toml, in name order. */
    private List<Class<?>> findModClasses(URL modsToml) throws IOException {
        List<Class<?>> found = new ArrayList<>();
        for (String name : classNames(modsToml)) {
            Class<?> type;
            try {
                type = Class.forName(name, false, loader);
            } catch (ClassNotFoundException e) {
                throw new IOException("Cannot load " + name, e);
            }
            if (type.isAnnotationPresent(Mod.class)) found.add(type);
        }
        return found;
    }

    private static List<String> classNames(URL modsToml) throws IOException {
        try {
            if (modsToml.getProtocol().equals("jar")) {
                Path jar = Path.of(((JarURLConnection) modsToml.openConnection()).getJarFileURL().toURI());
                try (FileSystem fs = FileSystems.newFileSystem(jar)) {
                    return classNames(fs.getPath("/"));
                }
            }
            return classNames(Path.of(modsToml.toURI()).getParent().getParent());
        } catch (URISyntaxException e) {
            throw new IOException("Bad classpath entry " + modsToml, e);
        }
    }

    private static List<String> classNames(Path root) throws IOException {
        String separator = root.getFileSystem().getSeparator();
        try (Stream<Path> files = Files.walk(root)) {
            return files.map(file -> root.relativize(file).toString())
                    .filter(name -> name.endsWith(".class") && !name.endsWith("module-info.class"))
                    .map(name -> name.substring(0, name.length() - ".class".length()).replace(separator, "."))
                    .sorted()
                    .toList();
        }
    }

    /** Uses a public constructor whose parameters are each an IEventBus, a ModContainer or a Dist (or none). */
    private static void construct(Class<?> modClass, ModContainer container, Dist dist) {
        // Tries each public constructor and uses the first whose parameters all match. NeoForge
        // instead requires exactly one public constructor, and it can also inject FMLModContainer,
        // a parameter that makes a constructor be skipped here.
        for (Constructor<?> constructor : modClass.getConstructors()) {
            Class<?>[] types = constructor.getParameterTypes();
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length && args != null; i++) {
                if (types[i] == IEventBus.class) args[i] = container.getEventBus();
                else if (types[i] == ModContainer.class) args[i] = container;
                else if (types[i] == Dist.class) args[i] = dist;
                else args = null;
            }
            if (args == null) continue;
            try {
                constructor.newInstance(args);
                return;
            } catch (InvocationTargetException e) {
                throw new IllegalStateException("Constructing " + modClass.getName() + " failed", e.getCause());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot construct " + modClass.getName(), e);
            }
        }
        throw new IllegalStateException(modClass.getName()
                + " has no public constructor taking (IEventBus, ModContainer), (IEventBus, ModContainer, Dist) or nothing");
    }
}
