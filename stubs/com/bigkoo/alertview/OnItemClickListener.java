/*
 * Replacement for Bigkoo AlertView's listener (not served here): position of the tapped entry, -1 for cancel.
 */
package com.bigkoo.alertview;

public interface OnItemClickListener {
    void onItemClick(Object o, int position);
}
