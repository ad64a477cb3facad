/*
 * Adds two handlers to the inherited channels map when the activity is created: the fitness
 * channel wraps this activity, and the sensors channel wraps a SensorsPlugin built on the system
 * sensor manager.
 */
package com.lanroza.lanroza;

import android.hardware.SensorManager;
import android.os.Bundle;

import unnamed.BaseActivity;
import unnamed.FitnessChannelHandler;
import unnamed.SensorsPlugin;

public final class MainActivity extends BaseActivity {
    public static final int REQUEST_PERMISSIONS = 0;
    public static final String FITNESS_CHANNEL = "com.lanroza.lanroza/fitness";
    public static final String SENSORS_CHANNEL = "dev.fluttercommunity.plus/sensors/method";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        channels.put(FITNESS_CHANNEL, new FitnessChannelHandler(6, this));
        channels.put(SENSORS_CHANNEL,
            new FitnessChannelHandler(0, new SensorsPlugin((SensorManager) getSystemService(SENSOR_SERVICE))));
    }
}
