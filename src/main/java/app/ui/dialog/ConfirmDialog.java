/*
 * Shows a dialog built from dialog_confirm whose confirm text closes it when tapped;
 * setContentView has to come first so findViewById can find confirmTV.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.evlavan.SmartTaskManager.R;

public class ConfirmDialog extends Dialog {
    public TextView confirmText;

    public ConfirmDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_confirm);

        confirmText = findViewById(R.id.confirmTV);

        confirmText.setOnClickListener(v -> dismiss());
    }
}
