package com.melrafen.check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import com.melrafen.check.activity.LoginActivity;
import com.melrafen.check.activity.MainActivity;
import com.melrafen.check.utils.Constant;
import com.melrafen.check.utils.SpUtils;
import com.melrafen.check.zbarcoder.CameraPreview;

import checkinservice.CheckInService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;

/** Starting the app from its launcher, as the README's start command does. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private CheckInService service;

    @Before
    public void setUp() throws Exception {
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
}
