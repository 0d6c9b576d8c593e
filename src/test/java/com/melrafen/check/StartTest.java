/*
 * Launches the app from its splash screen against a CheckInService read from the data file, and
 * checks where start-up leads. With no saved operator id the app opens LoginActivity; with GUID_SP
 * set to OP-1 it opens the scan screen. The scan screen's preview container must hold a single
 * camera preview across pause and resume. Back on the splash must leave no screen started, even
 * after idle time.
 */
package com.melrafen.check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.melrafen.check.activity.LoginActivity;
import com.melrafen.check.activity.MainActivity;
import com.melrafen.check.activity.SplashActivity;
import com.melrafen.check.utils.Constant;
import com.melrafen.check.utils.SpUtils;
import com.melrafen.check.zbarcoder.CameraPreview;

import checkinservice.CheckInService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

/** Starting the app from its launcher, as the README's start command does. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private CheckInService service;

    @Before
    public void setUp() throws Exception {
        // The path is relative to the working directory, so these tests must run from the project
        // root.
        service = Desk.service(Files.readAllLines(Paths.get("stubs/checkinservice/data.txt")));
    }

    @After
    public void tearDown() {
        service.stop();
    }

    @Test
    public void freshInstallOpensLogin() throws Exception {
        Activity screen = Desk.launch();
        System.out.println("Screen opened after the splash: " + screen.getClass().getName());
        assertEquals(LoginActivity.class, screen.getClass());
        // Calls must go to the local service, so the address is built from the port the running
        // service reports.
        assertEquals("http://127.0.0.1:" + service.port() + "/interface.asmx", Constant.SERVICEURL);
    }

    @Test
    public void storedLoginOpensScanScreenWithCameraPreview() throws Exception {
        SpUtils.put(RuntimeEnvironment.getApplication(), Constant.GUID_SP, "OP-1");
        Activity screen = Desk.launch();
        assertEquals(MainActivity.class, screen.getClass());
        ViewGroup preview = screen.findViewById(R.id.capture_preview);
        assertTrue(preview.getChildAt(0) instanceof CameraPreview);
    }

    @Test
    public void scanScreenShowsOnePreviewAfterPauses() {
        SpUtils.put(RuntimeEnvironment.getApplication(), Constant.GUID_SP, "OP-1");
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        // Two pause and resume cycles must not stack a second preview in the container.
        screen.pause().resume().pause().resume();
        assertEquals(1, ((ViewGroup) screen.get().findViewById(R.id.capture_preview)).getChildCount());
    }

    @Test
    public void backOnTheSplashOpensNothing() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        // Three seconds of idle main-looper time lets any delayed start run; even so, no activity
        // may have been started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
