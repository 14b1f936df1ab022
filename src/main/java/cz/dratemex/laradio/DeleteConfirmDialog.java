/*
 * Builds and shows a standard alert dialog with the given title, message, warning icon and OK and
 * Cancel buttons. Only the OK button runs the callback.
 */
package cz.dratemex.laradio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Asks before something is deleted: OK runs the given action, cancel does nothing.
 */
public class DeleteConfirmDialog {

    /**
     * The title may be null, as FragLaraList passes, and the dialog then shows no title.
     */
    public static void createConfirmDialog(Activity activity, String message, String title, final Runnable onOk) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        onOk.run();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .setIcon(android.R.drawable.ic_dialog_alert).show();
    }
}
