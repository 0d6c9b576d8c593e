/*
 * Stand-in for the Umeng update SDK's listener (an update service, not rebuilt here).
 */
package com.umeng.update;

public interface UmengUpdateListener {
    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
