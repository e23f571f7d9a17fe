// Stand-in for com.google.android.material.slider.Slider (Material Components, not served here): only the members
// this project calls, on an android.widget.SeekBar. The float value runs from valueFrom to valueTo (default 0..1,
// as the library's defaults), snapped to stepSize when it is > 0; the SeekBar's progress shows it.
package com.google.android.material.slider;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import java.util.ArrayList;
import java.util.List;

public class Slider extends SeekBar {

    /** SeekBar progress steps over the whole range when stepSize is 0. */
    private static final int CONTINUOUS_STEPS = 1000;

    private final List<OnChangeListener> changeListeners = new ArrayList<>();
    private float valueFrom = 0f;
    private float valueTo = 1f;
    private float stepSize = 0f;
    private float value = 0f;

    public Slider(Context context) {
        this(context, null);
    }

    public Slider(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public Slider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        updateProgress();
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    float newValue = valueFrom + (valueTo - valueFrom) * progress / getMax();
                    setValueInternal(snap(newValue), true);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    public float getValue() {
        return value;
    }

    /** Sets the value; listeners hear of a change with fromUser false. */
    public void setValue(float value) {
        // The library's Slider checks the value only when it next draws, and there it also rejects
        // a value that is off the stepSize ticks; this stub throws at once for a value outside the
        // range and accepts off-tick values.
        if (value < valueFrom || value > valueTo) {
            throw new IllegalStateException("Slider value(" + value + ") must be greater or equal to valueFrom("
                    + valueFrom + "), and lower or equal to valueTo(" + valueTo + ")");
        }
        setValueInternal(value, false);
    }

    public float getValueFrom() {
        return valueFrom;
    }

    public void setValueFrom(float valueFrom) {
        this.valueFrom = valueFrom;
        updateProgress();
    }

    public float getValueTo() {
        return valueTo;
    }

    public void setValueTo(float valueTo) {
        this.valueTo = valueTo;
        updateProgress();
    }

    public float getStepSize() {
        return stepSize;
    }

    public void setStepSize(float stepSize) {
        // This stub keeps a negative stepSize and treats it like 0, where the library throws
        // IllegalArgumentException.
        this.stepSize = stepSize;
        updateProgress();
    }

    public void addOnChangeListener(OnChangeListener listener) {
        changeListeners.add(listener);
    }

    private void setValueInternal(float newValue, boolean fromUser) {
        if (newValue == value) {
            return;
        }
        value = newValue;
        updateProgress();
        for (OnChangeListener listener : new ArrayList<>(changeListeners)) {
            listener.onValueChange(this, value, fromUser);
        }
    }

    private float snap(float v) {
        if (stepSize > 0f) {
            v = valueFrom + Math.round((v - valueFrom) / stepSize) * stepSize;
        }
        return Math.max(valueFrom, Math.min(valueTo, v));
    }

    private void updateProgress() {
        float range = valueTo - valueFrom;
        int steps = stepSize > 0f ? Math.max(1, Math.round(range / stepSize)) : CONTINUOUS_STEPS;
        setMax(steps);
        setProgress(range <= 0f ? 0 : Math.round((value - valueFrom) / range * steps));
    }

    /** Hears value changes; fromUser tells a drag from a setValue call. */
    public interface OnChangeListener {
        void onValueChange(Slider slider, float value, boolean fromUser);
    }
}
