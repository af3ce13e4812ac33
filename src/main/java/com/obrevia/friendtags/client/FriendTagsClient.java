/*
 * Rewrites incoming chat so that saved players appear under a chosen nickname and favorites are
 * wrapped in gold stars. It also registers the /friendtags client commands that edit the saved
 * aliases, favorites and safe-mode flag. Client start loads the config once into a static field
 * that every command and chat handler reads and mutates, and each change is saved to disk. Chat
 * text goes from the ALLOW_CHAT or MODIFY_GAME handler into analyzeFriendTags, which tries the
 * vanilla <name> shape first and otherwise searches the text before a separator. Each analysis
 * returns the new text together with debug fields that logChatDebug prints only while chat debug
 * is switched on.
 */
package com.obrevia.friendtags.client;

import com.obrevia.friendtags.FriendTags;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;

@Environment(EnvType.CLIENT)
public class FriendTagsClient implements ClientModInitializer {
    /**
     * Null until onInitializeClient runs. isSafeModeEnabled and getDisplayComponentForPlayerName
     * check for that, but the chat analysis and command code read it directly and assume it is
     * loaded.
     */
    private static FriendTagsConfig config;

    /**
     * Section-sign formatting codes put a gold star before the name, and the trailing reset keeps
     * the colour from spilling into the name.
     */
    private static final String GOLD_STAR_PREFIX = "§6★§r ";
    private static final String GOLD_STAR_SUFFIX = " §6★§r";
    /**
     * Matches a whole line of the form <name>rest, where name is 1 to 16 letters, digits or
     * underscores. Group 1 is the name and group 2 is everything after the closing bracket,
     * leading space included. Example: "<Steve> hi" gives "Steve" and " hi".
     */
    private static final Pattern VANILLA_CHAT_PATTERN = Pattern.compile("^<([A-Za-z0-9_]{1,16})>(.*)$");
    /**
     * Candidate separators between a chat prefix and its body. findCustomChatSeparator chooses by
     * position and then length, so the array order never affects the result.
     */
    private static final String[] CUSTOM_CHAT_SEPARATORS = {"➠", "»»", "»", "->", "→", "›", "::", ">>", ">", "|", "•", ":"};
    /**
     * Session-only flag toggled by the debug chat on/off commands. It is not stored in the config,
     * so it is false again after a restart.
     */
    private static boolean chatDebugEnabled = false;

    @Override
    public void onInitializeClient() {
        // Loaded before the handlers are registered, so the commands and chat listeners find a
        // config in place.
        config = FriendTagsConfig.load();

        registerCommands();
        registerChatReplacement();
    }

    private static void registerCommands() {
        // Every player argument is a single word and is lowercased through normalizePlayerName
        // before it touches the config, so keys are case-insensitive. The nickname argument is
        // greedy and keeps its spaces and case. Every executor returns 1 whether or not anything
        // changed.
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> dispatcher.register(
                ClientCommandManager.literal("friendtags")
                        .then(ClientCommandManager.literal("hello")
                                .executes(context -> {
                                    context.getSource().sendFeedback(class_2561.method_43470("FriendTags is working!"));
                                    return 1;
                                }))
                        .then(ClientCommandManager.literal("debug")
                                .then(ClientCommandManager.literal("chat")
                                        .then(ClientCommandManager.literal("on")
                                                .executes(context -> {
                                                    chatDebugEnabled = true;
                                                    context.getSource().sendFeedback(class_2561.method_43470("FriendTags chat debug enabled."));
                                                    return 1;
                                                }))
                                        .then(ClientCommandManager.literal("off")
                                                .executes(context -> {
                                                    chatDebugEnabled = false;
                                                    context.getSource().sendFeedback(class_2561.method_43470("FriendTags chat debug disabled."));
                                                    return 1;
                                                }))))
                        .then(ClientCommandManager.literal("safemode")
                                .executes(context -> {
                                    // A bare safemode with no further word only reports the
                                    // current state, exactly like safemode status.
                                    context.getSource().sendFeedback(getSafeModeStatusMessage());
                                    return 1;
                                })
                                .then(ClientCommandManager.literal("on")
                                        .executes(context -> {
                                            config.safeMode = true;
                                            // Saved at once so the flag survives a restart; the
                                            // chat handlers read the field on each message, so the
                                            // change applies to the next one.
                                            config.save();
                                            context.getSource().sendFeedback(getSafeModeStatusMessage());
                                            return 1;
                                        }))
                                .then(ClientCommandManager.literal("off")
                                        .executes(context -> {
                                            config.safeMode = false;
                                            config.save();
                                            context.getSource().sendFeedback(getSafeModeStatusMessage());
                                            return 1;
                                        }))
                                .then(ClientCommandManager.literal("status")
                                        .executes(context -> {
                                            context.getSource().sendFeedback(getSafeModeStatusMessage());
                                            return 1;
                                        })))
                        .then(ClientCommandManager.literal("nickname")
                                .then(ClientCommandManager.argument("player", StringArgumentType.word())
                                        .then(ClientCommandManager.argument("nickname", StringArgumentType.greedyString())
                                                .executes(context -> {
                                                    String player = StringArgumentType.getString(context, "player");
                                                    String nickname = StringArgumentType.getString(context, "nickname");
                                                    String key = normalizePlayerName(player);
                                                    // Overwrites any earlier nickname under the same
                                                    // lowercased key, while the feedback echoes the
                                                    // player name as it was typed.
                                                    config.aliases.put(key, nickname);
                                                    config.save();
                                                    context.getSource().sendFeedback(class_2561.method_43470("Nickname set: " + player + " -> " + nickname));
                                                    return 1;
                                                }))))
                        .then(ClientCommandManager.literal("remove")
                                .then(ClientCommandManager.argument("player", StringArgumentType.word())
                                        .executes(context -> {
                                            String player = StringArgumentType.getString(context, "player");
                                            String key = normalizePlayerName(player);
                                            // Both removals run as separate statements, so a
                                            // player saved as both alias and favorite loses both
                                            // entries in one command.
                                            boolean removedAlias = config.aliases.remove(key) != null;
                                            boolean removedFavorite = config.favorites.remove(key);

                                            // The config is written only when at least one entry
                                            // was actually removed.
                                            if (!removedAlias && !removedFavorite) {
                                                context.getSource().sendFeedback(class_2561.method_43470("No saved player found for: " + player));
                                            } else {
                                                config.save();
                                                context.getSource().sendFeedback(class_2561.method_43470("Player removed: " + player));
                                            }
                                            return 1;
                                        })))
                        .then(ClientCommandManager.literal("favorite")
                                .then(ClientCommandManager.argument("player", StringArgumentType.word())
                                        .executes(context -> {
                                            String player = StringArgumentType.getString(context, "player");
                                            String key = normalizePlayerName(player);
                                            // Adding a player who is already a favorite leaves the
                                            // set unchanged but still saves and reports success.
                                            config.favorites.add(key);
                                            config.save();
                                            context.getSource().sendFeedback(class_2561.method_43470("Favorite added: " + player));
                                            return 1;
                                        })))
                        .then(ClientCommandManager.literal("unfavorite")
                                .then(ClientCommandManager.argument("player", StringArgumentType.word())
                                        .executes(context -> {
                                            String player = StringArgumentType.getString(context, "player");
                                            String key = normalizePlayerName(player);
                                            if (config.favorites.remove(key)) {
                                                config.save();
                                                context.getSource().sendFeedback(class_2561.method_43470("Favorite removed: " + player));
                                            } else {
                                                context.getSource().sendFeedback(class_2561.method_43470("No favorite found for: " + player));
                                            }
                                            return 1;
                                        })))
                        .then(ClientCommandManager.literal("preview")
                                .then(ClientCommandManager.argument("player", StringArgumentType.word())
                                        .executes(context -> {
                                            String player = StringArgumentType.getString(context, "player");
                                            // Shows the exact string chat rewriting would insert,
                                            // star formatting codes included. An unsaved player
                                            // comes back as the lowercased name.
                                            String displayName = getDisplayName(player);
                                            context.getSource().sendFeedback(class_2561.method_43470("Display name: " + displayName));
                                            return 1;
                                        })))
                        .then(ClientCommandManager.literal("list")
                                .executes(context -> {
                                    if (config.aliases.isEmpty() && config.favorites.isEmpty()) {
                                        context.getSource().sendFeedback(class_2561.method_43470("No players saved yet."));
                                    } else {
                                        context.getSource().sendFeedback(class_2561.method_43470("Saved players:"));
                                        // Aliases are listed in the HashMap's iteration order,
                                        // which is neither alphabetical nor insertion order.
                                        config.aliases.forEach((player, nickname) -> {
                                            boolean isFavorite = config.favorites.contains(player);
                                            String prefix = isFavorite ? GOLD_STAR_PREFIX : "- ";
                                            String suffix = isFavorite ? GOLD_STAR_SUFFIX : "";
                                            context.getSource().sendFeedback(class_2561.method_43470(prefix + player + " -> " + nickname + suffix));
                                        });
                                        // Favorites without an alias were not listed above
                                        config.favorites.forEach(player -> {
                                            if (!config.aliases.containsKey(player)) {
                                                context.getSource().sendFeedback(class_2561.method_43470(GOLD_STAR_PREFIX + player + GOLD_STAR_SUFFIX));
                                            }
                                        });
                                    }
                                    return 1;
                                }))
        ));
    }

    /**
     * Returns false while config is still null, so any call made before client init behaves as if
     * safe mode were off.
     */
    public static boolean isSafeModeEnabled() {
        return config != null && config.safeMode;
    }

    /**
     * Public switches that are the inverse of safe mode, so they are true before the config loads.
     */
    public static boolean shouldUseTabExtras() {
        return !isSafeModeEnabled();
    }

    public static boolean shouldUseWorldNameTags() {
        return !isSafeModeEnabled();
    }

    private static class_2561 getSafeModeStatusMessage() {
        if (isSafeModeEnabled()) {
            return class_2561.method_43470("FriendTags safe mode is ON. Chat replacement, TAB ms, favorite sorting, and world name tags are disabled. TAB nicknames stay enabled.");
        }

        return class_2561.method_43470("FriendTags safe mode is OFF. Chat replacement, TAB ms, favorite sorting, and world name tags are enabled.");
    }

    private static void registerChatReplacement() {
        // For player chat, returning true lets the message through unchanged and returning false
        // suppresses it.
        ClientReceiveMessageEvents.ALLOW_CHAT.register(
                (message, signedMessage, sender, params, receptionTimestamp) -> {
                    String originalText = message.getString();

                    // In safe mode the message passes through untouched, but the skip is still
                    // logged when chat debug is on.
                    if (isSafeModeEnabled()) {
                        logChatDebug("ALLOW_CHAT", "n/a", originalText, ChatReplacementResult.skipped(originalText, "safe mode chat replacement disabled"));
                        return true;
                    }

                    ChatReplacementResult replacement = analyzeFriendTags(originalText);
                    String modifiedText = replacement.modifiedText();
                    logChatDebug("ALLOW_CHAT", "n/a", originalText, replacement);

                    // String equality is the only test for a change. When nothing matched, the
                    // analysis hands back the original text, so the message is not suppressed.
                    if (modifiedText.equals(originalText)) {
                        return true;
                    }

                    // Cancel the original message and show the rewritten one instead
                    class_310.method_1551().field_1705.method_1743().method_1812(class_2561.method_43470(modifiedText));

                    return false;
                }
        );

        // MODIFY_GAME covers game messages; whatever replaceChatComponent returns is shown in
        // place of the incoming message.
        ClientReceiveMessageEvents.MODIFY_GAME.register(
                (message, overlay) -> replaceChatComponent(message, "MODIFY_GAME", overlay)
        );
    }

    /**
     * Shared by MODIFY_GAME and the game-message packet mixin; eventType only names the source in
     * the debug log.
     */
    public static class_2561 replaceChatComponent(class_2561 message, String eventType, boolean overlay) {
        String originalText = message.getString();

        if (isSafeModeEnabled()) {
            logChatDebug(eventType, Boolean.toString(overlay), originalText, ChatReplacementResult.skipped(originalText, "safe mode chat replacement disabled"));
            return message;
        }

        // Checked after safe mode, so when both apply the debug reason reports safe mode.
        if (overlay) {
            logChatDebug(eventType, Boolean.toString(overlay), originalText, ChatReplacementResult.skipped(originalText, "overlay message skipped"));
            return message;
        }

        ChatReplacementResult replacement = analyzeFriendTags(originalText);
        String modifiedText = replacement.modifiedText();
        logChatDebug(eventType, Boolean.toString(overlay), originalText, replacement);

        // When nothing changed, the same message object is returned and its original formatting
        // stays. Only a real rewrite replaces it with a new object built from the modified string.
        if (modifiedText.equals(originalText)) {
            return message;
        }

        return class_2561.method_43470(modifiedText);
    }

    private static String applyFriendTags(String text) {
        return analyzeFriendTags(text).modifiedText();
    }

    /**
     * Returns null for players with neither alias nor favorite, meaning no override. Otherwise it
     * returns the nickname, or the name as passed when the player is only favorited, with a styled
     * star on each side for favorites.
     */
    public static class_2561 getDisplayComponentForPlayerName(String playerName) {
        // Guards against use before client init, unlike the chat helpers below, which read config
        // without a check.
        if (config == null || playerName == null) {
            return null;
        }

        String key = normalizePlayerName(playerName);

        boolean hasAlias = config.aliases.containsKey(key);
        boolean isFavorite = config.favorites.contains(key);

        if (!hasAlias && !isFavorite) {
            return null;
        }

        // Unlike getDisplayNameFromKey, this fallback keeps the caller's casing instead of the
        // lowercased key.
        class_2561 displayComponent = class_2561.method_43470(config.aliases.getOrDefault(key, playerName));

        // Favorites get the stars as separate styled pieces here, rather than the section-sign
        // codes used in chat strings.
        if (isFavorite) {
            return class_2561.method_43473()
                    .method_10852(class_2561.method_43470("★ ").method_27692(class_124.field_1065))
                    .method_10852(displayComponent)
                    .method_10852(class_2561.method_43470(" ★").method_27692(class_124.field_1065));
        }

        return displayComponent;
    }

    /**
     * Example: "[VIP] <Steve> hi" is not a full-line vanilla match, so it goes to the separator
     * search. There ">" splits off the prefix "[VIP] <Steve", and Steve is still found outside the
     * brackets.
     */
    private static ChatReplacementResult analyzeFriendTags(String text) {
        Matcher matcher = VANILLA_CHAT_PATTERN.matcher(text);

        // Without DOTALL the (.*) group cannot cross a line break, so a multi-line message fails
        // this match and takes the separator path.
        if (!matcher.matches()) {
            return analyzeCustomChatFriendTags(text);
        }

        String playerName = matcher.group(1);
        String key = normalizePlayerName(playerName);
        // Rebuilt only for the debug record; the rewrite keeps the body as it is. Example:
        // "<Steve> hi" with alias steve=Bob becomes "<Bob> hi".
        String prefix = "<" + playerName + ">";
        String body = matcher.group(2);

        // A vanilla-shaped line with an unsaved name stops here and never tries the separator
        // search.
        if (!config.aliases.containsKey(key) && !config.favorites.contains(key)) {
            return new ChatReplacementResult(text, new ChatReplacementDebug(true, "<>", prefix, body, null, "vanilla player is not saved: " + key));
        }

        return new ChatReplacementResult("<" + getDisplayNameFromKey(key) + ">" + body, new ChatReplacementDebug(true, "<>", prefix, body, key, "matched vanilla chat player"));
    }

    private static String applyCustomChatFriendTags(String text) {
        return analyzeCustomChatFriendTags(text).modifiedText();
    }

    private static ChatReplacementResult analyzeCustomChatFriendTags(String text) {
        // Example: "[VIP] Steve » hello" finds "»" at index 12, giving the prefix "[VIP] Steve "
        // and the body " hello".
        ChatSeparator separatorMatch = findCustomChatSeparator(text);
        if (separatorMatch == null) {
            return new ChatReplacementResult(text, new ChatReplacementDebug(false, null, null, null, null, "no supported separator found"));
        }

        int separatorIndex = separatorMatch.index();
        String separator = separatorMatch.separator();

        String prefix = text.substring(0, separatorIndex);
        // The body is kept only for the debug record; the rewrite copies the tail from the
        // original text.
        String body = text.substring(separatorIndex + separator.length());
        PlayerNameSearchResult searchResult = findPlayerNameMatch(prefix);
        PlayerNameMatch match = searchResult.match();

        if (match == null) {
            return new ChatReplacementResult(text, new ChatReplacementDebug(true, separator, prefix, body, null, searchResult.reason()));
        }

        // Only the matched name inside the prefix is swapped; the rest of the prefix, the
        // separator and the body are copied unchanged. Continuing the example with steve favorited
        // and no alias, "Steve" becomes the star-wrapped lowercased "steve" and " » hello" follows
        // as before.
        String modifiedText =
                prefix.substring(0, match.start())
                        + getDisplayNameFromKey(match.key())
                        + prefix.substring(match.end())
                        + text.substring(separatorIndex);

        return new ChatReplacementResult(modifiedText, new ChatReplacementDebug(true, separator, prefix, body, match.key(), "matched custom chat prefix"));
    }

    // Earliest separator wins; on a tie the longer one is preferred
    private static ChatSeparator findCustomChatSeparator(String text) {
        // Returns null when no separator occurs. Example: in "A >> b", both ">>" and ">" sit at
        // index 2, so ">>" wins on length and the body is " b" rather than "> b".
        ChatSeparator bestMatch = null;

        for (String separator : CUSTOM_CHAT_SEPARATORS) {
            int index = text.indexOf(separator);
            if (index < 0) {
                continue;
            }

            if (bestMatch == null
                    || index < bestMatch.index()
                    || (index == bestMatch.index() && separator.length() > bestMatch.separator().length())) {
                bestMatch = new ChatSeparator(index, separator);
            }
        }

        return bestMatch;
    }

    // Picks the last saved name in the prefix that is not inside square brackets
    private static PlayerNameSearchResult findPlayerNameMatch(String prefix) {
        // Keys are already lowercased, and the set merges players who are both aliased and
        // favorited.
        Set<String> allPlayers = new HashSet<>();
        allPlayers.addAll(config.aliases.keySet());
        allPlayers.addAll(config.favorites);

        if (allPlayers.isEmpty()) {
            return new PlayerNameSearchResult(null, "no saved aliases or favorites");
        }

        PlayerNameMatch bestMatch = null;
        boolean skippedBracketMatch = false;

        for (String playerKey : allPlayers) {
            // Compiled per key for every message. The lookarounds stop a name from matching inside
            // a longer name, and CASE_INSENSITIVE lets the lowercased key match the displayed
            // casing. Example: "steve" matches in "[VIP] Steve " but not in "Steve2".
            Pattern pattern = Pattern.compile("(?<![A-Za-z0-9_])" + Pattern.quote(playerKey) + "(?![A-Za-z0-9_])", Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(prefix);

            while (matcher.find()) {
                // A bracketed hit, such as a name inside a rank tag, is ignored but recorded so
                // that the failure reason explains why.
                if (isInsideSquareBrackets(prefix, matcher.start())) {
                    skippedBracketMatch = true;
                    continue;
                }

                // The match that starts latest in the prefix wins. Example: for "Alex to Steve "
                // with both names saved, steve is chosen. On equal starts, the key found first in
                // set iteration order is kept.
                if (bestMatch == null || matcher.start() > bestMatch.start()) {
                    bestMatch = new PlayerNameMatch(matcher.start(), matcher.end(), playerKey);
                }
            }
        }

        if (bestMatch != null) {
            return new PlayerNameSearchResult(bestMatch, "matched");
        }

        if (skippedBracketMatch) {
            return new PlayerNameSearchResult(null, "only saved player matches were inside square brackets");
        }

        return new PlayerNameSearchResult(null, "no saved player name found in prefix");
    }

    private static boolean isInsideSquareBrackets(String text, int index) {
        // Looks backwards from the match start: the position counts as inside when the nearest '['
        // is after the nearest ']'. With neither present both are -1, so the result is false. In
        // "[VIP] Steve" at index 6, '[' is at 0 and ']' at 4, so it is outside.
        int openingBracket = text.lastIndexOf('[', index);
        int closingBracket = text.lastIndexOf(']', index);

        return openingBracket > closingBracket;
    }

    private static void logChatDebug(String eventType, String overlay, String originalText, ChatReplacementResult replacement) {
        // Returns before any formatting work when debug is off.
        if (!chatDebugEnabled) {
            return;
        }

        ChatReplacementDebug debug = replacement.debug();

        // changed is recomputed here from the two strings rather than read from the debug record.
        FriendTags.LOGGER.info(
                "[FriendTags chat debug] event={} overlay={} originalText=\"{}\" modifiedText=\"{}\" changed={} separatorFound={} separator={} prefix=\"{}\" body=\"{}\" matchedKey={} reason=\"{}\"",
                eventType,
                overlay,
                sanitizeLogText(originalText),
                sanitizeLogText(replacement.modifiedText()),
                !originalText.equals(replacement.modifiedText()),
                debug.separatorFound(),
                debug.separator() == null ? "<none>" : debug.separator(),
                sanitizeLogText(debug.prefix()),
                sanitizeLogText(debug.body()),
                debug.matchedKey() == null ? "<none>" : debug.matchedKey(),
                sanitizeLogText(debug.reason())
        );
    }

    /**
     * Escapes carriage returns and newlines so each debug entry stays on one log line. Null fields
     * from skipped results print as <null>.
     */
    private static String sanitizeLogText(String text) {
        if (text == null) {
            return "<null>";
        }

        return text
                .replace("\r", "\\r")
                .replace("\n", "\\n");
    }

    private static String normalizePlayerName(String playerName) {
        // Locale.ROOT keeps the lowercasing the same whatever the user's locale, so the saved keys
        // stay stable.
        return playerName.toLowerCase(Locale.ROOT);
    }

    private static String getDisplayName(String playerName) {
        String key = normalizePlayerName(playerName);
        return getDisplayNameFromKey(key);
    }

    private static String getDisplayNameFromKey(String key) {
        // For a player who is only favorited, this falls back to the lowercased key itself, so
        // chat shows steve even if the sender typed Steve.
        String displayName = config.aliases.getOrDefault(key, key);

        if (config.favorites.contains(key)) {
            return GOLD_STAR_PREFIX + displayName + GOLD_STAR_SUFFIX;
        }

        return displayName;
    }

    /**
     * Start and end come from the matcher, so end is exclusive and both are positions within the
     * prefix, not the whole message.
     */
    @Environment(EnvType.CLIENT)
    private record PlayerNameMatch(int start, int end, String key) {
    }

    /**
     * The index points into the full message text, which is where the prefix and body are cut.
     */
    @Environment(EnvType.CLIENT)
    private record ChatSeparator(int index, String separator) {
    }

    /**
     * match is null when no name qualified, and reason says which case applied.
     */
    @Environment(EnvType.CLIENT)
    private record PlayerNameSearchResult(PlayerNameMatch match, String reason) {
    }

    @Environment(EnvType.CLIENT)
    private record ChatReplacementResult(String modifiedText, ChatReplacementDebug debug) {
        /**
         * Skipped results carry the unchanged text, so every change test treats them as no
         * rewrite.
         */
        private static ChatReplacementResult skipped(String text, String reason) {
            return new ChatReplacementResult(text, new ChatReplacementDebug(false, null, null, null, null, reason));
        }
    }

    /**
     * Fields other than reason are null for steps that were never reached, for example prefix and
     * body when no separator was found.
     */
    @Environment(EnvType.CLIENT)
    private record ChatReplacementDebug(boolean separatorFound, String separator, String prefix, String body, String matchedKey, String reason) {
    }
}
