/*
 * Broadcast receiver for the alarm that MyService sets for the off time. It reads the "mysettings"
 * preferences and checks two things: whether today is an enabled weekday, and whether "stop" is
 * still 0, meaning the service is running. If both hold, it switches the ringer to vibrate or
 * silent, following the saved radio choice, and stores "flagOn" as 2 so the on-time receiver knows
 * to restore normal mode. Otherwise it clears both stored flags to 0.
 */
package com.bralaren.ringoff;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.util.Log;
import android.widget.Toast;

import java.util.Calendar;

public class Vibrate extends BroadcastReceiver {
    private AudioManager audioManager;
    int flagOn;
    public static SharedPreferences mSettings;
    /**
     * Mirrors the "stop" preference, which MyService writes as 0 in loadShared and as 1 in
     * onDestroy.
     */
    public static int serviceStop = 0;
    Intent intentService;
    String weekday;
    static int dayOfWeek;
    String LOG_TAG = "myLogs";
    static boolean flagDay;
    boolean pnd = false, vtr = false, srd = false, chtv = false, ptn = false, sbt = false, vsk = false, index0 = false;
    Calendar today;
    static boolean flagExit = false;
    /**
     * 0 means no mode was chosen, 1 means vibrate and 2 means silent. "bez" is read after "vib",
     * so if both are true, silent wins.
     */
    int flagRadio = 0;

    //определение то, что вызовется после получения широковещательного интента
    @Override
        public void onReceive(Context context, Intent arg1) {

        //получение порядкового номер дня недели
        today = Calendar.getInstance();
        // Calendar gives 1 for Sunday through 7 for Saturday, which is used directly as the index
        // into mas below.
        dayOfWeek =  today.get(Calendar.DAY_OF_WEEK);
        weekday = String.valueOf(dayOfWeek);
        //дял рестарта сервиса
        intentService = new Intent(context, MyService.class);
        //взятие данных из preference
        mSettings = context.getSharedPreferences("mysettings", Context.MODE_PRIVATE);
        if (mSettings.contains("vib")) {
            boolean b = mSettings.getBoolean("vib",false);
            if(b) flagRadio = 1;
        }
        if (mSettings.contains("bez")) {
            boolean b = mSettings.getBoolean("bez",false);
            if(b) flagRadio = 2;
        }
        if (mSettings.contains("flagOn")) {
            flagOn= mSettings.getInt("flagOn",0);
        }
        if (mSettings.contains("PN")) {
            pnd= mSettings.getBoolean("PN", false);
        }
        if (mSettings.contains("VT")) {
            vtr = mSettings.getBoolean("VT", false);
        }
        if (mSettings.contains("SR")) {
            srd= mSettings.getBoolean("SR", false);
        }
        if (mSettings.contains("CHT")) {
            chtv= mSettings.getBoolean("CHT", false);
        }
        if (mSettings.contains("PT")) {
            ptn= mSettings.getBoolean("PT", false);

        }
        if (mSettings.contains("SB")) {
            sbt= mSettings.getBoolean("SB", false);
        }
        if (mSettings.contains("VS")) {
            vsk= mSettings.getBoolean("VS", false);
        }
        if (mSettings.contains("stop")) { //флаг работоспособности сервиса (если запущен или выключение)
            serviceStop = mSettings.getInt("stop", 0);
            Log.d(LOG_TAG, "serviceStop= " + String.valueOf(serviceStop));
        }


    //создание массива, в котором [0] - день недели исключенный по дефолту
        final boolean[] mas = new boolean[]{index0,vsk, pnd, vtr, srd, chtv, ptn, sbt};
    // Index 0 is padding that is always false. For example, Monday gives 2, which selects pnd,
    // read from "PN".
    flagDay = mas[dayOfWeek];//присвоение значения разрешено/запрещено при данном дне
        if (flagDay && serviceStop == 0){//если это день разрешен и сервис еще работает

            audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
            Log.d(LOG_TAG, "For Marshmallow Off");

            // When flagRadio is 0, the ringer is left unchanged and nothing is written.
            if(flagRadio == 1){
                audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                Toast.makeText(context, context.getResources().getText(R.string.app_vibrorezh_vkl),
                        Toast.LENGTH_SHORT).show();
                // A value of 2 marks that the ringer was changed at the off time. Normal restores
                // normal mode only when it sees this value on a disabled day.
                flagOn = 2;
                setShared(flagOn, context);
                flagExit = true;
            }else if (flagRadio == 2){
                audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);//вкл молчание
                Toast.makeText(context, context.getResources().getText(R.string.app_bezzvuka_vkl),
                        Toast.LENGTH_SHORT).show();
                flagOn = 2;
                setShared(flagOn, context);
                flagExit = true;
            }
        }else { //если день не разрешен(или сервис выключен)

            // When the service has been stopped, no notice is shown.
            if (serviceStop == 0) {//если сервис не выключен а день не разрешен
                Toast.makeText(context, context.getResources().getText(R.string.app_nezaplanir),
                        Toast.LENGTH_SHORT).show();
            }
            flagExit = true;
            // Because setShared receives serviceStop as its flag, this writes both "flagOn" and
            // "stop" as 0.
            serviceStop = 0;
            setShared(serviceStop, context);// запись состояния в флаг
        }
    }

    /**
     * Commits the given flag as "flagOn" and the static serviceStop as "stop" together. It relies
     * on onReceive having assigned mSettings first.
     */
    public void setShared(int flag, Context context) {
        SharedPreferences.Editor ed = mSettings.edit();//дял изменения значений в настройках
        ed.putInt("flagOn", flag);
        ed.putInt("stop", serviceStop);

        ed.commit();//подтверждение изменений
    }
}
