/*
 * Shows a non-cancelable DialogFragment with one button, which dismisses it and then calls the
 * close listener if one was set. The caller sets the listener before showing it.
 */
package hc.mhis.paic.com.essclibrary.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import hc.mhis.paic.com.essclibrary.R;

/**
 * The guide shown before the first face check; its button closes it and starts detection.
 */
public class TipDialog extends DialogFragment {

    public interface OnCloseClickListener {
        void onCloseClick();
    }

    private OnCloseClickListener onCloseClickListener;

    public void setOnCloseClickListener(OnCloseClickListener onCloseClickListener) {
        this.onCloseClickListener = onCloseClickListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // If back could dismiss the dialog, the close listener would never run, and whatever the
        // caller starts from it would not happen.
        setCancelable(false);
        View view = inflater.inflate(R.layout.essc_dialog_tip, container, false);
        view.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onCloseClickListener != null) {
                    onCloseClickListener.onCloseClick();
                }
            }
        });
        return view;
    }
}
