/*
 * A Chronometer that tracks whether it is running or paused in two flags beside the base timer.
 * pause halts ticking through the base stop but leaves running true. start clears pause, and stop
 * clears running but leaves pause as it was.
 */
package com.garretia.teo.baby.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Chronometer;

public class TeoChronometer extends Chronometer {

    private boolean running = false;
    private boolean pause = false;

    public TeoChronometer(Context context) {
        super(context);
    }

    public TeoChronometer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TeoChronometer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void start() {
        super.start();
        this.running = true;
        this.pause = false;
    }

    @Override
    public void stop() {
        super.stop();
        this.running = false;
    }

    public void pause() {
        super.stop();
        this.pause = true;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * The setters change only the flags and never start or stop the base timer.
     */
    public void setRunning(boolean running) {
        this.running = running;
    }

    public boolean isPause() {
        return pause;
    }

    public void setPause(boolean pause) {
        this.pause = pause;
    }
}
