/*
 * Reply hook through which the settings opener reports whether the popup should be dismissed.
 */
package com.quick.easyswipe.callback;

public interface SettingResultCallback {
    void openSettingActivityResult(boolean needDismissPopupWindow);
}
