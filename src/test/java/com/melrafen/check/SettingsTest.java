/*
 * Checks the about screen and the screens it opens, reached the way a user reaches them: from the
 * scan screen's settings entry. Tests tap views directly and read the next screen either through
 * Desk.next or through Robolectric's record of started intents. Several tests log in again as desk
 * through the service, which gives that operator a new token. The token the app saved earlier is
 * then refused, and the app must clear its saved login and return to LoginActivity. Server
 * addresses live in Constant's static fields, which are checked next to what SpUtils stored.
 */
package com.melrafen.check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.melrafen.check.activity.CheckItemActivity;
import com.melrafen.check.activity.FunSettingActivity;
import com.melrafen.check.activity.LoginActivity;
import com.melrafen.check.activity.MainActivity;
import com.melrafen.check.utils.Constant;
import com.melrafen.check.utils.SpUtils;

import checkinservice.CheckInService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings screens, and a login that a newer one has replaced. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private CheckInService service;
    private Activity main;
    private Activity about;

    @Before
    public void setUp() throws Exception {
        service = Desk.service(Desk.data());
        main = Desk.scanScreen("ITEM-GYM");
        // Tapping settings starts AboutActivity and finishes the scan screen; every test then
        // works from the about screen.
        main.findViewById(R.id.tv_setting).performClick();
        about = Desk.next();
    }

    @After
    public void tearDown() {
        service.stop();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** Taps the entry of the latest dialog that shows this text. */
    private static void tapEntry(String entry) {
        // Takes the dialog's content view and then its first child, whose children are the entry
        // rows. An entry is found by its whole text.
        ViewGroup sheet = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < sheet.getChildCount(); i++) {
            if (entry.equals(text(sheet.getChildAt(i)))) {
                sheet.getChildAt(i).performClick();
                return;
            }
        }
        // A missing entry fails the test here rather than leaving the dialog open unnoticed.
        throw new AssertionError("no entry " + entry);
    }

    @Test
    public void versionAndUpdateCheck() {
        assertEquals("检查更新（当前版本V1.0)", text(about.findViewById(R.id.tv_version)));
        about.findViewById(R.id.about_layout_check).performClick();
        // Idling the main looper runs what the tap posted, and only after that is the toast there.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("您使用的是最新版本，无需更新!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void callRowOpensTheDialer() {
        about.findViewById(R.id.call_layout_check).performClick();
        // The dial intent is read from the about screen's record of started activities, so no
        // dialer is opened.
        Intent dial = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:000-00000000", dial.getDataString());
    }

    @Test
    public void serverSwitchSavesTheChosenServer() {
        assertEquals("(正式服务器)", text(about.findViewById(R.id.tv_switch_name)));
        // SERVICEURL is static, so its value is kept first to show that cancelling leaves it
        // unchanged.
        String serviceUrl = Constant.SERVICEURL;
        about.findViewById(R.id.about_layout_switch).performClick();
        tapEntry("取消");
        assertEquals(serviceUrl, Constant.SERVICEURL);
        assertEquals("0", SpUtils.get(about, Constant.SERVERID, "0"));

        about.findViewById(R.id.about_layout_switch).performClick();
        // Choosing the test server stores id 1 and the base address, and the other addresses are
        // derived from that base: it plus /interface.asmx for calls, /avatar/ for photos and
        // /club/ for club details.
        tapEntry("测试服务器");
        assertEquals("(测试服务器)", text(about.findViewById(R.id.tv_switch_name)));
        assertEquals("1", SpUtils.get(about, Constant.SERVERID, "0"));
        assertEquals("https://test.checkin-service.example", SpUtils.get(about, Constant.SERVER_API, ""));
        assertEquals("https://test.checkin-service.example/interface.asmx", Constant.SERVICEURL);
        assertEquals("https://test.checkin-service.example/avatar/", Constant.IMAGEURL);
        assertEquals("https://test.checkin-service.example/club/", Constant.CLUB_DETAIL);
    }

    @Test
    public void rowsOpenTheirScreensAndBackOpensTheScanScreen() throws Exception {
        about.findViewById(R.id.about_layout_function).performClick();
        // Both rows start their screens by explicit component, so the test compares class names
        // instead of running those screens.
        assertEquals(FunSettingActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
        about.findViewById(R.id.about_layout_protocol).performClick();
        assertEquals(CheckItemActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
        // Back does not just return: it starts a new scan screen and finishes the about screen.
        about.findViewById(R.id.btn_back).performClick();
        assertEquals(MainActivity.class, Desk.next().getClass());
        assertTrue(about.isFinishing());
    }

    @Test
    public void logoutAsksThenClearsTheLogin() throws Exception {
        about.findViewById(R.id.btn_logout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Cancel must leave the stored operator OP-1 in place. Only confirm clears the operator
        // and the token.
        dialog.findViewById(R.id.btn_confirmDialogUtils_cancel).performClick();
        assertEquals("OP-1", SpUtils.get(about, Constant.GUID_SP, ""));
        about.findViewById(R.id.btn_logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirmDialogUtils_confirm).performClick();
        assertEquals("", SpUtils.get(about, Constant.GUID_SP, ""));
        assertEquals("", Constant.UTOKEN);
        assertEquals(LoginActivity.class, Desk.next().getClass());
        // The scan screen has been finishing since setUp, so no scan screen is left behind the
        // login.
        assertTrue(main.isFinishing());
    }

    @Test
    public void functionSwitchesDecideTheNextCardUse() throws Exception {
        about.findViewById(R.id.about_layout_function).performClick();
        Activity functions = Desk.next();
        // Both switches are turned off, and cb_social now shows the off image.
        functions.findViewById(R.id.cb_social).performClick();
        functions.findViewById(R.id.cb_signin).performClick();
        assertEquals(R.drawable.btn_switch_off, shadowOf(functions.findViewById(R.id.cb_social).getBackground()).getCreatedFromResId());
        functions.findViewById(R.id.btn_back).performClick();
        about.findViewById(R.id.btn_back).performClick();
        Activity scan = Desk.next();

        View card = Desk.rows(Desk.scanForPopup(scan, "UFBEGINMEMBER-1UFEND"), R.id.signList).getChildAt(0);
        View cards = Desk.popup();
        Dialog before = ShadowDialog.getLatestDialog();
        card.findViewById(R.id.btn_use).performClick();
        Desk.waitFor(() -> Desk.popup() != cards);
        // Using the first card shows no locker dialog: either no new dialog opened, or the latest
        // one is not showing.
        assertTrue(before == ShadowDialog.getLatestDialog() || !ShadowDialog.getLatestDialog().isShowing());
        ListView classes = Desk.rows(Desk.popup(), R.id.signOkList);
        // Three classes with the first already signed is the result ScanTest gets by setting
        // isLock to false and isLock_signin to true directly.
        assertEquals(3, classes.getCount());
        assertEquals("已签到", ((Button) classes.getChildAt(0).findViewById(R.id.btn_sign)).getText().toString());
    }

    @Test
    public void lapsedLoginLeadsBackToLoginFromTheItemList() throws Exception {
        // The new login replaces desk's token on the service, so the item screen's call is
        // refused. The screen then shows the disabled toast, clears the saved operator and returns
        // to login.
        Desk.call(service, "ClubClientClubAccountLogin", "loginName", "desk", "password", "123456");
        about.findViewById(R.id.about_layout_protocol).performClick();
        Activity items = Desk.next();
        // The item screen finishes only once the refusal arrives, so the test waits for that
        // before checking.
        Desk.waitFor(items::isFinishing);
        assertTrue(ShadowToast.showedToast("没有权限（已停用）！"));
        assertEquals("", SpUtils.get(items, Constant.GUID_SP, ""));
        assertEquals(LoginActivity.class, Desk.next().getClass());
    }

    @Test
    public void lapsedLoginLeadsBackToLoginFromACardUse() throws Exception {
        about.findViewById(R.id.btn_back).performClick();
        Activity scan = Desk.next();
        // With isLock false no locker dialog opens, so the tap goes straight to the service.
        SpUtils.put(scan, "isLock", false);
        View card = Desk.rows(Desk.scanForPopup(scan, "UFBEGINMEMBER-1UFEND"), R.id.signList).getChildAt(0);
        // The login is renewed after the scan, so the card list still loads and only the use is
        // refused.
        Desk.call(service, "ClubClientClubAccountLogin", "loginName", "desk", "password", "123456");
        card.findViewById(R.id.btn_use).performClick();
        Desk.waitFor(scan::isFinishing);
        assertTrue(ShadowToast.showedToast("没有权限！"));
        // This case checks the saved token, while the item-list case checks the saved operator id.
        assertEquals("", SpUtils.get(scan, Constant.UTOKEN_SP, ""));
        assertEquals(LoginActivity.class, Desk.next().getClass());
    }
}
