package org.evnelia.callerscreen.flashlight.events;

/** Shows or hides the toolbar notification of ForegroundToolbarService. */
public class ShowNotificationEvent {
    private final boolean show;

    public ShowNotificationEvent(boolean show) {
        this.show = show;
    }

    public boolean isShowNotification() {
        return show;
    }
}
