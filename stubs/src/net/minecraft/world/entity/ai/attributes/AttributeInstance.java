// Stand-in for the host (Minecraft 1.21.1), not the real class: an attribute's value on one entity (no modifiers).
package net.minecraft.world.entity.ai.attributes;

public class AttributeInstance {
    private double base;

    public AttributeInstance(double base) { this.base = base; }

    public double getBaseValue() { return base; }
    public void setBaseValue(double v) { base = v; }
    public double getValue() { return base; }
}
