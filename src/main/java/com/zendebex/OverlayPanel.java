package com.zendebex;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Base of the editor panels: shown with refresh(), hidden with hide(). A hide ends on a later turn
 * of the main loop; only then the panel goes GONE, release() runs and the dismiss listener is told.
 */
public class OverlayPanel extends FrameLayout {

    public interface DismissListener {
        void onDismiss();
    }

    /**
     * Fade-in length in milliseconds.
     */
    private static final long SHOW_DURATION = 200L;

    private DismissListener dismissListener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * True from hide() until endHide runs or refresh() cancels it.
     */
    private boolean hidePending;

    // Posted on the main looper rather than on the view, so it also runs while detached.
    private final Runnable endHide = new Runnable() {
        @Override
        public void run() {
            hidePending = false;
            setVisibility(GONE);
            release();
            // Read here, not when the hide started: callers set the listener after hide().
            if (dismissListener != null)
                dismissListener.onDismiss();
        }
    };

    public OverlayPanel(Context context) {
        super(context);
    }

    public OverlayPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OverlayPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public OverlayPanel(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setDismissListener(DismissListener listener) {
        this.dismissListener = listener;
    }

    /**
     * Shows the panel with a short fade in; cancels a hide that has not ended yet.
     */
    public void refresh() {
        // A refresh right after a hide wins: the pending end is dropped, so no GONE, release() or
        // dismiss call follows.
        handler.removeCallbacks(endHide);
        hidePending = false;
        setVisibility(VISIBLE);
        // The fade restarts from transparent on every call, even on a panel that is already shown.
        setAlpha(0f);
        animate().alpha(1f).setDuration(SHOW_DURATION);
    }

    /**
     * Starts hiding; a second call while a hide is pending does nothing.
     */
    public void hide() {
        if (hidePending)
            return;
        hidePending = true;
        // Stops a fade-in midway; the alpha stays where it was until the panel goes GONE.
        animate().cancel();
        // Posted rather than run now, so a listener set right after hide() is still told.
        handler.post(endHide);
    }

    public void close() {
        hide();
    }

    /**
     * Back key: returns true when the panel handled it inside itself. The default hides a
     * dismissible panel and returns false, so the owner finishes the job.
     */
    public boolean dismiss() {
        if (isDismissible())
            hide();
        // Always false, even after the panel hides.
        return false;
    }

    public boolean isDismissible() {
        return true;
    }

    /**
     * Called once the panel is hidden; subclasses free what they hold.
     */
    public void release() {
    }
}
