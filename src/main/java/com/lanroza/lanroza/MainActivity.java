package com.lanroza.lanroza;

import unnamed.BaseActivity;

/**
 * Activity that the tracking notification opens.
 */
public final class MainActivity extends BaseActivity {
    public static final int REQUEST_PERMISSIONS = 0;
}
