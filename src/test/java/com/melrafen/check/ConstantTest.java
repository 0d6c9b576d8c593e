/*
 * Checks the weekday, time-span and item rules in Constant on fixed dates, on spans built around
 * the current time, and on items chosen through the preferences.
 */
package com.melrafen.check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.melrafen.check.utils.Constant;
import com.melrafen.check.utils.SpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the scan screen marks each card by. */
@RunWith(RobolectricTestRunner.class)
public class ConstantTest {

    @Test
    public void weekdayIsWrittenAsWeeksWritesIt() {
        // The first three dates are a Monday, a Saturday and a Sunday; the fourth has month 13,
        // which strict parsing rejects.
        assertEquals("1", Constant.getCurrentWeekOfMonth("2026-12-14"));
        assertEquals("6", Constant.getCurrentWeekOfMonth("2026-12-19"));
        assertEquals("7", Constant.getCurrentWeekOfMonth("2026-12-20"));
        assertEquals("", Constant.getCurrentWeekOfMonth("2026-13-40"));
        assertEquals("", Constant.getCurrentWeekOfMonth(null));
    }

    @Test
    public void timeSpansHoldNowOnlyInsideOne() {
        // An hour-long span 60 minutes from now in either direction, so it never holds the current
        // minute.
        String before = Desk.apart(60);
        assertTrue(Constant.isTimeZoneIn(Desk.at(-30) + "-" + Desk.at(30)));
        // The outside span comes first, so this shows that later spans are still tried.
        assertTrue(Constant.isTimeZoneIn(before + "_" + Desk.at(-1) + "-" + Desk.at(1)));
        assertFalse(Constant.isTimeZoneIn(before));
        // No "-" means the span is skipped; letters make toMinutes throw, which yields false.
        assertFalse(Constant.isTimeZoneIn("08:00"));
        assertFalse(Constant.isTimeZoneIn("ab:cd-ef:gh"));
        assertFalse(Constant.isTimeZoneIn(""));
        assertFalse(Constant.isTimeZoneIn(null));
    }

    @Test
    public void itemsMatchOnlyByTheirCodes() {
        Context context = RuntimeEnvironment.getApplication();
        // Nothing is chosen yet, so even a matching code is rejected.
        assertFalse(Constant.isItemIn("器械_ITEM-GYM", context));
        SpUtils.put(context, "itemsindex", "ITEM-GYM,ITEM-SWIM");
        assertTrue(Constant.isItemIn("瑜伽_ITEM-YOGA_游泳_ITEM-SWIM", context));
        assertFalse(Constant.isItemIn("瑜伽_ITEM-YOGA", context));
        assertFalse(Constant.isItemIn("ITEM-GYM_YOGA", context));
        assertFalse(Constant.isItemIn("", context));
    }
}
