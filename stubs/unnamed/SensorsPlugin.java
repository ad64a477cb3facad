// Stand-in for the Flutter sensors plugin: one stream handler per sensor that the Dart side can
// listen to. The plugin ships with Flutter's pub packages, which no registry reached here serves.
package unnamed;

import android.hardware.Sensor;
import android.hardware.SensorManager;

public final class SensorsPlugin {
    public SensorStreamHandler accelerometerStreamHandler;
    public SensorStreamHandler barometerStreamHandler;
    public SensorStreamHandler gyroscopeStreamHandler;
    public SensorStreamHandler magnetometerStreamHandler;
    public SensorStreamHandler userAccelStreamHandler;

    public SensorsPlugin(SensorManager sensorManager) {
        accelerometerStreamHandler = new SensorStreamHandler(sensorManager, Sensor.TYPE_ACCELEROMETER);
        barometerStreamHandler = new SensorStreamHandler(sensorManager, Sensor.TYPE_PRESSURE);
        gyroscopeStreamHandler = new SensorStreamHandler(sensorManager, Sensor.TYPE_GYROSCOPE);
        magnetometerStreamHandler = new SensorStreamHandler(sensorManager, Sensor.TYPE_MAGNETIC_FIELD);
        userAccelStreamHandler = new SensorStreamHandler(sensorManager, Sensor.TYPE_LINEAR_ACCELERATION);
    }
}
