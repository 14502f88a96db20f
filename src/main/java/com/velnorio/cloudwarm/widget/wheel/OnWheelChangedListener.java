package com.velnorio.cloudwarm.widget.wheel;

/**
 * Told each time the current item of a WheelView changes, also while the user is still dragging.
 */
public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
