package com.g5e;

import android.app.Application;

/**
 * The application class the engine's apps extend.
 */
public class KDNativeApplication extends Application {
}
