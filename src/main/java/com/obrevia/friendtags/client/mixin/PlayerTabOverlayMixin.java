/*
 * Changes player names and their order in the tab list of class_355. method_1918 is intercepted at
 * its head. The name comes from FriendTagsClient's display component if one exists; otherwise it
 * comes from the alias and favorite entries of a FriendTagsConfig read by reflection. When tab
 * extras are on, a latency suffix is added, and the list sort is redirected to put favorites
 * first. For the local player, that latency comes from a ping score found on the scoreboard. The
 * ping cache and the reflective config handle are static, so they are shared across all renders.
 */
package com.obrevia.friendtags.client.mixin;

import com.obrevia.friendtags.client.FriendTagsClient;
import com.obrevia.friendtags.client.FriendTagsConfig;

import java.lang.reflect.Field;
import java.util.Comparator;
import java.util.Locale;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_266;
import net.minecraft.class_269;
import net.minecraft.class_310;
import net.minecraft.class_355;
import net.minecraft.class_640;
import net.minecraft.class_8646;
import net.minecraft.class_9011;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Environment(EnvType.CLIENT)
@Mixin(class_355.class)
public class PlayerTabOverlayMixin {
    /**
     * The word boundaries need PING as a whole word in any case: "Ping: 42" and "your ping" match,
     * "Pinged" and "PINGS" do not.
     */
    @Unique
    private static final Pattern FRIENDTAGS_PING_PATTERN = Pattern.compile("\\bPING\\b", Pattern.CASE_INSENSITIVE);

    @Unique
    private static final long FRIENDTAGS_OWN_PING_REFRESH_INTERVAL_MS = 1000L;

    /**
     * Stays null until a scan finds a ping, then keeps the last value found even when later scans
     * find none.
     */
    @Unique
    private static Integer friendTags$cachedOwnSidebarPing;

    /**
     * Starts at 0, so the first call always scans, because the current time minus 0 exceeds the
     * interval.
     */
    @Unique
    private static long friendTags$lastOwnSidebarPingRefreshMs;

    /**
     * Looked up once and then reused; once the flag below is set, no further lookups are made.
     */
    private static Field friendTags$configField;
    private static boolean friendTags$configFieldUnavailable;

    /**
     * The vanilla name is replaced only when a return value is set; players with no display
     * component, alias or favorite fall through to vanilla.
     */
    @Inject(method = "method_1918", at = @At("HEAD"), cancellable = true)
    private void friendTags$replaceNameForDisplay(class_640 playerInfo, CallbackInfoReturnable<class_2561> cir) {
        class_2561 friendTagsDisplayComponent = FriendTagsClient.getDisplayComponentForPlayerName(playerInfo.method_2966().name());
        if (friendTagsDisplayComponent != null) {
            cir.setReturnValue(friendTags$appendTabExtras(friendTagsDisplayComponent, playerInfo));
            return;
        }

        FriendTagsConfig config = friendTags$getConfig();
        if (config == null) return;
        String playerName = playerInfo.method_2966().name();

        // Locale.ROOT keeps the lowering the same in every user locale, so "Steve" and "STEVE"
        // both look up the key "steve".
        String key = playerName.toLowerCase(Locale.ROOT);

        boolean hasAlias = config.aliases.containsKey(key);
        boolean isFavorite = config.favorites.contains(key);

        if (!hasAlias && !isFavorite) return;

        // A favorite with no alias keeps the profile name as written, so the favorite "alex" for
        // player "Alex" shows "★ Alex".
        String displayName = config.aliases.getOrDefault(key, playerName);
        class_2561 displayComponent = class_2561.method_43470(displayName);

        if (isFavorite) {
            displayComponent = class_2561.method_43473()
                    .method_10852(class_2561.method_43470("★ ").method_27692(class_124.field_1065))
                    .method_10852(displayComponent);
        }

        cir.setReturnValue(friendTags$appendTabExtras(displayComponent, playerInfo));
    }

    /**
     * With extras on, this builds a new parent holding the name followed by " <latency>ms" in
     * class_124.field_1080, for example " 42ms".
     */
    private static class_2561 friendTags$appendTabExtras(class_2561 displayComponent, class_640 playerInfo) {
        if (!FriendTagsClient.shouldUseTabExtras()) {
            return displayComponent;
        }

        return class_2561.method_43473()
                .method_10852(displayComponent)
                .method_10852(class_2561.method_43470(" " + friendTags$getLatency(playerInfo) + "ms").method_27692(class_124.field_1080));
    }

    /**
     * Other players always use method_2959. The local player prefers the sidebar ping and falls
     * back to method_2959 only while no ping has ever been found.
     */
    private static int friendTags$getLatency(class_640 playerInfo) {
        int latency = playerInfo.method_2959();
        if (!friendTags$isLocalPlayer(playerInfo)) {
            return latency;
        }

        Integer sidebarPing = friendTags$getOwnSidebarPing();
        return sidebarPing == null ? latency : sidebarPing;
    }

    private static boolean friendTags$isLocalPlayer(class_640 playerInfo) {
        class_310 minecraft = class_310.method_1551();
        // Players are matched by profile id, not by name. When field_1724 is null, nobody counts
        // as local.
        return minecraft.field_1724 != null && minecraft.field_1724.method_7334().id().equals(playerInfo.method_2966().id());
    }

    /**
     * Returns the comp_2128 value of the first entry in the class_8646.field_45157 objective whose
     * owner or display text contains PING as a word. Returns null when there is no field_1687, no
     * objective, or no match.
     */
    private static Integer friendTags$getSidebarPing() {
        class_310 minecraft = class_310.method_1551();
        if (minecraft.field_1687 == null) return null;

        class_269 scoreboard = minecraft.field_1687.method_8428();
        class_266 objective = scoreboard.method_1189(class_8646.field_45157);
        if (objective == null) return null;

        for (class_9011 entry : scoreboard.method_1184(objective)) {
            class_2561 ownerName = entry.method_55387();
            class_2561 display = entry.comp_2129();
            // Null texts become empty strings, which isPingScoreText rejects.
            String ownerText = ownerName == null ? "" : ownerName.getString();
            String displayText = display == null ? "" : display.getString();

            if (!friendTags$isPingScoreText(ownerText) && !friendTags$isPingScoreText(displayText)) continue;

            return entry.comp_2128();
        }

        return null;
    }

    @Unique
    private static Integer friendTags$getOwnSidebarPing() {
        long nowMs = System.currentTimeMillis();
        // For example, after a scan at 10,000 ms the cache is served until 10,999 ms; at 11,000 ms
        // the difference reaches 1000 and a new scan runs.
        if (nowMs - friendTags$lastOwnSidebarPingRefreshMs < FRIENDTAGS_OWN_PING_REFRESH_INTERVAL_MS) {
            return friendTags$cachedOwnSidebarPing;
        }

        // The timestamp moves even when the scan finds nothing, so a missing ping entry is
        // searched for at most once per second.
        friendTags$lastOwnSidebarPingRefreshMs = nowMs;
        Integer sidebarPing = friendTags$getSidebarPing();
        if (sidebarPing != null) {
            friendTags$cachedOwnSidebarPing = sidebarPing;
        }

        return friendTags$cachedOwnSidebarPing;
    }

    private static boolean friendTags$isPingScoreText(String text) {
        if (text == null || text.isBlank()) {
            return false;
        }

        return FRIENDTAGS_PING_PATTERN.matcher(text).find();
    }

    /**
     * This is where the sorter happens: favorites are listed first in the tab list.
     */
    @Redirect(
            method = "method_48213",
            at = @At(
                    value = "INVOKE",
                    target = "Ljava/util/stream/Stream;sorted(Ljava/util/Comparator;)Ljava/util/stream/Stream;"
            )
    )
    private Stream<class_640> friendTags$sortFavoritesFirst(Stream<class_640> stream, Comparator<? super class_640> vanillaComparator) {
        if (!FriendTagsClient.shouldUseTabExtras()) {
            return stream.sorted(vanillaComparator);
        }

        // Favorites come before non-favorites, and the vanilla comparator orders players within
        // each group. For example, a favorite "zed" precedes a non-favorite "amy".
        return stream.sorted((left, right) -> {
            boolean leftFavorite = friendTags$isFavorite(left);
            boolean rightFavorite = friendTags$isFavorite(right);

            if (leftFavorite != rightFavorite) {
                return leftFavorite ? -1 : 1;
            }

            return vanillaComparator.compare(left, right);
        });
    }

    private static boolean friendTags$isFavorite(class_640 playerInfo) {
        // If the config can't be read, nobody counts as a favorite and the order is purely
        // vanilla.
        FriendTagsConfig config = friendTags$getConfig();
        if (config == null) return false;

        String key = playerInfo.method_2966().name().toLowerCase(Locale.ROOT);
        return config.favorites.contains(key);
    }

    // Reads the static "config" field of FriendTagsClient reflectively.
    private static FriendTagsConfig friendTags$getConfig() {
        // The lookup is tried once; after a failure, later calls skip it and return null.
        if (!friendTags$configFieldUnavailable && friendTags$configField == null) {
            try {
                friendTags$configField = FriendTagsClient.class.getDeclaredField("config");
                friendTags$configField.setAccessible(true);
            } catch (ReflectiveOperationException error) {
                friendTags$configFieldUnavailable = true;
                return null;
            }
        }

        if (friendTags$configField == null) {
            return null;
        }

        try {
            // get(null) reads the static field anew on every call, so a config replaced in
            // FriendTagsClient takes effect at once.
            return (FriendTagsConfig) friendTags$configField.get(null);
        } catch (IllegalAccessException error) {
            friendTags$configFieldUnavailable = true;
            return null;
        }
    }
}
