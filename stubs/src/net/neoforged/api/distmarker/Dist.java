// Stand-in for the host (NeoForge 21.1), not the real class: the side a mod class is loaded on.
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT, DEDICATED_SERVER
}
