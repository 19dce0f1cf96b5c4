/*
 * Drives MainActivity through Robolectric. Each test seeds the shared preferences or fakes a
 * running MyService through the ActivityManager shadow, launches the screen, clicks views or menu
 * items, and then checks the views, toasts, started or stopped intents and saved preferences. The
 * app keeps its state in statics, so setUp clears them before every test. The dialog helpers press
 * a button and then idle the main looper, because some results appear only after queued work runs.
 * Tests that must not see Help start on launch save helpFlag as false first, since a fresh
 * preferences file makes the first launch start it.
 */
package com.bralaren.ringoff;

import static com.bralaren.ringoff.ShowMainScreen.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import za.co.riggaroo.materialhelptutorial.TutorialItem;
import za.co.riggaroo.materialhelptutorial.tutorial.MaterialTutorialActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The same application and preferences file that MainActivity uses, so a test can seed
     * settings before launch and read what was saved afterwards.
     */
    Application app;
    SharedPreferences prefs;

    /** The app keeps its state in statics, which outlive one test in the same class loader. */
    static void resetStatics() {
        // helpFlag goes back to true, as at the start of a fresh process; the help test expects
        // the first launch in a test to start Help.
        MainActivity.helpFlag = true;
        // With the picked hours and minutes at zero, a time never picked shows as 12:00 (see
        // onTimeIsPicked).
        MainActivity.serviceH = MainActivity.serviceM = MainActivity.serviceH2 = MainActivity.serviceM2 = 0;
        // Zeroed so that a count left by another test cannot shift when the rate prompt appears.
        MainActivity.appReloaded = 0;
        MainActivity.appRated = false;
        MainActivity.stopReboot = false;
        // The start test checks these MyService statics after Start, so they must begin empty for
        // its asserts to mean anything.
        MyService.flagStartSetNotifInterval = false;
        MyService.message = null;
        MyService.flag21 = MyService.flag23 = 0;
    }

    @Before
    public void setUp() {
        resetStatics();
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences(MainActivity.APP_PREFERENCES, Context.MODE_PRIVATE);
    }

    /** A schedule saved earlier: off 7:05, on 18:30, Monday and Saturday, vibrate; help seen. */
    void saveSchedule() {
        // hour2 is stored in 24-hour form (18) with ampm_on beside it; the launch test expects
        // 6:30 PM on screen and the Russian-locale test 18:30. helpFlag false keeps Help from
        // starting on launch.
        prefs.edit().putInt("hour", 7).putInt("minute", 5).putString("ampm_off", "AM")
                .putInt("hour2", 18).putInt("minute2", 30).putString("ampm_on", "PM")
                .putBoolean("PN", true).putBoolean("SB", true).putBoolean("vib", true)
                .putBoolean("helpFlag", false).commit();
    }

    /**
     * Makes the ActivityManager shadow report one running MyService. Tests that need the launch
     * itself to see it call this before launching (the screen then says Service started); tests
     * that check only later clicks call it after.
     */
    void serviceRunning() {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, MyService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(info));
    }

    /**
     * Launches through the launcher intent and then drops the activities started during launch,
     * such as Help or the battery request, so later getNextStartedActivity calls see only what the
     * test's own clicks start.
     */
    MainActivity launch() throws Exception {
        MainActivity main = (MainActivity) ShowMainScreen.launch();
        shadowOf(app).clearNextStartedActivities();
        return main;
    }

    /** Consumes the activities started so far; true when Help was one of them. */
    boolean startedHelp() {
        boolean help = false;
        // Drains the whole queue, so a second call sees only activities started after the first
        // call.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            // An intent started by action alone has no component and is not counted as Help.
            help |= next.getComponent() != null && next.getComponent().getClassName().equals(Help.class.getName());
        }
        return help;
    }

    /**
     * Runs the tasks already queued on the main looper, so work posted by a click has happened
     * before the test checks it.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Compared literally with the message of the dialog that a settings change brings up while the
     * service is running.
     */
    static final String STOP_OFFER = "Changes can be made after the service is stopped. Stop it now?";

    /** Presses a button of an AlertDialog and lets the main looper deliver the press. */
    static void press(Dialog dialog, int which) {
        ((AlertDialog) dialog).getButton(which).performClick();
        idle();
    }

    /**
     * Reads the standard message view that an AlertDialog fills from its message text.
     */
    static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void launchShowsSavedSettingsAndAsksForBatteryExemption() throws Exception {
        saveSchedule();
        // Launches directly rather than through launch(), so the battery request started during
        // launch is still queued for the asserts below.
        MainActivity main = (MainActivity) ShowMainScreen.launch();

        assertEquals("Service stopped", text(main, R.id.textView));
        assertEquals("7:05", text(main, R.id.textViewOff));
        assertEquals("AM", text(main, R.id.textAMPM_Off));
        // The saved hour2 of 18 shows as 6 with PM beside it.
        assertEquals("6:30", text(main, R.id.textViewOn));
        assertEquals("PM", text(main, R.id.textAMPM_On));
        // The order follows ShowMainScreen.DAYS, Monday first, so PN at index 0 and SB at index 5
        // are the saved ticks.
        boolean[] ticked = {true, false, false, false, false, true, false};
        for (int i = 0; i < 7; i++) {
            assertEquals(ticked[i], ((CheckBox) main.findViewById(ShowMainScreen.DAYS[i])).isChecked());
        }
        assertTrue(((RadioButton) main.findViewById(R.id.radio_vib)).isChecked());
        assertFalse(((RadioButton) main.findViewById(R.id.radio_bez)).isChecked());
        assertEquals("Need to add Ring Off to whitelist for Ignoring Battery Optimization",
                ShadowToast.getTextOfLatestToast());
        // The request names the app's own package as its data, in the package: form.
        Intent request = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, request.getAction());
        assertEquals("package:com.bralaren.ringoff", request.getDataString());
        assertNull("help is shown on the first launch only", shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void twelveHourTextMapsMidnightAndNoon() throws Exception {
        // Hour 0 and hour 12 both show as 12 in twelve-hour text: 0:05 reads 12:05 and 12:40 stays
        // 12:40.
        prefs.edit().putInt("hour", 0).putInt("minute", 5).putInt("hour2", 12).putInt("minute2", 40).commit();
        MainActivity main = launch();
        assertEquals("12:05", text(main, R.id.textViewOff));
        assertEquals("12:40", text(main, R.id.textViewOn));
    }

    @Test
    @Config(qualifiers = "ru")
    public void otherLanguagesShowTwentyFourHourText() throws Exception {
        saveSchedule();
        MainActivity main = launch();
        // With Russian resources the saved hours show unchanged, so 18 stays 18:30 instead of
        // 6:30.
        assertEquals("7:05", text(main, R.id.textViewOff));
        assertEquals("18:30", text(main, R.id.textViewOn));
    }

    @Test
    public void helpShowsOnFirstLaunchAndFromTheMenu() throws Exception {
        // Nothing is saved yet, so the first setup starts Help; destroying it lets the second
        // setup see what the first saved, and the second starts no Help.
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(startedHelp());
        first.pause().stop().destroy();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertFalse(startedHelp());

        shadowOf(first.get()).clickMenuItem(R.id.appSpravka);
        Intent help = shadowOf(app).getNextStartedActivity();
        assertEquals(Help.class.getName(), help.getComponent().getClassName());
        // Help is built from the started intent to check that its layout holds the help text.
        Help screen = Robolectric.buildActivity(Help.class, help).setup().get();
        assertTrue(((TextView) screen.findViewById(R.id.helpText)).getText().toString().contains("Tap Off"));
    }

    /**
     * Opens the time picker from a button, sets the hour and minute in 24-hour form and presses
     * OK. The first idle lets the dialog appear; the second lets any work posted by the press
     * finish before the caller checks the screen.
     */
    void pick(MainActivity main, int button, int hour, int minute) {
        main.findViewById(button).performClick();
        idle();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void offTimeIsPickedShownAndSavedAtTheNextSave() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        pick(main, R.id.buttonOff, 19, 45);
        assertEquals("7:45", text(main, R.id.textViewOff));
        assertEquals("PM", text(main, R.id.textAMPM_Off));
        // Picking alone writes nothing; the key hour appears only after the activity is paused,
        // stopped and destroyed.
        assertFalse(prefs.contains("hour"));

        controller.pause().stop().destroy();
        // The hour is stored as picked, in 24-hour form (19), with PM stored separately.
        assertEquals(19, prefs.getInt("hour", 0));
        assertEquals(45, prefs.getInt("minute", 0));
        assertEquals("PM", prefs.getString("ampm_off", null));
    }

    @Test
    public void onTimeIsPicked() throws Exception {
        MainActivity main = launch();
        pick(main, R.id.buttonOn, 6, 30);
        assertEquals("6:30", text(main, R.id.textViewOn));
        assertEquals("AM", text(main, R.id.textAMPM_On));
        // The picked on hour is in the static serviceH2 at once, in 24-hour form.
        assertEquals(6, MainActivity.serviceH2);
        // The off time was never picked, so it still shows as midnight.
        assertEquals("12:00", text(main, R.id.textViewOff));
    }

    @Test
    public void timeButtonsOfferToStopTheRunningServiceInstead() throws Exception {
        MainActivity main = launch();
        serviceRunning();
        // Both time buttons run the same check; the negative button is pressed on each offer
        // before the next click, so every click gets its own dialog.
        for (int button : new int[]{R.id.buttonOff, R.id.buttonOn}) {
            main.findViewById(button).performClick();
            idle();
            assertEquals(STOP_OFFER, message(ShadowDialog.getLatestDialog()));
            press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
        }
    }

    @Test
    public void dayTapIsSavedAtOnce() throws Exception {
        MainActivity main = launch();
        // Each tap writes its key at once with no pause: SR turns true, then false.
        main.findViewById(R.id.checkBoxSR).performClick();
        assertTrue(prefs.getBoolean("SR", false));
        main.findViewById(R.id.checkBoxSR).performClick();
        assertFalse(prefs.getBoolean("SR", true));
    }

    @Test
    public void dayTapWhileRunningOffersToStopAndCancelPutsTheBoxBack() throws Exception {
        saveSchedule();
        MainActivity main = launch();
        serviceRunning();
        CheckBox tuesday = main.findViewById(R.id.checkBoxVT);
        // Tuesday was unticked, so the click ticks it and raises the offer; Cancel must untick it
        // again and leave VT unsaved.
        tuesday.performClick();
        assertEquals(STOP_OFFER, message(ShadowDialog.getLatestDialog()));
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(tuesday.isChecked());
        assertFalse(prefs.getBoolean("VT", false));

        CheckBox monday = main.findViewById(R.id.checkBoxPN);
        // Monday was ticked by saveSchedule; Cancel must put the tick back, so the rule holds in
        // both directions.
        monday.performClick();
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(monday.isChecked());
    }

    @Test
    public void stopInTheOfferStopsTheServiceAndSaysSo() throws Exception {
        saveSchedule();
        // The service is faked before launch, so the screen opens in the running state.
        serviceRunning();
        MainActivity main = launch();
        assertEquals("Service started", text(main, R.id.textView));
        main.findViewById(R.id.checkBoxVT).performClick();
        // The positive button of the offer stops MyService, and the screen returns to its stopped
        // state.
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(MyService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals("Service stopped", text(main, R.id.textView));
        assertEquals("Start", main.findViewById(R.id.determinate).getContentDescription());
    }

    @Test
    public void modeIsSavedAndShownAgain() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Choosing bez must also store vib as false, not only bez as true.
        controller.get().findViewById(R.id.radio_bez).performClick();
        controller.pause().stop().destroy();
        assertTrue(prefs.getBoolean("bez", false));
        assertFalse(prefs.getBoolean("vib", true));
        MainActivity main = launch();
        assertTrue(((RadioButton) main.findViewById(R.id.radio_bez)).isChecked());
    }

    @Test
    public void startRefusesWithoutModeDayOrTime() throws Exception {
        MainActivity main = launch();
        // The checks run in a fixed order, mode then days then time, and each refusal toasts
        // without starting anything.
        main.findViewById(R.id.determinate).performClick();
        assertEquals("Choose Vibrate or Silent first", ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.radio_vib).performClick();
        main.findViewById(R.id.determinate).performClick();
        assertEquals("Tick at least one day first", ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.checkBoxPT).performClick();
        main.findViewById(R.id.determinate).performClick();
        assertEquals("Set the time first", ShadowToast.getTextOfLatestToast());
        // A null view gives the same refusal, so the check does not depend on which view was
        // clicked.
        main.clickImplementation(null);
        assertEquals("Set the time first", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void startRecordsTheRingerStartsTheServiceAndFillsTheButton() throws Exception {
        saveSchedule();
        MainActivity main = launch();
        main.findViewById(R.id.checkBoxPN).performClick(); // unticks Monday, saved at once
        main.findViewById(R.id.determinate).performClick();

        assertEquals(MyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // message holds the ringer mode the screen recorded at start, Normal in this case.
        assertEquals("Normal", MyService.message);
        assertTrue(MyService.flagStartSetNotifInterval);
        assertEquals("Service started", text(main, R.id.textView));
        // Start also saves the settings: vib and hour2 are in the file without any pause or
        // destroy.
        assertTrue(prefs.getBoolean("vib", false));
        assertEquals(18, prefs.getInt("hour2", 0));
        // The button still reads Start right after the click and reads Stop only after two seconds
        // of looper time, so the switch is posted with a delay; a shorter idle would fail this
        // check.
        assertEquals("Start", main.findViewById(R.id.determinate).getContentDescription());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("Stop", main.findViewById(R.id.determinate).getContentDescription());
    }

    @Test
    public void startButtonStopsTheRunningService() throws Exception {
        saveSchedule();
        serviceRunning();
        MainActivity main = launch();
        // With the service already running at launch, the button shows Stop at once, without the
        // two-second wait of a fresh start.
        assertEquals("Stop", main.findViewById(R.id.determinate).getContentDescription());
        main.findViewById(R.id.determinate).performClick();
        assertEquals(MyService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals("Service stopped", text(main, R.id.textView));
        assertEquals("Start", main.findViewById(R.id.determinate).getContentDescription());
        assertTrue(MainActivity.stopReboot);
    }

    @Test
    public void aboutWritesToTheDeveloperAndOpensTheStorePageOrSaysItCannot() throws Exception {
        MainActivity main = launch();
        shadowOf(main).clickMenuItem(R.id.appAbout);
        Dialog about = ShadowDialog.getLatestDialog();
        about.findViewById(R.id.dialAboutEmail).performClick();
        // The email button starts a chooser wrapping an ACTION_SEND intent, so the test unwraps
        // EXTRA_INTENT to check the recipient and the subject.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("support@mail.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Ring Off support", email.getStringExtra(Intent.EXTRA_SUBJECT));

        about.findViewById(R.id.dialAboutHere).performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.bralaren.ringoff", store.getDataString());

        // With checkActivities(true), Robolectric throws ActivityNotFoundException for an intent
        // that no activity resolves, so the store click takes its failure path and toasts.
        shadowOf(app).checkActivities(true); // no store app
        about.findViewById(R.id.dialAboutHere).performClick();
        assertEquals("Could not open the store", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ratePromptComesAfterTwelveSavesAndRateWithoutAStoreToasts() throws Exception {
        // The count is kept in a separate preferences file named Name; it starts at 10 here, and
        // each saveInstanceState adds one.
        app.getSharedPreferences("Name", Context.MODE_PRIVATE).edit().putInt("appReloaded", 10).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.saveInstanceState(new Bundle());
        controller.pause().resume();
        // After one save the count is 11, and the resume shows no rate prompt.
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        controller.saveInstanceState(new Bundle());
        // Two saves took the count from 10 to 12, the point at which the next resume shows the
        // prompt.
        assertEquals(12, app.getSharedPreferences("Name", Context.MODE_PRIVATE).getInt("appReloaded", 0));
        controller.pause().resume();

        AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("If you enjoy Ring Off, please take a moment to rate it. Thank you!", message(rate));
        // No store resolves, so Rate falls back to a toast, yet it still sets appRated and closes
        // the dialog.
        shadowOf(app).checkActivities(true);
        press(rate, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Could not open the store", ShadowToast.getTextOfLatestToast());
        assertTrue(MainActivity.appRated);
        assertFalse(rate.isShowing());
    }

    @Test
    public void cancelClosesTheRatePromptAndItComesBackAfterTwelveMoreSaves() throws Exception {
        // Starting at 12 makes the very first setup show the prompt.
        app.getSharedPreferences("Name", Context.MODE_PRIVATE).edit().putInt("appReloaded", 12).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
        press(rate, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(rate.isShowing());
        assertFalse(MainActivity.appRated);
        // Twelve more saves take the count from 12 to 24, where the prompt is expected again after
        // a cancel.
        for (int i = 0; i < 12; i++) {
            controller.saveInstanceState(new Bundle());
        }
        controller.pause().resume();
        // A new dialog, not the cancelled one, must be showing.
        assertTrue(ShadowDialog.getLatestDialog() != rate && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void tutorialGetsItsFourPages() throws Exception {
        MainActivity main = launch();
        // Called directly; the tutorial activity receives its pages in the tutorial_items extra.
        main.loadTutorial();
        Intent tutorial = shadowOf(app).getNextStartedActivity();
        assertEquals(MaterialTutorialActivity.class.getName(), tutorial.getComponent().getClassName());
        ArrayList<TutorialItem> items = tutorial.getParcelableArrayListExtra("tutorial_items");
        assertEquals(4, items.size());
        assertEquals("Ring Off", items.get(0).title);
        assertEquals(R.color.slide_4, items.get(3).backgroundColor);
    }
}
