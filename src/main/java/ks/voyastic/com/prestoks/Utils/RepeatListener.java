/*
 * A Handler paces the clicks: ACTION_DOWN clicks once and schedules handlerRunnable after
 * initialInterval, and each run reschedules itself after normalInterval until ACTION_UP or
 * ACTION_CANCEL removes it. touchedView, set on DOWN, is the view the repeated clicks receive.
 */
package ks.voyastic.com.prestoks.Utils;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that clicks once when pressed, then again every normalInterval after
 * initialInterval while the view stays pressed, and stops on release.
 */
public class RepeatListener implements View.OnTouchListener {

    /**
     * new Handler() uses the creating thread's Looper and throws if that thread has none.
     */
    private final Handler handler = new Handler();
    private final int initialInterval;
    private final int normalInterval;
    private final View.OnClickListener clickListener;
    private View touchedView;

    private final Runnable handlerRunnable = new Runnable() {
        @Override
        public void run() {
            // The next run is posted before the click, so only removeCallbacks in onTouch ends the
            // cycle.
            handler.postDelayed(this, normalInterval);
            clickListener.onClick(touchedView);
        }
    };

    public RepeatListener(int initialInterval, int normalInterval, View.OnClickListener clickListener) {
        this.initialInterval = initialInterval;
        this.normalInterval = normalInterval;
        this.clickListener = clickListener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Clearing a pending run first keeps a second DOWN from starting a parallel cycle.
                handler.removeCallbacks(handlerRunnable);
                handler.postDelayed(handlerRunnable, initialInterval);
                touchedView = view;
                touchedView.setPressed(true);
                clickListener.onClick(view);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(handlerRunnable);
                view.setPressed(false);
                return true;
        }
        return false;
    }
}
