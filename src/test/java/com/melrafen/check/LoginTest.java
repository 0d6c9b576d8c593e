/*
 * Runs the login and item-choice screens against a fresh test service seeded with Desk.data,
 * launched anew before each test and stopped after it. The tests read what login leaves in the
 * preferences and the toast shown for each kind of refusal. They also check which screen each step
 * opens next.
 */
package com.melrafen.check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melrafen.check.activity.CheckItemActivity;
import com.melrafen.check.activity.MainActivity;
import com.melrafen.check.utils.Constant;
import com.melrafen.check.utils.SpUtils;

import checkinservice.CheckInService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/** Logging in and choosing the items the desk checks, against the service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private CheckInService service;
    private Activity login;

    @Before
    public void setUp() throws Exception {
        // The service must exist before launch, since launching reads its stored address.
        service = Desk.service(Desk.data());
        login = Desk.launch();
    }

    @After
    public void tearDown() {
        service.stop();
    }

    private String preference(String key) {
        // Every key read here holds a string; missing keys give "".
        return (String) SpUtils.get(RuntimeEnvironment.getApplication(), key, "");
    }

    @Test
    public void emptyNameOrPasswordOnlyToasts() throws Exception {
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("用户名不为空!", ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.et_userName)).setText("desk");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("密码不为空!", ShadowToast.getTextOfLatestToast());
        // Gives any request a click might have started time to show itself before checking that
        // none did.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(login.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void failedLoginsSayWhyAndClearThePassword() throws Exception {
        // Unknown user, wrong password and an operator without permission each get their own
        // toast; OP-2's record differs from OP-1's only in its last field.
        String[][] cases = {{"nobody", "123456", "账户不存在!"}, {"desk", "wrong", "密码错误!"}, {"night", "654321", "无权限!"}};
        for (String[] c : cases) {
            Desk.login(login, c[0], c[1]);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
            assertEquals("", ((EditText) login.findViewById(R.id.et_passWord)).getText().toString());
            assertFalse(login.isFinishing());
        }
        assertEquals("", preference(Constant.GUID_SP));
        // With the service gone the call fails outright, which has its own toast.
        service.stop();
        Desk.login(login, "desk", "wrong");
        assertEquals("其他错误!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void okGoesOnBeforeTheItemsLoadAndWhenThereAreNone() throws Exception {
        Desk.login(login, "desk", "123456");
        // OK is pressed at once, before the item list has loaded.
        Desk.next().findViewById(R.id.btnOk).performClick();
        assertEquals(MainActivity.class, Desk.next().getClass());

        service.stop();
        // Clearing drops the stored server address too; Desk.service writes the new one back.
        SpUtils.clear(login);
        List<String> noItems = Desk.data();
        noItems.removeIf(line -> line.startsWith("item|"));
        service = Desk.service(noItems);
        Desk.login(Desk.launch(), "desk", "123456");
        Activity check = Desk.next();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Waits for the loading dialog to close, so OK is pressed on a loaded, empty list.
        Desk.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        check.findViewById(R.id.btnOk).performClick();
        assertEquals(MainActivity.class, Desk.next().getClass());
    }

    @Test
    public void loginStoresTheOperatorAndChosenItemsOpenTheScanScreen() throws Exception {
        Desk.login(login, "desk", "123456");
        assertEquals("desk", preference("username"));
        // The user name is kept but the password is not.
        assertEquals("", preference("password"));
        assertEquals("OP-1", preference(Constant.GUID_SP));
        // The token's value is made by the service, so only its presence is checked.
        assertFalse(preference(Constant.UTOKEN_SP).isEmpty());
        assertEquals("阳光健身俱乐部", preference("clubname"));
        assertEquals("CLUB-1", preference("clubid"));

        Activity check = Desk.next();
        assertEquals(CheckItemActivity.class, check.getClass());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ListView list = check.findViewById(R.id.checkList);
        shadowOf(list).populateItems();
        assertEquals(2, list.getCount());
        assertEquals("器械", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        // Row 0 is selected once, and row 1 is toggled twice, by its button and by the row, so
        // only ITEM-GYM is kept.
        list.getChildAt(0).performClick();
        list.getChildAt(1).findViewById(R.id.btn_choose).performClick();
        list.getChildAt(1).performClick();
        check.findViewById(R.id.btnOk).performClick();
        assertEquals("ITEM-GYM", preference("itemsindex"));

        Activity main = Desk.next();
        assertEquals(MainActivity.class, main.getClass());
        // The scan screen shows the club stored at login.
        assertEquals("阳光健身俱乐部", ((TextView) main.findViewById(R.id.tv_club_name)).getText().toString());
    }

    @Test
    public void passwordButtonsShowAndClearIt() {
        EditText password = login.findViewById(R.id.et_passWord);
        password.setText("secret");
        login.findViewById(R.id.ib_showPassword).performClick();
        // The show button switches between plain and masked text on each press.
        assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        login.findViewById(R.id.ib_showPassword).performClick();
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertEquals(View.VISIBLE, login.findViewById(R.id.ib_clearPassword).getVisibility());
        login.findViewById(R.id.ib_clearPassword).performClick();
        assertEquals("", password.getText().toString());
    }

    @Test
    public void backAsksWhetherToExit() {
        // onKeyDown returns true, so the back press is consumed instead of closing the screen.
        assertTrue(login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("确定退出程序?", ((TextView) dialog.findViewById(R.id.tv_confirmDialogUtils_content)).getText().toString());
        dialog.findViewById(R.id.btn_confirmDialogUtils_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(login.isFinishing());
    }

    @Test
    public void itemsOpenedFromSettingsAreFetched() throws Exception {
        Activity main = Desk.scanScreen(login, "ITEM-GYM");
        main.findViewById(R.id.tv_setting).performClick();
        // Settings opens another screen whose protocol row leads back to the item list.
        Desk.next().findViewById(R.id.about_layout_protocol).performClick();
        Activity check = Desk.next();
        ListView list = check.findViewById(R.id.checkList);
        // Here the list is fetched in the background, so the test waits for its adapter.
        Desk.waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getCount());
        // The back button is visible when the list is opened from settings.
        assertEquals(View.VISIBLE, check.findViewById(R.id.btn_back).getVisibility());
    }
}
