/*
 * Main screen where the user picks an off time and an on time, ticks any of seven checkboxes and
 * chooses one of two radio modes, then starts or stops MyService. The settings live in static
 * fields of MainActivity and in the private preferences file named by APP_PREFERENCES. onCreate
 * restores fields and widgets from that file, while the time pickers, checkboxes and start button
 * change the fields. setShared writes the fields back on each checkbox change while the service is
 * stopped, on each start or stop, and in onDestroy. While the service runs, a checkbox click or a
 * time button opens a dialog offering to stop it first. A second preferences file counts saved
 * instance states and shows a rating dialog once the count reaches RATERELOADED.
 */
package com.bralaren.ringoff;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import mbanje.kurt.fabbutton.FabButton;

import za.co.riggaroo.materialhelptutorial.TutorialItem;
import za.co.riggaroo.materialhelptutorial.tutorial.MaterialTutorialActivity;

public class MainActivity extends AppCompatActivity implements View.OnTouchListener {

    /**
     * Count of saved states at which onResume shows the rating dialog, as long as the app has not
     * been marked rated.
     */
    final int RATERELOADED = 12;
    public static final String APP_PREFERENCES = "mysettings"; // Наименование нашего файла настроек
    /**
     * The off pair of hour and minute keys is read into serviceH and serviceM, and the on pair
     * (hour2, minute2) into serviceH2 and serviceM2; hours are stored as 0 to 23.
     */
    public static final String APP_PREFERENCES_HOUR_OFF = "hour";
    public static final String APP_PREFERENCES_MINUTES_OFF = "minute";
    public static final String APP_PREFERENCES_HOUR_ON = "hour2";
    public static final String APP_PREFERENCES_MINUTES_ON = "minute2";
    /**
     * One boolean key per checkbox, in the same order as pn, vt, sr, cht, pt, sb, vs and the
     * fields pnd to vsk.
     */
    public static final String APP_PREFERENCES_PN = "PN";
    public static final String APP_PREFERENCES_VT = "VT";
    public static final String APP_PREFERENCES_SR = "SR";
    public static final String APP_PREFERENCES_CHT = "CHT";
    public static final String APP_PREFERENCES_PT = "PT";
    public static final String APP_PREFERENCES_SB = "SB";
    public static final String APP_PREFERENCES_VS = "VS";
    public static final String APP_PREFERENCES_FLAG_ON = "flagOn";
    public static final String APP_PREFERENCES_RADIO_VIB = "vib";
    public static final String APP_PREFERENCES_RADIO_BEZ = "bez";
    public static final String APP_PREFERENCES_SERVICE_STOP = "stop";
    /**
     * Written only in onDestroy, from the static stopReboot.
     */
    public static final String APP_PREFERENCES_SERVICE_STOP_REBOOT = "stopReboot";
    public static final String APP_PREFERENCES_NOTIF_MESSAGE = "message";
    /**
     * Written in onDestroy; once it holds false, onCreate no longer opens the Help screen.
     */
    public static final String APP_PREFERENCES_FLAG_HELP_FIRST = "helpFlag";
    /**
     * Hold the "AM" or "PM" label last chosen for the off and on times, stored as strings next to
     * the 24-hour values.
     */
    public static final String APP_PREFERENCES_AMPM_OFF = "ampm_off";
    public static final String APP_PREFERENCES_AMPM_ON = "ampm_on";
    /**
     * Request code passed to startActivityForResult when loadTutorial opens the tutorial.
     */
    public static final int REQUEST_CODE = 0;
    /**
     * Static so that setShared and onDestroy can reach it; it is assigned in onCreate, and every
     * read or write here runs after that.
     */
    static SharedPreferences mSettings; // Настройки
    Intent intentService; //Интент для старта и остановки сервиса
    AudioManager audioManager;
    public static TextView ampmOff;
    public static TextView ampmOn;
    /**
     * Text for the ringer mode found just before a start, handed to MyService.message.
     */
    public static String rMode;
    /**
     * Default labels for a time never picked, which the code treats as 0:00; onTimeSet replaces
     * them with "AM" below hour 12 and "PM" from hour 12 on.
     */
    public static String stOff = "AM";
    public static String stOn = "AM";
    /**
     * Set to true each time the service is stopped from this screen, and saved under the
     * stopReboot key in onDestroy.
     */
    public static boolean stopReboot = false;
    /**
     * Mirror the seven checkboxes. They are filled from preferences in onCreate and copied from
     * the checkboxes in setShared. The start checks read these fields, not the checkboxes.
     */
    boolean pnd = false, vtr = false, srd = false, chtv = false, ptn = false, sbt = false, vsk = false, index0 = false;
    CheckBox pn, vt, sr, cht, pt, sb, vs;
    RadioButton radioButton, rbVibro, rbBezZvuk;
    private FloatingActionButton fab;
    Button button, btOn, btOff;
    TimePicker timePicker2, timePicker;
    /**
     * tv is the field the open time picker writes into; clickOff and clickOn point it at tvOff or
     * tvOn before the user can pick a time, and onTimeSet points it again by flag.
     */
    static EditText tv, tvOff, tvOn;
    static String  locale;
    static String LOG_TAG = "myLogs";
    TextView tvStartStop;
    /**
     * serviceH and serviceM are the off time, and serviceH2 and serviceM2 the on time, in 24-hour
     * form. flag is 1 while the off picker is open and 2 while the on picker is open, and it is
     * also saved by setShared.
     */
    static int serviceH = 0, serviceM = 0, serviceH2 = 0, serviceM2 = 0, flag = 0, flag2, flagRadio = 0;
    private Toolbar toolbar;
    FabButton fabButton;
    static long time = 0;
    PowerManager powerManager;
    AlarmManager am;
    /**
     * Starts as true, so on a first install with no saved key the Help screen opens once.
     */
    public static boolean helpFlag = true;
    /**
     * Loaded from the "Name" preferences in onCreate and raised in onSaveInstanceState; onResume
     * compares it with RATERELOADED.
     */
    static int appReloaded = 0;
    static boolean appRated = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        setTitleColor(Color.parseColor("#ffffff"));

        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);	// Возможность управлять режимом сохранения энергии на устройстве
        // Language code such as "en" or "ru". Only "en" selects the 12-hour display with AM/PM
        // labels, while the picker itself switches on "ru".
        locale = Locale.getDefault().getLanguage();
        // On API 23 and above, warns with a toast when the app is still under battery
        // optimisation, with an English text for "en" and the other text for every other language.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String packageName = getPackageName();

            if (!pm.isIgnoringBatteryOptimizations(packageName)){
                if (locale.equalsIgnoreCase("en")){
                    Toast.makeText(getApplicationContext(),
                            "Need to add Ring Off to whitelist for Ignoring Battery Optimization",
                            Toast.LENGTH_LONG).show();
                }
                else{
                    Toast.makeText(getApplicationContext(),
                            "Необходимо добавить Ring Off в исключения экономии энергии батареи",
                            Toast.LENGTH_LONG).show();
                }

            }
        }

        // Still on API 23 and above, opens the system request to exempt this package, using a
        // package: URI built from the package name; this repeats on every onCreate until the
        // exemption is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            Intent intent = new Intent();
            String packageName = getPackageName();
            if (!pm.isIgnoringBatteryOptimizations(packageName)){
                intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + packageName));
                startActivity(intent);

            }
        }


        /**
         * Findviewbyid.
         */
        tvStartStop = findViewById(R.id.textView);
        // The FabButton doubles as the start/stop control and a progress ring.
        fabButton = findViewById(R.id.determinate);

        // Puts the button in its completed state and shows the started text when the service is
        // already running, for example after the activity was recreated.
        if (isMyServiceRunning(MyService.class))  //если сервис запущен
        {
            fabButton.onProgressCompleted();
            tvStartStop.setText(getResources().getString(R.string.app_serv_start));
        }
        else {
            tvStartStop.setText(getResources().getString(R.string.app_serv_stop));
        }


        //--Shared Preferences --------------------------------------------------------------------
        mSettings = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE); // Настройки
        //------------------------------------------------------------------------------------------

        /**
         *  AudioManager (для получения текущего режима звука).
         */
        audioManager = (AudioManager) getSystemService(this.AUDIO_SERVICE);
        // These labels are static so that the nested TimePickerFragment can set them from
        // onTimeSet.
        ampmOff = findViewById(R.id.textAMPM_Off);
        ampmOn = findViewById(R.id.textAMPM_On);
        locale = Locale.getDefault().getLanguage();

        /**
         * RadioButtons.
         */
        final RadioGroup radiogroup=findViewById(R.id.radioGroup1);
        // Only these two radio buttons are read; a start is refused unless one of them is checked.
        rbVibro = findViewById(R.id.radio_vib);
        rbBezZvuk = findViewById(R.id.radio_bez);

        // Reads the saved help flag only when the key exists, so the static default of true
        // applies on a first run.
        if (mSettings.contains(APP_PREFERENCES_FLAG_HELP_FIRST)) { // Проверка чтобы не вылетало
            helpFlag = mSettings.getBoolean(APP_PREFERENCES_FLAG_HELP_FIRST, false);
        }
        // Показ справки при первом запуске
        if (helpFlag) {
            Intent intent = new Intent(this, Help.class);
            startActivity(intent);
            helpFlag = false;
        }


        /**
         *  Вызов сохранений в динамической переменной.
         */
        SharedPreferences settings = getSharedPreferences("Name", Context.MODE_PRIVATE);
        // Rating counters come from a separate preferences file named "Name", not from mSettings.
        appReloaded = settings.getInt("appReloaded", 0);
        appRated = settings.getBoolean("appRated", false);

        if (mSettings.contains(APP_PREFERENCES_RADIO_VIB)) {
            mSettings.getBoolean(APP_PREFERENCES_RADIO_VIB, false);
        }
        if (mSettings.contains(APP_PREFERENCES_RADIO_BEZ)) {
            mSettings.getBoolean(APP_PREFERENCES_RADIO_BEZ, false);
        }

        // Restores the radio choice saved by setShared; with no saved keys, neither button is
        // checked.
        rbVibro.setChecked(mSettings.getBoolean(APP_PREFERENCES_RADIO_VIB, false));
        rbBezZvuk.setChecked(mSettings.getBoolean(APP_PREFERENCES_RADIO_BEZ, false));

        radiogroup.setOnCheckedChangeListener( new RadioGroup.OnCheckedChangeListener() {

            public void onCheckedChanged(RadioGroup group, int checkedId) {

                switch(checkedId)
                {
                    case R.id.radio_vib:
                        break;

                    case R.id.radio_bez:
                        break;

                }
            }
        });


        /**
         * TextView, Button, CheckBox, flag
         */
        tvOff = findViewById(R.id.textViewOff);
        tvOn = findViewById(R.id.textViewOn);

        btOff = findViewById(R.id.buttonOff);
        btOn = findViewById(R.id.buttonOn);

        // The seven checkboxes; saveStateCheck numbers them 1 to 7 in this order, and openAlert
        // uses the same numbers to undo a click.
        pn = findViewById(R.id.checkBoxPN);
        vt = findViewById(R.id.checkBoxVT);
        sr = findViewById(R.id.checkBoxSR);
        cht = findViewById(R.id.checkBoxCHT);
        pt = findViewById(R.id.checkBoxPT);
        sb = findViewById(R.id.checkBoxSB);
        vs = findViewById(R.id.checkBoxVS);






        // Get time
        if (mSettings.contains(APP_PREFERENCES_HOUR_OFF)) {
            // Each time is read only if its key exists; otherwise it stays 0, and the start button
            // treats all four values at 0 as no time set.
            serviceH = mSettings.getInt(APP_PREFERENCES_HOUR_OFF, 0); // Присвоение возвратных данных из преференса
        }
        if (mSettings.contains(APP_PREFERENCES_MINUTES_OFF)) {
            serviceM = mSettings.getInt(APP_PREFERENCES_MINUTES_OFF, 0); // Присвоение возвратных данных из преференса
        }
        if (mSettings.contains(APP_PREFERENCES_HOUR_ON)) {
            serviceH2 = mSettings.getInt(APP_PREFERENCES_HOUR_ON, 0); // Присвоение возвратных данных из преференса
        }
        if (mSettings.contains(APP_PREFERENCES_MINUTES_ON)) {
            serviceM2 = mSettings.getInt(APP_PREFERENCES_MINUTES_ON, 0); // Присвоение возвратных данных из преференса
        }
        //---------------------------------------------------------------------------------
        if (mSettings.contains(APP_PREFERENCES_AMPM_OFF)) {
            // If the key is absent, stOff keeps its previous static value, which is "AM" on a
            // fresh process: a time never picked is 0:00.
            stOff = mSettings.getString(APP_PREFERENCES_AMPM_OFF, null); // Присвоение возвратных данных из преференса
        }
        if (mSettings.contains(APP_PREFERENCES_AMPM_ON)) {
            stOn = mSettings.getString(APP_PREFERENCES_AMPM_ON, null); // Присвоение возвратных данных из преференса

        }
        // For "en", shows the AM/PM labels and a 12-hour text, for example 13:05 becomes "1:05"
        // with the label "PM". Every other language shows the 24-hour value directly.
        if (locale.equalsIgnoreCase("en")) {
            ampmOff.setText(stOff);
            ampmOn.setText(stOn);
            convert12Off(serviceH, serviceM);
            convert12On(serviceH2, serviceM2);
        }
        else {
            // Pads the minute but not the hour: hour 7 and minute 5 give "7:05", and 0 and 0 give
            // "0:00".
            if (serviceM < 10) {
                tvOff.setText(String.valueOf(serviceH) + ":0" + String.valueOf(serviceM));
            } else {
                tvOff.setText(String.valueOf(serviceH) + ":" + String.valueOf(serviceM));
            }

            if (serviceM2 < 10) {
                tvOn.setText(String.valueOf(serviceH2) + ":0" + String.valueOf(serviceM2));
            } else {
                tvOn.setText(String.valueOf(serviceH2) + ":" + String.valueOf(serviceM2));

            }
        }

        // Checkbox states are read only if their key exists; absent keys leave the fields false.
        if (mSettings.contains(APP_PREFERENCES_PN)) {
            pnd = mSettings.getBoolean(APP_PREFERENCES_PN, false); // Присвоение возвратных данных из преференса
        }
        if (mSettings.contains(APP_PREFERENCES_VT)) {
            vtr = mSettings.getBoolean(APP_PREFERENCES_VT, false); // Присвоение возвратных данных из преференса
        }
        if (mSettings.contains(APP_PREFERENCES_SR)) {
            srd = mSettings.getBoolean(APP_PREFERENCES_SR, false); // Присвоение возвратных данных из преференса
        }
        if (mSettings.contains(APP_PREFERENCES_CHT)) {
            chtv = mSettings.getBoolean(APP_PREFERENCES_CHT, false); // Присвоение возвратных данных из преференса
        }
        if (mSettings.contains(APP_PREFERENCES_PT)) {
            ptn = mSettings.getBoolean(APP_PREFERENCES_PT, false); // Присвоение возвратных данных из преференса
        }
        if (mSettings.contains(APP_PREFERENCES_SB)) {
            sbt = mSettings.getBoolean(APP_PREFERENCES_SB, false); // Присвоение возвратных данных из преференса
        }
        if (mSettings.contains(APP_PREFERENCES_VS)) {
            vsk = mSettings.getBoolean(APP_PREFERENCES_VS, false); // Присвоение возвратных данных из преференса
        }

        // Shows the restored states; pnd to vsk now match the checkboxes until setShared copies
        // them again.
        pn.setChecked(pnd); // Установка чекбокса в ON или OFF
        vt.setChecked(vtr);
        sr.setChecked(srd);
        cht.setChecked(chtv);
        pt.setChecked(ptn);
        sb.setChecked(sbt);
        vs.setChecked(vsk);



        /***
         *  Button_Start_Stop
         */

        fabButton.setOnClickListener(new View.OnClickListener() {
            // Checks run in a fixed order and show one toast for the first failure: no mode
            // chosen, then no checkbox flag set, then no time set. Only if all pass does it start
            // or stop the service.
            @Override
            public void onClick(View v) {
                // make the progress bar at maximum for 2 seconds

                if (  !rbBezZvuk.isChecked()  && !rbVibro.isChecked() ) { // Если не нажат режим
                    Toast tsRadio = Toast.makeText(getApplicationContext(),
                            getResources().getText(R.string.app_rezhim),  Toast.LENGTH_SHORT);
                    tsRadio.setGravity(Gravity.TOP, 0, 0);
                    tsRadio.show();
                    }
                else if (!pnd && !vtr && !srd && !chtv && !ptn && !sbt && !vsk) { // Если не выбранны дни
                    Toast tsChBox = Toast.makeText(getApplicationContext(),
                            getResources().getText(R.string.app_dni), Toast.LENGTH_SHORT);
                    tsChBox.setGravity(Gravity.CENTER, 0, 0);
                    tsChBox.show();
                }
                else if ( serviceH == 0 && serviceM == 0 && serviceH2 == 0 && serviceM2 == 0 ) { // Если время не изменено
                    Toast ts = Toast.makeText(getApplicationContext(),
                            getResources().getText(R.string.app_snachala_vremya), Toast.LENGTH_SHORT);
                    ts.setGravity(Gravity.BOTTOM, 0, 0);
                    ts.show();
                        }
                else if (!isMyServiceRunning(MyService.class)) {  //если сервис не запущен
                    // This MyService flag is set before clickImplementation starts the service.
                    MyService.flagStartSetNotifInterval = true;
                    clickImplementation(v); // Стартуем сервис
                    // Fills the progress ring to 100 and, 2000 ms later on the button's own
                    // message queue, switches it to the completed state and hides the progress.
                    fabButton.showProgress(true);
                    fabButton.setProgress(100);
                    fabButton.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            fabButton.onProgressCompleted();
                            fabButton.showProgress(false);
                        }
                    }, 2 * 1000);
                }
                else { // Сервис запущен
                    // Same method as for starting; click_Service checks whether the service runs
                    // and stops it, and the icon is then reset.
                    clickImplementation(v); // ОСТАНАВЛИВАЕМ СЕРВИС
                    fabButton.resetIcon();
                }
            }
        });

        // Built last in onCreate; click_Service and the stop button in openAlert use it, and both
        // run only from user actions after onCreate has returned.
        intentService = new Intent(getApplicationContext(), MyService.class);
    }

    /**
     * Returns false, so any touch passed to this listener is not consumed and the view's normal
     * touch handling still runs.
     */
    @Override
    public boolean onTouch(View v, MotionEvent motionEvent) {
        return false;
    }

    /**
     * Метод старта и остановки сервиса
     */
    public void click_Service(View v) {
        // Toggles the service: starts it through the application context when it is not running,
        // otherwise stops it. In both cases it updates the status text and saves all settings.
        if (!isMyServiceRunning(MyService.class)) {
            getApplicationContext().startService(intentService); // Стартуем сервис

            tvStartStop.setText(getResources().getString(R.string.app_serv_start));

            // Saves right after the start request, so the stored times, checkboxes and radio
            // choice match what the service was started with.
            setShared();
            } else {

            // Stopping also saves the settings and resets the button icon, so the screen shows the
            // stopped state at once.
            getApplicationContext().stopService(intentService); // стоп сервис

            tvStartStop.setText(getResources().getString(R.string.app_serv_stop));

            // stopReboot is never cleared, and is written to preferences only in onDestroy, not by
            // setShared.
            stopReboot = true;
            setShared();
            fabButton.resetIcon();
           }
    }

    /**
     * Проверка запущен ли сервис
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        // Scans the running services and matches on the fully qualified class name; it returns
        // false when none match, including when the list is empty.
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
/*----------------------------------------------------------------------------------------------------------------*/
    public void clickOff (View v) {
        // Whether the alarm service was started or was not started
        if (isMyServiceRunning(MyService.class)) {
            // With 0, the Cancel button of openAlert changes no checkbox, because only values 1 to
            // 7 undo one.
            openAlert(0);
        }else {
            // The picker shows asynchronously, and onTimeSet can only fire after this method
            // returns, so flag and tv are set in time even though they are assigned after show.
            DialogFragment newFragment = new TimePickerFragment();
            newFragment.show(getSupportFragmentManager(), "timePicker");

            flag = 1;
            tv = tvOff;
        }


    }

    public void clickOn (View v) {
        // Whether the alarm service was started or was not started
        if (isMyServiceRunning(MyService.class)) {
            openAlert(0);
        }else {
            DialogFragment newFragment = new TimePickerFragment();
            newFragment.show(getSupportFragmentManager(), "timePicker");

            flag = 2;
            tv = tvOn;
        }
    }


    /**
     * Цепочка дествий при запуске сервиса
     */

    public void clickImplementation (View v) {


        // Repeats the start checks, so any caller gets the same toasts. When the checks pass, it
        // records the current ringer mode and then toggles the service.
        if (  !rbBezZvuk.isChecked()  && !rbVibro.isChecked() ) { // Если не нажат режим
            Toast tsRadio = Toast.makeText(getApplicationContext(),
                    getResources().getText(R.string.app_rezhim), Toast.LENGTH_SHORT);
            tsRadio.setGravity(Gravity.TOP, 0, 0);
            tsRadio.show();
        }
        else if (!pnd && !vtr && !srd && !chtv && !ptn && !sbt && !vsk) { // Если не выбранны дни
            Toast tsChBox = Toast.makeText(getApplicationContext(),
                    getResources().getText(R.string.app_dni), Toast.LENGTH_SHORT);
            tsChBox.setGravity(Gravity.CENTER, 0, 0);
            tsChBox.show();
        }
        else if ( serviceH == 0 && serviceM == 0 && serviceH2 == 0 && serviceM2 == 0 ) { // Если время не изменено
            Toast ts = Toast.makeText(getApplicationContext(),
                    getResources().getText(R.string.app_snachala_vremya), Toast.LENGTH_SHORT);
            ts.setGravity(Gravity.BOTTOM, 0, 0);
            ts.show();
        }
        else {

            // rMode gets the string of whichever of the silent, vibrate or normal modes is active;
            // any other value leaves rMode as it was.
            if(audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
                rMode = getResources().getString(R.string.app_bezzvuka);
            }

                if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
                rMode = getResources().getString(R.string.app_vibrorezh);
                }

                if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                rMode = getResources().getString(R.string.app_obychnyi);
                }


                // The ringer mode text is handed to MyService through its static field before the
                // service is started or stopped.
                MyService.message = rMode;


                // Toggles rather than starts: if the service is already running, this stops it.
                click_Service(v); // Старт или стоп сервиса
             }

    }
/*----------------------------------------------------------------------------------------------------------------*/
       /**
     * Saves the settings to SharedPreferences.
     */
    public void setShared (){
        // Writes the times, AM/PM labels, checkboxes, radio buttons and the picker flag in one
        // editor. It also refreshes pnd to vsk from the checkboxes, so it needs the views found in
        // onCreate.
        SharedPreferences.Editor editor = mSettings.edit(); // Объявляем лоакльно поэтому все в 1 методе

        //--Shared Preferences --------------------------------------------------------------------
        editor.putInt(APP_PREFERENCES_HOUR_OFF, serviceH);
        editor.putInt(APP_PREFERENCES_MINUTES_OFF, serviceM);
        editor.putInt(APP_PREFERENCES_HOUR_ON, serviceH2);
        editor.putInt(APP_PREFERENCES_MINUTES_ON, serviceM2);
        //---------------------------------------------------------------------------------
        editor.putString(APP_PREFERENCES_AMPM_OFF, stOff);
        editor.putString(APP_PREFERENCES_AMPM_ON, stOn);

        // Each mirror field is set from its checkbox before it is written, so the field and the
        // stored value always agree after this method.
        if (pn.isChecked()) {
            pnd = true;
        } else {
            pnd = false;

        }

        if (vt.isChecked()) {
            vtr = true;
        } else {
            vtr = false;
        }
        if (sr.isChecked()) {
            srd = true;
        } else {
            srd = false;
        }
        if (cht.isChecked()) {
            chtv = true;
        } else {
            chtv = false;
        }
        if (pt.isChecked()) {
            ptn = true;
        } else {
            ptn = false;
        }
        if (sb.isChecked()) {
            sbt = true;
        } else {
            sbt = false;
        }
        if (vs.isChecked()) {
            vsk = true;
        } else {
            vsk = false;
        }
        editor.putBoolean(APP_PREFERENCES_PN, pnd);
        editor.putBoolean(APP_PREFERENCES_VT, vtr);
        editor.putBoolean(APP_PREFERENCES_SR, srd);
        editor.putBoolean(APP_PREFERENCES_CHT, chtv);
        editor.putBoolean(APP_PREFERENCES_PT, ptn);
        editor.putBoolean(APP_PREFERENCES_SB, sbt);
        editor.putBoolean(APP_PREFERENCES_VS, vsk);

        // The radio states are stored as two separate booleans, one per button, and restored the
        // same way in onCreate.
        editor.putBoolean(APP_PREFERENCES_RADIO_VIB, rbVibro.isChecked());
        editor.putBoolean(APP_PREFERENCES_RADIO_BEZ, rbBezZvuk.isChecked());
        // Saves the last picker choice, 1 for off or 2 for on, under the plain key "flag".
        editor.putInt("flag", flag);
        // apply writes in the background, and later reads of mSettings in this process already see
        // the new values.
        editor.apply();
        //------------------------------------------------------------------------------------------
    }

    /**
     * Offers to stop the running service; on cancel reverts the changed day checkBox
     * */
    private void openAlert (final int flag) {
        // The flag parameter hides the static field flag. It names which checkbox click to undo: 1
        // to 7 in the order pn to sr, cht, pt, sb, vs, and 0 for none. The dialog cannot be
        // dismissed without a button.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle1);
        // 2. Chain together various setter methods to set the dialog characteristics
        builder.setTitle(getResources().getText(R.string.app_alert_stop));
        builder.setCancelable(false);
        builder.setMessage(getResources().getText(R.string.app_alert_posle));
        // Stopping here also sets stopReboot and resets the icon but does not call setShared, so
        // the pending change stays unsaved until the next setShared call.
        builder.setPositiveButton(getResources().getText(R.string.app_serv_stop2),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id)
                    {
                        // ОСТАНАВЛИВАЕМ СЕРВИС
                        stopService(intentService);
                        tvStartStop.setText(getResources().getString(R.string.app_serv_stop));
                        stopReboot = true;
                        fabButton.resetIcon();
                    }
                });
        // By the time this dialog opens, the click has already toggled the checkbox, so Cancel
        // toggles it back. For example, flag 3 with sr now checked unchecks it again.
        builder.setNegativeButton(getResources().getText(R.string.app_alert_otmena),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {

                           // Only one of these branches can match, since the blocks test distinct
                           // values from 1 to 7.
                           if (flag == 1) {
                            if (pn.isChecked()) {
                                pn.setChecked(false);
                            } else {
                                pn.setChecked(true);
                            }
                        }

                        if (flag == 2) {
                            if (vt.isChecked()) {
                                vt.setChecked(false);
                            } else {
                                vt.setChecked(true);
                            }
                        }

                        if (flag == 3) {
                            if (sr.isChecked()) {
                                sr.setChecked(false);
                            } else {
                                sr.setChecked(true);
                            }
                        }

                        if (flag == 4) {
                            if (cht.isChecked()) {
                                cht.setChecked(false);
                            } else {
                                cht.setChecked(true);
                            }
                        }

                        if (flag == 5) {
                            if (pt.isChecked()) {
                                pt.setChecked(false);
                            } else {
                                pt.setChecked(true);
                            }
                        }

                        if (flag == 6) {
                            if (sb.isChecked()) {
                                sb.setChecked(false);
                            } else {
                                sb.setChecked(true);
                            }
                        }

                        if (flag == 7) {
                            if (vs.isChecked()) {
                                vs.setChecked(false);
                            } else {
                                vs.setChecked(true);
                            }
                        }

                        dialog.cancel();
                    }
                });
        builder.show();
    }

    /**
     * This method executes, if any checkBox was changed
     * */
    int flagStateCheckDays = 0;
    /**
     * Click handler shared by the seven checkboxes. It maps the clicked view to 1 to 7, then
     * either offers to stop the running service or saves the settings straight away.
     */
    public void saveStateCheck (View v) {

        // An id outside these seven cases leaves flagStateCheckDays at its previous value, which
        // openAlert would then use.
        switch (v.getId())  {
            case R.id.checkBoxPN:
                flagStateCheckDays = 1;
                break;
            case R.id.checkBoxVT:
                flagStateCheckDays = 2;
                break;
            case R.id.checkBoxSR:
                flagStateCheckDays = 3;
                break;
            case R.id.checkBoxCHT:
                flagStateCheckDays = 4;
                break;
            case R.id.checkBoxPT:
                flagStateCheckDays = 5;
                break;
            case R.id.checkBoxSB:
                flagStateCheckDays = 6;
                break;
            case R.id.checkBoxVS:
                flagStateCheckDays = 7;
                break;

        }
        // While the service runs, the change is neither saved nor passed on until the user stops
        // it or cancels, and cancel reverts the checkbox.
        if (isMyServiceRunning(MyService.class)) {
            openAlert(flagStateCheckDays);
        }
        else {
            setShared();
        }

    }
    /**
     * Тут реализован таймпикер и правильное отображение времени
     * */
    public static class TimePickerFragment extends DialogFragment
            implements TimePickerDialog.OnTimeSetListener {

        /**
         * Starts the picker at the current wall-clock time. Each call re-reads the language into
         * the shared static locale.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            TimePickerDialog timePickerDialog;
            // Use the current time as the default values for the picker
            locale = Locale.getDefault().getLanguage();
            // For "ru", follows the device's 24-hour setting.
            if (locale.equalsIgnoreCase("ru")) {
                final Calendar c = Calendar.getInstance();
                int hour = c.get(Calendar.HOUR_OF_DAY);
                int minute = c.get(Calendar.MINUTE);
                // Create a new instance of TimePickerDialog and return it
                timePickerDialog = new TimePickerDialog(getActivity(), this, hour, minute,
                        DateFormat.is24HourFormat(getActivity()));

            } else{
                // Every other language, "en" included, gets a 12-hour picker whatever the device
                // setting is.
                final Calendar c = Calendar.getInstance();
                int hour = c.get(Calendar.HOUR_OF_DAY);
                int minute = c.get(Calendar.MINUTE);
                // Create a new instance of TimePickerDialog and return it
                timePickerDialog = new TimePickerDialog(getActivity(), this, hour, minute,
                        false);
            }
            return timePickerDialog;
        }

        /**
         * Stores the picked time in the static off or on fields according to flag, sets the AM/PM
         * label and updates the matching text field. Nothing is saved here; the next setShared
         * call saves it.
         */
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // Do something with the time chosen by the user
            String AM_PM = (hourOfDay < 12) ? "AM" : "PM";
            // After a rotation tvOff and tvOn are the new screen's fields.
            tv = (flag == 1) ? tvOff : tvOn;
            // flag is 1 for the off time; the later branch handles 2, and any other value changes
            // nothing.
            if (flag == 1) {

                // Reads the hour and minute from the picker with getHour and getMinute on API 23
                // and above, or getCurrentHour and getCurrentMinute below that; in both cases
                // these are 0 to 23 and 0 to 59.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    serviceH = view.getHour();
                    serviceM = view.getMinute();
                    stOff = AM_PM;
                }
                else{
                    serviceH = view.getCurrentHour();
                    serviceM = view.getCurrentMinute();
                    stOff = AM_PM;
                }

                // With "en", writes the label and a 12-hour text. For example 0:07 gives "12:07"
                // with "AM", and 12:30 gives "12:30" with "PM".
                if (locale.equalsIgnoreCase("en")){
                    ampmOff.setText(stOff);
                    convert12(hourOfDay, minute);
                }else {
                    // Other languages get the 24-hour text with the minute padded, so 9:05 shows
                    // as "9:05".
                    if (minute < 10) {
                        tv.setText(String.valueOf(hourOfDay) + ":0" + String.valueOf(minute));
                    } else {
                        tv.setText(String.valueOf(hourOfDay) + ":" + String.valueOf(minute));
                    }
                }


            } else if (flag == 2) {

                // Same as the off branch, but writes the on time fields and label.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    serviceH2 = view.getHour();
                    serviceM2 = view.getMinute();
                    stOn = AM_PM;
                }
                else{
                    serviceH2 = view.getCurrentHour();
                    serviceM2 = view.getCurrentMinute();
                    stOn = AM_PM;
                }

                if (locale.equalsIgnoreCase("en")) {
                    ampmOn.setText(stOn);
                    convert12(hourOfDay, minute);
                }else {
                    if (minute < 10) {
                        tv.setText(String.valueOf(hourOfDay) + ":0" + String.valueOf(minute));
                    } else {
                        tv.setText(String.valueOf(hourOfDay) + ":" + String.valueOf(minute));
                    }
                }
            }
        }

        /**
         * Milliseconds since midnight for a clock time; for example 7:30 gives (7 × 60 + 30) × 60
         * × 1000 = 27,000,000. The largest input, 23:59, gives 86,340,000, which fits in an int.
         */
        public long convertToMillisecond (int hour, int minute) {
            return (((hour * 60) + minute) * 60 * 1000);
        }

        /**
         * Turns a 24-hour time into 12-hour text in whichever field tv points to; the AM/PM label
         * is set separately by the caller.
         */
        public void convert12(int hour_of_day,int minutes) {
            String time;
            String temp_minutes;

            // Hours 13 to 23 lose 12, hour 0 becomes 12, and 1 to 12 stay as they are; so 12:15
            // stays "12:15" and 0:15 becomes "12:15".
            if(hour_of_day > 12) {
                    hour_of_day = hour_of_day - 12;
            } else if(hour_of_day == 0) {
                hour_of_day = hour_of_day + 12;
            }

            if(minutes < 10) {
                temp_minutes = "0" + minutes;
            } else {
                temp_minutes = String.valueOf(minutes);
            }

            time = String.valueOf(hour_of_day) + ":" +
                    temp_minutes ;

            // Writes into tv, which onTimeSet has just pointed at tvOff or tvOn.
            tv.setText(time);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // The activity is about to become visible.
    }

    @Override
    public void onStop() {
        super.onStop();

        // The activity is no longer visible (it is now "stopped")
    }

    /**
     * Same 12-hour conversion as convert12, but always writes into tvOff; onCreate uses it to show
     * the restored off time.
     */
    public void convert12Off(int hour_of_day, int minutes) {
        String temp_minutes;

        if (hour_of_day > 12) {
            hour_of_day = hour_of_day - 12;
        } else if (hour_of_day == 0) {
            hour_of_day = hour_of_day + 12;
        }

        if (minutes < 10) {
            temp_minutes = "0" + minutes;
        } else {
            temp_minutes = String.valueOf(minutes);
        }

        tvOff.setText(String.valueOf(hour_of_day) + ":" + temp_minutes);
    }

    /**
     * Same 12-hour conversion, always into tvOn, for the restored on time.
     */
    public void convert12On(int hour_of_day, int minutes) {
        String temp_minutes;

        if (hour_of_day > 12) {
            hour_of_day = hour_of_day - 12;
        } else if (hour_of_day == 0) {
            hour_of_day = hour_of_day + 12;
        }

        if (minutes < 10) {
            temp_minutes = "0" + minutes;
        } else {
            temp_minutes = String.valueOf(minutes);
        }

        tvOn.setText(String.valueOf(hour_of_day) + ":" + temp_minutes);
    }

    /**
     * Shows the rating dialog only when the counter equals exactly RATERELOADED (12) and the app
     * has not been rated.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (appReloaded == RATERELOADED && appRated == false){


            // Resets the counter in memory at once, so the dialog does not open again on the next
            // resume. The reset reaches preferences only at the next onSaveInstanceState, which
            // stores 1.
            appReloaded = 0;
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle2);
            // 2. Chain together various setter methods to set the dialog characteristics
            builder.setTitle(getResources().getText(R.string.rate_app));
            builder.setCancelable(false);
            builder.setMessage(getString(R.string.rate_if_you)+
                    getString(R.string.rate_please_take));
            builder.setPositiveButton(getResources().getText(R.string.rate_Dialog),
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int id)
                        {
                            // Marked rated in memory before the store opens; onSaveInstanceState
                            // saves it with the next counter write.
                            appRated = true;
                            Uri uri = Uri.parse("market://details?id=" + getPackageName());
                            Intent goToMarket = new Intent(Intent.ACTION_VIEW,uri);
                            try {
                                startActivity(goToMarket);
                            } catch (ActivityNotFoundException e) {

                                Toast.makeText(MainActivity.this,
                                        R.string.couldnt_rate_Dialog,
                                        Toast.LENGTH_LONG).show();
                            }

                            dialog.cancel();
                        }
                    });
            builder.setNegativeButton(getResources().getText(R.string.app_alert_otmena),
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            builder.show();

        }
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Saves every setting first, then opens a second editor for the two flags that setShared
        // does not write.
        setShared();
        SharedPreferences.Editor editor = mSettings.edit(); // Объявляем лоакльно поэтому все в 1 методе
        // stopReboot and helpFlag are written only here, so they are saved only when the activity
        // is destroyed.
        editor.putBoolean(APP_PREFERENCES_SERVICE_STOP_REBOOT, stopReboot);

        editor.putBoolean(APP_PREFERENCES_FLAG_HELP_FIRST, helpFlag);
        editor.apply();
    }

    /**
     * Counts app reloads for the rating dialog.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Each saved state, such as on rotation or when leaving the screen, adds one to the
        // counter until it reaches 13. The counter and appRated are then written with commit,
        // which writes synchronously. For example, 11 becomes 12, and the next onResume shows the
        // dialog.
        super.onSaveInstanceState(outState);
        if (appReloaded < 13) {
            appReloaded++;
            SharedPreferences settings = getSharedPreferences("Name", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt("appReloaded", appReloaded);
            editor.putBoolean("appRated", appRated);
            editor.commit();
        }
    }


    /**
     * Override Menu method
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /** Override Menu method */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Help opens the Help activity and About opens aboutDialog; both report the item as
        // handled. Any other item goes to the superclass.
        boolean returnValue = true;

        switch (item.getItemId()) {
            case R.id.appSpravka:
                Intent intent = new Intent(this, Help.class);
                startActivity(intent);
                break;

            case R.id.appAbout:
                aboutDialog();
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
                break;
        }

        return returnValue;
    }

    /** Material.tutorial*/
    public void loadTutorial() {
        //Create the tutorial list and pass it to the Activity
        //this tutorial list contains the Title, Description, Background colour, title image drawable, background image drawable
        Intent mainAct = new Intent(this, MaterialTutorialActivity.class);
        // Passes the four tutorial slides as a parcelable list under "tutorial_items" and waits
        // for a result with REQUEST_CODE.
        mainAct.putParcelableArrayListExtra("tutorial_items", getTutorialItems(this));
        startActivityForResult(mainAct, REQUEST_CODE);
    }

    /**
     * Builds the slides in display order; each has a title, subtitle, background colour, front
     * image and background image taken from resources.
     */
    private ArrayList<TutorialItem> getTutorialItems(Context context) {
        TutorialItem tutorialItem1 = new TutorialItem(context.getString(R.string.slide_1_african_story_books),
                context.getString(R.string.slide_1_african_story_books_subtitle),
                R.color.slide_1, R.drawable.tut_page_1_front, R.drawable.tut_page_1_background);

        TutorialItem tutorialItem2 = new TutorialItem(context.getString(R.string.slide_2_volunteer_professionals),
                context.getString(R.string.slide_2_volunteer_professionals_subtitle),
                R.color.slide_2, R.drawable.tut_page_2_front, R.drawable.tut_page_2_background);

        TutorialItem tutorialItem3 = new TutorialItem(context.getString(R.string.slide_3_download_and_go),
                context.getString(R.string.slide_3_download_and_go),
                R.color.slide_3, R.drawable.tut_page_3_foreground, R.drawable.tut_page_3_background);

        TutorialItem tutorialItem4 = new TutorialItem(context.getString(R.string.slide_4_different_languages),
                context.getString(R.string.slide_4_different_languages_subtitle),
                R.color.slide_4, R.drawable.tut_page_2_front, R.drawable.tut_page_4_background);

        ArrayList<TutorialItem> tutorialItems = new ArrayList<>();
        tutorialItems.add(tutorialItem1);
        tutorialItems.add(tutorialItem2);
        tutorialItems.add(tutorialItem3);
        tutorialItems.add(tutorialItem4);

        return tutorialItems;
    }

    /**
     * DialogAbout
     * */
    public void aboutDialog ()
    {
        // Inflates the about layout with no parent and shows it as the whole body of a styled
        // AlertDialog.
        LayoutInflater inflaterAbout = getLayoutInflater();
        View alertLayout = inflaterAbout.inflate(R.layout.about_dialog, null);
        final TextView developer = findViewById(R.id.dialAboutEmail);

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle2);
        // this is set the view from XML inside AlertDialog
        builder.setView(alertLayout);

        builder.show();
    }

    // Метод связанный с диалоговым окном About
    public void onClickE(View view) {
        // Click handler for the about dialog. It builds an ACTION_SEND intent with the support
        // address and subject from resources, and always opens a chooser, so the user picks the
        // app that sends it.
        String chooserTitle = (String) getResources().getText(R.string.toDevel);
        String subject = (String) getResources().getText(R.string.supp);
        String adres = "support@mail.example";
        Intent Email = new Intent(Intent.ACTION_SEND);
        Email.setType("text/email");
        Email.putExtra(Intent.EXTRA_EMAIL, new String[]{ adres });
        Email.putExtra(Intent.EXTRA_SUBJECT, subject);
        startActivity(Intent.createChooser(Email, chooserTitle));
    }

    public void onClickHere(View view) {
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW,uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.couldnt_rate_Dialog, Toast.LENGTH_LONG).show();
        }
    }
}
