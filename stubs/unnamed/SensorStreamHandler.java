// Stand-in for the Flutter sensors plugin's stream handler of one sensor type; listener is set while
// a Dart stream listens.
package unnamed;

import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public final class SensorStreamHandler {
    public final SensorManager sensorManager;
    public final Sensor sensor;
    public int samplingPeriod = SensorManager.SENSOR_DELAY_NORMAL;
    public SensorEventListener listener;

    public SensorStreamHandler(SensorManager sensorManager, int sensorType) {
        this.sensorManager = sensorManager;
        this.sensor = sensorManager.getDefaultSensor(sensorType);
    }
}
