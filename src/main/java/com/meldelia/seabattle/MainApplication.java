/*
 * Sets up process-wide services once at app start: a library constant holder bound to the
 * application context, Yandex Metrica analytics with automatic activity tracking, and the Facebook
 * SDK with app event logging.
 */
package com.meldelia.seabattle;

import android.app.Application;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.jaldedex.jlsdk.Constant;
import com.yandex.metrica.YandexMetrica;

public class MainApplication extends Application {

	@Override
	public void onCreate() {
        super.onCreate();
        Constant.init(getApplicationContext());

        YandexMetrica.activate(getApplicationContext(), "YOUR_YANDEX_METRICA_API_KEY");

        // Автоматический трекинг активностей
        YandexMetrica.enableActivityAutoTracking(this);

        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
    }
	
}
