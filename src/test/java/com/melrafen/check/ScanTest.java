/*
 * Drives the scan screen through Robolectric against a running CheckInService, the way a desk
 * operator would. Each test feeds a code string to the screen through Desk, reads the popup,
 * dialog or toast the app shows, and taps its buttons. Counts and texts asserted here follow from
 * the service's data and from what earlier calls in the same test changed on it, such as uses
 * taken, visits, signed bookings and operator tokens. Helpers tell one popup from the next by
 * identity: they keep the view Desk.popup gives before a tap and wait for a different one.
 * Settings the app reads through SpUtils, isLock and isLock_signin, are written before the taps
 * they should affect.
 */
package com.melrafen.check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melrafen.check.activity.AboutActivity;
import com.melrafen.check.utils.SpUtils;

import checkinservice.CheckInService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Scanning members in and out on the scan screen, as the program opens it after login. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {
    /**
     * A service is started from Desk.data() before every test and stopped after it. The uses,
     * visits, signed bookings and tokens the tests count are state it keeps in memory while it
     * runs.
     */
    private CheckInService service;
    private Activity main;

    @Before
    public void setUp() throws Exception {
        service = Desk.service(Desk.data());
        main = Desk.scanScreen("ITEM-GYM");
    }

    @After
    public void tearDown() {
        // stop(0) closes the listener without waiting, so the next test's setUp starts a service
        // of its own.
        service.stop();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The mark Constant's rule put at the end of a card's line. */
    private static int mark(View row, int id) {
        // getCompoundDrawables returns left, top, right and bottom in that order, so index 2 is
        // the mark drawn at the end of the line.
        Drawable mark = ((TextView) row.findViewById(id)).getCompoundDrawables()[2];
        // Robolectric's drawable shadow records the resource the drawable was loaded from, which
        // the tests compare with R.drawable ids.
        return shadowOf(mark).getCreatedFromResId();
    }

    private boolean previewing() throws Exception {
        // Popups and dialogs pause the camera preview, and closing them must start it again, so
        // this tells whether the screen is ready for the next scan.
        return shadowOf(Desk.camera(main)).isPreviewing();
    }

    /** Taps 使用 on the card row and answers the locker dialog. */
    private View useCard(View row, String locker) throws Exception {
        // The earlier popup is kept and old toasts are cleared so the wait below can end on either
        // kind of answer: a new popup after a use, or a toast when the use is refused.
        View before = Desk.popup();
        ShadowToast.reset();
        row.findViewById(R.id.btn_use).performClick();
        // The locker dialog is taken as the latest dialog, so nothing else may open a dialog
        // between the tap and this line.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_lock)).setText(locker);
        dialog.findViewById(R.id.btn_next).performClick();
        // The answer arrives after the click returns, so the helper waits. If a toast ended the
        // wait, the popup returned below is still the one from before the tap.
        Desk.waitFor(() -> Desk.popup() != before || ShadowToast.getLatestToast() != null);
        return Desk.popup();
    }

    /** Scans the member, uses the first card without the locker dialog and waits for the answer. */
    private View useFirstCard(String member) throws Exception {
        // The caller must have set isLock to false first, because this helper never answers a
        // locker dialog.
        View card = Desk.rows(Desk.scanForPopup(main, "UFBEGIN" + member + "UFEND"), R.id.signList).getChildAt(0);
        View before = Desk.popup();
        card.findViewById(R.id.btn_use).performClick();
        // Only a new popup ends this wait, so the helper suits uses that succeed; a refused use
        // shows only a toast.
        Desk.waitFor(() -> Desk.popup() != before);
        return card;
    }

    @Test
    public void signInListsTheMembersCardsWithTheirMarks() throws Exception {
        // Both of MEMBER-1's cards are listed. The first is usable and the second is not, which
        // shows in the marks below and in unusableCardAndLapsedPermissionToast.
        ListView cards = Desk.rows(Desk.scanForPopup(main, "UFBEGINMEMBER-1UFEND"), R.id.signList);
        assertEquals(2, cards.getCount());
        View year = cards.getChildAt(0);
        assertEquals("年卡", text(year, R.id.tv_entrance_title));
        assertEquals("张三(E123)", text(year, R.id.tv_txt1));
        // Days, uses left and balance are joined with " | ". The 2 uses drop to 1 after one use,
        // as usingACardAsksForALockerAndListsTodaysGroupClassesToMark checks.
        assertEquals("365天 | 2次 | 500元", text(year, R.id.tv_txt3));
        assertEquals("项目：器械", text(year, R.id.tv_txt6));
        assertEquals("发卡单位：阳光健身俱乐部", text(year, R.id.tv_txt7));
        // Each of the lines tv_txt4 to tv_txt7 carries a mark: every one passes on the usable
        // card, and every one warns on the other card.
        for (int line : new int[] {R.id.tv_txt4, R.id.tv_txt5, R.id.tv_txt6, R.id.tv_txt7}) {
            assertEquals(R.drawable.icon_pass, mark(year, line));
            assertEquals(R.drawable.icon_warning, mark(cards.getChildAt(1), line));
        }
    }

    @Test
    public void unknownExpiredAndCardlessMembersGetTheirTitles() throws Exception {
        // Each code gets its own title. For sign-in the service answers 1 when no member has the
        // code (NOBODY) and 2 when the member is not valid (MEMBER-2); MEMBER-4's title says no
        // usable card.
        String[][] cases = {{"NOBODY", "主体不存在"}, {"MEMBER-2", "二维码已失效"}, {"MEMBER-4", "没有可用的会员卡"}};
        for (String[] c : cases) {
            View popup = Desk.scanForPopup(main, "UFBEGIN" + c[0] + "UFEND");
            assertEquals(c[1], text(popup, R.id.tv_sign_title));
            // Going back from each title popup must restart the preview, or the next case in the
            // loop could not be scanned.
            popup.findViewById(R.id.btn_sign_back).performClick();
            assertTrue(previewing());
        }
    }

    @Test
    public void codeWithoutMarkersAsksToContinueOrExit() throws Exception {
        // A code without the UFBEGIN and UFEND markers gets a dialog that asks whether to continue
        // scanning or exit, and the preview pauses while it shows.
        Desk.scan(main, "MEMBER-1");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("该二维码无效，请核实!", text(dialog.findViewById(android.R.id.content), R.id.tv_confirmDialogUtils_content));
        assertFalse(previewing());
        // Confirm means scan again, so the preview resumes. Cancel, tried on a second scan below,
        // closes the screen.
        dialog.findViewById(R.id.btn_confirmDialogUtils_confirm).performClick();
        assertTrue(previewing());
        Desk.scan(main, "MEMBER-1");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirmDialogUtils_cancel).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void offlineScanSaysSoAndKeepsScanning() throws Exception {
        // With no active network the app shows the network toast and goes on scanning.
        shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Desk.scan(main, "UFBEGINMEMBER-1UFEND");
        assertEquals("请检查网络连接!", ShadowToast.getTextOfLatestToast());
        assertTrue(previewing());
    }

    @Test
    public void usingACardAsksForALockerAndListsTodaysGroupClassesToMark() throws Exception {
        View card = Desk.rows(Desk.scanForPopup(main, "UFBEGINMEMBER-1UFEND"), R.id.signList).getChildAt(0);
        card.findViewById(R.id.btn_use).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Tapping next with the locker field still empty must be refused with a toast while the
        // dialog stays open.
        dialog.findViewById(R.id.btn_next).performClick();
        assertEquals("请输入手牌号!", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        // With locker A12 the answer lists today's two group classes, each with a button to mark
        // it signed. This matches SelectedClubCardNew on the service, which lists only bookings of
        // type 1.
        ListView classes = Desk.rows(useCard(card, "A12"), R.id.signOkList);
        assertEquals(2, classes.getCount());
        assertEquals("动感单车", text(classes.getChildAt(0), R.id.tv_detailclass));
        Button mark = classes.getChildAt(0).findViewById(R.id.btn_sign);
        assertEquals("标记签到", mark.getText().toString());
        // The label changes only once the answer comes back, so the test waits for it. Signing one
        // booking on the service leaves the member's other bookings unsigned, hence the check on
        // the second row.
        mark.performClick();
        Desk.waitFor(() -> "已签到".equals(mark.getText().toString()));
        assertEquals("标记签到", ((Button) classes.getChildAt(1).findViewById(R.id.btn_sign)).getText().toString());

        // With isLock_signin set, the next use is expected to list all three of today's bookings
        // already signed. That is how SelectedClubCard answers: it signs every booking the member
        // has today, not only the group ones, and the count includes the class marked above.
        SpUtils.put(main, "isLock_signin", true);
        Desk.popup().findViewById(R.id.btn_sign_success_back).performClick();
        card = Desk.rows(Desk.scanForPopup(main, "UFBEGINMEMBER-1UFEND"), R.id.signList).getChildAt(0);
        // The first use took one use off the card on the service, so 2 now shows as 1.
        assertEquals("365天 | 1次 | 500元", text(card, R.id.tv_txt3));
        classes = Desk.rows(useCard(card, "A13"), R.id.signOkList);
        assertEquals(3, classes.getCount());
        for (int i = 0; i < 3; i++) {
            assertEquals("已签到", ((Button) classes.getChildAt(i).findViewById(R.id.btn_sign)).getText().toString());
        }
    }

    @Test
    public void unusableCardAndLapsedPermissionToast() throws Exception {
        // This is the card whose lines show warnings. The service refuses a card that is not in
        // the normal state or has no uses left, and the app shows that refusal as this toast.
        View card = Desk.rows(Desk.scanForPopup(main, "UFBEGINMEMBER-1UFEND"), R.id.signList).getChildAt(1);
        useCard(card, "A12");
        assertEquals("会员卡处于非正常状态 或者次数不足！", ShadowToast.getTextOfLatestToast());
        // Logging in again as desk gives that operator a new token on the service. The token the
        // app still holds then matches no operator, so the next use is refused for lack of
        // permission.
        Desk.call(service, "ClubClientClubAccountLogin", "loginName", "desk", "password", "123456");
        ShadowToast.reset();
        useCard(card, "A12");
        // showedToast checks every toast since the reset, not only the latest, so the wait still
        // ends if another toast follows.
        Desk.waitFor(() -> ShadowToast.showedToast("没有权限！"));
    }

    @Test
    public void withoutTheLockerDialogACardWithNoClassesShowsNone() throws Exception {
        // With both flags set, a use opens no locker dialog and lists every booking for today as
        // signed. MEMBER-1 has three such bookings and MEMBER-5 has none.
        SpUtils.put(main, "isLock", false);
        SpUtils.put(main, "isLock_signin", true);
        String[] members = {"MEMBER-1", "MEMBER-5"};
        int[] classes = {3, 0};
        for (int i = 0; i < 2; i++) {
            useFirstCard(members[i]);
            ListView list = Desk.rows(Desk.popup(), R.id.signOkList);
            // An empty answer must hide the list rather than show it with no rows.
            assertEquals(classes[i] > 0, list.getVisibility() == View.VISIBLE);
            assertEquals(classes[i], list.getCount());
            Desk.popup().findViewById(R.id.btn_sign_success_back).performClick();
        }
    }

    @Test
    public void aLostServiceIsReportedAndNotShownAsTheLastSuccess() throws Exception {
        SpUtils.put(main, "isLock", false);
        // A successful use, followed by the sign-out list for the same member, leaves two rows.
        // Their buttons are tapped again below, after the service is gone.
        View card = useFirstCard("MEMBER-1");
        Desk.popup().findViewById(R.id.btn_sign_success_back).performClick();
        // btn_signout switches the next scan to sign-out, which lists the member's visits of
        // today.
        main.findViewById(R.id.btn_signout).performClick();
        View visit = Desk.rows(Desk.scanForPopup(main, "UFBEGINMEMBER-1UFEND"), R.id.signoutList).getChildAt(0);
        Desk.popup().findViewById(R.id.btn_signout_back).performClick();

        // From here on every call the app makes fails at the connection.
        service.stop();
        for (View use : new View[] {card, visit}) {
            View shown = Desk.popup();
            ShadowToast.reset();
            use.findViewById(R.id.btn_use).performClick();
            Desk.waitFor(() -> ShadowToast.getLatestToast() != null);
            // A failed call must end in an error toast and leave the shown popup in place, where a
            // success would replace it.
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("其他错误"));
            assertTrue(shown == Desk.popup());
        }
        // A new scan still opens the sign-out popup, but its list gets no adapter, so the visit
        // listed before the service stopped is not shown again.
        assertEquals(null, Desk.rows(Desk.scanForPopup(main, "UFBEGINMEMBER-1UFEND"), R.id.signoutList).getAdapter());
    }

    @Test
    public void noCardModeSignsClassesWithinAnHour() throws Exception {
        // Tapping the no-card row turns isNoCardSign on and shows the checked box. The second tap
        // at the end turns it off again.
        main.findViewById(R.id.ll_main_nocard).performClick();
        assertTrue((Boolean) SpUtils.get(main, "isNoCardSign", false));
        assertEquals(R.drawable.checkbox_on, shadowOf(main.findViewById(R.id.iv_main_nocard).getBackground()).getCreatedFromResId());
        // In no-card mode a scan signs in at once. The service signs and lists only bookings that
        // start within 60 minutes of now in either direction; for example, a class at 10:30 counts
        // from 09:30 to 11:30. MEMBER-1 has one such class.
        View popup = Desk.scanForPopup(main, "UFBEGINMEMBER-1UFEND");
        assertEquals("签到成功！", text(popup, R.id.tv_sign_title));
        ListView classes = Desk.rows(popup, R.id.signOkList);
        assertEquals(1, classes.getCount());
        assertEquals("动感单车", text(classes.getChildAt(0), R.id.tv_detailclass));
        popup.findViewById(R.id.btn_sign_success_back).performClick();
        // MEMBER-5 can use a card but has no booking in that window, so the popup explains the
        // one-hour rule instead of listing classes.
        popup = Desk.scanForPopup(main, "UFBEGINMEMBER-5UFEND");
        assertEquals("没有可签到的预约记录\n请在开课前后1小时内签到", text(popup, R.id.tv_sign_title));
        popup.findViewById(R.id.btn_sign_success_back).performClick();
        main.findViewById(R.id.ll_main_nocard).performClick();
        assertFalse((Boolean) SpUtils.get(main, "isNoCardSign", true));
    }

    @Test
    public void signOutListsTodaysVisitsAndClosesOne() throws Exception {
        // Without the locker dialog the visit is stored with no locker number, and the row shows
        // that as 无.
        SpUtils.put(main, "isLock", false);
        useFirstCard("MEMBER-1");
        Desk.popup().findViewById(R.id.btn_sign_success_back).performClick();

        main.findViewById(R.id.btn_signout).performClick();
        ListView visits = Desk.rows(Desk.scanForPopup(main, "UFBEGINMEMBER-1UFEND"), R.id.signoutList);
        assertEquals(1, visits.getCount());
        assertEquals("手牌号：无", text(visits.getChildAt(0), R.id.tv_txt1));
        // An empty leave time reads as not yet signed out.
        assertEquals("离场时间：尚未签退", text(visits.getChildAt(0), R.id.tv_txt3));
        View list = Desk.popup();
        // Closing the visit replaces the list popup with a success popup and shows a toast.
        visits.getChildAt(0).findViewById(R.id.btn_use).performClick();
        Desk.waitFor(() -> Desk.popup() != list);
        assertEquals("签退成功!", ShadowToast.getTextOfLatestToast());
        Desk.popup().findViewById(R.id.btn_signout_success_back).performClick();

        visits = Desk.rows(Desk.scanForPopup(main, "UFBEGINMEMBER-1UFEND"), R.id.signoutList);
        // The service stamps the leave time as yyyy-MM-dd HH:mm:ss, and the row now shows it in
        // place of the not-signed-out text.
        assertTrue(text(visits.getChildAt(0), R.id.tv_txt3).matches("离场时间：\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        Desk.popup().findViewById(R.id.btn_signout_back).performClick();

        // For the same codes, sign-out gives different titles from sign-in. The service answers
        // NOBODY with 3 and MEMBER-2 with 4 here, against 1 and 2 when signing in.
        String[][] cases = {{"NOBODY", "主体不存在"}, {"MEMBER-2", "二维码失效（主体TOKEN 过期或错误）"}};
        for (String[] c : cases) {
            View popup = Desk.scanForPopup(main, "UFBEGIN" + c[0] + "UFEND");
            assertEquals(c[1], text(popup, R.id.tv_sign_title));
            popup.findViewById(R.id.btn_signout_back).performClick();
        }
        // A new login by desk replaces the token the app holds, so the sign-out scan is refused
        // with the disabled title.
        Desk.call(service, "ClubClientClubAccountLogin", "loginName", "desk", "password", "123456");
        assertEquals("没有权限（已停用）", text(Desk.scanForPopup(main, "UFBEGINMEMBER-1UFEND"), R.id.tv_sign_title));
    }

    @Test
    public void memberPhotoOpensLargeAndClosesOnTap() throws Exception {
        View card = Desk.rows(Desk.scanForPopup(main, "UFBEGINMEMBER-1UFEND"), R.id.signList).getChildAt(0);
        // The member photo opens in a popup window above the card list. Tapping the large image
        // closes it, and the preview resumes.
        card.findViewById(R.id.img_header).performClick();
        View photo = Desk.popup();
        assertTrue(Desk.popupWindow().isShowing());
        photo.findViewById(R.id.img_big).performClick();
        assertFalse(Desk.popupWindow().isShowing());
        assertTrue(previewing());
    }

    @Test
    public void settingsEntryOpensAboutAndBackAsksToExit() throws Exception {
        // Back is sent as a down event followed by an up event. It must not finish the screen; it
        // must ask for confirmation and pause the preview.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(main.isFinishing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("确定退出程序?", text(dialog.findViewById(android.R.id.content), R.id.tv_confirmDialogUtils_content));
        assertFalse(previewing());
        dialog.findViewById(R.id.btn_confirmDialogUtils_cancel).performClick();
        assertTrue(previewing());
        main.findViewById(R.id.tv_setting).performClick();
        // The settings entry starts AboutActivity and finishes the scan screen, so going back from
        // the about screen has to open a new scan screen.
        assertEquals(AboutActivity.class, Desk.next().getClass());
        assertTrue(main.isFinishing());
    }
}
