package com.bralaren.ringoff;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.util.Calendar;
import java.util.Locale;

/**
 * Runs the schedule: a repeating foreground notification plus two one-shot alarms, Vibrate at the
 * "off" time and Normal at the "on" time. Normal restarts this service to book the next pair.
 */
public class MyService extends Service {

    public static final int DEFAULT_NOTIFICATION_ID = 101;//id для нотификации

    AlarmManager alarm;
    NotificationManager notificationManager;//нотификации

    int hourOff, minuteOff, hourOn, minuteOn;
    long alarmTime;
    String LOG_TAG = "myLogs";
    Context context;
    PendingIntent pendingIntent;
    SharedPreferences mSettings;
    String locale, ampmOff, ampmOn;
    static String message;

    static int flag23 = 0, flag21 = 0;
    public static boolean flagStartSetNotifInterval = false; //флаг: составлять ли новую строку времени для нотификации

    public MyService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Must run first: it loads the four hour and minute fields used just below, and sets
        // mSettings.
        loadShared();
        locale = Locale.getDefault().getLanguage();
        // context and alarm must be set before setTimeOff and setTimeOn, which use both.
        context = getApplicationContext();
        alarm = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        setTimeOff(hourOff, minuteOff);
        setTimeOn(hourOn, minuteOn);
        Log.d(LOG_TAG, String.valueOf(flagStartSetNotifInterval));
        // When set, the text is built from MainActivity's static views and saved. Otherwise the
        // saved copy is used; if none was saved, message keeps its earlier static value, null on
        // the first run.
        if (flagStartSetNotifInterval){ //флаг для определения показа нотификации
            if(MainActivity.locale.equalsIgnoreCase("en")) {
                message = MainActivity.tvOff.getText().toString() + MainActivity.stOff + " - "+ MainActivity.tvOn.getText().toString() +MainActivity.stOn;
            }else{
                message = MainActivity.tvOff.getText().toString() + " - " + MainActivity.tvOn.getText().toString();
            }
             //сохранение строки начала/конца работы программы
            SharedPreferences.Editor ed = mSettings.edit();
            ed.putString("message", message);
            ed.commit();
        }else { //если нет, то взятие сохраненной строки
            if (mSettings.contains("message")) {
                    message = mSettings.getString("message", String.valueOf(0));
                }
        }
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

    }

    public void setTimeOff(int hourOff,int minuteOff){ //запуск мероприятий на время выключения звонка
        //текущая дата
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        //выведение текущего времени
        Log.d("ALARM", "START AT " + c.get(c.HOUR_OF_DAY)+":"+c.get(c.MINUTE)
                +" "+c.get(c.DAY_OF_MONTH)+"."+c.get(c.MONTH)+"."+c.get(c.YEAR)+" ("+c.getTimeInMillis()+"mS)");

        //создание интента(для вызова Vibrate.class)
        Intent intent = new Intent(context, Vibrate.class);
        // Vibrate and Normal intents differ by component, so these are two separate PendingIntents
        // even with the same request code 0. FLAG_CANCEL_CURRENT replaces only the earlier one of
        // the same class.
        pendingIntent = PendingIntent.getBroadcast(context,
                0, intent, PendingIntent.FLAG_CANCEL_CURRENT); //флаг отмены текущего PendingIntent

        //зазание времени вызова интента
        c.set(Calendar.HOUR_OF_DAY, hourOff);
        c.set(Calendar.MINUTE, minuteOff);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);

        alarmTime=c.getTimeInMillis(); //значение времени в мс
        // Times not at least 500 ms ahead move to the next day. For example, at 22:00 an "off"
        // time of 07:30 becomes tomorrow 07:30, that is today's 07:30 plus 86 400 000 ms.
        if(alarmTime<System.currentTimeMillis()+500)//проверка на то, если выставляемое время меньше текущего
            alarmTime=alarmTime+AlarmManager.INTERVAL_DAY;//прибавляем сутки

        //создание работы с вызывающим событием
        if(android.os.Build.VERSION.SDK_INT<Build.VERSION_CODES.M){ //для версии андроид < 6.0
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
            alarm.setExact(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);//работа в определенное время setExact(минимум с 4.4)
            // These alarms fire once. The flag tells Normal to restart the service so the next day
            // is scheduled. Below API 19 it is not set, so Normal does not restart the service.
            flag21 = 21;//флаг для рестарта сервиса
        }else{
            alarm.set(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);//стандартное событие
        }
        }else{ // для версии андроид >=6.0
            alarm.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);//работа в спящем режиме. (мин 6.0 )
            flag23 = 23;//флаг для рестарта сервиса
        }
    }

    /**
     * Same scheduling as setTimeOff, for the Normal receiver; it sets no restart flag. Afterwards
     * pendingIntent holds the Normal alarm.
     */
    public void setTimeOn(int hourOn,int minuteOn){ //на время включения звонка


        //текущее время
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        //создание интента, перед включением и запуск
        Intent intent = new Intent(context, Normal.class);
        pendingIntent = PendingIntent.getBroadcast(context,
                0, intent, PendingIntent.FLAG_CANCEL_CURRENT); //флаг отмены текущего PendingIntent

        //зазание времени вызова интента
        c.set(Calendar.HOUR_OF_DAY, hourOn);
        c.set(Calendar.MINUTE, minuteOn);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);

        alarmTime=c.getTimeInMillis();
        if(alarmTime<System.currentTimeMillis()+500)
            alarmTime=alarmTime+AlarmManager.INTERVAL_DAY;

        //создание работы с вызывающим событием
        if(android.os.Build.VERSION.SDK_INT<Build.VERSION_CODES.M){ //для версии андроид < 6.0
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
                alarm.setExact(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);//минимум с 4.4
            }else{
                alarm.set(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
            }
        }else{ // для версии андроид >=6.0
            alarm.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);//минимум 6.0
        }

    }

    private long convertToMillisecond(int hour, int minute){
        int m = hour * 60 + minute;
        m = m * 60 * 1000;
        return  m;

    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start, including the restart from Normal, refreshes the foreground notification and
        // re-books both alarms from the stored times.
        sendNotification("RingOff", getResources().getString(R.string.app_uprav_zvonkom), message);//отпрака нотификации
        setTimeOff(hourOff,minuteOff);
        setTimeOn(hourOn, minuteOn);

        // If the process is killed, the system restarts the service and redelivers the last
        // intent, so the alarms are booked again.
        return START_REDELIVER_INTENT;//мероприятия при остановке и рестарте
    }


public void sendNotification(String Ticker, String Title, String Text) {
    //создание интента для открытия приложения при выборе нотификации
    Intent notificationIntent = new Intent(this, MainActivity.class);
    // ACTION_MAIN with CATEGORY_LAUNCHER matches the launcher's intent for MainActivity.
    notificationIntent.setAction(Intent.ACTION_MAIN);
    notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);

    PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(),
            0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);//флаг при возможности обновления


    Resources res = this.getResources();//получение доступа к ресурсвм
    NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext());//контекст
    builder.setContentIntent(contentIntent)//логика для нотификации
            .setOngoing(true)//сделать нотификацию постоянной
            .setSmallIcon(R.drawable.is_sm)//иконка нотификации
            .setLargeIcon(BitmapFactory.decodeResource(res, R.mipmap.icon_phone))//большая иконка нотификации
            .setTicker(Ticker)//TickerText
            .setContentTitle(Title)//Title
            .setContentText(Text) //Text
            .setWhen(System.currentTimeMillis());//время выпуска нотификации

    Notification n;
    // API 15 and lower use getNotification(); build() is used from API 16.
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) //до 4.0.3 включительно
        n = builder.getNotification(); //создание нотификации
    else
        n = builder.build();//c 4.1


    // Keeps the service in the foreground, with the same id that onDestroy cancels.
    startForeground(DEFAULT_NOTIFICATION_ID, n);//запуск сервиса на переднем плане с нотификацией

}

    public void loadShared(){ //взятие значений из preference

        mSettings = getSharedPreferences("mysettings",Context.MODE_PRIVATE);
        if (mSettings.contains("hour")) {
            hourOff= mSettings.getInt("hour", 0);
        }
        if (mSettings.contains("minute")) {
            minuteOff= mSettings.getInt("minute",0);
        }
        if (mSettings.contains("hour2")) {
            hourOn= mSettings.getInt("hour2", 0);
        }
        if (mSettings.contains("minute2")) {
            minuteOn= mSettings.getInt("minute2",0);
        }
        //установка значения дял service Vibrate
        SharedPreferences.Editor ed = mSettings.edit();
        // stop = 0 marks the service as running, so Vibrate will change the ringer.
        ed.putInt("stop", 0);
        ed.commit();

    }
    @Override
    public void onDestroy() {
        super.onDestroy();

        notificationManager.cancel(DEFAULT_NOTIFICATION_ID);//удаление самой нотификации
        // pendingIntent holds the last alarm booked, the Normal one. The stop = 1 written below
        // makes a Vibrate alarm that still fires leave the ringer alone.
        alarm.cancel(pendingIntent);

        //установка значения дял service Vibrate
        SharedPreferences.Editor ed = mSettings.edit();
        ed.putInt("stop", 1);
        ed.commit();

        Log.d(LOG_TAG, "onDestroyAction");

    }

}
