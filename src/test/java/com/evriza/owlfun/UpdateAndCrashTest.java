/*
 * Robolectric tests that run MainActivity against the stub service to check the update check, the
 * download and install of a newer version, and crash reporting. Each test gets a fresh stub in
 * setUp, which also points WebOperationAddress.rootUrl at it; some tests restart it on an edited
 * copy of its data folder. The update tests click btn_update and then run the main looper until a
 * dialog, toast or started activity shows up. The crash tests read the reports through the stub's
 * "errors" control call.
 */
package com.evriza.owlfun;

import static com.evriza.owlfun.MainActivityTest.startMain;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import com.evriza.owlfun.crash.CrashHandler;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UpdateAndCrashTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Uses the same property and default folder as StubService.start(), so the APK compared below
     * is the file the stub serves.
     */
    private final File data = new File(System.getProperty("stub.data", "stubs/data"));

    @Before
    public void setUp() {
        // Any earlier stub is stopped, so reports from other tests can't show up in this test's
        // "errors".
        StubService.start();
    }

    @Test
    public void aNewerVersionIsOfferedDownloadedAndInstalled() throws Exception {
        MainActivity main = startMain(false);
        main.findViewById(R.id.btn_update).performClick();
        StubService.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        String text = ((TextView) dialog.findViewById(R.id.info_txt)).getText().toString();
        assertTrue(text.startsWith("照片速写1.1新版发布\n"));
        assertTrue(text.contains("照片可以发给好友"));
        TextView update = dialog.findViewById(R.id.nickname_ok);
        assertEquals("更新", update.getText().toString());
        update.performClick();
        // The install intent starts only after the download has finished, so the test waits for it
        // before reading it.
        StubService.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The downloaded file must match the served APK byte for byte.
        assertArrayEquals(Files.readAllBytes(new File(data, "owlfun.apk").toPath()),
                Files.readAllBytes(new File(install.getData().getPath()).toPath()));
    }

    @Test
    public void withoutANewerVersionTheUserIsToldSo() throws Exception {
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        // Sets the installed versionCode to 2, so the version the service offers is no longer
        // newer.
        info.versionCode = 2;
        MainActivity main = startMain(false);
        main.findViewById(R.id.btn_update).performClick();
        StubService.idleUntil(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    @Test
    public void atStartOnlyAForcedUpdateIsOffered() throws Exception {
        // Two starts on the stock version file, whose important flag is false, must not offer an
        // update.
        startMain(false);
        startMain(false);
        StubService.idleAwhile();
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());

        // The same data with important set to true must bring up the dialog at start, without a
        // click.
        StubService.start(dataWithVersion("<important>false</important>", "<important>true</important>"));
        startMain(false);
        StubService.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
    }

    /** A copy of the stand-in's data whose version file has this text in place of that. */
    private File dataWithVersion(String text, String replacement) throws Exception {
        // Copies the top-level files into a new temporary folder. replace changes every match, and
        // leaves the file as it was if the text isn't in it.
        File copy = tmp.newFolder();
        for (File f : data.listFiles()) {
            Files.copy(f.toPath(), new File(copy, f.getName()).toPath());
        }
        File version = new File(copy, "PATversion.xml");
        Files.write(version.toPath(), new String(Files.readAllBytes(version.toPath()), "UTF-8")
                .replace(text, replacement).getBytes("UTF-8"));
        return copy;
    }

    @Test
    public void aVersionFileWithoutAVersionCodeIsNoCrash() throws Exception {
        // Renaming the versionCode tag leaves the version file with no version code at all.
        StubService.start(dataWithVersion("versionCode", "code"));
        MainActivity main = startMain(false);
        main.findViewById(R.id.btn_update).performClick();
        StubService.idleAwhile();
        // An empty answer means no crash report reached the service.
        assertEquals("", StubService.control("errors"));
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    @Test
    public void anUncaughtExceptionIsReportedToTheService() throws Exception {
        assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("boom in a worker");
        });
        thread.start();
        // The uncaught-exception handler runs on the dying thread, so join returns only after the
        // report has been sent.
        thread.join();
        String reports = StubService.control("errors");
        assertTrue(reports.startsWith("PhotoArt 1.0\n"));
        assertTrue(reports.contains("IllegalStateException: boom in a worker"));
    }

    @Test
    public void theCrashHandlerHandsTheExceptionOn() throws Exception {
        List<Throwable> handedOn = new ArrayList<Throwable>();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
        CrashHandler.getInstance().init(RuntimeEnvironment.getApplication());
        // A second init must not wrap the handler again: the earlier handler gets the exception
        // exactly once.
        CrashHandler.getInstance().init(RuntimeEnvironment.getApplication());
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("handed on");
        });
        thread.start();
        thread.join();
        assertEquals(1, handedOn.size());
        assertEquals("handed on", handedOn.get(0).getMessage());
    }
}
