// Stand-in for the host (NeoForge 21.1), not the real class: a config file's keys, defaults and comments,
// read from a TOML file with night-config.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.io.ParsingException;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.electronwill.nightconfig.toml.TomlParser;
import com.electronwill.nightconfig.toml.TomlWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModConfigSpec {
    private static final Logger LOGGER = LoggerFactory.getLogger(ModConfigSpec.class);

    private final List<ConfigValue<?>> values;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
    }

    /**
     * Host side: reads every value from the TOML file. A missing file is written with the defaults and comments;
     * a missing key, a value of the wrong type or an int out of its range takes the default.
     */
    public void load(Path file) throws IOException {
        if (Files.notExists(file)) {
            CommentedConfig config = TomlFormat.newConfig(LinkedHashMap::new);
            for (ConfigValue<?> value : values) {
                config.set(value.path, value.defaultValue);
                if (value.comment != null) config.setComment(value.path, value.comment);
                value.reset();
            }
            if (file.getParent() != null) Files.createDirectories(file.getParent());
            try (Writer writer = Files.newBufferedWriter(file)) {
                new TomlWriter().write(config, writer);
            }
            LOGGER.info("Wrote config file {} with the defaults", file);
            return;
        }
        CommentedConfig config;
        try (Reader reader = Files.newBufferedReader(file)) {
            config = new TomlParser().parse(reader);
        } catch (ParsingException e) {
            LOGGER.warn("Cannot read config file {} ({}), using the defaults", file, e.getMessage());
            values.forEach(ConfigValue::reset);
            return;
        }
        for (ConfigValue<?> value : values) {
            Object raw = config.get(value.path);
            if (raw == null) {
                value.reset();
            } else if (!value.accept(raw)) {
                LOGGER.warn("Config file {}: invalid value {} for {}, using the default {}",
                        file, raw, value.path, value.defaultValue);
                // An invalid value falls back to the default only in memory, and the file keeps
                // the bad entry, whereas NeoForge corrects the entry and saves the file again.
                value.reset();
            }
        }
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String comment;

        public Builder comment(String... lines) {
            comment = String.join("\n", lines);
            return this;
        }

        public ConfigValue<String> define(String path, String defaultValue) {
            return add(new ConfigValue<>(path, defaultValue, comment));
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(path, defaultValue, comment));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(path, defaultValue, min, max, comment));
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(List.copyOf(values));
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            comment = null;
            return value;
        }
    }

    public static class ConfigValue<T> {
        private final String path;
        private final T defaultValue;
        private final String comment;
        private volatile T value;

        private ConfigValue(String path, T defaultValue, String comment) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.comment = comment;
            this.value = defaultValue;
        }

        public T get() {
            return value;
        }

        /** Takes the value read from the file if it fits; false if it does not. */
        @SuppressWarnings("unchecked")
        boolean accept(Object raw) {
            if (!defaultValue.getClass().isInstance(raw)) return false;
            value = (T) raw;
            return true;
        }

        private void reset() {
            value = defaultValue;
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        private final int min;
        private final int max;

        private IntValue(String path, int defaultValue, int min, int max, String comment) {
            super(path, defaultValue, comment);
            this.min = min;
            this.max = max;
        }

        @Override
        boolean accept(Object raw) {
            if (!(raw instanceof Integer || raw instanceof Long)) return false;
            long read = ((Number) raw).longValue();
            return read >= min && read <= max && super.accept((int) read);
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        private BooleanValue(String path, boolean defaultValue, String comment) {
            super(path, defaultValue, comment);
        }
    }
}
