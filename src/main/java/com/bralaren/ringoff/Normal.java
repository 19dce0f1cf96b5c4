package com.bralaren.ringoff;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.util.Log;
import android.widget.Toast;

import java.util.Calendar;

/**
 * Fires at the "on" time. It restores the normal ringer and restarts MyService to schedule the
 * next day.
 */
public class Normal extends BroadcastReceiver {
    AudioManager audioManager;
    Intent intentService;
    SharedPreferences mSettings;
    String weekday;
    static int dayOfWeek;
    static boolean flagDay;
    static boolean flagExit = false;
    String LOG_TAG = "myLogs";
    Calendar today;
    boolean pnd = false, vtr = false, srd = false, chtv = false, ptn = false, sbt = false, vsk = false, index0 = false;
    int flagOn = 0;
    static Context context1;

    @Override
    public void onReceive(Context context, Intent arg1) {

        // The receiver is created anew for each broadcast, so the day flags below start false
        // unless stored.
        context1 = context;
        //текущая дата
        today = Calendar.getInstance();
        //порядковый день недели (цифра определяющая день недели)
        dayOfWeek =  today.get(Calendar.DAY_OF_WEEK);
        weekday = String.valueOf(dayOfWeek);
        //дял старта сервиса при рестарте
        intentService = new Intent(context, MyService.class);
        //взятие данных с помощью настроек
        mSettings = context.getSharedPreferences("mysettings", Context.MODE_PRIVATE);
        if (mSettings.contains("PN")) {
            pnd = mSettings.getBoolean("PN", false);
        }
        if (mSettings.contains("VT")) {
            vtr = mSettings.getBoolean("VT", false);
        }
        if (mSettings.contains("SR")) {
            srd = mSettings.getBoolean("SR", false);
        }
        if (mSettings.contains("CHT")) {
            chtv = mSettings.getBoolean("CHT", false);
        }
        if (mSettings.contains("PT")) {
            ptn = mSettings.getBoolean("PT", false);
        }
        if (mSettings.contains("SB")) {
            sbt = mSettings.getBoolean("SB", false);
        }
        if (mSettings.contains("VS")) {
            vsk = mSettings.getBoolean("VS", false);
        }
        //флаг для того, чтобы сервис понимал какое состояние звука было на момент off
        if (mSettings.contains("flagOn")) {
            flagOn = mSettings.getInt("flagOn", 0);
        }
        //массив для определения выбранного дня недели [0]
        final boolean[] mas = {index0, vsk, pnd, vtr, srd, chtv, ptn, sbt};
        flagDay = mas[dayOfWeek];//выбор

        if (flagDay) { //если выбранный день недели стоит
            Log.d(LOG_TAG, "For Marshmallow On");

            audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);//работа селекторо вкл/от/град
            audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);//отключить вибр
            Toast.makeText(context, context.getResources().getText(R.string.app_obych_vkl),
                    Toast.LENGTH_SHORT).show();
            flagExit = true;

            if(MyService.flag23 == 23 || MyService.flag21 == 21){//флаги для проверки версии и повторного запуска сервиса
                //через asAlarm начиная с версий 6.0 и 4.4
                context.startService(intentService);//повт вап сервиса
                MyService.flag23 = 0;
                MyService.flag21 = 0;
            }
        } else { //если такой день недели не стоит
            // flagOn 2 means Vibrate changed the ringer. It is restored even on an unselected day,
            // then cleared to 0 so it is restored only once.
            if(flagOn == 2){// если на момент off включался звук
                audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
                audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);//включил нормальный
                Toast.makeText(context, context.getResources().getText(R.string.app_obych_vkl),
                        Toast.LENGTH_SHORT).show();
                flagExit = true;
                flagOn = 0;
                setShared(flagOn, context);//занесение параметров(flagOn) в preference
            }else{// если никакого из звуков не было
                Toast.makeText(context, context.getResources().getText(R.string.app_nezaplanir2),
                        Toast.LENGTH_SHORT).show();
                flagExit = true;
            }
            // Both flags are cleared after the restart, so only one restart follows each pair of
            // alarms.
            if(MyService.flag23 == 23 || MyService.flag21 == 21){//флаги для проверки версии и повторного запуска сервиса
                //через asAlarm начиная с версий 6.0 и 4.4
                context.startService(intentService);//повт вап сервиса
                MyService.flag23 = 0;
                MyService.flag21 = 0;
            }
        }

    }

    public void setShared(int flag, Context context) { //соханение значения flag в preference

        // Uses mSettings loaded in onReceive, so it must be called after that load.
        SharedPreferences.Editor ed = mSettings.edit();
        ed.putInt("flagOn", flag);
        ed.commit();

    }
}
