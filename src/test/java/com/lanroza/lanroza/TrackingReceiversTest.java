/*
 * Robolectric tests that call the boot and watchdog receivers' onReceive directly with hand-built
 * intents, then check through the shadow application which service start, if any, each call
 * requested. The outcome depends on three pieces of state the tests set first: the "enabled" flag
 * in the "fitness_tracking" preferences, the granted permissions, and the static
 * FitnessTrackingService.instance.
 */
package com.lanroza.lanroza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class TrackingReceiversTest {
    final Application app = RuntimeEnvironment.getApplication();
    final ShadowApplication shadowApp = shadowOf(app);
    /**
     * The tests write the "enabled" flag through this handle, so the file name and key must match
     * what the receivers read.
     */
    final SharedPreferences preferences = app.getSharedPreferences("fitness_tracking", Context.MODE_PRIVATE);
    /**
     * Expected component of every intent the receivers start.
     */
    final ComponentName service = new ComponentName(app, FitnessTrackingService.class);

    /**
     * onReceive runs synchronously, so any start it requests can be read from
     * getNextStartedService as soon as this returns.
     */
    void boot(String action) {
        new TrackingBootReceiver().onReceive(app, new Intent(action));
    }

    @Test
    public void bootAndUpdateRestartTrackingWhenEnabledAndGranted() {
        // commit writes synchronously, so the flag is stored before the receiver reads it.
        preferences.edit().putBoolean("enabled", true).commit();
        shadowApp.grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        for (String action : new String[]{Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_MY_PACKAGE_REPLACED}) {
            boot(action);
            // getNextStartedService removes the intent it returns, so each loop pass checks only
            // its own start.
            Intent started = shadowApp.getNextStartedService();
            assertEquals(service, started.getComponent());
            assertEquals("com.lanroza.lanroza.START_FROM_BOOT", started.getAction());
        }
    }

    @Test
    public void bootStartsNothingWhenDisabledUngrantedOrForAnotherAction() {
        // Neither the flag nor any permission is set here; the next call has the flag but no
        // permission.
        boot(Intent.ACTION_BOOT_COMPLETED);
        preferences.edit().putBoolean("enabled", true).commit();
        boot(Intent.ACTION_BOOT_COMPLETED);
        // The grant is activity recognition, not fine location, and the next call uses an action
        // other than the two boot actions.
        shadowApp.grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION);
        boot(Intent.ACTION_SCREEN_ON);
        assertNull(shadowApp.getNextStartedService());
        // No assertion follows, so this passes only if onReceive returns without throwing when the
        // context refuses to start a foreground service.
        new TrackingBootReceiver().onReceive(new ContextWrapper(app) {
            @Override
            public ComponentName startForegroundService(Intent intent) {
                throw new IllegalStateException("background start not allowed");
            }
        }, new Intent(Intent.ACTION_BOOT_COMPLETED));
    }

    @Test
    public void watchdogRecoversALiveServiceRestartsADeadOneAndIdlesWhenDisabled() {
        new TrackingWatchdogReceiver().onReceive(app, new Intent());
        assertNull(shadowApp.getNextStartedService());
        preferences.edit().putBoolean("enabled", true).commit();
        // A null instance stands for a service that is not running, which the watchdog answers
        // with a start.
        FitnessTrackingService.instance = null;
        new TrackingWatchdogReceiver().onReceive(app, new Intent());
        assertEquals(service, shadowApp.getNextStartedService().getComponent());

        FitnessTrackingService live = Robolectric.buildService(FitnessTrackingService.class).create().get();
        new TrackingWatchdogReceiver().onReceive(app, new Intent());
        // Idling the worker looper runs the work the watchdog posted to the live service.
        shadowOf(live.workerThread.getLooper()).idle();
        assertNull(shadowApp.getNextStartedService());
        assertEquals(1L, live.store.getTotals().get("sensorSamples"));
        // Thirty more seconds of looper time bring a second sample, so the posted work runs again
        // within that span.
        shadowOf(live.workerThread.getLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(2L, live.store.getTotals().get("sensorSamples"));
    }
}
