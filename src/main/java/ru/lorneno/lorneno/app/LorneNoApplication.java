/*
 * Starts Yandex Metrica analytics once, when the application process is created and before any
 * activity starts.
 */
package ru.lorneno.lorneno.app;

import android.app.Application;

import com.yandex.metrica.YandexMetrica;

public class LorneNoApplication extends Application{

    @Override
    public void onCreate() {
        super.onCreate();

        YandexMetrica.initialize(getApplicationContext(), "YOUR_METRICA_API_KEY");
    }

}
