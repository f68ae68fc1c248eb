package com.fennovel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.fennovel.app.common.C;
import com.fennovel.app.entitys.EventBusModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import de.greenrobot.event.EventBus;

/** The new version offered when the main screen opens, downloaded and installed. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        // a device's storage: mounted, its public Download folder under the external storage root
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // With the public directory set to the storage root, DIRECTORY_DOWNLOADS resolves to a
        // subfolder of that root, the place apk() looks.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
    }

    static DialogFragment updateDialog(MainActivity main) {
        // Returns null while no fragment with this tag is attached; the tests use this both to
        // wait for the offer and to see the dialog closed.
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("DownloadDialog");
    }

    static View view(DialogFragment dialog, int id) {
        // Views are looked up in the dialog's window, so this works only once the fragment has
        // created its Dialog.
        return dialog.getDialog().findViewById(id);
    }

    static File apk(String name) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name);
    }

    /** Counts the GetAppVersionInfo replies the app receives. */
    public static class VersionReplies {
        public int count;

        /**
         * EventBus delivers each posted EventBusModel here on the main thread; only events whose
         * flag equals the success flag for GetAppVersionInfo are counted, and all others are
         * ignored.
         */
        public void onEventMainThread(EventBusModel event) {
            if (event.flag.equals(C.message.getSuccessFlag("GetAppVersionInfo"))) {
                count++;
            }
        }
    }

    @Test
    public void newerVersionIsOfferedAndCanBePutOff() throws Exception {
        // 1.10.0 comes after the installed 1.2.0, though it sorts before it as text
        AppHost.server().store().release("1.10.0", "0", "修复已知问题。");
        MainActivity main = AppHost.login("13800000001", "abc123");
        AppHost.waitFor(() -> updateDialog(main) != null);
        DialogFragment dialog = updateDialog(main);
        assertEquals("版本：1.10.0", ((TextView) view(dialog, R.id.views_update_version)).getText().toString());
        assertEquals("修复已知问题。", ((TextView) view(dialog, R.id.views_update_content)).getText().toString());
        // Cancelling must only close the dialog; the check on the file then confirms that no
        // download took place.
        view(dialog, R.id.views_update_cancel).performClick();
        AppHost.idle();
        assertNull(updateDialog(main));
        assertFalse(apk("fennovel-1.10.0.apk").exists());
    }

    @Test
    public void theInstalledVersionIsNotOffered() throws Exception {
        VersionReplies replies = new VersionReplies();
        EventBus.getDefault().register(replies);
        MainActivity main = AppHost.login("13800000001", "abc123"); // the server offers 1.2.0, the installed version
        // Waiting for exactly one reply makes sure the version answer has been handled; without
        // it, assertNull could pass only because the reply had not arrived yet.
        AppHost.waitFor(() -> replies.count == 1);
        assertNull(updateDialog(main));
    }

    @Test
    public void forcedUpdateDownloadsWithProgressAndOpensTheInstaller() throws Exception {
        // The release is stored with "1" where the other tests pass "0", and the dialog is then
        // expected to hide its cancel button.
        AppHost.server().store().release("1.3.0", "1", "必须更新。");
        MainActivity main = AppHost.login("13800000001", "abc123");
        AppHost.waitFor(() -> updateDialog(main) != null);
        DialogFragment dialog = updateDialog(main);
        assertEquals(View.GONE, view(dialog, R.id.views_update_cancel).getVisibility());
        view(dialog, R.id.views_update_sure).performClick();
        // the download runs in the background; its progress reaches the screen one message at a time
        long end = System.currentTimeMillis() + 15000;
        // Polls the file system for up to 15 seconds; the main looper is not run here, so the
        // progress messages the download posts stay queued.
        while (!apk("fennovel-1.3.0.apk").exists() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // Each runOneTask runs a single queued main-thread message, at most 20, so the first
        // visible state with its 0% text can be seen before later updates overwrite it.
        for (int i = 0; i < 20 && view(dialog, R.id.views_update_progress_layout).getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        TextView progressText = (TextView) view(dialog, R.id.views_update_progress_text);
        assertEquals("已下载 0%", progressText.getText().toString()); // onUpdateStart comes first
        // Messages are then run until the text reads 100%, again capped at 20, so a missing update
        // fails the assertion instead of hanging the test.
        for (int i = 0; i < 20 && !"已下载 100%".equals(progressText.getText().toString()); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals(View.GONE, view(dialog, R.id.views_update_buttons).getVisibility());
        assertEquals("已下载 100%", ((TextView) view(dialog, R.id.views_update_progress_text)).getText().toString());
        AppHost.waitFor(() -> updateDialog(main) == null);
        Intent install = shadowOf(main).getNextStartedActivity();
        // Started intents are read in order, skipping any that are not ACTION_VIEW, to reach the
        // installer intent.
        while (install != null && !Intent.ACTION_VIEW.equals(install.getAction())) {
            install = shadowOf(main).getNextStartedActivity();
        }
        // The installer receives a content URI with read permission granted, whose last segment
        // names the downloaded file.
        assertEquals("content", install.getData().getScheme());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals(install.getData().getLastPathSegment(), apk("fennovel-1.3.0.apk").getName());
        assertEquals(22, apk("fennovel-1.3.0.apk").length()); // the package the server serves
    }

    @Test
    public void failedDownloadClosesTheDialogWithoutInstalling() throws Exception {
        AppHost.server().store().release("1.3.0", "0", "修复已知问题。");
        MainActivity main = AppHost.login("13800000001", "abc123");
        AppHost.waitFor(() -> updateDialog(main) != null);
        // The server is stopped only after the dialog is shown, so the offer succeeds but the
        // download request fails; the dialog must still close and leave no file.
        AppHost.server().stop();
        view(updateDialog(main), R.id.views_update_sure).performClick();
        AppHost.waitFor(() -> updateDialog(main) == null);
        assertFalse(apk("fennovel-1.3.0.apk").exists());
    }
}
