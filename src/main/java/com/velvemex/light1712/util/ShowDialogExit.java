package com.velvemex.light1712.util;

/**
 * Held in LoginActivity.so and never shown; nothing calls a member.
 */
public class ShowDialogExit {
}
