/*
 * Launches the app the way the launcher would and prints its main screen as plain text. launch()
 * resolves the package's launch intent to an activity class and runs it through setup, and show()
 * prints the title, the status, the two times with their AM/PM marks, the day boxes, the mode
 * buttons and the start button's state. The other tests reuse launch(), text() and DAYS.
 */
package com.bralaren.ringoff;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: launches the app's launcher activity in Robolectric, as Android would, and prints
 * what the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowMainScreen {

    /**
     * The day boxes in screen order, Monday first, unlike the Sunday-first keys of ScheduleTest.
     */
    static final int[] DAYS = {R.id.checkBoxPN, R.id.checkBoxVT, R.id.checkBoxSR, R.id.checkBoxCHT,
            R.id.checkBoxPT, R.id.checkBoxSB, R.id.checkBoxVS};

    /** Builds the activity that the launcher intent of the app resolves to. */
    static Activity launch() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        // Resolved from the manifest's launcher entry, so changing the launcher activity changes
        // what every test launches.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> activity =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, post-create, resume and visible, so the screen is fully laid
        // out when it returns.
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    @Test
    public void show() throws Exception {
        Activity main = launch();
        System.out.println(main.getTitle());
        System.out.println(text(main, R.id.textView));
        System.out.println(text(main, R.id.buttonOff) + "  " + text(main, R.id.textViewOff) + " " + text(main, R.id.textAMPM_Off));
        System.out.println(text(main, R.id.buttonOn) + "  " + text(main, R.id.textViewOn) + " " + text(main, R.id.textAMPM_On));
        StringBuilder days = new StringBuilder();
        for (int id : DAYS) {
            CheckBox day = main.findViewById(id);
            days.append(day.isChecked() ? "[x] " : "[ ] ").append(day.getText()).append("  ");
        }
        System.out.println(days);
        for (int id : new int[]{R.id.radio_vib, R.id.radio_bez}) {
            RadioButton mode = main.findViewById(id);
            System.out.print((mode.isChecked() ? "(o) " : "( ) ") + mode.getText() + "  ");
        }
        System.out.println();
        System.out.println("[" + main.findViewById(R.id.determinate).getContentDescription() + "]");
    }

    /**
     * Works for any TextView, buttons included; the cast fails for other views.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
