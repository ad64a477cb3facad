/*
 * Grants every permission the tracking flow asks for, builds MainActivity, and sends enable and
 * then status on the fitness channel. It then creates and starts the service from the intent the
 * activity asked for and drains the worker before asking for status again. Nothing is asserted;
 * each reply is printed to stdout.
 */
package com.lanroza.lanroza;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.CallHandler;
import unnamed.MethodResult;
import unnamed.ResultCallback;

/**
 * Starts the app as Android and the Flutter UI would: run by the README's start command only
 * (its name keeps it out of the default test run).
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    @Test
    public void launch() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.ACTIVITY_RECOGNITION, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION,
            Manifest.permission.POST_NOTIFICATIONS);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        CallHandler fitness = activity.channels.get(MainActivity.FITNESS_CHANNEL);
        call(fitness, "enable");
        call(fitness, "status");
        // Null when enable asked for no service start.
        Intent start = shadowOf(activity).getNextStartedService();
        System.out.println("service start asked: " + start);
        FitnessTrackingService service =
            Robolectric.buildService(FitnessTrackingService.class, start).create().startCommand(0, 1).get();
        // Tasks posted to the worker looper run only when its shadow looper is idled. This makes
        // the start work finish before the second status call.
        shadowOf(service.workerThread.getLooper()).idle();
        call(fitness, "status");
    }

    /**
     * Prints whichever reply kind the handler sends, so a missing or repeated reply shows in the
     * output.
     */
    private static void call(CallHandler channel, String method) {
        channel.onMethodCall(new ResultCallback(method, null), new MethodResult() {
            @Override
            public void success(Object result) {
                System.out.println(method + " -> success " + result);
            }

            @Override
            public void error(String code, String message, Object details) {
                System.out.println(method + " -> error " + code + ": " + message);
            }

            @Override
            public void notImplemented() {
                System.out.println(method + " -> not implemented");
            }
        });
    }
}
