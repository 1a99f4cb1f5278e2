/*
 * Builds on ayxDialog: showEditDialog fills the name field and wires both buttons, and
 * setayxOnName must be called before OK is tapped, because the click reads the listener only then.
 */
package com.velvemex.light1712.util;

import android.app.Activity;
import android.widget.EditText;

import com.velvemex.light1712.R;

/**
 * Edits a name: OK closes it and answers with the text, Cancel closes it.
 */
public class ShowDialogname extends ayxDialog {
    private ayxOnName ayxOnName;

    public void showEditDialog(Activity activity, String name, String title) {
        ayx_show(activity, title);
        EditText etName = ayx_part(R.id.et_name);
        etName.setText(name);
        ayx_part(R.id.btn_cancel).setOnClickListener(v -> ayx_dismiss());
        ayx_part(R.id.btn_ok).setOnClickListener(v -> {
            ayx_dismiss();
            // The text is read at the click, so the user's edits after the dialog opened are what
            // the listener gets.
            ayxOnName.ayxBackName(etName.getText().toString());
        });
    }

    public void setayxOnName(ayxOnName ayxOnName) {
        this.ayxOnName = ayxOnName;
    }

    public interface ayxOnName {
        void ayxBackName(String name);
    }
}
