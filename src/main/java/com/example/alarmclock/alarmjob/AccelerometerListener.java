package com.example.alarmclock.alarmjob;

/**
 * Receives accelerometer readings and shake notifications.
 */
public interface AccelerometerListener {
    /**
     * Called for every accelerometer reading with the three axis values.
     */
    public void onAccelerationChanged(float x, float y, float z);

    public void onShake(float force);
}
