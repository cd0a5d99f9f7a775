// Stand-in for the host (Minecraft 1.21.1), not the real class: the sounds the mod names.
package net.minecraft.sounds;

import net.minecraft.core.Holder;

public final class SoundEvents {
    private SoundEvents() {}

    public static final Holder<SoundEvent> NOTE_BLOCK_HAT = new Holder<>(null, SoundEvent.register("block.note_block.hat"));
    public static final SoundEvent RAID_HORN = SoundEvent.register("event.raid.horn");
    public static final SoundEvent CHALLENGE_COMPLETE = SoundEvent.register("ui.toast.challenge_complete");
}
