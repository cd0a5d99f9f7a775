// Stand-in for the host (Minecraft 1.21.1), not the real class: kinds of entity and how to create them.
package net.minecraft.world.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.Level;

public final class EntityType<T extends Entity> {
    /** Every type by its id, for the example's "kill". */
    public static final Map<String, EntityType<?>> BY_ID = new LinkedHashMap<>();

    public static final EntityType<Villager> VILLAGER = add("villager", 20, Villager::new);
    public static final EntityType<IronGolem> IRON_GOLEM = add("iron_golem", 100, IronGolem::new);
    public static final EntityType<Mob> ZOMBIE = mob("zombie", 20);
    public static final EntityType<Mob> ZOMBIE_VILLAGER = mob("zombie_villager", 20);
    public static final EntityType<Mob> PILLAGER = mob("pillager", 24);
    public static final EntityType<Mob> VINDICATOR = mob("vindicator", 24);
    public static final EntityType<Mob> RAVAGER = mob("ravager", 100);
    public static final EntityType<Mob> EVOKER = mob("evoker", 24);
    public static final EntityType<Mob> HUSK = mob("husk", 20);
    public static final EntityType<Mob> SKELETON = mob("skeleton", 20);
    public static final EntityType<Mob> STRAY = mob("stray", 20);
    public static final EntityType<Mob> SPIDER = mob("spider", 16);
    public static final EntityType<Mob> CAVE_SPIDER = mob("cave_spider", 12);
    public static final EntityType<Mob> SILVERFISH = mob("silverfish", 8);
    public static final EntityType<Mob> ENDERMAN = mob("enderman", 40);
    public static final EntityType<Mob> WITCH = mob("witch", 26);
    public static final EntityType<Entity> ITEM = add("item", 0, null);
    public static final EntityType<Entity> PLAYER = add("player", 20, null);

    public interface Factory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    private final String id;
    /**
     * Max health is kept on the type here, while Minecraft gives it through the entity's default
     * attributes.
     */
    private final double maxHealth;
    private final Factory<T> factory;

    private EntityType(String id, double maxHealth, Factory<T> factory) {
        this.id = id;
        this.maxHealth = maxHealth;
        this.factory = factory;
    }

    private static <T extends Entity> EntityType<T> add(String id, double maxHealth, Factory<T> factory) {
        EntityType<T> t = new EntityType<>(id, maxHealth, factory);
        BY_ID.put(id, t);
        return t;
    }

    private static EntityType<Mob> mob(String id, double maxHealth) { return add(id, maxHealth, Mob::new); }

    public String getId() { return id; }
    public double getMaxHealth() { return maxHealth; }

    /** A new entity of this type, not yet added to the level; null for types that are not created this way. */
    public T create(Level level) { return factory == null ? null : factory.create(this, level); }

    @Override public String toString() { return "minecraft:" + id; }
}
