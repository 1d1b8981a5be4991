/*
 * A loader-layout dialog that back press cannot cancel; callers must dismiss it themselves.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;

import com.PelnoTra.Mojmasti.R;

public class LoaderDialog extends Dialog {

    public LoaderDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_loader_view);
        setCancelable(false);
    }
}
