/*
 * Stand-in for the Umeng update SDK's answer (an update service, not rebuilt here). This stand-in never
 * offers an update, so the answer carries nothing.
 */
package com.umeng.update;

public class UpdateResponse {
}
