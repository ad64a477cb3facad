// Stand-in for Play services' Status: the served play-services-basement is an .aar that a plain
// Maven build can't compile against, and its four-argument constructor is not public there.
package com.google.android.gms.common.api;

import android.app.PendingIntent;

public final class Status {
    public final int statusCode;
    public final String statusMessage;

    /**
     * Unlike Play services' Status, the pending intent and connection result are dropped.
     */
    public Status(int statusCode, String statusMessage, PendingIntent pendingIntent, Object connectionResult) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
    }
}
