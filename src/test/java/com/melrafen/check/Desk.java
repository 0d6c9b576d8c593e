/*
 * Test support that starts the check-in test service on a temporary data file and points the app's
 * stored server address at it. It then drives the app through Robolectric as an operator would:
 * launch, login, item choice and QR scans fed to the camera's preview callback. Time-dependent
 * records are built from the current clock, so each run has spans that do and do not hold now.
 * service must be called before launch, because launching reads the stored address.
 */
package com.melrafen.check;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.melrafen.check.utils.Constant;
import com.melrafen.check.utils.SpUtils;

import checkinservice.CheckInService;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Test helper: the service stand-in with the tests' data, and the steps an operator takes. */
final class Desk {
    /** A time of day this many minutes from now, clamped to today. */
    static String at(int minutes) {
        LocalTime now = LocalTime.now();
        // Minutes of the day clamped to 0..1439; at 23:45, +30 gives 1455, which is clamped to
        // 1439, "23:59".
        int to = Math.max(0, Math.min(23 * 60 + 59, now.getHour() * 60 + now.getMinute() + minutes));
        return LocalTime.of(to / 60, to % 60).format(DateTimeFormatter.ofPattern("HH:mm"));
    }

    /** An hour-long span of today that starts or ends this many minutes away from now. */
    static String apart(int minutes) {
        // Before noon the span lies after now, and from noon on it lies before now. At 10:00
        // apart(60) is "11:00-12:00"; at 15:00 it is "13:00-14:00".
        return LocalTime.now().getHour() < 12 ? at(minutes) + "-" + at(minutes + 60) : at(-minutes - 60) + "-" + at(-minutes);
    }

    static List<String> data() {
        // Returns a mutable list so tests can drop lines before starting a service. CARD-2's last
        // field is tomorrow's day in the Monday-first 1..7 writing of getCurrentWeekOfMonth, since
        // value % 7 + 1 turns Sunday's 7 into 1. Its span comes from apart, so neither its day nor
        // its span holds today, while B-1's span covers now.
        return new ArrayList<>(Arrays.asList(
                "club|CLUB-1|阳光健身俱乐部",
                "club|CLUB-2|海滨游泳馆",
                "item|ITEM-GYM|器械",
                "item|ITEM-SWIM|游泳",
                "operator|OP-1|desk|123456|1",
                "operator|OP-2|night|654321|0",
                "member|M-1|张三|E123|S-0001|m1.png|200|MEMBER-1|1",
                "member|M-2|李四||S-0002||0|MEMBER-2|0",
                "member|M-3|王五||S-0003||0|MEMBER-3|1",
                "member|M-4|赵六||S-0004||0|MEMBER-4|1",
                "member|M-5|钱七||S-0005||0|MEMBER-5|1",
                "card|CARD-1|M-1|年卡|normal|CLUB-1|VIP|365|2|500|00:00-23:59|器械_ITEM-GYM|1_2_3_4_5_6_7",
                "card|CARD-2|M-1|次卡|normal|CLUB-2||30|0|0|" + apart(60) + "|游泳_ITEM-SWIM|"
                        + (LocalDate.now().getDayOfWeek().getValue() % 7 + 1),
                "card|CARD-3|M-3|次卡|frozen|CLUB-1||30|5|0|00:00-23:59|器械_ITEM-GYM|1",
                "card|CARD-5|M-5|次卡|normal|CLUB-1||30|5|0|00:00-23:59|器械_ITEM-GYM|1",
                "booking|B-1|M-1|today|" + at(-10) + "-" + at(50) + "|1|动感单车|A厅|12|0",
                "booking|B-2|M-1|today|" + apart(180) + "|2|私教课|王教练||0",
                "booking|B-3|M-1|today|" + apart(120) + "|1|瑜伽|B厅|3|0"));
    }

    static CheckInService service(List<String> lines) throws Exception {
        Path dir = Files.createTempDirectory("desk");
        Files.write(dir.resolve("data.txt"), lines, StandardCharsets.UTF_8);
        // Port 0 is passed and the real port is read back from port().
        CheckInService service = CheckInService.start(0, dir.resolve("data.txt"));
        String address = "http://127.0.0.1:" + service.port();
        // Both addresses are stored so that initServerData, which reads them at launch, sends
        // every call and image request to this service.
        SpUtils.put(RuntimeEnvironment.getApplication(), Constant.SERVER_API, address);
        SpUtils.put(RuntimeEnvironment.getApplication(), Constant.SERVER_IMG, address);
        return service;
    }

    /** Starts the manifest's launcher, lets the splash pass and opens the screen it starts. */
    static Activity launch() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        open(launcher);
        // Three seconds equals Constant.SPLAH_TIME; idling that long lets work posted with that
        // delay run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return next();
    }

    static Activity open(Intent intent) throws Exception {
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Opens the screen started last. */
    static Activity next() throws Exception {
        // Each call takes the next started intent off the queue, so every started screen is opened
        // at most once.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue("a screen was started", intent != null);
        return open(intent);
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds: the real sleep lets background threads such as service calls progress,
        // and idling runs what they post to the main thread.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // Checked once more after the loop, so a condition met on the last round still passes.
        assertTrue("waited too long", done.getAsBoolean());
    }

    /** Logs in from the login screen and waits for the reply. */
    static void login(Activity login, String user, String password) throws Exception {
        ((EditText) login.findViewById(R.id.et_userName)).setText(user);
        ((EditText) login.findViewById(R.id.et_passWord)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        // Success finishes the login screen; a rejected login clears the password, as LoginTest
        // expects.
        waitFor(() -> login.isFinishing() || ((EditText) login.findViewById(R.id.et_passWord)).length() == 0);
    }

    /** Logs in as desk, keeps the chosen items and opens the scan screen. */
    static Activity scanScreen(String... items) throws Exception {
        return scanScreen(launch(), items);
    }

    static Activity scanScreen(Activity login, String... items) throws Exception {
        login(login, "desk", "123456");
        Activity check = next();
        // The chosen codes are written the way isItemIn reads them, comma-separated under
        // "itemsindex", instead of being clicked in the list.
        SpUtils.put(check, "itemsindex", String.join(",", items));
        // Gives the item screen's own loading time to pass before OK is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        check.findViewById(R.id.btnOk).performClick();
        return next();
    }

    /** Calls the service as the app does and returns the reply's container. */
    static SoapObject call(CheckInService service, String method, String... keysAndValues) throws Exception {
        SoapObject request = new SoapObject(Constant.NAMESPACE, method);
        // Keys and values alternate; an odd count throws on the missing last value.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            request.addProperty(keysAndValues[i], keysAndValues[i + 1]);
        }
        // Same header and envelope that checkIsTokenValid builds, so the service sees what the app
        // sends.
        Element header = new Element().createElement(Constant.NAMESPACE, "MySoapHeader");
        Element user = new Element().createElement(Constant.NAMESPACE, "UserName");
        user.addChild(Node.TEXT, Constant.SOAP_HEADER_NAME);
        header.addChild(Node.ELEMENT, user);
        Element password = new Element().createElement(Constant.NAMESPACE, "PassWord");
        password.addChild(Node.TEXT, Constant.SOAP_HEADER_PWD);
        header.addChild(Node.ELEMENT, password);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.headerOut = new Element[] {header};
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        new HttpTransportSE("http://127.0.0.1:" + service.port() + "/interface.asmx", 5000)
                .call(Constant.NAMESPACE + method, envelope);
        return (SoapObject) ((SoapObject) envelope.getResponse()).getProperty(0);
    }

    /** The content of the popup shown last. */
    static View popup() {
        return popupWindow() == null ? null : popupWindow().getContentView();
    }

    static PopupWindow popupWindow() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Scans the text and waits for the popup that answers it. */
    static View scanForPopup(Activity main, String text) throws Exception {
        View before = popup();
        scan(main, text);
        waitFor(() -> popup() != before && popupWindow().isShowing());
        return popup();
    }

    /** The list's rows, laid out. */
    static ListView rows(View parent, int id) {
        ListView list = parent.findViewById(id);
        shadowOf(list).populateItems();
        return list;
    }

    static Camera camera(Activity main) throws Exception {
        // Reads the screen's private field by name; a screen without mCamera throws
        // NoSuchFieldException.
        Field field = main.getClass().getDeclaredField("mCamera");
        field.setAccessible(true);
        return (Camera) field.get(main);
    }

    /** Shows the scan screen's camera a frame with a QR code holding the text. */
    static void scan(Activity main, String text) throws Exception {
        Camera camera = camera(main);
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Feeds one frame at the preview size straight into the preview callback, with no real
        // camera.
        shadowOf(camera).invokePreviewCallback(frame(text, size.width, size.height));
    }

    /** A grey (Y800) camera frame showing a QR code that holds the text. */
    static byte[] frame(String text, int width, int height) throws Exception {
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        // One byte per pixel; e.g. a 640x480 preview gives 307200 bytes.
        byte[] frame = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // The 300x300 code sits in the top-left corner on white; a frame smaller than 300
                // on a side crops it.
                boolean dark = x < code.getWidth() && y < code.getHeight() && code.get(x, y);
                frame[y * width + x] = (byte) (dark ? 0 : 255);
            }
        }
        return frame;
    }
}
