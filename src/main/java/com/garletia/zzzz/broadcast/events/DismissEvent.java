/*
 * Event with a longPress flag; setLongPress returns this, so calls can be chained.
 */
package com.garletia.zzzz.broadcast.events;

public class DismissEvent {

    public boolean longPress;

    public boolean skipAd;

    public DismissEvent setLongPress(boolean longPress) {
        this.longPress = longPress;
        return this;
    }
}
