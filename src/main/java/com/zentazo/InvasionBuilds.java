package com.zentazo;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * Primitivas de construcción y diseños fijos de los asentamientos de invasión.
 * Cada tema construye su estructura a partir de un origen dado, sobre su
 * propio suelo.
 */
final class InvasionBuilds {

    /** Flags sin actualizaciones en cadena (rápido y sin efectos colaterales). */
    static final int FLAGS = 50;

    private InvasionBuilds() {}

    /** Builder con coordenadas relativas al origen (ox, y0, oz). */
    static final class Builder {
        final ServerLevel level;
        final int ox, oz, y0;

        /**
         * y0 is the players' level; the floor is at y0 - 1.
         */
        Builder(ServerLevel level, int ox, int oz, int y0) {
            this.level = level; this.ox = ox; this.oz = oz; this.y0 = y0;
        }

        void set(int x, int y, int z, Block block) {
            level.setBlock(new BlockPos(ox + x, y0 + y, oz + z), block.defaultBlockState(), FLAGS);
        }

        /**
         * Bounds are inclusive. If a lower bound exceeds its upper bound, nothing is set.
         */
        void fill(int x1, int y1, int z1, int x2, int y2, int z2, Block block) {
            for (int x = x1; x <= x2; x++)
                for (int y = y1; y <= y2; y++)
                    for (int z = z1; z <= z2; z++)
                        set(x, y, z, block);
        }

        /** Suelo de un bloque bajo el nivel de los jugadores. */
        void floor(int x1, int z1, int x2, int z2, Block block) {
            fill(x1, -1, z1, x2, -1, z2, block);
        }

        /** Cáscara vacía: paredes del material y aire dentro. */
        void box(int x1, int y1, int z1, int x2, int y2, int z2, Block wall) {
            fill(x1, y1, z1, x2, y2, z2, wall);
            fill(x1 + 1, y1, z1 + 1, x2 - 1, y2 - 1, z2 - 1, Blocks.AIR);
        }

        /** Casa con tejado macizo, puerta de dos bloques en el frontal y ventanillas. */
        void hut(int x, int y, int z, int w, int d, int wallH, Block wall, Block roof) {
            // The roof block replaces the box's top layer at y + wallH.
            box(x, y, z, x + w - 1, y + wallH, z + d - 1, wall);
            fill(x, y + wallH, z, x + w - 1, y + wallH, z + d - 1, roof);
            int cx = x + w / 2;
            set(cx, y, z, Blocks.AIR);
            set(cx, y + 1, z, Blocks.AIR);
            // Windows are every third column from x + 2 while below x + w - 2. For w 7 at x 4,
            // that gives one window at x 6. The front wall skips the door column.
            for (int wx = x + 2; wx < x + w - 2; wx += 3) {
                set(wx, y + 1, z + d - 1, Blocks.GLASS_PANE);
                if (wx != cx) set(wx, y + 1, z, Blocks.GLASS_PANE);
            }
        }
    }

    /** Construye el diseño del tema; el suelo queda en y=64. */
    static void build(ServerLevel level, int ox, int oz, InvasionTheme theme) {
        // With y0 = 65, every design's floor lands at y 64.
        Builder b = new Builder(level, ox, oz, 65);
        // There is no default case, so a theme not listed here builds nothing.
        switch (theme) {
            case VILLAGE -> village(b);
            case PILLAGER_OUTPOST -> outpost(b);
            case MANSION -> mansion(b);
            case DESERT_TEMPLE -> desert(b);
            case JUNGLE_TEMPLE -> jungle(b);
            case STRONGHOLD -> stronghold(b);
            case MINESHAFT -> mineshaft(b);
            case WITCH_HUT -> witch(b);
            case IGLOO -> igloo(b);
        }
    }

    /** Aldea: calle en cruz, pozo central con postes y techo de losa, y cuatro casas. */
    static void village(Builder b) {
        b.floor(2, 2, 29, 29, Blocks.GRASS_BLOCK);
        b.fill(15, -1, 2, 16, -1, 29, Blocks.DIRT_PATH);
        b.fill(2, -1, 15, 29, -1, 16, Blocks.DIRT_PATH);
        // A 4×4 cobblestone ring with a 2×2 hollow, centred where the two streets (15..16) cross.
        b.fill(14, 0, 14, 17, 0, 17, Blocks.COBBLESTONE);
        b.fill(15, 0, 15, 16, 0, 16, Blocks.AIR);
        for (int[] post : new int[][]{{14, 14}, {17, 14}, {14, 17}, {17, 17}}) {
            b.fill(post[0], 1, post[1], post[0], 3, post[1], Blocks.OAK_FENCE);
        }
        b.fill(14, 4, 14, 17, 4, 17, Blocks.OAK_SLAB);
        b.hut(4, 0, 4, 7, 6, 3, Blocks.OAK_PLANKS, Blocks.OAK_SLAB);
        b.hut(20, 0, 5, 6, 6, 3, Blocks.SPRUCE_PLANKS, Blocks.SPRUCE_SLAB);
        b.hut(5, 0, 20, 6, 7, 3, Blocks.OAK_PLANKS, Blocks.OAK_SLAB);
        b.hut(20, 0, 20, 7, 7, 4, Blocks.COBBLESTONE, Blocks.STONE_BRICK_SLAB);
    }

    /** Puesto de saqueadores: torre central con almenas, tiendas de lana y jaula. */
    static void outpost(Builder b) {
        b.floor(2, 2, 29, 29, Blocks.GRASS_BLOCK);
        b.box(12, 0, 12, 18, 10, 18, Blocks.DARK_OAK_PLANKS);
        // The platform overhangs the tower by one block on every side, and the fences at y 11 run
        // along its edge.
        b.fill(11, 10, 11, 19, 10, 19, Blocks.DARK_OAK_PLANKS);
        b.set(15, 0, 12, Blocks.AIR);
        b.set(15, 1, 12, Blocks.AIR);
        for (int i = 11; i <= 19; i++) {
            b.set(i, 11, 11, Blocks.DARK_OAK_FENCE);
            b.set(i, 11, 19, Blocks.DARK_OAK_FENCE);
            b.set(11, 11, i, Blocks.DARK_OAK_FENCE);
            b.set(19, 11, i, Blocks.DARK_OAK_FENCE);
        }
        b.box(3, 0, 22, 8, 3, 27, Blocks.WHITE_WOOL);
        b.set(5, 0, 22, Blocks.AIR);
        b.set(5, 1, 22, Blocks.AIR);
        b.box(23, 0, 22, 27, 3, 27, Blocks.RED_WOOL);
        b.set(25, 0, 22, Blocks.AIR);
        b.set(25, 1, 22, Blocks.AIR);
        // A 3×3×3 cage of bars with its centre column cleared for two blocks.
        b.fill(22, 0, 5, 24, 2, 7, Blocks.IRON_BARS);
        b.fill(23, 0, 6, 23, 1, 6, Blocks.AIR);
    }

    /** Mansión: planta baja grande, segunda planta y columnas de troncos oscuros. */
    static void mansion(Builder b) {
        b.floor(2, 2, 29, 29, Blocks.GRASS_BLOCK);
        b.hut(5, 0, 8, 22, 16, 6, Blocks.DARK_OAK_PLANKS, Blocks.DARK_OAK_SLAB);
        b.hut(8, 7, 10, 16, 12, 5, Blocks.COBBLESTONE, Blocks.DARK_OAK_SLAB);
        b.fill(7, 0, 7, 8, 8, 8, Blocks.DARK_OAK_LOG);
        b.fill(26, 0, 7, 27, 8, 8, Blocks.DARK_OAK_LOG);
    }

    /** Templo del desierto: pirámide escalonada con entrada y pilares en las esquinas. */
    static void desert(Builder b) {
        b.floor(2, 2, 29, 29, Blocks.SAND);
        for (int s = 0; s <= 10; s++) {
            // Each step up narrows by one on every side. Step 0 spans 6..26 (21 blocks), and step
            // 10 is the single block at 16.
            int half = 10 - s;
            b.fill(16 - half, s, 16 - half, 16 + half, s, 16 + half, Blocks.SANDSTONE);
        }
        // The entrance cuts in from z 5 through the lower layers on the north face.
        b.fill(15, 0, 5, 16, 1, 9, Blocks.AIR);
        for (int[] orn : new int[][]{{4, 4}, {26, 4}, {4, 26}, {26, 26}}) {
            b.fill(orn[0], 0, orn[1], orn[0] + 1, 6, orn[1] + 1, Blocks.CUT_SANDSTONE);
        }
        b.set(15, 2, 5, Blocks.CHISELED_SANDSTONE);
        b.set(16, 2, 5, Blocks.CHISELED_SANDSTONE);
    }

    /** Templo de la selva: pirámide de tres pisos estrechándose hacia la cima. */
    static void jungle(Builder b) {
        b.floor(2, 2, 29, 29, Blocks.GRASS_BLOCK);
        // The three tiers are 21, 15 and 9 blocks wide, each three blocks high.
        b.fill(6, 0, 6, 26, 2, 26, Blocks.MOSSY_COBBLESTONE);
        b.fill(9, 3, 9, 23, 5, 23, Blocks.COBBLESTONE);
        b.fill(12, 6, 12, 20, 8, 20, Blocks.MOSSY_COBBLESTONE);
        b.fill(15, 0, 6, 16, 1, 8, Blocks.AIR);
        b.fill(14, 3, 9, 17, 3, 9, Blocks.MOSSY_STONE_BRICKS);
    }

    /** Fortaleza: sala de ladrillo de piedra con rejas, bloque central musgoso y pilares agrietados. */
    static void stronghold(Builder b) {
        b.floor(2, 2, 29, 29, Blocks.STONE_BRICKS);
        b.box(6, 0, 6, 25, 7, 25, Blocks.STONE_BRICKS);
        b.fill(6, 2, 12, 6, 3, 19, Blocks.IRON_BARS);
        b.fill(25, 2, 12, 25, 3, 19, Blocks.IRON_BARS);
        b.fill(13, 0, 13, 18, 1, 18, Blocks.MOSSY_STONE_BRICKS);
        // A doorway two wide and three high through the north wall at z 6.
        b.fill(15, 0, 6, 16, 2, 6, Blocks.AIR);
        for (int[] tower : new int[][]{{8, 8}, {23, 8}, {8, 23}, {23, 23}}) {
            b.fill(tower[0], 0, tower[1], tower[0], 3, tower[1], Blocks.CRACKED_STONE_BRICKS);
        }
    }

    /** Mina: túnel de vigas con un raíl a lo largo y telarañas. */
    static void mineshaft(Builder b) {
        b.floor(2, 2, 29, 29, Blocks.OAK_PLANKS);
        // Frames every four blocks from z 6 to 26 give six frames. The rail at x 15 runs between
        // the posts at x 13 and x 18.
        for (int z = 6; z <= 26; z += 4) {
            b.fill(13, 0, z, 13, 2, z, Blocks.OAK_LOG);
            b.fill(18, 0, z, 18, 2, z, Blocks.OAK_LOG);
            b.fill(13, 3, z, 18, 3, z, Blocks.OAK_PLANKS);
        }
        b.fill(15, 0, 3, 15, 0, 28, Blocks.RAIL);
        b.set(14, 2, 10, Blocks.COBWEB);
        b.set(16, 2, 18, Blocks.COBWEB);
        b.set(17, 1, 22, Blocks.COBWEB);
    }

    /** Cabaña de bruja: casa de abeto sobre postes con caldero dentro. */
    static void witch(Builder b) {
        b.floor(2, 2, 29, 29, Blocks.GRASS_BLOCK);
        // The house starts at y 1, so it stands one block off the ground on the corner posts.
        b.box(11, 1, 11, 20, 5, 18, Blocks.SPRUCE_PLANKS);
        b.fill(11, 5, 11, 20, 5, 18, Blocks.SPRUCE_SLAB);
        for (int[] post : new int[][]{{11, 11}, {20, 11}, {11, 18}, {20, 18}}) {
            // The posts replace the box corners from y 0 to 4.
            b.fill(post[0], 0, post[1], post[0], 4, post[1], Blocks.OAK_LOG);
        }
        b.fill(14, 0, 11, 17, 0, 11, Blocks.AIR);
        b.fill(14, 1, 11, 17, 3, 11, Blocks.AIR);
        b.set(18, 1, 14, Blocks.CAULDRON);
    }

    /** Iglú: cúpula de nieve hueca con puerta baja y alfombra roja. */
    static void igloo(Builder b) {
        b.floor(2, 2, 29, 29, Blocks.SNOW_BLOCK);
        int r = 7;
        for (int x = -r; x <= r; x++)
            for (int y = 0; y <= r; y++)
                for (int z = -r; z <= r; z++) {
                    int d = x * x + y * y + z * z;
                    // Only blocks with 36 < d ≤ 49 are kept, which gives a one-block shell. With y
                    // ≥ 0 only, this is a half dome.
                    if (d <= r * r && d > (r - 1) * (r - 1)) b.set(16 + x, y, 16 + z, Blocks.SNOW_BLOCK);
                }
        // The door cuts through the shell where it meets z 9 (16 - 7).
        b.fill(15, 0, 8, 16, 1, 10, Blocks.AIR);
        // The carpet stays within 4 of the centre, so d ≤ 32 and it lies inside the shell.
        b.fill(12, 0, 12, 20, 0, 20, Blocks.RED_CARPET);
    }
}
