package com.garletia.lockscreen.event;

/** Posted after the server config has been fetched and stored. */
public class ConfigUpdatedEvent {
}
