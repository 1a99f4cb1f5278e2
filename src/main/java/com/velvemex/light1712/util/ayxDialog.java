package com.velvemex.light1712.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velvemex.light1712.R;

/**
 * What the ShowDialog* classes and SetAvatarDialog share: an android.app.Dialog in the
 * EditLightDialog style, centred and the screen width less dp60 wide, as ConfigurationActivity
 * builds its pairing dialogs. Its layout (ayx_dialog) holds a title and parts that start hidden:
 * a name field, a password field, a list, Cancel and OK; each dialog shows the parts it uses.
 * Listeners are set after showEditDialog, so the buttons read them when they are clicked.
 */
public class ayxDialog {
    protected Dialog dialog;

    /**
     * Builds and shows the dialog; a null title hides the title line.
     */
    protected void ayx_show(Activity activity, String title) {
        dialog = new Dialog(activity, R.style.EditLightDialog);
        dialog.setContentView(R.layout.ayx_dialog);
        dialog.setCanceledOnTouchOutside(false);
        TextView tTitle = dialog.findViewById(R.id.t_title);
        tTitle.setText(title);
        tTitle.setVisibility(title == null ? View.GONE : View.VISIBLE);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        params.width = ActivityUtil.getScreenWidth(activity) - activity.getResources().getDimensionPixelSize(R.dimen.dp60);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        dialog.show();
    }

    /**
     * Shows one part of the dialog (et_name, et_pwd, ayx_list, btn_cancel, btn_ok) and gives it
     * back.
     */
    protected <T extends View> T ayx_part(int id) {
        T view = dialog.findViewById(id);
        view.setVisibility(View.VISIBLE);
        return view;
    }

    /**
     * A list of choices and Cancel, which closes the dialog; a tap on a row goes to ayx_item.
     */
    protected void ayx_list(ListAdapter adapter) {
        ListView list = ayx_part(R.id.ayx_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> ayx_item(position));
        ayx_part(R.id.btn_cancel).setOnClickListener(v -> ayx_dismiss());
    }

    protected void ayx_list(Activity activity, String... items) {
        ayx_list(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, items));
    }

    /**
     * The five light types, whose codes "1" to "5" are their row plus one.
     */
    protected void ayx_types(Activity activity) {
        ayx_show(activity, activity.getString(R.string.mult_ok));
        ayx_list(activity, activity.getString(R.string.mult_warn_ld), activity.getString(R.string.mult_warn_sw),
                activity.getString(R.string.mult_warn_rgb), activity.getString(R.string.mult_warn_rgbw),
                activity.getString(R.string.mult_warn_rgbcw));
    }

    protected void ayx_item(int position) {
    }

    /**
     * Closes the dialog; it may be called again, or after the user has closed it.
     */
    public void ayx_dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
