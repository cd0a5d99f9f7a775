// Stand-in for the host (Minecraft 1.21.1), not the real class: a player, with inventory and abilities.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Player extends LivingEntity {
    private final GameProfile profile;
    private final Abilities abilities = new Abilities();
    private final Inventory inventory = new Inventory();

    public Player(Level level, GameProfile profile) {
        super(EntityType.PLAYER, level);
        this.profile = profile;
        setUUID(profile.getId());
    }

    public GameProfile getGameProfile() { return profile; }
    public Abilities getAbilities() { return abilities; }
    public Inventory getInventory() { return inventory; }
    public boolean addItem(ItemStack stack) { return inventory.add(stack); }
    public boolean isSpectator() { return false; }

    /** Chat, or the action bar with overlay set. */
    public void displayClientMessage(Component message, boolean overlay) {}
}
