// Optional-mod stand-in: Open Parties and Claims' start-up and commands, so a run can claim chunks, forceload them,
// form parties and set the player configs the mod's claim reward sets ("openpac player-config <player> <key> <value>").
package xaero.pac;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import xaero.pac.common.server.api.OpenPACServerAPI;

public final class OPACStandIn implements ModInitializer {
    private interface ChunkAction {
        String run(OpenPACServerAPI api, class_3222 player, class_2960 dim, int x, int z);
    }

    @Override
    public void onInitialize() {
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> register(dispatcher));
    }

    private static void register(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(class_2170.method_9247("openpac")
                .then(class_2170.method_9247("claim").executes(ctx -> chunk(ctx, (api, p, dim, x, z) ->
                        api.getServerClaimsManager().claim(p.method_5667(), dim, x, z) ? "Claimed chunk " + x + ", " + z : null)))
                .then(class_2170.method_9247("unclaim").executes(ctx -> chunk(ctx, (api, p, dim, x, z) ->
                        api.getServerClaimsManager().unclaim(p.method_5667(), dim, x, z) ? "Unclaimed chunk " + x + ", " + z : null)))
                .then(class_2170.method_9247("forceload").executes(ctx -> chunk(ctx, (api, p, dim, x, z) -> {
                    Boolean on = api.getServerClaimsManager().toggleForceload(p.method_5667(), dim, x, z);
                    return on == null ? null : (on ? "Forceloading" : "Stopped forceloading") + " chunk " + x + ", " + z;
                })))
                .then(class_2170.method_9247("party")
                        .then(class_2170.method_9247("create")
                                .then(class_2170.method_9244("name", StringArgumentType.greedyString()).executes(ctx -> {
                                    class_3222 player = ctx.getSource().method_9207();
                                    if (api(ctx).getServerPartiesManager().getPartyByMember(player.method_5667()) != null) {
                                        throw new CommandSyntaxException("You are already in a party");
                                    }
                                    api(ctx).getServerPartiesManager().create(player.method_5667(),
                                            player.method_5477().getString(), StringArgumentType.getString(ctx, "name"));
                                    return feedback(ctx, "Created party " + StringArgumentType.getString(ctx, "name"));
                                })))
                        .then(class_2170.method_9247("invite")
                                .then(class_2170.method_9244("player", class_2186.method_9305()).executes(ctx -> {
                                    class_3222 target = class_2186.method_9315(ctx, "player");
                                    OpenPACServerAPI.Party party = party(ctx);
                                    party.invited().add(target.method_5667());
                                    target.method_43496(class_2561.method_43470(ctx.getSource().method_9207().method_5477().getString()
                                            + " invited you to " + party.getDefaultName()));
                                    return feedback(ctx, "Invited " + target.method_5477().getString());
                                })))
                        .then(class_2170.method_9247("join")
                                .then(class_2170.method_9244("owner", class_2186.method_9305()).executes(ctx -> {
                                    class_3222 player = ctx.getSource().method_9207();
                                    OpenPACServerAPI.Party party = api(ctx).getServerPartiesManager()
                                            .getPartyByMember(class_2186.method_9315(ctx, "owner").method_5667());
                                    if (party == null || !party.invited().contains(player.method_5667())
                                            || api(ctx).getServerPartiesManager().getPartyByMember(player.method_5667()) != null) {
                                        throw new CommandSyntaxException("You can't join that party");
                                    }
                                    party.add(new OpenPACServerAPI.Member(player.method_5667(), player.method_5477().getString()));
                                    return feedback(ctx, "Joined " + party.getDefaultName());
                                })))
                        .then(class_2170.method_9247("leave").executes(ctx -> {
                            OpenPACServerAPI.Party party = party(ctx);
                            api(ctx).getServerPartiesManager().leave(party, ctx.getSource().method_9207().method_5667());
                            return feedback(ctx, "Left " + party.getDefaultName());
                        })))
                .then(class_2170.method_9247("player-config").requires(source -> source.method_9259(2))
                        .then(class_2170.method_9244("player", class_2186.method_9305())
                                .then(class_2170.method_9244("key", StringArgumentType.word())
                                        .then(class_2170.method_9244("value", IntegerArgumentType.integer()).executes(ctx -> {
                                            class_3222 target = class_2186.method_9315(ctx, "player");
                                            String key = StringArgumentType.getString(ctx, "key");
                                            int value = IntegerArgumentType.getInteger(ctx, "value");
                                            api(ctx).getServerPlayerConfigs().getLoadedConfig(target.method_5667()).set(key, value);
                                            return feedback(ctx, "Set " + key + " of " + target.method_5477().getString() + " to " + value);
                                        }))))));
    }

    private static int chunk(CommandContext<class_2168> ctx, ChunkAction action) throws CommandSyntaxException {
        class_3222 player = ctx.getSource().method_9207();
        class_2338 pos = player.method_24515();
        String done = action.run(api(ctx), player, player.method_51469().method_27983().method_29177(),
                pos.method_10263() >> 4, pos.method_10260() >> 4);
        if (done == null) {
            throw new CommandSyntaxException("You can't do that in this chunk");
        }
        return feedback(ctx, done);
    }

    private static OpenPACServerAPI api(CommandContext<class_2168> ctx) {
        return OpenPACServerAPI.get(ctx.getSource().method_9211());
    }

    private static OpenPACServerAPI.Party party(CommandContext<class_2168> ctx) throws CommandSyntaxException {
        OpenPACServerAPI.Party party = api(ctx).getServerPartiesManager()
                .getPartyByMember(ctx.getSource().method_9207().method_5667());
        if (party == null) {
            throw new CommandSyntaxException("You are not in a party");
        }
        return party;
    }

    private static int feedback(CommandContext<class_2168> ctx, String message) {
        ctx.getSource().method_9226(() -> class_2561.method_43470(message), false);
        return 1;
    }
}
