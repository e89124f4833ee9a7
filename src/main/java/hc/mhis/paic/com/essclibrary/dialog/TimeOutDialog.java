/*
 * Shows a non-cancelable DialogFragment whose message depends on the type given to the
 * constructor. Each of its two buttons dismisses it and then calls its own listener, if one was
 * set. The caller sets the listeners through the setters before showing it.
 */
package hc.mhis.paic.com.essclibrary.dialog;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import hc.mhis.paic.com.essclibrary.R;

/**
 * Shown when the face check stops: type 0 when the 20 seconds ran out, 1 when detection failed.
 * The user leaves or tries again.
 */
@SuppressLint("ValidFragment")
public class TimeOutDialog extends DialogFragment {

    public interface onExitClickListener {
        void onExitClick();
    }

    public interface onReDetectClickListener {
        void onReDetectClick();
    }

    /**
     * 0 selects the time-out text; any other value selects the detection-failed text.
     */
    private final int type;
    private onExitClickListener onExitClickListener;
    private onReDetectClickListener onReDetectClickListener;

    public TimeOutDialog(int type) {
        this.type = type;
    }

    public void setOnExitClickListener(onExitClickListener onExitClickListener) {
        this.onExitClickListener = onExitClickListener;
    }

    public void setOnReDetectClickListener(onReDetectClickListener onReDetectClickListener) {
        this.onReDetectClickListener = onReDetectClickListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Back and outside taps cannot close it. Dismissing by back would skip both listeners, so
        // the user must pick exit or retry.
        setCancelable(false);
        View view = inflater.inflate(R.layout.essc_dialog_time_out, container, false);
        ((TextView) view.findViewById(R.id.tv_message))
                .setText(type == 0 ? R.string.essc_time_out : R.string.essc_detect_fail);
        view.findViewById(R.id.btn_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs, so a listener that finishes
                // the screen or restarts detection does so with the dialog already gone.
                dismiss();
                if (onExitClickListener != null) {
                    onExitClickListener.onExitClick();
                }
            }
        });
        view.findViewById(R.id.btn_redetect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This follows the same order as exit: dismiss first, then notify the retry
                // listener if it is set.
                dismiss();
                if (onReDetectClickListener != null) {
                    onReDetectClickListener.onReDetectClick();
                }
            }
        });
        return view;
    }
}
