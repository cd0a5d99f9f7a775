// Stand-in for the host (NeoForge 21.1), not the real class: only the kinds of config file.
package net.neoforged.fml.config;

public final class ModConfig {
    private ModConfig() {}

    public enum Type {
        COMMON, CLIENT, SERVER, STARTUP
    }
}
