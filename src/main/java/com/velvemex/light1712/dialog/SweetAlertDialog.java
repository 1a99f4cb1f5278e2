package com.velvemex.light1712.dialog;

/**
 * Declared as a field of ConfigurationActivity and never used.
 */
public class SweetAlertDialog {
}
