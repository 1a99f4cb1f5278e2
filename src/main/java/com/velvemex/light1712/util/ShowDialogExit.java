package com.velvemex.light1712.util;

/**
 * Held in LoginActivity.exitDialog and never shown; nothing calls a member.
 */
public class ShowDialogExit {
}
