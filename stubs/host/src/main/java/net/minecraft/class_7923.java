// Host stand-in: Minecraft's static registries (class_7923): items, blocks and entity types with a plain vanilla-like
// set of ids, plus a small item tag table.
package net.minecraft;

public final class class_7923 {
    public static final class_2378<class_1792> field_41178 = new class_2378<>(class_7924.field_41197, new class_2960("air"));
    public static final class_2378<class_2248> field_41175 =
            new class_2378<>(class_5321.ofRegistry(new class_2960("block")), new class_2960("air"));
    public static final class_2378<class_1299<?>> field_41177 =
            new class_2378<>(class_5321.ofRegistry(new class_2960("entity_type")), new class_2960("pig"));

    /**
     * Only these ids are registered, unlike Minecraft, whose registry holds every vanilla item, so
     * ids such as stone_sword are absent here.
     */
    private static final String[] ITEMS = {
        "air", "stone", "cobblestone", "dirt", "grass_block", "sand", "gravel", "glass", "bedrock",
        "oak_log", "birch_log", "spruce_log", "oak_planks", "birch_planks", "spruce_planks", "oak_sapling", "stick",
        "crafting_table", "furnace", "chest", "torch", "white_wool", "red_wool",
        "coal", "iron_ore", "gold_ore", "diamond_ore", "iron_ingot", "gold_ingot", "copper_ingot", "diamond", "emerald",
        "redstone", "lapis_lazuli", "wooden_pickaxe", "stone_pickaxe", "iron_pickaxe", "diamond_pickaxe",
        "wooden_sword", "iron_sword", "diamond_sword", "iron_axe", "iron_shovel", "iron_helmet", "iron_chestplate",
        "iron_leggings", "iron_boots", "diamond_helmet", "shield", "bow", "arrow", "bread", "wheat", "wheat_seeds",
        "apple", "beef", "cooked_beef", "porkchop", "carrot", "rotten_flesh", "bone", "string", "gunpowder", "leather",
        "feather", "ender_pearl", "book", "paper", "bucket", "water_bucket", "experience_bottle", "golden_apple",
        "stone_axe", "writable_book", "gold_nugget", "oak_stairs", "iron_bars", "lime_concrete", "recovery_compass",
        "player_head", "copper_ore", "cherry_boat"
    };
    private static final String[] BLOCKS = {
        "stone", "cobblestone", "dirt", "grass_block", "sand", "gravel", "glass", "bedrock", "water", "lava",
        "oak_log", "birch_log", "spruce_log", "oak_planks", "birch_planks", "spruce_planks", "oak_leaves",
        "crafting_table", "furnace", "chest", "torch", "white_wool", "red_wool",
        "coal_ore", "iron_ore", "gold_ore", "diamond_ore", "wheat"
    };
    private static final String[] MOBS = {
        "zombie", "skeleton", "creeper", "spider", "enderman", "slime", "witch", "blaze", "cow", "pig", "sheep",
        "chicken", "horse", "wolf", "villager", "iron_golem", "ender_dragon", "wither"
    };
    /**
     * A fixed tag table with few members, unlike Minecraft, where tags come from data packs and
     * minecraft:logs also holds the other wood types.
     */
    private static final String[][] ITEM_TAGS = {
        {"minecraft:logs", "oak_log", "birch_log", "spruce_log"},
        {"minecraft:planks", "oak_planks", "birch_planks", "spruce_planks"},
        {"minecraft:wool", "white_wool", "red_wool"},
        {"minecraft:saplings", "oak_sapling"},
        {"minecraft:coals", "coal"},
        {"minecraft:arrows", "arrow"},
        {"c:ingots", "iron_ingot", "gold_ingot", "copper_ingot"},
        {"c:iron_ingots", "iron_ingot"},
        {"c:gems", "diamond", "emerald"},
        {"c:ores", "iron_ore", "gold_ore", "diamond_ore"}
    };

    static {
        for (String id : ITEMS) {
            field_41178.register(new class_2960(id), new class_1792());
        }
        for (String[] tag : ITEM_TAGS) {
            class_2960 tagId = new class_2960(tag[0]);
            for (int i = 1; i < tag.length; i++) {
                field_41178.addTag(tagId, field_41178.method_10223(new class_2960(tag[i])));
            }
        }
        field_41175.register(new class_2960("air"), class_2248.AIR);
        for (String id : BLOCKS) {
            field_41175.register(new class_2960(id), new class_2248());
        }
        field_41177.register(new class_2960("player"), class_1299.field_6097);
        field_41177.register(new class_2960("item"), class_1299.field_6052);
        for (String id : MOBS) {
            // Every mob here is 0.6 by 1.8 blocks, unlike Minecraft, where each entity type has
            // its own size.
            field_41177.register(new class_2960(id), class_1299.living(0.6f, 1.8f));
        }
        field_41177.register(new class_2960("experience_orb"), class_1299.plain(0.5f, 0.5f));
    }

    private class_7923() {
    }
}
