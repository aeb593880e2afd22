// Helper of the ad SDK stand-ins (com.qq.e, com.bytedance.sdk.openadsdk, com.kwad.sdk.api): the plain
// placeholder ad they show, a dialog that reports show, click and close as the user acts.
package adstub;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

public class PlaceholderAd {
    public interface Events {
        void onShow();

        void onClick();

        void onClose();
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private Dialog dialog;

    /** SDK answers come later, on the main thread, as from a network. */
    public static void later(Runnable r) {
        MAIN.post(r);
    }

    public void show(Activity activity, String label, final Events events) {
        TextView view = new TextView(activity);
        view.setText("广告 " + label);
        view.setPadding(48, 48, 48, 48);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                events.onClick();
            }
        });
        dialog = new Dialog(activity);
        dialog.setContentView(view);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                events.onClose();
            }
        });
        dialog.show();
        events.onShow();
    }

    public void close() {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
    }
}
