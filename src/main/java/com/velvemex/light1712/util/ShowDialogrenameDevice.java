package com.velvemex.light1712.util;

import android.app.Activity;
import android.widget.EditText;

import com.velvemex.light1712.R;
import com.velvemex.light1712.database.LedDevice;

/**
 * Renames a device: OK answers with the text and the device it was given and leaves the dialog
 * to the caller's dismiss; Cancel closes it.
 */
public class ShowDialogrenameDevice extends ayxDialog {
    private ayxOnName ayxOnName;

    public void showEditDialog(Activity activity, String name, String title, LedDevice item) {
        ayx_show(activity, title);
        EditText etName = ayx_part(R.id.et_name);
        etName.setText(name);
        ayx_part(R.id.btn_cancel).setOnClickListener(v -> ayx_dismiss());
        ayx_part(R.id.btn_ok).setOnClickListener(v -> ayxOnName.ayxBackName(etName.getText().toString(), item));
    }

    public void setayxOnName(ayxOnName ayxOnName) {
        this.ayxOnName = ayxOnName;
    }

    public void dismiss() {
        ayx_dismiss();
    }

    public interface ayxOnName {
        void ayxBackName(String name, LedDevice item);
    }
}
