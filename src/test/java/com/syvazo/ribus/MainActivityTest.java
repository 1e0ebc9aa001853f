/*
 * Each test builds a fresh MainActivity with Robolectric, presses its buttons and picks list items
 * through static helpers. It then checks the newest dialog's views, the preferences or a private
 * field. The helpers idle the main looper after each step, so the dialog that step opened is the
 * one later helpers read. Where a test needs preferences, a location fix or a time zone, it sets
 * them before start(). The default zone is JVM-wide, so it is saved per test instance and restored
 * after every test. ReportsTest reuses these helpers through static imports.
 */
package com.syvazo.ribus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/** Launches MainActivity in Robolectric and drives each job through its buttons and dialogs. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static final String[] DANI_HR = {"Nedjelja", "Ponedjeljak", "Utorak", "Srijeda", "Četvrtak", "Petak", "Subota"};
    static final String[] DANI_EN = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};
    /**
     * Captured when the test instance is created, before any sat() call changes the default zone.
     */
    private final TimeZone zona = TimeZone.getDefault();

    @After
    public void vratiZonu() {
        TimeZone.setDefault(zona);
    }

    static MainActivity start() {
        // setup() takes the activity through create, start and resume, so its views exist. Each
        // call gives a new activity that reads the current preferences.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static SharedPreferences prefs() {
        // This is the same private preferences file GPSTracker reads Language from. The stored
        // timetable lives in the default preferences instead.
        return RuntimeEnvironment.getApplication().getSharedPreferences("com.syvazo.ribus.Pref_Key", Context.MODE_PRIVATE);
    }

    static void click(MainActivity a, int id) {
        a.findViewById(id).performClick();
        // Work posted by the click, such as opening a dialog, has run once the main looper is
        // idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Dialog dialog() {
        // Only the most recently shown dialog is reached, so each helper reads whatever the last
        // click or pick opened.
        return ShadowDialog.getLatestDialog();
    }

    static String text(int id) {
        return ((TextView) dialog().findViewById(id)).getText().toString();
    }

    /** Picks an item of a list in the dialog that is showing. */
    static void pick(int listId, int position) {
        ListView list = dialog().findViewById(listId);
        // performItemClick needs a row view, so one is taken fresh from the adapter, with the
        // position doubling as the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The timetable's rows as the list shows them, "hour: minutes" joined by " | ". */
    static String rows() {
        ListView list = dialog().findViewById(R.id.list);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build each row anew, so rows need not be laid
            // out on screen.
            View row = list.getAdapter().getView(i, null, list);
            if (i > 0) s.append(" | ");
            s.append(((TextView) row.findViewById(R.id.sat_txt)).getText()).append(": ")
                    .append(((TextView) row.findViewById(R.id.min_txt)).getText());
        }
        return s.toString();
    }

    /** The timetable's first rows, up to 8 o'clock, and its last row, at 23 o'clock. */
    static void assertRows(String first, String last) {
        String r = rows();
        // The first argument names rows 5 to 8, so the text must continue with the 9 row. For
        // example, "5: 20 | 6: 20, 50 | 7: 20, 50 | 8: !" matches only when it is followed by " |
        // 9: ".
        assertTrue(r, r.startsWith(first + " | 9: "));
        assertTrue(r, r.endsWith(" | " + last));
    }

    /** Today's label: the day's name, or the holiday's label that the activity holds for today. */
    static String danas(MainActivity a, String[] dani) throws Exception {
        Calendar c = Calendar.getInstance();
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, hence the minus one into arrays
        // that start at Sunday.
        String oznaka = dani[c.get(Calendar.DAY_OF_WEEK) - 1];
        for (String b : blagdani(a)) {
            // Entries read as label, day of month and 1-based month. A later matching entry
            // replaces an earlier one, so the last match wins.
            String[] p = b.split(",");
            if (p[1].equals("" + c.get(Calendar.DAY_OF_MONTH)) && p[2].equals("" + (c.get(Calendar.MONTH) + 1))) oznaka = p[0];
        }
        return oznaka;
    }

    static String[] blagdani(MainActivity a) throws Exception {
        // blagdani_lis is private and is read by reflection under that exact name. If the field is
        // renamed, this throws NoSuchFieldException.
        Field f = MainActivity.class.getDeclaredField("blagdani_lis");
        f.setAccessible(true);
        return (String[]) f.get(a);
    }

    /** Opens the day-line timetable of the first line, in the given direction, on the given day. */
    static void raspored(MainActivity a, int dan, int smjer) {
        // Day positions follow the DANI order, with 0 for Sunday. The day-line button then lists
        // the lines: position 0 is the first line, and the last pick chooses the direction.
        click(a, R.id.cal_but);
        pick(R.id.lista, dan);
        click(a, R.id.dan_but);
        pick(R.id.lista, 0);
        pick(R.id.lista, smjer);
    }

    static int pozadina(View v) {
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    @Test
    public void startShowsTodayCaptionsAndStoresTimetable() throws Exception {
        MainActivity a = start();
        assertEquals(danas(a, DANI_HR), ((Button) a.findViewById(R.id.cal_but)).getText().toString());
        assertEquals("dnevni", ((Button) a.findViewById(R.id.dan_but)).getText().toString());
        assertEquals("noćni", ((Button) a.findViewById(R.id.noc_but)).getText().toString());
        assertEquals("Vozni red od\n\n01.09.2026", ((Button) a.findViewById(R.id.info_but)).getText().toString());
        // The timetable copy sits in the default preferences under Raspored, in the JSON array
        // form that TinyDB.putListString writes.
        JSONArray kopija = new JSONArray(PreferenceManager.getDefaultSharedPreferences(a).getString("Raspored", "[]"));
        assertEquals(24, kopija.length());
        assertTrue(kopija.getString(0).startsWith("1<01.09.2026<5;10,40;20;!-6;"));
    }

    @Test
    public void easterHolidaysFollowTheYear() throws Exception {
        int y = Calendar.getInstance().get(Calendar.YEAR);
        // Anonymous Gregorian algorithm, independent of the activity's own.
        int a = y % 19, b = y / 100, c = y % 100;
        // The result n equals 31 times the 1-based month plus the day minus one. For example,
        // n=123 gives month field 123/31-1=2, which is March in Calendar's 0-based months, and day
        // 123%31+1=31.
        int h = (19 * a + b - b / 4 - (b - (b + 8) / 25 + 1) / 3 + 15) % 30;
        int l = (32 + 2 * (b % 4) + 2 * (c / 4) - h - c % 4) % 7;
        int n = h + l - 7 * ((a + 11 * h + 22 * l) / 451) + 114;
        Calendar uskrs = new GregorianCalendar(y, n / 31 - 1, n % 31 + 1);
        // Here a is an int, so the started activity is not kept. Entries 11 to 13 must follow the
        // Easter date this test computes.
        String[] b2 = blagdani(start());
        assertEquals("Uskrs," + uskrs.get(Calendar.DAY_OF_MONTH) + "," + (uskrs.get(Calendar.MONTH) + 1), b2[11]);
        uskrs.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals("Uskrsni\nponedjeljak," + uskrs.get(Calendar.DAY_OF_MONTH) + "," + (uskrs.get(Calendar.MONTH) + 1), b2[12]);
        // The step of 1 plus 59 puts the third entry 60 days after Easter Sunday.
        uskrs.add(Calendar.DAY_OF_MONTH, 59);
        assertEquals("Tijelovo," + uskrs.get(Calendar.DAY_OF_MONTH) + "," + (uskrs.get(Calendar.MONTH) + 1), b2[13]);
    }

    @Test
    public void pickedDayChoosesTheTimetableColumn() {
        MainActivity a = start();
        // Positions 6 and 0 give Saturday and Sunday, whose rows differ. Position 3 gives
        // Wednesday, whose rows match Monday's in the station test.
        raspored(a, 6, 0);
        assertEquals("Subota", ((Button) a.findViewById(R.id.cal_but)).getText().toString());
        assertEquals("Dan: Subota", text(R.id.dan_txt));
        assertRows("5: 20 | 6: 20, 50 | 7: 20, 50 | 8: !", "23: 10, 40");
        raspored(a, 0, 0);
        assertRows("5: ! | 6: 30 | 7: 30 | 8: 15", "23: 05, 35");
        raspored(a, 3, 0);
        assertRows("5: 10, 40 | 6: 00, 30, 50 | 7: 15, 45, 55 | 8: 15", "23: 05, 35");
    }

    @Test
    public void languageIsSavedAndKeptAfterRestart() throws Exception {
        MainActivity a = start();
        click(a, R.id.setup_but);
        // Position 1 of the setup list stores EN, and the running activity is relabelled at once.
        pick(R.id.lista, 1);
        assertEquals("EN", prefs().getString("Language", ""));
        assertEquals("daily", ((Button) a.findViewById(R.id.dan_but)).getText().toString());
        // A second activity reads Language when it starts, so its day name, buttons, holiday
        // labels and help texts come out in English.
        MainActivity b = start();
        assertEquals(danas(b, DANI_EN), ((Button) b.findViewById(R.id.cal_but)).getText().toString());
        assertEquals("nightly", ((Button) b.findViewById(R.id.noc_but)).getText().toString());
        assertEquals("Timetable from\n\n01.09.2026", ((Button) b.findViewById(R.id.info_but)).getText().toString());
        assertTrue(blagdani(b)[0].startsWith("New\nYear,"));
        click(b, R.id.infob_but);
        assertTrue(text(R.id.help08_txt).startsWith("press the button to select the default language"));
    }

    @Test
    public void helpShowsTextsInActiveLanguage() {
        click(start(), R.id.infob_but);
        assertTrue(text(R.id.help01_txt).startsWith("kratkim pritiskom na gumb"));
        assertTrue(text(R.id.help08_txt).startsWith("pritiskom na gumb možete odabrati zadani jezik"));
    }

    @Test
    public void dayTimetableShiftsToPickedStation() {
        MainActivity a = start();
        raspored(a, 1, 0);
        assertEquals("Linija: 1  -  vrijedi od 01.09.2026", text(R.id.naslov));
        assertEquals("Smjer: PEĆINE-BIVIO", text(R.id.smjer_txt));
        assertEquals("Dan: Ponedjeljak", text(R.id.dan_txt));
        assertEquals("Stanica: početna  0 min.", text(R.id.stanica_txt));
        assertRows("5: 10, 40 | 6: 00, 30, 50 | 7: 15, 45, 55 | 8: 15", "23: 05, 35");

        // Pressing the station button reveals the station list. After the pick, the timetable list
        // is shown again.
        dialog().findViewById(R.id.station_but).performClick();
        ListView stanice = dialog().findViewById(R.id.listst);
        assertEquals(View.VISIBLE, stanice.getVisibility());
        assertEquals("BIVIO - 25 min.", stanice.getAdapter().getItem(3));
        pick(R.id.listst, 3);
        // The +25 shift turns the 5 row's 10 and 40 into 35 and 65. The 65 moves on as 05, ahead
        // of the 6 row's own 25 and 55 (from 00 and 30).
        assertEquals("Stanica: BIVIO  +25 min.", text(R.id.stanica_txt));
        assertEquals(View.VISIBLE, dialog().findViewById(R.id.list).getVisibility());
        // Minutes past 59 are carried into the next row, ahead of that row's own; the last row's
        // carry is not shown.
        assertRows("5: 35 | 6: 05, 25, 55 | 7: 15, 40 | 8: 10, 20, 40", "23: 00, 30");
        // A later pick starts again from the timetable, not from the shifted minutes.
        pick(R.id.listst, 1);
        // Station 1 adds 7 to the unshifted minutes, so 10 and 40 become 17 and 47. Building on
        // the +25 rows would have given 42.
        assertRows("5: 17, 47 | 6: 07, 37, 57 | 7: 22, 52 | 8: 02, 22", "23: 12, 42");
    }

    @Test
    public void nightTimetableListsNightLines() {
        MainActivity a = start();
        click(a, R.id.cal_but);
        // A day is picked before the night button, which then lists three lines. The first line's
        // timetable has only the 0 to 2 rows.
        pick(R.id.lista, 2);
        click(a, R.id.noc_but);
        ListView linije = dialog().findViewById(R.id.lista);
        assertEquals(3, linije.getAdapter().getCount());
        assertEquals("103", linije.getAdapter().getItem(2));
        pick(R.id.lista, 0);
        pick(R.id.lista, 1);
        assertEquals("Linija: 101  -  vrijedi od 01.09.2026", text(R.id.naslov));
        assertEquals("Smjer: MARČELJEVA DRAGA-TRSAT", text(R.id.smjer_txt));
        assertEquals("0: 07, 27, 47 | 1: 07, 27, 47 | 2: 07, 27, 47", rows());
    }

    static void lokacija(double lat, double lon) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        Application app = RuntimeEnvironment.getApplication();
        // Only the GPS provider gets a fix, and GPSTracker reads that provider before the network.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
    }

    @Test
    public void locationOpensTimetableAtNearestStation() {
        // Permission and fix are set before start(), so they are in place when the activity is
        // built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        lokacija(45.3272, 14.4405);
        MainActivity a = start();
        assertEquals(R.drawable.an_karta, pozadina(a.findViewById(R.id.help_but)));
        raspored(a, 1, 0);
        // The timetable opens at JADRANSKI TRG, shifted by its 12 minutes, the same offset the
        // panic setup lists for that station.
        assertEquals("Stanica: JADRANSKI TRG  +12 min.", text(R.id.stanica_txt));
        assertRows("5: 22, 52 | 6: 12, 42 | 7: 02, 27, 57 | 8: 07, 27", "23: 17, 47");

        click(a, R.id.help_but);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        // The shadow records the started settings intent instead of launching it.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
    }

    @Test
    public void withoutPermissionNoLocationIsUsed() {
        // The same fix is set but no permission is granted, so the first station is used,
        // unshifted.
        lokacija(45.3272, 14.4405);
        MainActivity a = start();
        assertEquals(R.drawable.an_karta1, pozadina(a.findViewById(R.id.help_but)));
        raspored(a, 1, 0);
        assertEquals("Stanica: početna  0 min.", text(R.id.stanica_txt));
    }

    @Test
    public void panicSetupSavesBusDirectionAndStation() {
        MainActivity a = start();
        // Nothing saved yet: a short press starts the setup.
        click(a, R.id.panic_but);
        pick(R.id.lista, 0);
        pick(R.id.lista, 0);
        assertEquals("JADRANSKI TRG - 12 min.", ((ListView) dialog().findViewById(R.id.lista)).getAdapter().getItem(2));
        pick(R.id.lista, 2);
        // The first direction picked is stored as Smjer 1. The station's name and its minutes are
        // stored under separate keys, the minutes as a string.
        assertEquals("1", prefs().getString("Bus", ""));
        assertEquals(1, prefs().getInt("Smjer", 0));
        assertEquals("JADRANSKI TRG", prefs().getString("Stanica", ""));
        assertEquals("12", prefs().getString("Vrijeme", ""));
        // With a bus saved, a long press still re-picks it.
        a.findViewById(R.id.panic_but).performLongClick();
        // With a bus already saved, the long press still lists all 20 lines.
        assertEquals(20, ((ListView) dialog().findViewById(R.id.lista)).getAdapter().getCount());
    }

    /** Sets the default zone to one where the hour is now sat. */
    static void sat(int sat) {
        int utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Java's % can return a negative number, so 24 is added before the second %. For example,
        // UTC hour 20 with sat 3 gives 7, while UTC hour 1 with sat 23 gives 22, which the next
        // line turns into -2.
        int pomak = ((sat - utc) % 24 + 24) % 24;
        if (pomak > 12) pomak -= 24;
        // %+03d writes a sign and two digits, so 7 becomes GMT+07:00 and -2 becomes GMT-02:00. The
        // minute is unchanged.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", pomak)));
    }

    @Test
    public void panicShowsNextTwoDeparturesAndArrivals() {
        // Between 3:00 and 3:59 the next departures are the first two of the 5 o'clock row,
        // whatever the minute.
        sat(3);
        // These are stored before start(), so the press shows departures instead of starting the
        // setup.
        prefs().edit().putString("Bus", "1").putInt("Smjer", 1).putString("Stanica", "BIVIO").putString("Vrijeme", "25").apply();
        MainActivity a = start();
        click(a, R.id.cal_but);
        // Position 1 picks Monday, whose first departures are 5:10 and 5:40. The arrivals add
        // BIVIO's 25 minutes to them.
        pick(R.id.lista, 1);
        click(a, R.id.panic_but);
        assertEquals("Linija: 1", text(R.id.naslov));
        assertEquals("BIVIO", text(R.id.naslov_smjer0));
        assertEquals("  5:10  5:40", text(R.id.naslov_vrijeme));
        assertEquals("  5:35  6:05", text(R.id.naslov_smjer1));
        // Between 23:00 and 23:59 the 23:35 departure reaches BIVIO at midnight, shown as 0:00.
        sat(23);
        // The activity is the same but the zone is new, so this press reads the hour afresh.
        click(a, R.id.panic_but);
        assertTrue(text(R.id.naslov_smjer1).endsWith("  0:00"));
    }
}
