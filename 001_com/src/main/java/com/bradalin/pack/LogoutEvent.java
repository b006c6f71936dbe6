package com.bradalin.pack;

/**
 * Internal logout event (logout, account switch, account deletion); it carries no data.
 */
public class LogoutEvent {
}
