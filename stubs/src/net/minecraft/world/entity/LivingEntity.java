// Stand-in for the host (Minecraft 1.21.1), not the real class: an entity with health, a max-health attribute
// and effects.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {
    private final AttributeInstance maxHealth;
    private float health;
    private final List<MobEffectInstance> effects = new ArrayList<>();

    public LivingEntity(EntityType<?> type, Level level) {
        super(type, level);
        maxHealth = new AttributeInstance(type.getMaxHealth());
        health = (float) type.getMaxHealth();
    }

    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        // Other attributes give null here, while Minecraft answers each attribute the entity has.
        return attribute == Attributes.MAX_HEALTH ? maxHealth : null;
    }

    public float getMaxHealth() { return (float) maxHealth.getValue(); }
    public float getHealth() { return health; }
    public void setHealth(float h) { health = Math.max(0, Math.min(h, getMaxHealth())); }

    /**
     * Appends repeats, unlike Minecraft, which merges same-effect instances.
     */
    public boolean addEffect(MobEffectInstance effect) { return effects.add(effect); }
    public List<MobEffectInstance> getActiveEffects() { return effects; }

    @Override public boolean isAlive() { return super.isAlive() && health > 0; }

    @Override public void kill() {
        health = 0;
        discard();
    }
}
