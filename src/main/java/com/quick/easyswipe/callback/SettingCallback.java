/*
 * Host hook for opening a settings screen, reporting back through a SettingResultCallback.
 */
package com.quick.easyswipe.callback;

public interface SettingCallback {
    void openSettingActivity(SettingResultCallback resultCallback);
}
