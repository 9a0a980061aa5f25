// Replacement for mediarouter-v7's MediaRouteChooserDialogFragment (not served here).
package android.support.v7.app;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class MediaRouteChooserDialogFragment extends DialogFragment {

    public MediaRouteChooserDialogFragment() {
        setCancelable(true);
    }

    public MediaRouteChooserDialog onCreateChooserDialog(Context context, Bundle savedInstanceState) {
        return new MediaRouteChooserDialog(context, getTheme());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Unlike mediarouter, no route selector is set on the dialog.
        return onCreateChooserDialog(getContext(), savedInstanceState);
    }
}
