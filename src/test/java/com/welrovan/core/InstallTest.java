/*
 * Robolectric tests of the splash screen's installs and updates, driven by install_type,
 * update_type or a stored resume_type. Each test starts the splash with an intent, waits until it
 * hands over to the main screen, and then checks the files unpacked under cyteRel, the versions
 * recorded in vrs.json and the settings left behind. The failure tests swap in a server that
 * serves a chosen folder and wait for the button and status text that the splash shows for each
 * kind of failure.
 */
package com.welrovan.core;

import static com.welrovan.core.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import com.client.core.R;
import com.welrovan.core.ui.activities.main.MainActivity;
import com.welrovan.core.ui.activities.splash.SplashActivity;
import com.welrovan.core.utils.Utilities;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.UpdateServer;

/** Installing, updating and resuming game data from the splash. */
@RunWith(RobolectricTestRunner.class)
public class InstallTest extends ServerTest {
    private static Intent with(String extra, int type) {
        // Builds a splash intent with one int extra, either install_type or update_type.
        return new Intent(app(), SplashActivity.class).putExtra(extra, type);
    }

    private static JSONObject vrs() throws Exception {
        // Parses vrs.json in the game folder, where the installed versions of the files and the
        // modpack are recorded.
        return new JSONObject(read(cyteRel("vrs.json")));
    }

    private static int resumeType() {
        // Integer.MAX_VALUE is returned only when no resume_type is stored, meaning nothing is
        // left to resume.
        return app().getSharedPreferences("cyterel-settings", Context.MODE_PRIVATE).getInt("resume_type", Integer.MAX_VALUE);
    }

    @Test
    public void gameInstallUnpacksCacheAndFiles() throws Exception {
        SplashActivity splash = splash(server, with("install_type", 0));
        waitStarted(splash, MainActivity.class);
        assertEquals("player data\n", read(cyteRel("texdb/player.img")));
        assertEquals("files v3\n", read(cyteRel("SAMP/files.txt")));
        assertEquals(3, vrs().getInt("files"));
        assertEquals(Integer.MAX_VALUE, resumeType());
    }

    @Test
    public void updateOneVersionAtATimeWhenFewBehind() throws Exception {
        Utilities.VERSIONS.LOCAL.INSTANCE.setFILES(1);
        SplashActivity splash = splash(server, with("update_type", 0));
        waitStarted(splash, MainActivity.class);
        assertFalse(cyteRel("SAMP/files_v1.txt").exists());
        assertTrue(cyteRel("SAMP/files_v2.txt").exists());
        assertTrue(cyteRel("SAMP/files_v3.txt").exists());
        assertFalse(server.requests.contains("GET /files.zip"));
        assertEquals(3, vrs().getInt("files"));
    }

    @Test
    public void modpackInstallThenRemoval() throws Exception {
        SplashActivity splash = splash(server, with("install_type", 4));
        waitStarted(splash, MainActivity.class);
        assertEquals("modpack v2\n", read(cyteRel("texdb/modpack.txd")));
        assertEquals(2, vrs().getInt("modpack"));
        assertTrue(app().getSharedPreferences("cyterel-settings", 0).getBoolean("modpack_is_installed", false));

        SplashActivity removal = splash(server, with("install_type", 5));
        waitStarted(removal, MainActivity.class);
        assertEquals("original\n", read(cyteRel("texdb/modpack.txd")));
        assertFalse(vrs().has("modpack"));
        // The default of true here means the flag must be stored as false, not merely missing.
        assertFalse(app().getSharedPreferences("cyterel-settings", 0).getBoolean("modpack_is_installed", true));
    }

    /** Leaves the first 40 bytes of files.zip as a partial download and resumes the files install. */
    private byte[] resume() throws Exception {
        // This is the archive that the test server serves, so its first 40 bytes match what a real
        // interrupted download would have left.
        byte[] whole = Files.readAllBytes(new File("stubs/server-data/files.zip").toPath());
        File partial = new File(app().getExternalFilesDir(null), "files.zip");
        partial.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(partial)) {
            out.write(whole, 0, 40);
        }
        // resume_type 1 tells a splash started with no extra which install to resume; it is the
        // same type that the failed install_type 1 stores in
        // serverErrorShowsMessageAndResumeButton.
        app().getSharedPreferences("cyterel-settings", 0).edit().putInt("resume_type", 1).commit();
        SplashActivity splash = splash(server, new Intent(app(), SplashActivity.class));
        waitStarted(splash, MainActivity.class);
        assertEquals("files v3\n", read(cyteRel("SAMP/files.txt")));
        return whole;
    }

    @Test
    public void partialDownloadIsResumedWithRange() throws Exception {
        byte[] whole = resume();
        // The request must ask only for the missing tail, starting at byte 40; for a 1000-byte
        // archive the logged request would read bytes=40-1000. The request log is the failure
        // message, so a mismatch shows what was sent.
        assertTrue(server.requests.toString(), server.requests.contains("GET /files.zip bytes=40-" + whole.length));
    }

    @Test
    public void partialDownloadIsReplacedWhenTheServerIgnoresRange() throws Exception {
        // With ranges off, the server answers with the whole archive, and resume still expects
        // files v3, so the 40 kept bytes must be replaced rather than appended to.
        server.ranges = false;
        resume();
    }

    /** A server folder with the links and versions and no archive. */
    private static File linksOnly() throws Exception {
        // Only the links and versions are copied, so any request for files.zip from this folder
        // finds no archive.
        File root = Files.createTempDirectory("server").toFile();
        for (String name : new String[]{"links.json", "versions.json"}) {
            Files.copy(new File("stubs/server-data", name).toPath(), new File(root, name).toPath());
        }
        return root;
    }

    /** Serves the folder, installs the files and returns the splash once it shows the button and message. */
    private SplashActivity failing(File root, int button, int message) throws Exception {
        // The shared server is closed before being replaced with one that serves root, and the
        // splash is pointed at the new one.
        server.close();
        server = new UpdateServer(root, 0);
        SplashActivity splash = splash(server, with("install_type", 1));
        View shown = splash.findViewById(button);
        waitFor("the button", () -> shown.getVisibility() == View.VISIBLE);
        assertEquals(splash.getString(message),
                ((TextView) splash.findViewById(R.id.text_progress_status)).getText().toString());
        return splash;
    }

    @Test
    public void serverErrorShowsMessageAndResumeButton() throws Exception {
        // With no archive on the server, the install stops with the object_storage message and the
        // resume button, and it stores resume_type 1 so that a later start can resume.
        failing(linksOnly(), R.id.button_resume, R.string.object_storage);
        assertEquals(1, resumeType());
    }

    /** Serves the files archive as given, and returns the splash once it shows the retry button. */
    private SplashActivity damaged(File root, byte[] zip) throws Exception {
        Files.write(new File(root, "files.zip").toPath(), zip);
        return failing(root, R.id.button_bad_archive, R.string.damaged_archive);
    }

    @Test
    public void damagedArchiveShowsRetryButton() throws Exception {
        byte[] zip = Files.readAllBytes(new File("stubs/server-data/files.zip").toPath());
        byte[] bad = zip.clone();
        // Ten bytes, 40 to 49, are XORed with 0x5a, which changes every one of them while the
        // archive keeps its length.
        for (int i = 40; i < 50; i++) bad[i] ^= 0x5a;  // inside the deflated data of the entry
        damaged(linksOnly(), bad);
    }

    @Test
    public void cutArchiveShowsRetryWhichDownloadsItAgain() throws Exception {
        File root = linksOnly();
        byte[] zip = Files.readAllBytes(new File("stubs/server-data/files.zip").toPath());
        // Half the archive is served first, so the install fails as a damaged archive; the whole
        // archive is then put in place before the retry is pressed.
        SplashActivity splash = damaged(root, java.util.Arrays.copyOf(zip, zip.length / 2));
        Files.write(new File(root, "files.zip").toPath(), zip);
        splash.findViewById(R.id.button_bad_archive).performClick();
        waitStarted(splash, MainActivity.class);
        // The startsWith filter counts plain and ranged requests alike, so exactly two means one
        // failed fetch followed by a single new download.
        assertEquals(2, server.requests.stream().filter(r -> r.startsWith("GET /files.zip")).count());
        assertEquals("files v3\n", read(cyteRel("SAMP/files.txt")));
    }

    @Test
    public void launcherInstallPromptsThroughFileProviderAndRetriesWhenRefused() {
        SplashActivity splash = splash(server, with("install_type", 6));
        waitFor("the install prompt", () -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null);
        assertTrue(new File(app().getExternalFilesDir(null), "launcher.apk").exists());
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        settle(0);
        Intent install;
        // Activities started for a result before the install are skipped; the loop stops at the
        // first ACTION_INSTALL_PACKAGE intent.
        do {
            install = org.robolectric.Shadows.shadowOf(splash).getNextStartedActivityForResult().intent;
        } while (!Intent.ACTION_INSTALL_PACKAGE.equals(install.getAction()));
        assertEquals("content://com.cyterel.launcher.provider/external_files/launcher.apk", install.getData().toString());

        // RESULT_CANCELED is the answer the package installer gives when the user refuses the
        // install.
        org.robolectric.Shadows.shadowOf(splash).receiveResult(install, android.app.Activity.RESULT_CANCELED, null);
        settle(0);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.button_bad).getVisibility());
        assertEquals("Не удалось установить лаунчер",
                ((TextView) splash.findViewById(R.id.text_progress_status)).getText().toString());
    }
}
