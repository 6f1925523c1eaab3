package dev.evrovia.starcodes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Drives the plug-in through the stand-in server as its console does: a step is a console line, or
 * a Runnable that edits or checks the plug-in's files when it is reached.
 */
class StarCodesTest {
    /**
     * JUnit gives each test a new empty folder to use as the server folder, so every run starts
     * from the files the plug-in creates on enable and carries no state from another test.
     */
    @TempDir
    Path dir;

    private String run(Object... steps) throws Exception {
        Iterator<Object> next = List.of(steps).iterator();
        // Server.run only calls readLine, so this override answers every read: it runs each
        // Runnable it reaches and returns the first String after them, and the null reader
        // underneath is never read.
        BufferedReader input = new BufferedReader(Reader.nullReader()) {
            @Override
            public String readLine() {
                while (next.hasNext()) {
                    Object step = next.next();
                    // A step that is neither String nor Runnable fails the cast. That, or any
                    // failed check or I/O error inside a Runnable, is thrown out of readLine,
                    // outside Server.run's per-line catch, so it ends the test instead of being
                    // printed as SEVERE.
                    if (step instanceof String line) return line;
                    ((Runnable) step).run();
                }
                // Null ends Server.run's loop as stop would, so Runnables after the last String
                // still run before the plug-in is disabled.
                return null;
            }
        };
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Autoflush and UTF-8 match the decoding in the return below, so the » in messages comes
        // back intact.
        new Server(dir.toFile(), new PrintStream(out, true, StandardCharsets.UTF_8)).run(input);
        return out.toString(StandardCharsets.UTF_8);
    }

    private String read(String name) {
        try {
            return Files.readString(dir.resolve("plugins/StarCodes/" + name));
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    /**
     * This is returned as a step rather than done at once, so the write happens when the reader
     * reaches it, after the plug-in has handled the lines before it.
     */
    private Runnable write(String name, String text) {
        return () -> {
            try {
                Files.writeString(dir.resolve("plugins/StarCodes/" + name), text);
            } catch (IOException exception) {
                throw new UncheckedIOException(exception);
            }
        };
    }

    private Runnable edit(String name, String from, String to) {
        // The file is read when the step runs, so this edits what the plug-in last saved. Every
        // occurrence of from is replaced; if from is absent, the file is rewritten unchanged,
        // which shows only later in the assertions.
        return () -> write(name, read(name).replace(from, to)).run();
    }

    private Runnable check(String name, String text, boolean present) {
        return () -> assertEquals(present, read(name).contains(text), name + " holding " + text);
    }

    private static int count(String output, String text) {
        // Splitting with limit -1 keeps trailing empty parts, so a match at the very end is
        // counted: x]y] split on ] gives three parts, so count is 2. Pattern.quote makes brackets
        // and other regex signs literal.
        return output.split(Pattern.quote(text), -1).length - 1;
    }

    @Test
    void startCreatesFilesAndSavesOnStop() throws Exception {
        // The checks run while the plug-in is enabled and show the three files it created. The
        // writes then overwrite two of them, and the assertion after run shows that stopping saved
        // the plug-in's own state over the edits.
        String out = run(check("config.yml", "code-format-regex", true), check("codes.yml", "codes: {}", true),
                check("data.yml", "{}", true), write("codes.yml", "edited: true"), write("data.yml", "edited: true"));
        assertTrue(out.contains("[INFO] [StarCodes] StarCodes enabled. Author: Alex Sample. Folia mode: false"), out);
        assertFalse(read("codes.yml").contains("edited") || read("data.yml").contains("edited"), "saved on stop");
    }

    @Test
    void redeemRunsRewardsAndRecordsTheUse() throws Exception {
        // Trace: SUMMER and summer both resolve to the code summer, so the first redeems and the
        // second hits the per-player-once rule. The blank second command runs nothing, hence one
        // [server runs] line. !! fails the format, and no argument or two arguments give the usage
        // line. The console may not redeem, and tab completion of /code offers nothing.
        String out = run(
                write("codes.yml", "codes:\n  summer:\n    commands: ['/give %player% %uuid% %code% %code_upper%', ' ']\n"
                        + "  closed: {enabled: false}\n  none: {max-global-uses: 0}\n"),
                "starcodes reload",
                "@Steve /code SUMMER", "@Steve /code summer", "@Steve /code closed", "@Steve /code none",
                "@Steve /code nope", "@Steve /code !!", "@Steve /code", "@Steve /code a b", "code summer",
                "@Steve :tab /code s");
        // The UUID that %uuid% expanded to is captured, so the next lines can find it recorded in
        // data.yml as that player's use.
        Matcher reward = Pattern.compile("\\[server runs] give Steve ([0-9a-f-]{36}) summer SUMMER\n").matcher(out);
        assertTrue(reward.find(), out);
        assertEquals(1, count(out, "[server runs]"));
        assertTrue(read("data.yml").contains(reward.group(1) + ": true"));
        assertTrue(out.contains("[INFO] [StarCodes] Steve redeemed code summer\n"
                + "[to Steve] StarCodes » You redeemed SUMMER!\n"
                + "[to Steve] StarCodes » You have already used that code.\n"
                + "[to Steve] StarCodes » That code is disabled.\n"
                + "[to Steve] StarCodes » That code has no uses left.\n"
                + "[to Steve] StarCodes » That code does not exist.\n"
                + "[to Steve] StarCodes » That is not a valid code.\n"
                + "[to Steve] StarCodes » Usage: /code <code>\n"
                + "[to Steve] StarCodes » Usage: /code <code>\n"
                + "[to CONSOLE] StarCodes » Only players can do that.\n"
                + "[tab] \n"), out);
    }

    @Test
    void adminCommandsManageCodes() throws Exception {
        // Bad! fails the format, while SUMMER is stored as summer. One redeem then shows in info
        // as uses=1, and commands=1 is the command a new code starts with. Deleting twice gives
        // not-found the second time. Info without a code, or an unknown subcommand, gives the
        // usage line. The last asserts show that deletion clears both files.
        String out = run(
                "starcodes create Bad!", "starcodes create SUMMER", "@Steve /code summer",
                "starcodes info Summer", "@Steve :tab /starcodes ", "@Steve :tab /starcodes info s",
                "@Steve :tab /starcodes create s", "starcodes delete summer", "starcodes delete summer",
                "starcodes info", "starcodes what");
        assertTrue(out.contains("[to CONSOLE] StarCodes » That is not a valid code.\n"
                + "[to CONSOLE] StarCodes » Code summer created.\n"), out);
        assertTrue(out.contains("[to CONSOLE] StarCodes » summer | enabled=true | uses=1 | commands=1\n"
                + "[tab] gui, reload, create, delete, info\n"
                + "[tab] summer\n"
                + "[tab] \n"
                + "[to CONSOLE] StarCodes » Code summer deleted.\n"
                + "[to CONSOLE] StarCodes » That code does not exist.\n"
                + "[to CONSOLE] StarCodes » Usage: /starcodes [gui|reload|create|delete|info] [code]\n"
                + "[to CONSOLE] StarCodes » Usage: /starcodes [gui|reload|create|delete|info] [code]\n"), out);
        assertFalse(read("codes.yml").contains("summer"));
        assertFalse(read("data.yml").contains("summer"));
    }

    @Test
    void reloadReadsEditsOnDisk() throws Exception {
        // Edits made on disk take effect only through reload. After it, enabled=false and uses=7
        // come from the files, and the new prefix and the {3,4} length limit apply, so the
        // seven-letter toolong is refused. The edit back to enabled: true is made without a reload
        // command, so the Enabled in Steve's menu shows that clicking slot 50 reloads before the
        // menu is shown again.
        String out = run(
                "starcodes create summer",
                edit("codes.yml", "enabled: true", "enabled: false"),
                write("data.yml", "uses:\n  summer:\n    total: 7\n"),
                edit("config.yml", "<gold>StarCodes <dark_gray>» </dark_gray>", "[SC] "),
                edit("config.yml", "{3,32}", "{3,4}"),
                "starcodes reload", "starcodes info summer", "starcodes create toolong",
                edit("codes.yml", "enabled: false", "enabled: true"),
                "@Steve /starcodes", "@Steve :click 50");
        assertTrue(out.contains("[to CONSOLE] [SC] Configuration, codes and data reloaded.\n"
                + "[to CONSOLE] StarCodes » summer | enabled=false | uses=7 | commands=1\n"
                + "[to CONSOLE] [SC] That is not a valid code.\n"), out);
        assertTrue(out.contains("[to Steve] [SC] Configuration, codes and data reloaded.\n"
                + "[menu for Steve] StarCodes Admin\n"
                + "  10 NETHER_STAR summer | ID: summer | Status: Enabled | Used: 7 |"), out);
    }

    @Test
    void mainMenuPagesCodesSortedById() throws Exception {
        // Codes are created in reverse, c29 first, so the first page running from c01 at slot 10
        // to c28 at slot 43 shows they are sorted by id. c29 lands at slot 10 of page two after
        // Next (slot 53), and Previous (slot 45) reprints c01, so it is counted twice.
        List<Object> steps = new ArrayList<>();
        for (int i = 29; i >= 1; i--) steps.add(String.format("starcodes create c%02d", i));
        steps.addAll(List.of("starcodes", "@Steve /starcodes", "@Steve :click 53", "@Steve :click 45"));
        String out = run(steps.toArray());
        assertTrue(out.contains("[to CONSOLE] StarCodes » Only players can do that.\n[menu for Steve] StarCodes Admin\n"
                + "  10 NETHER_STAR c01 | ID: c01 | Status: Enabled | Used: 0 | Per-player once: true | Commands: 1 |  | Click to edit.\n"), out);
        assertTrue(out.contains("  43 NETHER_STAR c28 |"), out);
        assertTrue(out.contains("[menu for Steve] StarCodes Admin\n  10 NETHER_STAR c29 |"), out);
        assertTrue(out.contains("  45 ARROW Previous Page | Go back one page.\n"), out);
        assertTrue(out.contains("  53 ARROW Next Page | Go forward one page.\n"), out);
        assertEquals(2, count(out, "  10 NETHER_STAR c01 |"), "Previous goes back to the first page");
    }

    @Test
    void createFromMenuOpensEditorOrMainMenu() throws Exception {
        // Slot 49 of the main menu asks for a code in chat. Winter is created as winter and its
        // editor opens, while an invalid reply sends Steve back to the main menu with no code
        // made.
        String out = run("@Steve /starcodes", "@Steve :click 49", "@Steve Winter",
                "@Steve /starcodes", "@Steve :click 49", "@Steve no!");
        assertTrue(out.contains("[to Steve] StarCodes » Type the new code in chat, or cancel to abort.\n"
                + "click 49 cancelled: true\n"
                + "[to Steve] StarCodes » Code winter created.\n"
                + "[menu for Steve] Edit: winter\n"), out);
        assertTrue(out.contains("[to Steve] StarCodes » That is not a valid code.\n[menu for Steve] StarCodes Admin\n"), out);
        assertTrue(read("codes.yml").contains("  winter:\n"));
    }

    @Test
    void editorChangesAreSaved() throws Exception {
        // Editor slots: 20 toggles enabled, 21 toggles per-player once, 22 takes a display name
        // and 23 takes a global limit. Trace for 23: 5 is stored, lots is refused and the editor
        // reopens with 5 kept, and -3 is stored as -1 and shown as Unlimited. Then 49 returns to
        // the main menu, 10 reopens the editor and 32 deletes the code.
        String out = run("starcodes create summer", "@Steve /starcodes", "@Steve :click 10",
                "@Steve :click 20", check("codes.yml", "enabled: false", true),
                "@Steve :click 21", check("codes.yml", "per-player-once: false", true),
                "@Steve :click 22", "@Steve <red>Shiny", check("codes.yml", "display-name: <red>Shiny", true),
                "@Steve :click 23", "@Steve 5", "@Steve :click 23", "@Steve lots",
                check("codes.yml", "max-global-uses: 5", true),
                "@Steve :click 23", "@Steve -3", check("codes.yml", "max-global-uses: -1", true),
                "@Steve :click 49", "@Steve :click 10", "@Steve :click 32");
        assertTrue(out.contains("  4 GRAY_DYE Shiny | ID: summer | Status: Disabled | Used: 0/5 | Per-player once: false |"), out);
        assertTrue(out.contains("[to Steve] StarCodes » That is not a valid code.\n[menu for Steve] Edit: summer\n"), out);
        assertTrue(out.contains("  23 CLOCK Max Global Uses | Current: Unlimited |"), out);
        assertTrue(out.contains("[to Steve] StarCodes » Code summer deleted.\n[menu for Steve] StarCodes Admin\n"), out);
        assertFalse(read("codes.yml").contains("summer"));
    }

    @Test
    void rewardCommandsAreListedAddedAndRemoved() throws Exception {
        // Slot 24 opens the command list and slot 50 asks for a new command. The replies have two
        // spaces, so Server.handle's action starts with a space and goes to chat rather than
        // running as /give; the plug-in stores the command without the slash. The saved list
        // starts with the give command, so the say command a new code starts with was removed.
        String out = run("starcodes create summer", "@Steve /starcodes", "@Steve :click 10", "@Steve :click 24",
                "@Steve :click 50", "@Steve  /give %player% diamond", "@Steve :click 50", "@Steve  /",
                "@Steve :click 10", "@Steve :click 49");
        assertTrue(out.contains("[menu for Steve] Commands: summer\n  10 PAPER Command #1 | Left click to remove. |  | say %player% redeemed %code%!\n"), out);
        assertTrue(out.contains("  11 PAPER Command #2 | Left click to remove. |  | give %player% diamond\n"), out);
        assertTrue(out.contains("click 10 cancelled: true\n[menu for Steve] Edit: summer\n"), out);
        assertTrue(read("codes.yml").contains("    commands:\n    - give %player% diamond\n"), read("codes.yml"));
    }

    @Test
    void promptsAreHiddenCancelledAndDroppedOnQuit() throws Exception {
        // Trace: the editor's limit prompt and slot 30's prompt are each cancelled and return to
        // the menu they belong to, the editor and the command list. CaNcEl shows the word is
        // matched in any case. Slot 49 then steps back from list to editor to main menu, whose
        // create prompt is cancelled too. The last prompt is still open when Steve quits, so
        // winter afterwards is plain chat and creates nothing.
        String out = run("starcodes create summer", "@Steve /starcodes", "@Steve :click 10", "@Steve :click 23",
                "@Steve CaNcEl", "@Steve :click 30", "@Steve cancel", "@Steve :click 49", "@Steve :click 49",
                "@Steve :click 49", "@Steve cancel", "@Steve :click 49", "@Steve :quit", "@Steve winter");
        assertTrue(out.contains("[to Steve] StarCodes » Input cancelled.\n[menu for Steve] Edit: summer\n"), out);
        assertTrue(out.contains("[to Steve] StarCodes » Input cancelled.\n[menu for Steve] Commands: summer\n"), out);
        assertTrue(out.contains("[to Steve] StarCodes » Input cancelled.\n[menu for Steve] StarCodes Admin\n"), out);
        assertFalse(out.contains("<Steve> CaNcEl") || out.contains("<Steve> cancel"), out);
        assertTrue(out.contains("<Steve> winter\n"), out);
        assertFalse(read("codes.yml").contains("winter"));
    }

    @Test
    void menusCancelEveryClickAndDrag() throws Exception {
        // Slot 0, slot 60 (past the menu's end, so its item is null) and a drag are all cancelled,
        // and endsWith shows nothing else was printed after them.
        String out = run("@Steve /starcodes", "@Steve :click 0", "@Steve :click 60", "@Steve :drag 10");
        assertTrue(out.endsWith("click 0 cancelled: true\nclick 60 cancelled: true\ndrag 10 cancelled: true\n[INFO] Disabling StarCodes\n"), out);
    }

    @Test
    void globalLimitIsReachedExactlyAndMinusOneIsUnlimited() throws Exception {
        // limited allows two uses across all players, so Steve and Alex redeem and Bob is refused.
        // free sets no limit and turns per-player-once off, so Steve redeems it three times: 2 + 3
        // = 5 redeems, and total: 3.
        String out = run(write("codes.yml", "codes:\n  limited: {per-player-once: false, max-global-uses: 2}\n"
                        + "  free: {per-player-once: false}\n"),
                "starcodes reload", "@Steve /code limited", "@Alex /code limited", "@Bob /code limited",
                "@Steve /code free", "@Steve /code free", "@Steve /code free");
        assertEquals(5, count(out, "You redeemed"), out);
        assertEquals(1, count(out, "That code has no uses left."), out);
        assertTrue(read("data.yml").contains("  free:\n    total: 3\n"), read("data.yml"));
    }

    @Test
    void codesAreNormalizedByTheSettings() throws Exception {
        // WINTER in codes.yml is found as winter and rewritten lowercase when the create saves
        // codes.yml. With lowercasing off and the unparsable regex [, the plug-in warns and uses
        // its fallback pattern. That keeps Summer as typed and refuses ab, and info summer then
        // misses Summer.
        String out = run(write("codes.yml", "codes:\n  WINTER: {}\n"), "starcodes reload", "starcodes info winter",
                "starcodes create autumn", check("codes.yml", "WINTER", false),
                edit("config.yml", "normalize-codes-to-lowercase: true", "normalize-codes-to-lowercase: false"),
                edit("config.yml", "'^[a-zA-Z0-9_-]{3,32}$'", "'['"),
                "starcodes reload", "starcodes create Summer", "starcodes create ab", "starcodes info summer");
        assertTrue(out.contains("[to CONSOLE] StarCodes » winter | enabled=true"), out);
        assertTrue(out.contains("[WARNING] [StarCodes] Invalid code-format-regex in config.yml. Falling back to safe default."), out);
        assertTrue(out.contains("Code Summer created.\n[to CONSOLE] StarCodes » That is not a valid code.\n"
                + "[to CONSOLE] StarCodes » That code does not exist.\n"), out);
        assertTrue(read("codes.yml").contains("  Summer:\n"), read("codes.yml"));
    }

    @Test
    void usageDataFollowsItsRules() throws Exception {
        // After the reload over a hand-written data.yml and Alex's redeem, data.yml holds total 5
        // and a last-use entry, and no longer has the non-UUID key; deleting summer then removes
        // its usage. With both flags turned off, winter's redeem is absent from data.yml until the
        // stop saves it, and deleting winter keeps its total: 1.
        run("starcodes create summer",
                write("data.yml", "uses:\n  summer:\n    total: 4\n    players:\n      not-a-uuid: true\n"),
                "starcodes reload", "@Alex /code summer",
                check("data.yml", "not-a-uuid", false), check("data.yml", "total: 5", true),
                check("data.yml", "last-use:\n  summer:", true),
                "starcodes delete summer", check("data.yml", "summer", false),
                edit("config.yml", "save-after-each-redeem: true", "save-after-each-redeem: false"),
                edit("config.yml", "delete-usage-data-when-code-is-deleted: true", "delete-usage-data-when-code-is-deleted: false"),
                "starcodes reload", "starcodes create winter", "@Alex /code winter", check("data.yml", "winter", false),
                "starcodes delete winter");
        assertTrue(read("data.yml").contains("  winter:\n    total: 1\n"), read("data.yml"));
    }

    @Test
    void missingMessageIsNamed() throws Exception {
        // With the code-not-found key renamed, the plug-in sends the key's name in place of the
        // text, still with the prefix.
        String out = run(edit("config.yml", "  code-not-found:", "  unused:"), "starcodes reload", "starcodes info nope");
        assertTrue(out.contains("[to CONSOLE] StarCodes » Missing message: code-not-found\n"), out);
    }
}
