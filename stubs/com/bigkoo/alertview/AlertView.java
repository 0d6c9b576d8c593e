/*
 * Replacement for Bigkoo AlertView (not served here): a sheet with a title that lists the destructive and the
 * other entries and a cancel entry. A tap closes it and gives the entry's position, cancel gives -1.
 */
package com.bigkoo.alertview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AlertView {
    public enum Style {
        ActionSheet
    }

    private final Dialog dialog;

    public AlertView(String title, String msg, String cancel, String[] destructive, String[] others,
                     Context context, Style style, final OnItemClickListener listener) {
        // The sheet sits in a plain Dialog here, and the style argument is never read, while
        // Bigkoo AlertView adds its own view over the activity's content and animates it in.
        dialog = new Dialog(context);
        LinearLayout sheet = new LinearLayout(context);
        sheet.setOrientation(LinearLayout.VERTICAL);
        sheet.setBackgroundColor(Color.WHITE);
        addEntry(sheet, title, -2, null);
        addEntry(sheet, msg, -2, null);
        List<String> entries = new ArrayList<>();
        if (destructive != null) {
            entries.addAll(Arrays.asList(destructive));
        }
        if (others != null) {
            entries.addAll(Arrays.asList(others));
        }
        for (int i = 0; i < entries.size(); i++) {
            addEntry(sheet, entries.get(i), i, listener);
        }
        addEntry(sheet, cancel, -1, listener);
        dialog.setContentView(sheet);
    }

    private void addEntry(LinearLayout sheet, String text, final int position, final OnItemClickListener listener) {
        if (text == null) {
            return;
        }
        TextView entry = new TextView(sheet.getContext());
        entry.setText(text);
        entry.setTextColor(Color.BLACK);
        entry.setGravity(Gravity.CENTER);
        entry.setPadding(24, 24, 24, 24);
        if (listener != null) {
            entry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    listener.onItemClick(AlertView.this, position);
                }
            });
        }
        sheet.addView(entry);
    }

    public void show() {
        dialog.show();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
