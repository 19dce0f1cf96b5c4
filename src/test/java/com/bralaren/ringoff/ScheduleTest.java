/*
 * Follows the alarm path from Start to the ringer. A start click on the main screen yields the
 * MyService intent; the service built from it books one alarm for the off time (the Vibrate
 * receiver) and one for the on time (the Normal receiver) and posts an ongoing notification.
 * Firing those alarms through the AlarmManager shadow then checks what each receiver does to the
 * ringer on ticked and unticked days. Days are ticked relative to today's day of the week, so the
 * tests pass on any day they run. Settings and the stop and flagOn records pass between screen,
 * service and receivers through the shared preferences.
 */
package com.bralaren.ringoff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** MyService books the alarms; Vibrate and Normal receive them. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

    /** Day keys by Calendar.DAY_OF_WEEK - 1: Sunday first. */
    static final String[] DAY_KEYS = {"VS", "PN", "VT", "SR", "CHT", "PT", "SB"};
    /**
     * Milliseconds in 24 hours, the window in which every booked alarm must fall.
     */
    static final long DAY = 86400000L;

    Application app;
    SharedPreferences prefs;
    AudioManager audio;
    /**
     * Lists the alarms MyService booked and can fire one by hand.
     */
    ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        MainActivityTest.resetStatics();
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences(MainActivity.APP_PREFERENCES, Context.MODE_PRIVATE);
        audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Depends on the device clock and default time zone, so ticking this key makes the run's own
     * day a ticked day.
     */
    static String today() {
        return DAY_KEYS[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1];
    }

    /** Ticks today alone, or every day but today. */
    void tickDays(boolean todayOnly) {
        SharedPreferences.Editor editor = prefs.edit();
        for (String day : DAY_KEYS) {
            // Ticks exactly today when todayOnly is true and every other day when it is false; for
            // example, on a Tuesday with false, VT is false and the six other keys are true.
            editor.putBoolean(day, day.equals(today()) == todayOnly);
        }
        editor.commit();
    }

    /**
     * Returns the booked alarm whose PendingIntent targets the given receiver class, or null when
     * none is booked, as after the service is destroyed.
     */
    ShadowAlarmManager.ScheduledAlarm alarmFor(Class<?> receiver) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName())) {
                return alarm;
            }
        }
        return null;
    }

    void fire(Class<?> receiver) {
        // Idles after firing so the receiver's work, its toast included, is done before the test
        // asserts.
        alarms.fireAlarm(alarmFor(receiver));
        MainActivityTest.idle();
    }

    /**
     * Requires the alarm to fall within the next 24 hours at the given hour and minute in the
     * default time zone, so a time already past today must be booked for tomorrow.
     */
    static void assertBookedAt(ShadowAlarmManager.ScheduledAlarm alarm, int hour, int minute) {
        long now = System.currentTimeMillis();
        assertTrue("within the next day", alarm.triggerAtTime > now && alarm.triggerAtTime <= now + DAY);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(hour, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(minute, at.get(Calendar.MINUTE));
    }

    /**
     * The notification posted under MyService's id, or null once it has been cancelled.
     */
    Notification notification() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(MyService.DEFAULT_NOTIFICATION_ID);
    }

    @Test
    public void startedServiceBooksBothAlarmsShowsTheNotificationAndCleansUp() throws Exception {
        prefs.edit().putInt("hour", 22).putInt("minute", 30).putString("ampm_off", "PM")
                .putInt("hour2", 7).putInt("minute2", 15).putString("ampm_on", "AM")
                .putBoolean("vib", true).putBoolean("helpFlag", false).commit();
        tickDays(true);
        ShowMainScreen.launch().findViewById(R.id.determinate).performClick();
        Intent start = shadowOf(app).getNextStartedService();
        // The service is built by hand from the intent the click started, because Robolectric
        // records started services without running them.
        ServiceController<MyService> service = Robolectric.buildService(MyService.class, start).create().startCommand(0, 1);

        assertBookedAt(alarmFor(Vibrate.class), 22, 30);
        assertBookedAt(alarmFor(Normal.class), 7, 15);
        Notification shown = notification();
        // The text joins the off and on times in twelve-hour form with the saved AM/PM marks:
        // 22:30 with PM reads 10:30PM, and 7:15 with AM reads 7:15AM.
        assertEquals("10:30PM - 7:15AM", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Ringer control", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertTrue((shown.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(MainActivity.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals("10:30PM - 7:15AM", prefs.getString("message", null));
        // stop reads 0 while the service runs and 1 after it is destroyed.
        assertEquals(0, prefs.getInt("stop", -1));

        service.destroy();
        assertNull(notification());
        assertNull(alarmFor(Normal.class));
        assertEquals(1, prefs.getInt("stop", -1));
    }

    /** Its own sandbox, so that the statics of MainActivity are those of a fresh process. */
    @Test
    @Config(instrumentedPackages = "za.co.riggaroo")
    public void timeNeverPickedCountsAsMidnightInTheNotification() throws Exception {
        // No minute and no on time are saved, so the off time reads 10:00PM and the on time falls
        // back to midnight, 12:00AM.
        prefs.edit().putInt("hour", 22).putString("ampm_off", "PM").putBoolean("bez", true)
                .putBoolean("helpFlag", false).commit();
        tickDays(true);
        ShowMainScreen.launch().findViewById(R.id.determinate).performClick();
        Robolectric.buildService(MyService.class, shadowOf(app).getNextStartedService()).create();
        assertEquals("10:00PM - 12:00AM", MyService.message);
    }

    @Test
    public void serviceWithoutTheMainScreenKeepsTheSavedTextAndBooksPastTimesTomorrow() {
        Calendar past = Calendar.getInstance();
        past.add(Calendar.MINUTE, -1);
        Calendar now = Calendar.getInstance(); // as when Normal restarts the service at the on time
        // Off a minute ago and on at the current minute: neither is still ahead today, so
        // assertBookedAt expects both on the next day at the same clock time.
        prefs.edit().putInt("hour", past.get(Calendar.HOUR_OF_DAY)).putInt("minute", past.get(Calendar.MINUTE))
                .putInt("hour2", now.get(Calendar.HOUR_OF_DAY)).putInt("minute2", now.get(Calendar.MINUTE))
                .putString("message", "9:00PM - 6:00AM").commit();
        // Started with no intent and no screen, the service takes its notification text from the
        // saved message key.
        Robolectric.buildService(MyService.class).create().startCommand(0, 1);

        assertBookedAt(alarmFor(Vibrate.class), past.get(Calendar.HOUR_OF_DAY), past.get(Calendar.MINUTE));
        assertBookedAt(alarmFor(Normal.class), now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
        assertEquals("9:00PM - 6:00AM", notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void offAlarmOnATickedDaySetsVibrate() {
        tickDays(true);
        prefs.edit().putBoolean("vib", true).commit();
        Robolectric.buildService(MyService.class).create();
        fire(Vibrate.class);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        assertEquals("Ring Off: vibrate on", ShadowToast.getTextOfLatestToast());
        // The off alarm also stores flagOn; the test on another day expects the on alarm to set it
        // back to 0.
        assertEquals(2, prefs.getInt("flagOn", 0));
    }

    @Test
    public void offAlarmSetsSilentWhenChosen() {
        tickDays(true);
        prefs.edit().putBoolean("bez", true).commit();
        Robolectric.buildService(MyService.class).create();
        fire(Vibrate.class);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        assertEquals("Ring Off: silent on", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offAlarmLeavesTheRingerOnAnotherDayAndAfterTheServiceStopped() {
        tickDays(false);
        prefs.edit().putBoolean("vib", true).commit();
        Robolectric.buildService(MyService.class).create();
        fire(Vibrate.class);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertEquals("Ring Off: the ringer is not scheduled to go off today", ShadowToast.getTextOfLatestToast());

        // With the service created and then destroyed, the same alarm fired on a ticked day
        // changes nothing; the toast reset makes the null check prove that none was shown.
        tickDays(true);
        Robolectric.buildService(MyService.class).create().destroy();
        ShadowToast.reset();
        fire(Vibrate.class);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void onAlarmOnATickedDayRestoresTheRingerAndRestartsTheService() {
        tickDays(true);
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        Robolectric.buildService(MyService.class).create();
        fire(Normal.class);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertEquals("Ring Off: normal ringer on", ShadowToast.getTextOfLatestToast());
        // The on alarm starts MyService again, the case the test at the on time imitates.
        assertEquals(MyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void onAlarmOnAnotherDayRestoresOnlyWhatTheOffAlarmChanged() {
        tickDays(true);
        prefs.edit().putBoolean("vib", true).commit();
        Robolectric.buildService(MyService.class).create();
        fire(Vibrate.class);
        // Today is unticked between the two alarms, yet the on alarm still restores normal because
        // the off alarm changed the ringer, and it resets flagOn.
        tickDays(false);
        fire(Normal.class);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertEquals(0, prefs.getInt("flagOn", -1));

        // With no off change before it, the on alarm on an unticked day leaves the vibrate mode
        // the user set.
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        Robolectric.buildService(MyService.class).create();
        fire(Normal.class);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        assertEquals("Ring Off: the ringer is not scheduled to come back today", ShadowToast.getTextOfLatestToast());
    }
}
