/*
 * Drives the config and daily console commands through one HostServer in a JUnit temp directory,
 * checking both the console text that server.type returns and the questory-common.hjson file on
 * disk. Both tests share the static server and config path, so whatever one test writes into the
 * file is still there for the other, in whichever order JUnit runs them. The assertions therefore
 * check values set earlier in the same test.
 */
package org.braretec.questory.commands;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.braretec.questory.host.HostServer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Config status/backup/list-backups/restore/reload and daily status/enable/disable/seturl/reload. */
class ConfigCommandsTest {
    @TempDir
    static Path dir;
    static HostServer server;
    static Path config;

    @BeforeAll
    static void boot() throws Exception {
        server = new HostServer(dir);
        // Only the path is stored here; the tests expect the server to have written this file by
        // the time the first command runs.
        config = dir.resolve("config/questory-common.hjson");
    }

    @Test
    void backupListRestoreStatusReload() throws Exception {
        // type runs the lines in order and returns their combined output, each line prefixed by
        // its sender, here "[console]".
        String out = server.type("questify config status", "questify config backup before_edit",
                "questify config list-backups");
        assertTrue(out.contains("[console] Current Version: 1.2.0") && out.contains("[console] Up to Date: ✓"), out);
        assertTrue(out.contains("[console] Backup created: questory-common.hjson."), out);
        // (?s) lets .* span line breaks, so the whole output collapses to the parenthesised name:
        // <8 digits>_<6 digits> plus the label passed to backup. If nothing matches, replaceAll
        // returns the output unchanged and the exists check below fails.
        String name = out.replaceAll("(?s).*\\((questory-common\\.hjson\\.\\d{8}_\\d{6}\\.before_edit\\.backup)\\).*", "$1");
        assertTrue(Files.exists(dir.resolve("config/questory-backups").resolve(name)), out);

        // Changing the stored URL gives the restore a visible difference to undo.
        server.type("questify daily seturl http://127.0.0.1:9/edited");
        assertTrue(Files.readString(config).contains("http://127.0.0.1:9/edited"));
        out = server.type("questify config restore " + name, "questify daily status", "questify config reload");
        assertTrue(out.contains("[console] Config restored from: " + name), out);
        // After the restore, neither the daily status text nor the file may still hold the edited
        // URL.
        assertFalse(out.contains("/edited") || Files.readString(config).contains("/edited"), out);
        assertTrue(out.contains("[console] Config reloaded successfully"), out);
        // A name with no backup file behind it must report failure.
        out = server.type("questify config restore missing.backup");
        assertTrue(out.contains("[console] Failed to restore backup"), out);

        // the oldest of ten backups is restored, though the backup taken before restoring prunes it
        Path backups = dir.resolve("config/questory-backups");
        // This is the only backup with a distinctive URL, so the final status shows whether this
        // exact file's content was applied.
        String oldest = "questory-common.hjson.20200101_000000.old.backup";
        Files.writeString(backups.resolve(oldest), Files.readString(config)
                .replaceAll("\"dailyRemoteUrl\": \"[^\"]*\"", "\"dailyRemoteUrl\": \"http://127.0.0.1:9/oldest\""));
        // The ternary zero-pads single digits: i=2 yields "...0102", i=10 yields "...0110", which
        // keeps the fixed-width timestamp form.
        for (int i = 2; i <= 10; i++) {
            Files.writeString(backups.resolve("questory-common.hjson.202001" + (i < 10 ? "0" : "") + i + "_000000.old.backup"),
                    Files.readString(config));
        }
        out = server.type("questify config restore " + oldest, "questify daily status");
        assertTrue(out.contains("[console] Config restored from: " + oldest) && out.contains("url=http://127.0.0.1:9/oldest"), out);
    }

    @Test
    void dailyCommandsAnswerAndSaveTheConfig() throws Exception {
        // seturl, enable and status run in one call, so the status line reflects both changes.
        String out = server.type("questify daily seturl http://127.0.0.1:9/daily.json", "questify daily enable",
                "questify daily status");
        assertTrue(out.contains("[console] Daily URL set") && out.contains("[console] Daily enabled"), out);
        assertTrue(out.contains("[console] Daily {enabled=true, id=, url=http://127.0.0.1:9/daily.json"), out);
        assertTrue(Files.readString(config).contains("\"dailyEnable\": true"));

        out = server.type("questify daily disable", "questify daily reload", "questify daily status");
        // The test expects reload to fail with this URL while the disable still holds and is
        // saved.
        assertTrue(out.contains("[console] Daily disabled") && out.contains("[console] Daily reload failed"), out);
        assertTrue(out.contains("[console] Daily {enabled=false"), out);
        assertTrue(Files.readString(config).contains("\"dailyEnable\": false"));
    }
}
