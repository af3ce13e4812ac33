/*
 * End-to-end tests for the mod: each test starts a separate JVM running standin.GameClient, pipes
 * command and event lines into its standard input and checks the lines it prints. play owns the
 * process life cycle and fails the test on a nonzero exit, and assertShown matches expected lines
 * as an ordered subsequence of the output. Tests that pass the same game directory to two play
 * calls check what the config file carries from one process to the next.
 */
package com.obrevia.friendtags;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Each test starts the stand-in game client, which loads the mod through fabric.mod.json and its
 * mixin configs, types the given lines and reads what it prints.
 */
class FriendTagsTest {
    /**
     * Expected chat text for favourite Bob: each star is a gold coloured part, so it prints as §6★
     * followed by a §r reset.
     */
    private static final String STAR_BOB = "§6★§r Bob §6★§r";

    /**
     * Each call gives a new directory, so config written by one test never leaks into another.
     */
    private static Path newGameDir() throws IOException {
        // createTempDirectory needs its parent to exist already, so target/games is created first.
        Files.createDirectories(Path.of("target", "games"));
        return Files.createTempDirectory(Path.of("target", "games"), "game");
    }

    private static List<String> play(Path gameDir, String... lines) throws Exception {
        // Reuses this JVM's java binary and class path so the child sees the mod and the test
        // classes; standin.gameDir chooses where the child's config/ folder lives.
        Process game = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Dstandin.gameDir=" + gameDir, "-cp", System.getProperty("java.class.path"), "standin.GameClient")
                .redirectErrorStream(true)
                .start();
        // Closing standard input gives the child end of input; left open, the read below would
        // wait for output the child never finishes.
        try (OutputStream input = game.getOutputStream()) {
            // Every line, including the last, ends in a newline, so the final command is a
            // complete line.
            input.write(String.join("\n", lines).concat("\n").getBytes(StandardCharsets.UTF_8));
        }
        // All output is read before waitFor, so the child cannot stall on a full pipe while the
        // test waits for it to exit.
        List<String> output = new String(game.getInputStream().readAllBytes(), StandardCharsets.UTF_8).lines().toList();
        // A crash in the child fails the test, with the whole output as the message.
        assertEquals(0, game.waitFor(), String.join("\n", output));
        return output;
    }

    private static List<String> play(String... lines) throws Exception {
        return play(newGameDir(), lines);
    }

    /** Fails unless the output holds the expected lines in this order. */
    private static void assertShown(List<String> output, String... expected) {
        // Lines need not be adjacent, and each must equal an output line exactly; the search for
        // each starts just past the previous match, so with output [a, x, b], expecting a then b
        // passes (from becomes 1, then 3), while b then a fails.
        int from = 0;
        for (String line : expected) {
            int index = output.subList(from, output.size()).indexOf(line);
            if (index < 0) {
                fail("missing \"" + line + "\" in order in:\n" + String.join("\n", output));
            }
            from += index + 1;
        }
    }

    @Test
    void j1ModLoadsBothEntrypointsAndRegistersCommands() throws Exception {
        // The log line and the command feedback are checked in one run; a fresh directory has no
        // saved players.
        assertShown(play("/friendtags list"), "[main] INFO friendtags - FriendTags initialized.", "No players saved yet.");
    }

    @Test
    void j2Hello() throws Exception {
        assertShown(play("/friendtags hello"), "FriendTags is working!");
    }

    @Test
    void j3ChatDebugLogsOneLineAnEventWhileOn() throws Exception {
        // Only "chat <Steve> b" and "game c" arrive between on and off, so exactly two debug lines
        // are expected.
        List<String> output = play("chat <Steve> a", "/friendtags debug chat on", "chat <Steve> b", "game c",
                "/friendtags debug chat off", "chat <Steve> d");
        assertEquals(2, output.stream().filter(line -> line.contains("[FriendTags chat debug]")).count(), String.join("\n", output));
        assertShown(output, "FriendTags chat debug enabled.", "FriendTags chat debug disabled.");
    }

    @Test
    void j4SafeModeIsSavedAcrossRestarts() throws Exception {
        // Both runs share one directory: the second run's status reads ON only if the first run
        // saved it.
        Path gameDir = newGameDir();
        assertShown(play(gameDir, "/friendtags safemode", "/friendtags safemode on"),
                "FriendTags safe mode is OFF. Chat replacement, TAB ms, favorite sorting, and world name tags are enabled.",
                "FriendTags safe mode is ON. Chat replacement, TAB ms, favorite sorting, and world name tags are disabled. TAB nicknames stay enabled.");
        assertShown(play(gameDir, "/friendtags safemode status", "/friendtags safemode off"),
                "FriendTags safe mode is ON. Chat replacement, TAB ms, favorite sorting, and world name tags are disabled. TAB nicknames stay enabled.",
                "FriendTags safe mode is OFF. Chat replacement, TAB ms, favorite sorting, and world name tags are enabled.");
    }

    @Test
    void j5NicknameKeepsSpacesAndOneLowercaseKey() throws Exception {
        // Feedback echoes the name as typed, but both commands write the single key steve, so the
        // second nickname replaces the first.
        List<String> output = play("/friendtags nickname Steve Big Bob", "/friendtags nickname STEVE Rob the Builder", "/friendtags list");
        assertShown(output, "Nickname set: Steve -> Big Bob", "Nickname set: STEVE -> Rob the Builder", "Saved players:", "- steve -> Rob the Builder");
        assertFalse(output.contains("- steve -> Big Bob"));
    }

    @Test
    void j6FavoriteAndUnfavorite() throws Exception {
        // The second unfavorite shows the first one really removed the entry.
        assertShown(play("/friendtags favorite Steve", "/friendtags list", "/friendtags unfavorite steve", "/friendtags unfavorite steve"),
                "Favorite added: Steve", "§6★§r steve §6★§r", "Favorite removed: steve", "No favorite found for: steve");
    }

    @Test
    void j7RemoveDropsNicknameAndFavorite() throws Exception {
        // Removal by STEVE finds the lowercase key and drops the nickname and the favourite
        // together, leaving the list empty.
        assertShown(play("/friendtags nickname Steve Bob", "/friendtags favorite Steve", "/friendtags remove STEVE",
                        "/friendtags list", "/friendtags remove Steve"),
                "Player removed: STEVE", "No players saved yet.", "No saved player found for: Steve");
    }

    @Test
    void j8PreviewShowsFormattingCodes() throws Exception {
        // With no nickname, the preview shows the stored lowercase key.
        assertShown(play("/friendtags preview Steve", "/friendtags nickname Steve Bob", "/friendtags favorite steve", "/friendtags preview STEVE"),
                "Display name: steve", "Display name: " + STAR_BOB);
    }

    @Test
    void j9ListStarsFavorites() throws Exception {
        List<String> output = play("/friendtags nickname Steve Bob", "/friendtags favorite Alex", "/friendtags list");
        // Two checks, each anchored at the header, because the test fixes no order between the
        // steve and alex lines.
        assertShown(output, "Saved players:", "- steve -> Bob");
        assertShown(output, "Saved players:", "§6★§r alex §6★§r");
    }

    @Test
    void j10PlayerChatIsRewrittenInPlaceOfTheOriginal() throws Exception {
        // Only the sender is rewritten: "Steve" inside the message body stays, and Alex, who has
        // no nickname, passes through unchanged.
        List<String> output = play("/friendtags nickname Steve Bob", "/friendtags favorite Steve",
                "chat <Steve> hi Steve", "chat [VIP] Steve » hello", "chat <Alex> hi");
        assertShown(output, "<" + STAR_BOB + "> hi Steve", "[VIP] " + STAR_BOB + " » hello", "<Alex> hi");
        assertFalse(output.contains("<Steve> hi Steve"));
    }

    @Test
    void j11GameMessagesAreRewrittenButNotOverlays() throws Exception {
        // The overlay message keeps its original name.
        assertShown(play("/friendtags nickname Steve Bob", "game Steve: hi", "overlay Steve: hi"), "Bob: hi", "Steve: hi");
    }

    @Test
    void j12PacketsAreShownOnceRewrittenAndActionBarUnchanged() throws Exception {
        List<String> output = play("/friendtags nickname Steve Bob", "packet SYSTEM Steve: hi", "packet CHAT Steve: yo",
                "packet GAME_INFO Steve: bar", "packet SYSTEM Alex: hi");
        // The last four lines are compared exactly, so each packet is shown once, in order, and
        // the GAME_INFO line keeps "Steve".
        assertEquals(List.of("Bob: hi", "Bob: yo", "Steve: bar", "Alex: hi"), output.subList(output.size() - 4, output.size()));
    }

    @Test
    void j13TabShowsNicknameStarsAndPing() throws Exception {
        // Alex, who has no saved entry, shows neither stars nor a ping.
        assertShown(play("/friendtags nickname Steve Bob", "/friendtags favorite Steve", "join Steve 42", "join Alex 7", "tab"),
                "[TAB] §6★ §rBob§6 ★§r§7 42ms§r", "[TAB] Alex");
    }

    @Test
    void j14TabListsFavoritesFirstInVanillaOrder() throws Exception {
        // Joined as dave, Carl, bob, alice; favourites bob and dave come first, and each group is
        // in case-insensitive name order.
        List<String> output = play("join dave 1", "join Carl 1", "join bob 1", "join alice 1",
                "/friendtags favorite dave", "/friendtags favorite bob", "tab");
        assertEquals(List.of("[TAB] §6★ §rbob§6 ★§r§7 1ms§r", "[TAB] §6★ §rdave§6 ★§r§7 1ms§r", "[TAB] alice", "[TAB] Carl"),
                output.subList(output.size() - 4, output.size()));
    }

    @Test
    void j15WorldNameTagsShowNicknames() throws Exception {
        assertShown(play("/friendtags nickname Steve Bob", "nametag Steve", "nametag Alex"),
                "[name tag x1.0] Bob", "[name tag x1.0] Alex");
    }

    @Test
    void j16FavoriteNameTagsAreDrawnLarger() throws Exception {
        // The favourite's tag carries the stars and prints at scale 1.875, the non-favourite's at
        // 1.0.
        assertShown(play("/friendtags favorite Steve", "nametag Steve", "nametag Alex"),
                "[name tag x1.875] §6★ §rSteve§6 ★§r", "[name tag x1.0] Alex");
    }

    @Test
    void separatorEarliestWinsAndLongerOnATie() throws Exception {
        // "Steve -> Alex: hi" holds both "->" and ":"; the earlier "->" is taken, so Alex after it
        // stays unnicknamed.
        List<String> output = play("/friendtags nickname Steve Bob", "/friendtags nickname Alex Al", "/friendtags debug chat on",
                "game Steve -> Alex: hi", "game Steve >> hi");
        assertShown(output, "Bob -> Alex: hi", "Bob >> hi");
        // Pulls the token after "separator=" out of each debug line to check which separator was
        // chosen.
        assertShown(output.stream().filter(line -> line.contains("separator=")).map(line -> line.replaceAll(".* separator=(\\S+) .*", "$1")).toList(),
                "->", ">>");
    }

    @Test
    void onlyTheLastSavedNameOutsideBracketsBeforeTheSeparatorIsRewritten() throws Exception {
        // Cases in order: a name in brackets stays; Steve_2 is not the name Steve; only the
        // unbracketed Steve changes; only the later of two saved names changes; a name after the
        // separator stays.
        assertShown(play("/friendtags nickname Steve Bob", "/friendtags nickname Alex Al",
                        "game [Steve] Guest: hi", "game Steve_2: hi", "game [Steve] Steve: hi", "game Steve Alex: hi", "game Alex: hi Steve"),
                "[Steve] Guest: hi", "Steve_2: hi", "[Steve] Bob: hi", "Steve Al: hi", "Al: hi Steve");
    }

    @Test
    void incompleteOrUnknownCommandsGiveAnErrorLine() throws Exception {
        // Each failing line is echoed back, and the closing hello shows the client still runs
        // after the errors.
        assertShown(play("/friendtags nickname Steve", "/friendtags favorite", "/friendtags", "/friendtags hello"),
                "Unknown or incomplete command: /friendtags nickname Steve", "Unknown or incomplete command: /friendtags favorite",
                "Unknown or incomplete command: /friendtags", "FriendTags is working!");
    }

    @Test
    void configLoadsFromEmptyPartialOrMalformedFilesAndPersists() throws Exception {
        Path gameDir = newGameDir();
        Path configFile = gameDir.resolve("config").resolve("friendtags.json");
        Files.createDirectories(configFile.getParent());
        // An empty file loads as defaults: no players and safe mode off.
        Files.writeString(configFile, "");
        assertShown(play(gameDir, "/friendtags list", "/friendtags safemode status"), "No players saved yet.", "FriendTags safe mode is OFF. Chat replacement, TAB ms, favorite sorting, and world name tags are enabled.");

        // Malformed JSON, with a trailing comma and a missing brace, still loads as an empty
        // config rather than stopping the client.
        Files.writeString(configFile, "{\"aliases\": {\"steve\": \"Bob\",}");
        assertShown(play(gameDir, "/friendtags list"), "No players saved yet.");

        // A file holding only safeMode loads with no players, and saving new entries must keep
        // safeMode true, as the next run shows.
        Files.writeString(configFile, "{\"safeMode\": true}");
        assertShown(play(gameDir, "/friendtags list", "/friendtags favorite Alex", "/friendtags nickname Steve Bob"),
                "No players saved yet.", "Favorite added: Alex", "Nickname set: Steve -> Bob");
        assertShown(play(gameDir, "/friendtags safemode status", "/friendtags list"),
                "FriendTags safe mode is ON. Chat replacement, TAB ms, favorite sorting, and world name tags are disabled. TAB nicknames stay enabled.",
                "- steve -> Bob");
    }

    @Test
    void safeModeKeepsOnlyTabNicknames() throws Exception {
        // In safe mode the TAB line keeps nickname and stars but drops the ping; Alex lists before
        // Steve, so favourites are not moved to the top; chat, game, packet and name tag output
        // stay as they came, the tag at scale 1.0.
        List<String> output = play("/friendtags nickname Steve Bob", "/friendtags favorite Steve", "/friendtags safemode on",
                "join Alex 5", "join Steve 42", "tab", "chat <Steve> hi", "game Steve: hi", "packet SYSTEM Steve: yo", "nametag Steve");
        assertShown(output, "[TAB] Alex", "[TAB] §6★ §rBob§6 ★§r", "<Steve> hi", "Steve: hi", "Steve: yo", "[name tag x1.0] Steve");
    }

    @Test
    void ownPingComesFromASidebarScoreNamedPing() throws Exception {
        // The local player Alex shows 35 from "Your PING", not 99 from "Pinging" or the joined
        // latency 80; Steve keeps his joined 42.
        assertShown(play("/friendtags nickname Alex Al", "/friendtags nickname Steve Bob", "me Alex", "join Alex 80", "join Steve 42",
                        "sidebar Pinging 99", "sidebar Your PING 35", "tab"),
                "[TAB] Al§7 35ms§r", "[TAB] Bob§7 42ms§r");
    }
}
