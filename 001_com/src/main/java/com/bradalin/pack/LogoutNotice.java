package com.bradalin.pack;

/**
 * Open logout event for the game's logout callback, posted after the internal LogoutEvent; it
 * carries no data.
 */
public class LogoutNotice {
}
