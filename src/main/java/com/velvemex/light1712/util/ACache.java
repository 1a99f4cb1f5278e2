package com.velvemex.light1712.util;

/**
 * Declared as a field of UserInfoActivity and never used.
 */
public class ACache {
}
