/*
 * Single screen of a city bus timetable app. A grid of square buttons opens full-screen list
 * dialogs for day or night lines, directions and stations, read from two raw resource files, and
 * then shows the hour-by-hour timetable shifted by the chosen station's minute offset. The string
 * field saved_mode carries the user through the chained dialogs, and each dialog decides what to
 * open next from its current value. Preferences hold the language, the default line, direction and
 * station for the panic view, and the timetable date. Two report lists are fetched on a background
 * thread, then either checked against the current time or stamped, written to external storage and
 * passed to an upload service.
 */
package com.syvazo.ribus;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Registers itself as the click listener of every main-screen button and dispatches on the view
 * id; long presses are handled by separate listeners set up in onCreate.
 */
public class MainActivity extends AppCompatActivity implements OnClickListener {
	/**
	 * Kept as fields because dan_u_tjednu, provjera_GPS and the click handlers change their text
	 * or background after onCreate; the other buttons are locals there.
	 */
	private Button cal_but,help_but,info_but,dan_but,noc_but,panic_but,bakula_but,bakulal_but,bakulad_but,zastoj_but;
    /**
     * Side of the square buttons and height of the tall buttons in pixels, both derived from the
     * display size in onCreate.
     */
    private int sirina, visina;
    private Dialog dialog;
    /**
     * saved_mode is the dialog-flow state: each click stores a mode and each list dialog reads it
     * to choose the next step, e.g. busdan, then bussmjer, then the timetable. vrsta_dana holds R,
     * S or N and selects the weekday, Saturday or Sunday/holiday minute column of the timetable.
     */
    private String saved_mode,saved_lang,saved_stanica,saved_vrijeme,saved_bus,saved_azurirano,GPS_on,vrsta_dana;
    private String saved_server;
    /**
     * Index matches Calendar.DAY_OF_WEEK minus one, so index 0 is Sunday; dan_u_tjednu overwrites
     * the entries in the chosen language.
     */
    private String[] daysArray ={"Nedjelja","Ponedjeljak","Utorak","Srijeda","Četvrtak","Petak","Subota"};
    /**
     * The order fixes the language code picked in the setup dialog: positions 0 to 3 map to DE,
     * EN, HR and IT.
     */
    private String[] langArray ={"Deutsch","English","Hrvatski","Italiano"};
    /**
     * Each entry is number;first direction;second direction. infodialog1 splits on ';' into three
     * parallel arrays, so a name must not contain ';'. The number must equal the first '<' field
     * of the matching lines in the raspored and stanice raw files.
     */
    private String[] busdanArray ={
            "1;PEĆINE-BIVIO;BIVIO-PEĆINE",
            "1a;JELAČIĆEV TRG-M.DRAGA;M.DRAGA-JELAČIĆEV TRG",
            "1b;JELAČIĆEV TRG-STRMICA;STRMICA-JELAČIĆEV TRG",
            "2;TRSAT-SRDOČI;SRDOČI-TRSAT",
            "2a;DELTA-I.ZAVIDIĆA;I.ZAVIDIĆA-DELTA",
            "3;DELTA-GRBCI;GRBCI-DELTA",
            "3a;JELAČIĆEV TRG-BEZJAKI;BEZJAKI-JELAČIĆEV TRG",
            "4;FIUMARA-BRAŠĆINE;BRAŠĆINE-FIUMARA",
            "4a;SVETA KATARINA-PULAC;PULAC-SVETA KATARINA",
            "5;JELAČIĆEV TRG-DRENOVA;DRENOVA-JELAČIĆEV TRG",
            "5a;DREŽNIČKA-DRENOVA;DRENOVA-DREŽNIČKA",
            "5b;DRENOVA-PETRCI;PETRCI-DRENOVA",
            "6;PODVEŽICA-NOVO NASELJE;NOVO NASELJE-PODVEŽICA",
            "7;GORNJA VEŽICA-PEHLIN;PEHLIN-GORNJA VEŽICA",
            "7a;SVETI KRIŽ-HOSTI;HOSTI-SVETI KRIŽ",
            "8;TRSAT-TORPEDO;TORPEDO-KAMPUS",
            "8a;JADRANSKI TRG-KAMPUS;KAMPUS-JADRANSKI TRG",
            "9;DELTA-BARAĆI;BARAĆI-FIUMARA",
            "13;DELTA-GROHOVO;GROHOVO-DELTA",
            "KBC;TRSAT-SRDOČI;SRDOČI-TRSAT"};
    /**
     * Night lines, in the same number;direction;direction form as the day list.
     */
    private String[] busnocArray ={
            "101;TRSAT-MARČELJEVA DRAGA;MARČELJEVA DRAGA-TRSAT",
            "102;VEŽICA-SRDOČI;SRDOČI-VEŽICA",
            "103;JELAČIĆEV TRG-DRENOVA;DRENOVA-JELAČIĆEV TRG"};
    ArrayList<String> raspored_lis;
    /**
     * odabrano_vrijeme is the selected station's minute offset from the starting station. It is
     * kept as a string and parsed with Integer.parseInt when timetables are shifted; "0" stands
     * for the starting station itself.
     */
    private String odabrana_stanica,odabrano_vrijeme,bus_od,bus_do;
    /**
     * bus_smjer is the chosen direction's text. It is compared with the direction fields of the
     * report lists, so it must match them exactly.
     */
    public String bus_br,bus_smjer;
    /**
     * Only blagdani_lis is allocated here, with 15 slots. Each slot is 'label,day,month' with a
     * 1-based month; a label may hold newlines but no commas, since dan_u_tjednu splits on ','.
     * The three itemname arrays are created in infodialog1.
     */
    private String[] itemname1,itemname2,itemname3,blagdani_lis = new String[15];
	/**
	 * bus_oddo is the 0-based direction index from the direction dialog. The Easter and Corpus
	 * Christi fields hold a day and a 1-based month; the P pair is the day after Easter.
	 */
	private int bus_oddo,UskrsDan,UskrsDanP,UskrsMjesec,UskrsMjesecP,TjelovoDan,TjelovoMjesec;
	/**
	 * saved_smjer is stored as bus_oddo + 1, so 0, the preference default, means no direction has
	 * been saved; panicdialog subtracts 1 to index the directions. sat and minuta are the current
	 * hour and minute, set in panicdialog and bakdialog.
	 */
	private int sat,minuta,saved_smjer;
	GPSTracker gps;
	double latitude,longitude;
	/**
	 * Written by the fetch thread and read on the UI thread; volatile makes the final list
	 * assignment visible to the reader.
	 */
	volatile ArrayList<String> baklist;
	volatile ArrayList<String> zaslist;
	/**
	 * The fetch thread most recently started by citaj_podatke; cekaj_podatke joins it.
	 */
	Thread dohvat;
	/**
	 * Set to "Da" in bakdialog once a matching recent report is found; citaj_podatke resets it to
	 * "Ne" before each fetch.
	 */
	String ima_bakule="Ne",ima_zastoj="Ne";
	private static int REQUEST_CODE_ASK_PERMISSIONS = 2;
	/**
	 * Metres, as returned by Location.distanceTo, to the nearest station found so far in
	 * rasporedDialog.
	 */
	float distance;
	RasporedListAdapter adapter;
	TinyDB tinydb;
    private int day;
	/**
	 * citaj_raspored updates the saved date and the stored list only when exactly this many valid
	 * lines are read.
	 */
	int ukupno_linija= 24;




    /**
     * Builds the main screen in a fixed order. Views and sizes come first, then preferences,
     * because puniblagdane and dan_u_tjednu read saved_lang and saved_azurirano and label buttons
     * that must already be found. The timetable check, the location permission request and the
     * location state follow.
     */
    @Override
    @SuppressLint("SourceLockedOrientationActivity")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Shows the activity full-screen and over the lock screen, turning the screen on and
        // dismissing the keyguard.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Buttons must be found before their sizes are set below. grb_but, setup_but, infob_but
		// and back_but are only needed inside this method.
		cal_but=findViewById(R.id.cal_but);
		info_but=findViewById(R.id.info_but);
		help_but=findViewById(R.id.help_but);
		dan_but=findViewById(R.id.dan_but);
		Button grb_but=findViewById(R.id.grb_but);
		noc_but=findViewById(R.id.noc_but);
		panic_but=findViewById(R.id.panic_but);
		bakula_but=findViewById(R.id.bakula_but);
		bakulal_but=findViewById(R.id.bakulal_but);
		bakulad_but=findViewById(R.id.bakulad_but);
		zastoj_but=findViewById(R.id.zastoj_but);
		Button setup_but=findViewById(R.id.setup_but);
		Button infob_but=findViewById(R.id.infob_but);
		Button back_but=findViewById(R.id.back_but);

		// Three buttons fit per row, each a third of the screen width minus 20 px. The tall
		// buttons take what is left after three rows of squares and 65 px. Example: on a 1080 by
		// 1920 display, sirina = 360 − 20 = 340 and visina = 1920 − 1020 − 65 = 835.
		sirina = android.content.res.Resources.getSystem().getDisplayMetrics().widthPixels/3-20;
		visina = android.content.res.Resources.getSystem().getDisplayMetrics().heightPixels - sirina*3-65;

        // This is the only assignment of GPS_on in the class, so it stays N.
        GPS_on="N";
		// All squares share one side. The three tall buttons (dan, noc, grb) use sirina as width
		// and visina as height.
		cal_but.getLayoutParams().width = sirina;
		cal_but.getLayoutParams().height = sirina;
		info_but.getLayoutParams().width = sirina;
		info_but.getLayoutParams().height = sirina;
		help_but.getLayoutParams().width = sirina;
		help_but.getLayoutParams().height = sirina;
		panic_but.getLayoutParams().width = sirina;
		panic_but.getLayoutParams().height = sirina;
		bakula_but.getLayoutParams().width = sirina;
		bakula_but.getLayoutParams().height = sirina;
		bakulal_but.getLayoutParams().width = sirina;
		bakulal_but.getLayoutParams().height = sirina;
		bakulad_but.getLayoutParams().width = sirina;
		bakulad_but.getLayoutParams().height = sirina;
		zastoj_but.getLayoutParams().width = sirina;
		zastoj_but.getLayoutParams().height = sirina;
		setup_but.getLayoutParams().width = sirina;
		setup_but.getLayoutParams().height = sirina;
		infob_but.getLayoutParams().width = sirina;
		infob_but.getLayoutParams().height = sirina;
		back_but.getLayoutParams().width = sirina;
		back_but.getLayoutParams().height = sirina;
		dan_but.getLayoutParams().width = sirina;
		dan_but.getLayoutParams().height = visina;
		noc_but.getLayoutParams().width = sirina;
		noc_but.getLayoutParams().height = visina;
		grb_but.getLayoutParams().width = sirina;
		grb_but.getLayoutParams().height = visina;

        // Every preference lives in one private file, and every editor in this class uses the same
        // name. Defaults are HR for language, a single space for an unset bus, station and time,
        // and 0 for direction.
        SharedPreferences sharedPrefs = getSharedPreferences("com.syvazo.ribus.Pref_Key",Context.MODE_PRIVATE);
        saved_lang = sharedPrefs.getString("Language", "HR" );
        saved_bus = sharedPrefs.getString("Bus", " " );
        saved_smjer = sharedPrefs.getInt("Smjer", 0 );
        saved_stanica = sharedPrefs.getString("Stanica", " " );
        saved_vrijeme = sharedPrefs.getString("Vrijeme", " " );
        saved_azurirano = sharedPrefs.getString("Azurirano", " " );
        // Base address for the report files; citaj_podatke appends /stanje/bak.txt or
        // /stanje/zas.txt to it.
        saved_server = sharedPrefs.getString("Server", "https://transit-status.example" );

        tinydb = new TinyDB(this);
        // puniblagdane needs saved_lang and ends by calling dan_u_tjednu, which sets today's day
        // name, the day type and the button labels.
        puniblagdane();
        // May replace saved_azurirano with the date found in the raw timetable, and relabels
        // info_but with it.
        citaj_raspored();
		// The request is asynchronous: provjera_GPS runs straight away, before the user has
		// answered.
		ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},REQUEST_CODE_ASK_PERMISSIONS);
        provjera_GPS();

        // The same label that dan_u_tjednu and citaj_raspored set. Any language other than EN, DE
        // or IT falls through to the Croatian text.
        if (saved_lang.equals("EN"))info_but.setText("Timetable from\n\n"+saved_azurirano);
		else if (saved_lang.equals("DE"))info_but.setText("Zeitplan des\n\n"+saved_azurirano);
		else if (saved_lang.equals("IT"))info_but.setText("Orario da\n\n"+saved_azurirano);
		else info_but.setText("Vozni red od\n\n"+saved_azurirano);

		cal_but.setOnClickListener(this);
		info_but.setOnClickListener(this);
		help_but.setOnClickListener(this);
		dan_but.setOnClickListener(this);
		grb_but.setOnClickListener(this);
		noc_but.setOnClickListener(this);
		panic_but.setOnClickListener(this);
		bakula_but.setOnClickListener(this);
		bakulal_but.setOnClickListener(this);
		bakulad_but.setOnClickListener(this);
		zastoj_but.setOnClickListener(this);
		setup_but.setOnClickListener(this);
		infob_but.setOnClickListener(this);
		back_but.setOnClickListener(this);

        // A long press on panic always starts choosing a new default line, direction and station;
        // a short press does so only while no default is saved. Returning true consumes the press,
        // so onClick is not also called.
        panic_but.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                saved_mode="buspanicdan";
                odabrano_vrijeme="0";

                // odabrana_stanica gets a localised label for the starting station, and
                // odabrano_vrijeme "0" means no offset. The same setup is repeated in onClick for
                // the panic, day and night buttons.
                if (saved_lang.equals("HR"))odabrana_stanica="početna";
                else if (saved_lang.equals("EN"))odabrana_stanica="starting station";
                else if (saved_lang.equals("DE"))odabrana_stanica="startseite";
                else if (saved_lang.equals("IT"))odabrana_stanica="stazione di partenza";
                infodialog1();
                return true;
            }
        });
        // A long press opens the reporting flow. The report list is fetched now, the line and
        // direction dialogs follow, and puni_podatke then stamps the list and writes it out.
        // Storage and network permissions are requested here without waiting for an answer.
        bakula_but.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_ASK_PERMISSIONS);
                ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.ACCESS_NETWORK_STATE}, REQUEST_CODE_ASK_PERMISSIONS);

                saved_mode="busbakulaupload";
                citaj_podatke();
                infodialog1();
                return true;
            }
        });
        // Same reporting flow as the long press above, for the second report list.
        zastoj_but.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_ASK_PERMISSIONS);
                ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.ACCESS_NETWORK_STATE}, REQUEST_CODE_ASK_PERMISSIONS);
                saved_mode="buszastojupload";
                citaj_podatke();
                infodialog1();
                return true;
            }
        });
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.infob_but:
				helpdialog();
                break;
            case R.id.back_but:
				// finish followed by System.exit ends the whole process, not just this screen.
				finish();
				System.exit(0);
				break;
            case R.id.setup_but:
                saved_mode = "setup";
                infodialog();
                break;
            case R.id.cal_but:
                saved_mode = "dan";
                infodialog();
                break;
            case R.id.panic_but:
                // A single space is the preference default for Bus and means no default line yet.
                // The user is sent through choosing one instead of seeing the panic view.
                if (saved_bus.equals(" ")){
                    saved_mode="buspanicdan";
                    odabrano_vrijeme="0";

                    if (saved_lang.equals("HR"))odabrana_stanica="početna";
                    else if (saved_lang.equals("EN"))odabrana_stanica="starting station";
                    else if (saved_lang.equals("DE"))odabrana_stanica="startseite";
                    else if (saved_lang.equals("IT"))odabrana_stanica="stazione di partenza";
                    infodialog1();
                }
                else panicdialog();
                break;
            case R.id.dan_but:
                saved_mode = "busdan";
                odabrano_vrijeme="0";

                if (saved_lang.equals("HR"))odabrana_stanica="početna";
                else if (saved_lang.equals("EN"))odabrana_stanica="starting station";
                else if (saved_lang.equals("DE"))odabrana_stanica="startseite";
                else if (saved_lang.equals("IT"))odabrana_stanica="stazione di partenza";
		        infodialog1();
                break;
            case R.id.noc_but:
                saved_mode = "busnoc";
                odabrano_vrijeme="0";

                if (saved_lang.equals("HR"))odabrana_stanica="početna";
                else if (saved_lang.equals("EN"))odabrana_stanica="starting station";
                else if (saved_lang.equals("DE"))odabrana_stanica="startseite";
                else if (saved_lang.equals("IT"))odabrana_stanica="stazione di partenza";
                infodialog1();
                break;
            // The fetch starts before the line dialog opens, so it runs while the user picks;
            // cekaj_podatke waits for it once a direction is chosen.
            case R.id.bakula_but:
                saved_mode = "busbakula";
                citaj_podatke();
                infodialog1();
                break;
            case R.id.zastoj_but:
                saved_mode = "buszastoj";
                citaj_podatke();
                infodialog1();
                break;
            case R.id.help_but:
                // Chooses the map icon the other way round from provjera_GPS for the same location
                // state, then opens the settings prompt from GPSTracker. gps is the tracker made
                // by provjera_GPS or by the latest rasporedDialog.
                if (gps.canGetLocation())help_but.setBackgroundResource(R.drawable.an_karta1);
                else help_but.setBackgroundResource(R.drawable.an_karta);
                gps.showSettingsAlert();
				break;
        }
    }

    /**
     * Relabels the day and day/night buttons for saved_lang, sets cal_but to today's name and
     * vrsta_dana from the weekday, then lets a holiday override both. Only HR, EN, DE and IT have
     * cases; any other code keeps the Croatian labels set before the switch.
     */
    private void dan_u_tjednu() {
        dan_but.setText("dnevni");
        noc_but.setText("noćni");

        switch (saved_lang) {
            case "HR":
                daysArray[0] = "Nedjelja";
                daysArray[1] = "Ponedjeljak";
                daysArray[2] = "Utorak";
                daysArray[3] = "Srijeda";
                daysArray[4] = "Četvrtak";
                daysArray[5] = "Petak";
                daysArray[6] = "Subota";
                dan_but.setText("dnevni");
                noc_but.setText("noćni");
                info_but.setText("Vozni red od\n\n" + saved_azurirano);
                break;
            case "EN":
                daysArray[0] = "Sunday";
                daysArray[1] = "Monday";
                daysArray[2] = "Tuesday";
                daysArray[3] = "Wednesday";
                daysArray[4] = "Thursday";
                daysArray[5] = "Friday";
                daysArray[6] = "Saturday";
                dan_but.setText("daily");
                noc_but.setText("nightly");
                info_but.setText("Timetable from\n\n" + saved_azurirano);
                break;
            case "DE":
                daysArray[0] = "Sonntag";
                daysArray[1] = "Montag";
                daysArray[2] = "Dienstag";
                daysArray[3] = "Mittwoch";
                daysArray[4] = "Donnerstag";
                daysArray[5] = "Freitag";
                daysArray[6] = "Samstag";
                dan_but.setText("täglich");
                noc_but.setText("nacht");
                info_but.setText("Zeitplan des\n\n" + saved_azurirano);
                break;
            case "IT":
                daysArray[0] = "Domenica";
                daysArray[1] = "Lunedi";
                daysArray[2] = "Martedì";
                daysArray[3] = "Mercoledì";
                daysArray[4] = "Giovedi";
                daysArray[5] = "Venerdì";
                daysArray[6] = "Sabato";
                dan_but.setText("giorno");
                noc_but.setText("notte");
                info_but.setText("Orario da\n\n" + saved_azurirano);
                break;
        }

        Calendar cal = Calendar.getInstance();
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so day − 1 indexes daysArray.
        // Sunday gives N, Saturday gives S and any other day gives R.
        day = cal.get(Calendar.DAY_OF_WEEK);
        cal_but.setText(daysArray[day - 1]);

        if (day - 1 == 0) vrsta_dana = "N";
        else if (day - 1 == 6) vrsta_dana = "S";
        else vrsta_dana = "R";

        // Calendar.MONTH is 0-based, so 1 is added to compare with the 1-based months in
        // blagdani_lis.
        int datum = cal.get(Calendar.DAY_OF_MONTH);
        int mjesec = cal.get(Calendar.MONTH) + 1;
        String[] datum_lis;

        // Every entry is checked, so if two holidays fall on the same date the later entry's label
        // wins. Any holiday makes the day type N, which selects the Sunday timetable. Example: on
        // 25 December, 'Božić,25,12' matches and its label replaces the day name.
        for (int i = 0; i < blagdani_lis.length; i++) {
            datum_lis = blagdani_lis[i].split(",");
            // Day and month are compared as strings, so the numbers in blagdani_lis must have no
            // leading zeros.
            if (datum_lis[1].equals(String.valueOf(datum)) && (datum_lis[2].equals(String.valueOf(mjesec)))) {
                cal_but.setText(datum_lis[0]);
                vrsta_dana = "N";
            }
        }
    }

    /**
     * Reuses one full-screen list dialog for several steps chosen by saved_mode: pick a day, pick
     * a language, pick a direction for the timetable or for the panic, check and report flows, and
     * pick the default station. The dialog is kept in the shared field, so every handler dismisses
     * the one most recently created.
     */
    private void infodialog() {
        dialog = new Dialog(MainActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.info);
        dialog.setCanceledOnTouchOutside(false);
        ListView lista = dialog.findViewById(R.id.lista);
        Button izlaz_but = dialog.findViewById(R.id.izlaz_but);
        final TextView naslov=dialog.findViewById(R.id.naslov);

        // A picked day changes only the label and the day type. Holidays are not checked here,
        // unlike in dan_u_tjednu.
        if (saved_mode.equals("dan")){
			lista.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, daysArray));
            lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                    cal_but.setText(daysArray[position]);
                    if (position == 0) vrsta_dana = "N";
                    else if (position == 6) vrsta_dana = "S";
                    else vrsta_dana = "R";
                    dialog.dismiss();
                }});
        }
        else if (saved_mode.equals("setup")){
            lista.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,langArray));
            lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Positions follow langArray: 0 Deutsch to DE, 1 English to EN, 2 Hrvatski to
                    // HR, 3 Italiano to IT.
                    switch (position){
                        case 0:
                            saved_lang="DE";
                            break;
                        case 1:
                            saved_lang="EN";
                            break;
                        case 2:
                            saved_lang="HR";
                            break;
                        case 3:
                            saved_lang="IT";
                            break;
                    }
					SharedPreferences.Editor editor = getSharedPreferences("com.syvazo.ribus.Pref_Key", MODE_PRIVATE).edit();
					editor.putString("Language", saved_lang);
					editor.apply();
					// Rebuilds the holiday labels in the new language. Its call to dan_u_tjednu
					// also resets the day label and type to today, replacing any day picked
					// earlier.
					puniblagdane();
                    dialog.dismiss();
                }});
        }
        else if(saved_mode.equals("bussmjer")){
            // The list is widened to screen width minus 200 px while it shows the long direction
            // names; the item handler sets it back to 200 px before closing.
            lista.getLayoutParams().width = android.content.res.Resources.getSystem().getDisplayMetrics().widthPixels-200;
            naslov.getLayoutParams().width=android.content.res.Resources.getSystem().getDisplayMetrics().widthPixels-278;
            // Position 0 is the first direction. It also indexes the first '=' part of the
            // timetable and the second '<' field of the stations file.
            final String[] smjer={bus_od,bus_do};
			lista.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, smjer));
            lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    bus_smjer=smjer[position];
                    bus_oddo=position;
                    lista.getLayoutParams().width = 200;
                    naslov.getLayoutParams().width=168;
                    dialog.dismiss();
                    // rasporedDialog reads raw files and declares IOException. A failure is only
                    // printed, and no timetable opens.
                    try {
                        rasporedDialog();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        else if (saved_mode.equals("buspanicsmjer") || saved_mode.equals("busbakulasmjer") ||
                saved_mode.equals("buszastojsmjer") || saved_mode.equals("busbakulauploadsmjer") ||
                saved_mode.equals("buszastojuploadsmjer")){
            lista.getLayoutParams().width = android.content.res.Resources.getSystem().getDisplayMetrics().widthPixels-200;
            naslov.getLayoutParams().width=android.content.res.Resources.getSystem().getDisplayMetrics().widthPixels-278;
            final String[] smjer={bus_od,bus_do};
            lista.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, smjer));
            lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    bus_smjer=smjer[position];
                    bus_oddo=position;
                    lista.getLayoutParams().width = 200;
                    naslov.getLayoutParams().width=168;
                    dialog.dismiss();
                    // The panic flow continues to the station list by reopening this method under
                    // the next mode.
                    if (saved_mode.equals("buspanicsmjer")) {
                        saved_mode="buspanicsmjer1";
                        infodialog();
                    }
                    else if (saved_mode.equals("busbakulasmjer") || saved_mode.equals("buszastojsmjer")){
                        // Blocks the UI thread for up to ten seconds until the fetch ends, so
                        // bakdialog normally reads the finished list.
                        cekaj_podatke();
                        bakdialog();
                    }
                    else if (saved_mode.equals("busbakulauploadsmjer") || saved_mode.equals("buszastojuploadsmjer")) {
                        // Same wait; then the chosen line and direction are stamped into the list,
                        // which is written out.
                        cekaj_podatke();
                        puni_podatke();
                    }
                }
            });
        }
        else if (saved_mode.equals("buspanicsmjer1")) {
            // Stations come from the raw stanice file. Its '<' fields start with the line number;
            // field bus_oddo + 1 holds that direction's stations, separated by ';', each as
            // 'name,latitude,longitude,minutes'. Entries with no comma are skipped.
            lista.getLayoutParams().width = android.content.res.Resources.getSystem().getDisplayMetrics().widthPixels - 200;
            lista.getLayoutParams().height = android.content.res.Resources.getSystem().getDisplayMetrics().heightPixels - 150;
            naslov.getLayoutParams().width = android.content.res.Resources.getSystem().getDisplayMetrics().widthPixels - 278;
            final ArrayList<String> astanica1 = new ArrayList<>();
            final ArrayList<String> astanica2 = new ArrayList<>();
            String[] stanice_lis;
            String[] stanice_str;
            InputStream inputStream1 = getResources().openRawResource(R.raw.stanice);
            BufferedReader reader1 = new BufferedReader(new InputStreamReader(inputStream1));
            String linija1 = null;
            try {
                // A read failure is only printed and leaves linija1 null, so the loop ends with
                // whatever was collected.
                linija1 = reader1.readLine();
            } catch (IOException e) {
                e.printStackTrace();
            }
            while (linija1 != null) {
                stanice_lis = linija1.split("<");
                if (stanice_lis[0].equals(bus_br)) {
                    stanice_str = stanice_lis[bus_oddo + 1].split(";");
                    for (int i = 0; i < stanice_str.length; i++) {
                        stanice_lis = stanice_str[i].split(",");
                        if (stanice_lis.length > 1) {
                            astanica1.add(stanice_lis[0]);
                            // Index 3 is the minute offset from the starting station, shown as,
                            // for example, 'Name - 7 min.'.
                            astanica2.add(stanice_lis[3]);
                        }
                    }
                }
                try {
                    linija1 = reader1.readLine();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                reader1.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            final String[] vrijeme = new String[astanica1.size()];
            for (int i = 0; i < astanica1.size(); i++) {
                vrijeme[i] = astanica1.get(i) + " - " + astanica2.get(i) + " min.";
            }
            lista.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, vrijeme));
            lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The pick becomes the panic default. It is saved to preferences and to the
                    // in-memory fields that panicdialog reads, with the direction stored as
                    // bus_oddo + 1.
                    odabrana_stanica = astanica1.get(position);
                    odabrano_vrijeme = astanica2.get(position);
                    SharedPreferences.Editor editor = getSharedPreferences("com.syvazo.ribus.Pref_Key", MODE_PRIVATE).edit();
                    editor.putString("Bus", bus_br);
                    editor.putInt("Smjer", bus_oddo + 1);
                    editor.putString("Stanica", odabrana_stanica);
                    editor.putString("Vrijeme", odabrano_vrijeme);
                    editor.apply();

                    saved_bus = bus_br;
                    saved_smjer = bus_oddo+1;
                    saved_stanica = odabrana_stanica;
                    saved_vrijeme = odabrano_vrijeme;
                    dialog.dismiss();
                }
            });
        }
        // The close button only dismisses; saved_mode is not reset, since every entry point sets
        // it again.
        izlaz_but.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

	/**
	 * Computes Easter, Easter Monday and Corpus Christi for the current year, fills blagdani_lis
	 * in saved_lang, and ends by calling dan_u_tjednu. The Easter step is Gauss's method with
	 * constants 24 and 5, valid for years 1900 to 2099. Example for 2024: a = 10, b = 0, c = 1, d
	 * = (190 + 24) mod 30 = 4, e = (0 + 4 + 24 + 5) mod 7 = 5.
	 */
	public void puniblagdane(){
		//pronalazenje datuma Uskrsa za određenu godinu
		int UskrsGodina = Calendar.getInstance().get(Calendar.YEAR);
		int a=UskrsGodina%19;
		int b=UskrsGodina%4;
		int c=UskrsGodina%7;
		int d=(19*a+24)%30;
		int e=(2*b+4*c+6*d+5)%7;

		// If 22 + d + e passes 31, Easter is in April on day d + e − 9; otherwise it is in March
		// on day 22 + d + e. For 2024, 22 + 4 + 5 = 31 gives 31 March.
		if(22+d+e>31){
			UskrsDan=d+e-9;
			UskrsMjesec=4;
		}
		else{
			UskrsDan=22+d+e;
			UskrsMjesec=3;
		}

		// Easter Monday is the next day. Only 31 March crosses a month end, so that case becomes 1
		// April, as in 2024.
		if (UskrsDan==31){
			UskrsDanP=1;
			UskrsMjesecP=4;
		}
		else{
			UskrsDanP=UskrsDan+1;
			UskrsMjesecP=UskrsMjesec;
		}

		// Corpus Christi is 60 days after Easter: 59 single-day steps from Easter Monday, wrapping
		// March and May after day 31 and April after day 30. From 1 April 2024, 29 steps reach 30
		// April, the 30th gives 1 May, and the last 29 reach 30 May.
		TjelovoDan=UskrsDanP;
		TjelovoMjesec=UskrsMjesecP;

		for (int i=1;i<60;i++){
			TjelovoDan=TjelovoDan+1;
			if (((TjelovoMjesec==3) || (TjelovoMjesec==5)) && (TjelovoDan>31)){
				TjelovoMjesec=TjelovoMjesec+1;
				TjelovoDan=1;
			}
			if ((TjelovoMjesec==4) && (TjelovoDan>30)){
				TjelovoDan=1;
				TjelovoMjesec=5;
			}
		}

		// The first eleven entries and the last are fixed dates; entries 11 to 13 come from the
		// computation above. Only HR, EN, DE and IT fill the array.
		if(saved_lang.equals("HR")){
			blagdani_lis[0]="Nova\ngodina,1,1";
			blagdani_lis[1]="Sveta\ntri kralja,6,1";
			blagdani_lis[2]="Praznik\nrada,1,5";
			blagdani_lis[3]="Dan\nantifašističke\nborbe,22,6";
			blagdani_lis[4]="Dan\ndržavnosti,30,5";
			blagdani_lis[5]="Dan\ndomovinske\nzahvalnosti,5,8";
			blagdani_lis[6]="Vela\nGospa,15,8";
			blagdani_lis[7]="Dan\nneovisnosti,8,10";
			blagdani_lis[8]="Svi\nsveti,1,11";
			blagdani_lis[9]="Božić,25,12";
			blagdani_lis[10]="Božić,26,12";

			blagdani_lis[11]="Uskrs,"+UskrsDan+","+UskrsMjesec;
			blagdani_lis[12]="Uskrsni\nponedjeljak,"+UskrsDanP+","+UskrsMjesecP;
			blagdani_lis[13]="Tijelovo,"+TjelovoDan+","+TjelovoMjesec;

			blagdani_lis[14]="Dan sjećanja\nna žrtve\nDomovinskog rata,18,11";
		}
		else if(saved_lang.equals("EN")){
			blagdani_lis[0]="New\nYear,1,1";
			blagdani_lis[1]="Trinity,6,1";
			blagdani_lis[2]="Labour\nDay,1,5";
			blagdani_lis[3]="Day of\nAntifascist\nStruggle,22,6";
			blagdani_lis[4]="National\nDay,30,5";
			blagdani_lis[5]="Homeland\nThanksgiving\nDay,5,8";
			blagdani_lis[6]="Assumption\nof Mary,15,8";
			blagdani_lis[7]="Independence\nDay,8,10";
			blagdani_lis[8]="All Saints\nDay,1,11";
			blagdani_lis[9]="Christmas,25,12";
			blagdani_lis[10]="Christmas,26,12";

			blagdani_lis[11]="Easter,"+UskrsDan+","+UskrsMjesec;
			blagdani_lis[12]="Easter Monday,"+UskrsDanP+","+UskrsMjesecP;
			blagdani_lis[13]="Corpus Christi,"+TjelovoDan+","+TjelovoMjesec;

			blagdani_lis[14]="Homeland War\nVictims\nRemembrance Day,18,11";
		}
		else if(saved_lang.equals("DE")){
			blagdani_lis[0]="Neujahr,1,1";
			blagdani_lis[1]="Dreikönigsfest,6,1";
			blagdani_lis[2]="Tag\nder Arbeit,1,5";
			blagdani_lis[3]="Der Tag des\nantifaschistischen\nKampfes,22,6";
			blagdani_lis[4]="Nationalfeiertag,30,5";
			blagdani_lis[5]="Thanksgiving\nDay,5,8";
			blagdani_lis[6]="Annahme,15,8";
			blagdani_lis[7]="Tag der\nUnabhängigkeit,8,10";
			blagdani_lis[8]="Allerheiligen,1,11";
			blagdani_lis[9]="Weihnachten,25,12";
			blagdani_lis[10]="Weihnachten,26,12";

			blagdani_lis[11]="Ostern,"+UskrsDan+","+UskrsMjesec;
			blagdani_lis[12]="Ostermontag,"+UskrsDanP+","+UskrsMjesecP;
			blagdani_lis[13]="Fronleichnam,"+TjelovoDan+","+TjelovoMjesec;

			blagdani_lis[14]="Tag der\nErinnerung an die\nOpfer des Heimatkrieges,18,11";
		}
		else if(saved_lang.equals("IT")){
			blagdani_lis[0]="Capodanno,1,1";
			blagdani_lis[1]="Epifania,6,1";
			blagdani_lis[2]="Festa del lavoro,1,5";
			blagdani_lis[3]="Giorno\nresistenza\nfascista,22,6";
			blagdani_lis[4]="Giornata\nnazionale,30,5";
			blagdani_lis[5]="Giorno del\nRingraziamento,5,8";
			blagdani_lis[6]="Ipotesi,15,8";
			blagdani_lis[7]="Giorno dell'indipendenza,8,10";
			blagdani_lis[8]="Ognissanti,1,11";
			blagdani_lis[9]="Natale,25,12";
			blagdani_lis[10]="Natale,26,12";

			blagdani_lis[11]="Pasqua,"+UskrsDan+","+UskrsMjesec;
			blagdani_lis[12]="Lunedi\ndi Pasqua,"+UskrsDanP+","+UskrsMjesecP;
			blagdani_lis[13]="Corpus\nDomini,"+TjelovoDan+","+TjelovoMjesec;

			blagdani_lis[14]="Giornata della\nmemoria delle\nvittime della\nguerra in patria,18,11";
		}
		// Called here so that a language change also refreshes the day label, the day type and the
		// button texts.
		dan_u_tjednu();
	}

    /**
     * Shows the day or night line list, split into number and two directions per entry, then
     * advances saved_mode and opens infodialog for the direction. The check, report and panic
     * modes all use the day lines.
     */
    private void infodialog1() {
        dialog = new Dialog(MainActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.infobus);
        dialog.setCanceledOnTouchOutside(false);
        Button izlaz_but = dialog.findViewById(R.id.izlaz_but);
        ListView listtm = dialog.findViewById(R.id.lista);

        if (saved_mode.equals("busdan") || saved_mode.equals("buspanicdan") ||
                saved_mode.equals("busbakula") || saved_mode.equals("buszastoj") ||
                saved_mode.equals("busbakulaupload") || saved_mode.equals("buszastojupload")){
            itemname1 = new String[busdanArray.length];
            itemname2 = new String[busdanArray.length];
            itemname3 = new String[busdanArray.length];
            String[] podaci_lis;
            for (int i = 0; i < busdanArray.length; i++) {
                podaci_lis=busdanArray[i].split(";");
                itemname1[i]=podaci_lis[0];
                itemname2[i]=podaci_lis[1];
                itemname3[i]=podaci_lis[2];
            }
        } else if (saved_mode.equals("busnoc")) {
            itemname1 = new String[busnocArray.length];
            itemname2 = new String[busnocArray.length];
            itemname3 = new String[busnocArray.length];
            String[] podaci_lis;
            for (int i = 0; i < busnocArray.length; i++) {
                podaci_lis=busnocArray[i].split(";");
                itemname1[i]=podaci_lis[0];
                itemname2[i]=podaci_lis[1];
                itemname3[i]=podaci_lis[2];
            }
        }

        // Only the line numbers are listed; the direction names stay in itemname2 and itemname3
        // for the click handler.
        listtm.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, itemname1));
        listtm.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos,long id) {
                bus_br=itemname1[pos];
                bus_od=itemname2[pos];
                bus_do=itemname3[pos];
                // Maps each list mode to its direction mode. busdan and busnoc both fall through
                // to bussmjer, the timetable flow.
                if(saved_mode.equals("buspanicdan"))saved_mode="buspanicsmjer";
                else if(saved_mode.equals("busbakula"))saved_mode="busbakulasmjer";
                else if(saved_mode.equals("buszastoj"))saved_mode="buszastojsmjer";
                else if(saved_mode.equals("busbakulaupload"))saved_mode="busbakulauploadsmjer";
                else if(saved_mode.equals("buszastojupload"))saved_mode="buszastojuploadsmjer";
                else if(saved_mode.equals("prigrsd"))saved_mode="prigradupload";
                else saved_mode="bussmjer";
                dialog.dismiss();
                infodialog();
            }
        });

        izlaz_but.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Fills eight help text views for saved_lang and sizes the scroll area to the screen height
     * minus 200 px. Any other language keeps the layout's own texts.
     */
    private void helpdialog() {
        dialog = new Dialog(MainActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.help);
        dialog.setCanceledOnTouchOutside(false);
		final TextView help_txt=dialog.findViewById(R.id.help_txt);
		final TextView help01_txt=dialog.findViewById(R.id.help01_txt);
		final TextView help02_txt=dialog.findViewById(R.id.help02_txt);
		final TextView help03_txt=dialog.findViewById(R.id.help03_txt);
		final TextView help04_txt=dialog.findViewById(R.id.help04_txt);
		final TextView help05_txt=dialog.findViewById(R.id.help05_txt);
		final TextView help06_txt=dialog.findViewById(R.id.help06_txt);
		final TextView help07_txt=dialog.findViewById(R.id.help07_txt);
		final TextView help08_txt=dialog.findViewById(R.id.help08_txt);
		ScrollView help_scroll = dialog.findViewById(R.id.help_scroll);
        help_scroll.getLayoutParams().height = android.content.res.Resources.getSystem().getDisplayMetrics().heightPixels-200;
        Button izlaz_but = dialog.findViewById(R.id.izlaz_but);

		if (saved_lang.equals("HR")){
			help_txt.setText("");
			help01_txt.setText("kratkim pritiskom na gumb možete promijeniti dan u tjednu za koji želite pregled voznog reda (po defaultu zadani je tekući dan).");
			help02_txt.setText("pritiskom na gumb možete uključiti ili isključiti lokaciju. Ukoliko je lokacija uključena, vozni red daje vremena dolaska odabrane linije do stanice najbliže vašoj trenutnoj lokaciji. Ukoliko je lokacija isključena, vozni red daje vremena polaska odabrane linije s početne stanice.");
			help03_txt.setText("pritiskom na gumb dobiti ćete vozni red dnevnih gradskih linija. Odaberite broj autobusa i smjer. Kada se prikaže odabrani vozni red, pritiskom na gumb u gornjem desnom dijelu ekrana možete odabrati i stanicu koja vas zanima.");
			help04_txt.setText("pritiskom na gumb dobiti ćete vozni red noćnih gradskih linija. Sve što je navedeno za dnevne linije vrijedi i ovdje.");
			help05_txt.setText("što je gumb panika? Krećete u grad i naravno kasnite. Kratkim pritiskom na gumb dobit ćete termine polaska prva dva sljedeća busa. \nDužim pritiskom na gumb možete promijeniti zadani (default) bus, smjer i stanicu.");
			help06_txt.setText("bakula, ime koje s užasom izgovara svaki pošteni švercer u busu. E pa evo rješenja.Klikom na gumb dobiti ćete podatak da li je bakula u busu koji vas zanima.\nDužim pritiskom na gumb možete poslati obavijest ako primijetite bakulu u busu i time pomoći svojim prijateljima. Podatak o busu, smjeru i vremenu objavit će se na netu. Točnost podataka ovisi o vama i vašim prijateljima.\nNapomena - za ove opcije mora biti omogućen data promet.");
			help07_txt.setText("pritiskom na gumb dobiti ćete podatak o eventualnom zastoju u prometu za liniju koja vas zanima.\nDužim pritiskom na gumb možete poslati obavijest o zastoju u prometu.\nPodatak o busu, smjeru i vremenu objavit će se na netu. Točnost podataka ovisi o vama i vašim prijateljima.\nNapomena - za ove opcije mora biti omogućen data promet.");
			help08_txt.setText("pritiskom na gumb možete odabrati zadani jezik.");
		}
		else if(saved_lang.equals("EN")){
			help_txt.setText("");
			help01_txt.setText("short press the button to change the day of the week for which you want to check your schedule (by default it's current day).");
			help02_txt.setText("touch the button to turn on or off location. If the location is on, you'll get the timetable of the selected line for the station closest to your current location.");
			help03_txt.setText("by pressing the button you'll get a timetable for daily city lines. Select the number of bus and direction. When timetable becomes visible, press the button at the top right of the screen to select a station that interests you.");
			help04_txt.setText("press the button to get a timetable for night city line. All that is stated in the daily line applies here.");
			help05_txt.setText("what is Panic button? You go to the city and of course you're late. By clicking on the panic button you will receive the first two terms for next bus.\nLong press the panic button to change the default bus, direction and station.");
			help06_txt.setText("Bakula, a name that is pronounced with horror by every honest smuggler on the bus. Well we have a solution. \nIf you want to check whether the bakula is in the bus you are waiting, press on the button. \nLong press the button if the bakula is in the bus and thus help your friends. The bus number, direction and time will be published on the internet. Data accuracy is dependent on you and your friends.\nNote - for this option data traffic must be enabled.");
			help07_txt.setText("press the button to get information about the possible traffic jam on the line of interest.\nLong press the button to can send a notice of a traffic jam.\nInformation on the bus, direction and time will be published on the internet. Data accuracy is dependent on you and your friends.\nNote - for this option must be enabled data traffic.");
			help08_txt.setText("press the button to select the default language.");
		}
		else if(saved_lang.equals("DE")){
			help_txt.setText("");
			help01_txt.setText("Drücken Sie kurz die Taste, um den Wochentag zu ändern, für den Sie Ihren Zeitplan überprüfen möchten (standardmäßig ist der aktuelle Tag).");
			help02_txt.setText("Berühren Sie den Knopf, um den Standort ein- oder auszuschalten. Wenn der Standort eingeschaltet ist, erhalten Sie den Fahrplan der ausgewählten Zeile für die Station, die Ihrem aktuellen Standort am nächsten liegt.");
			help03_txt.setText("Durch Drücken der Taste bekommst du einen Zeitplan für die täglichen Stadtlinien. Wählen Sie die Anzahl der Bus- und Fahrtrichtung aus. Wenn der Zeitplan sichtbar wird, drücken Sie die Taste oben rechts auf dem Bildschirm, um eine Station auszuwählen, die Sie interessiert.");
			help04_txt.setText("Drücken Sie die Taste, um einen Zeitplan für die Nacht Stadtlinie zu bekommen. Alles, was in der Tageslinie angegeben ist, gilt hier.");
			help05_txt.setText("Was ist Panik-Taste? Du gehst in die Stadt und natürlich bist du zu spät. Wenn Sie auf die Panik-Taste klicken, erhalten Sie die ersten beiden Begriffe für den nächsten Bus. \nLegen Sie die Panik-Taste, um den Standardbus, die Richtung und den Sender zu ändern.");
			help06_txt.setText("Bakula, ein Name, der von jedem ehrlichen Schmuggler im Bus mit Schrecken ausgesprochen wird. Nun haben wir eine Lösung. \nWenn Sie überprüfen möchten, ob die Bakula im Bus ist, warten Sie auf die Taste. \nLehr die Taste drücken, wenn die Bakula im Bus ist und damit deinen Freunden hilft. Die Busnummer, die Uhrzeit und die Uhrzeit werden im Internet veröffentlicht. Die Datengenauigkeit hängt von Ihnen und Ihren Freunden ab. \nHinweis - für diese Option muss der Datenverkehr aktiviert sein.");
			help07_txt.setText("Drücken Sie die Taste, um Informationen über den möglichen Stau auf die interessante Strecke zu erhalten. \nLegen Sie die Taste, um einen Hinweis auf einen Stau zu senden. \nInformationen auf Bus, Richtung und Zeit werden im Internet veröffentlicht. Die Datengenauigkeit hängt von Ihnen und Ihren Freunden ab. \nHinweis - für diese Option muss der Datenverkehr aktiviert sein.");
			help08_txt.setText("Drücken Sie die Taste, um die Standardsprache auszuwählen.");
		}
		else if(saved_lang.equals("IT")){
			help_txt.setText("");
			help01_txt.setText("premere brevemente il pulsante per cambiare il giorno della settimana per il quale si desidera controllare il vostro programma (di default è il giorno corrente).");
			help02_txt.setText("toccare il pulsante per attivare o disattivare posizione. Se la posizione è su, si otterrà l'orario della linea selezionata per la stazione più vicina alla propria posizione corrente.");
			help03_txt.setText("premendo il pulsante si otterrà un calendario per le linee quotidiane della città. Selezionare il numero di autobus e la direzione. Quando calendario diventa visibile, premere il pulsante in alto a destra dello schermo per selezionare una stazione che ti interessa.");
			help04_txt.setText("premere il pulsante per ottenere un calendario per la linea di città di notte. Tutto ciò che è riportata nella linea giornaliero nel caso qui.");
			help05_txt.setText("che cosa è il tasto di panico? Si va alla città e, naturalmente, sei in ritardo. Cliccando sul pulsante di panico si riceverà i primi due termini per il prossimo autobus. \nlong premere il pulsante antipanico per cambiare il bus di default, la direzione e la stazione.");
			help06_txt.setText("Bakula, un nome che è pronunciato con terrore da ogni trafficante onesto sul bus. Bene, noi abbiamo una soluzione. \nSe si desidera verificare se il Bakula è in autobus si è in attesa, premere il pulsante. \nlong premere il pulsante se il Bakula è in autobus e quindi aiutare i vostri amici. Il numero degli autobus, la direzione e l'ora saranno pubblicati su internet. La precisione dei dati dipende da voi ed i vostri amici \nNota -. per questo traffico di dati opzione deve essere abilitata.");
			help07_txt.setText("premere il pulsante per ottenere informazioni circa la possibile ingorgo sulla linea di interesse. \nlong premere il pulsante per grado di inviare un avviso di un ingorgo di traffico. \nLe informazioni sul bus, la direzione e il tempo sarà pubblicato su internet. La precisione dei dati dipende da voi ed i vostri amici \nNota -. per questa opzione deve essere abilitata traffico dati.");
			help08_txt.setText("premere il pulsante per selezionare la lingua predefinita.");
		}
        izlaz_but.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

	/**
	 * Shows the timetable of the chosen line and direction for vrsta_dana, shifted to the selected
	 * station. It reads hour rows from the raw raspored file and stations from stanice, picks the
	 * station nearest the device when a location is available, and merges the shifted minutes. A
	 * second list lets the user switch stations and recomputes the same merge.
	 */
	private void rasporedDialog() throws IOException {
		dialog = new Dialog(MainActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialog.setContentView(R.layout.raspored_dialog);
		dialog.setCanceledOnTouchOutside(false);
		Button izlaz_but = dialog.findViewById(R.id.izlaz_but);
        Button station_but = dialog.findViewById(R.id.station_but);
		final TextView smjer_txt=dialog.findViewById(R.id.smjer_txt);
		final TextView stanica_txt=dialog.findViewById(R.id.stanica_txt);
		final TextView dan_txt=dialog.findViewById(R.id.dan_txt);
		final TextView naslov=dialog.findViewById(R.id.naslov);
        naslov.getLayoutParams().width = android.content.res.Resources.getSystem().getDisplayMetrics().widthPixels-128;
        final ListView list = dialog.findViewById(R.id.list);
        final ListView listst = dialog.findViewById(R.id.listst);

        // The timetable list shows first. station_but hides it and shows the station list, and
        // picking a station swaps them back.
        list.setVisibility(View.VISIBLE);
        listst.setVisibility(View.GONE);
        // The button background is a frame animation started here; the cast requires
        // spin_animation to be an AnimationDrawable.
        station_but.setBackgroundResource(R.drawable.spin_animation);
        AnimationDrawable frameAnimation = (AnimationDrawable) station_but.getBackground();
        frameAnimation.start();

        if(saved_lang.equals("HR")){
            smjer_txt.setText("Smjer: "+bus_smjer);
            dan_txt.setText("Dan: "+cal_but.getText());
            // Without location, the text shows the station carried over from the dialog flow. With
            // a location, the nearest station replaces it below.
            if(GPS_on.equals("N"))stanica_txt.setText("Stanica: "+odabrana_stanica+"  "+odabrano_vrijeme+" min.");
        }
        else if(saved_lang.equals("EN")){
            smjer_txt.setText("Direction: "+bus_smjer);
            dan_txt.setText("Day: "+cal_but.getText());
            if(GPS_on.equals("N")) stanica_txt.setText("Station: "+odabrana_stanica+"  "+odabrano_vrijeme+" min.");
        }
        else if(saved_lang.equals("DE")){
            smjer_txt.setText("Richtung: "+bus_smjer);
            dan_txt.setText("Tag: "+cal_but.getText());
            if(GPS_on.equals("N")) stanica_txt.setText("Station: "+odabrana_stanica+"  "+odabrano_vrijeme+" min.");
        }
        else if(saved_lang.equals("IT")){
            smjer_txt.setText("Direzione: "+bus_smjer);
            dan_txt.setText("Giorno: "+cal_but.getText());
            if(GPS_on.equals("N")) stanica_txt.setText("Stazione: "+odabrana_stanica+"  "+odabrano_vrijeme+" min.");
        }
		izlaz_but.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

        station_but.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                list.setVisibility(View.GONE);
                listst.setVisibility(View.VISIBLE);
            }
        });

		final ArrayList<String> aitemname1 = new ArrayList<>();
		final ArrayList<String> aitemname2 = new ArrayList<>();

        raspored_lis = new ArrayList<>();

        InputStream inputStream=getResources().openRawResource(R.raw.raspored);
        BufferedReader reader=new BufferedReader(new InputStreamReader(inputStream));
        String linija;
        String[] trm_lis,tm_lis,ves_lis;

        linija = reader.readLine();
        while (linija != null) {
            // Timetable lines have three '<' fields: line number, valid-from date, and the
            // directions joined by '='. Each direction is a set of hour rows joined by '-', each
            // row 'hour;weekday;Saturday;Sunday' with comma-separated minutes. Rows with no ';'
            // are skipped.
            tm_lis = linija.split("<");
            if (tm_lis[0].equals(bus_br)) {
                if(saved_lang.equals("HR"))naslov.setText("Linija: "+bus_br+"  -  vrijedi od "+tm_lis[1]);
                else if(saved_lang.equals("EN"))naslov.setText("Line: "+bus_br+"  -  valid from "+tm_lis[1]);
                else if(saved_lang.equals("DE"))naslov.setText("Linie: "+bus_br+"  -  wert von "+tm_lis[1]);
                else if(saved_lang.equals("IT"))naslov.setText("Linie: "+bus_br+"  -  valido dal "+tm_lis[1]);

                // bus_oddo selects the direction; index 0 is the first direction name in the line
                // list.
                String[] eves_lis = tm_lis[2].split("=");
                String eves = eves_lis[bus_oddo];
                ves_lis = eves.split("-");
                for (int i = 0; i < ves_lis.length; i++) {
                    trm_lis = ves_lis[i].split(";");
                    if (trm_lis.length > 1) {
                        aitemname1.add(trm_lis[0]);
                        // vrsta_dana picks the column: R uses index 1, S index 2 and N index 3.
                        if (vrsta_dana.equals("R")) aitemname2.add(trm_lis[1]);
                        else if (vrsta_dana.equals("S")) aitemname2.add(trm_lis[2]);
                        else if (vrsta_dana.equals("N")) aitemname2.add(trm_lis[3]);
                    }
                }
            }
            linija = reader.readLine();
        }

		reader.close();
        // Sized now but filled only by the merge below, since the station offset decides their
        // content.
        final String[] itemname1 = new String[aitemname1.size()];
        final String[] itemname2 = new String[aitemname2.size()];

        final ArrayList<String> astanica1 = new ArrayList<>();
		final ArrayList<String> astanica2 = new ArrayList<>();
        final ArrayList<Double> alatitude = new ArrayList<>();
        final ArrayList<Double> alongitude = new ArrayList<>();
        String[] stanice_lis;
        String[] stanice_str;
        InputStream inputStream1=getResources().openRawResource(R.raw.stanice);
        BufferedReader reader1=new BufferedReader(new InputStreamReader(inputStream1));
        String linija1;

        linija1 = reader1.readLine();
        while (linija1 != null) {
            stanice_lis = linija1.split("<");
            if (stanice_lis[0].equals(bus_br)) {
                stanice_str = stanice_lis[bus_oddo+1].split(";");
                for (int i = 0; i < stanice_str.length; i++) {
                    stanice_lis = stanice_str[i].split(",");
                    if(stanice_lis.length>1){
                        astanica1.add(stanice_lis[0]);
						astanica2.add(stanice_lis[3]);
                        // Latitude and longitude are parsed as doubles; a malformed value throws
                        // NumberFormatException.
                        alatitude.add(Double.parseDouble(stanice_lis[1]));
                        alongitude.add(Double.parseDouble(stanice_lis[2]));
                    }
                }
            }
            linija1 = reader1.readLine();
        }

		reader1.close();
        // A new tracker is made on each call and replaces the field, so the map button's handler
        // uses this one afterwards.
        gps = new GPSTracker(MainActivity.this);
        if(gps.canGetLocation()){
            latitude = gps.getLatitude();
            longitude = gps.getLongitude();

            Location locationA = new Location("point A");
            locationA.setLatitude(latitude);
            locationA.setLongitude(longitude);

            // Starts far above any real distance, so the first station always wins the first
            // comparison. Replacing it needs a strictly smaller distance, so among equal distances
            // the earlier station stays.
            distance = 100000000;
            for (int i = 0; i < alatitude.size(); i++) {
                Location locationB = new Location("point B");
                locationB.setLatitude(alatitude.get(i));
                locationB.setLongitude(alongitude.get(i));
                if (locationA.distanceTo(locationB) < distance) {
                    distance = locationA.distanceTo(locationB);
                    odabrana_stanica=astanica1.get(i);
                    odabrano_vrijeme=astanica2.get(i);
                }
            }
            if(saved_lang.equals("HR"))stanica_txt.setText("Stanica: "+odabrana_stanica+"  +"+odabrano_vrijeme+" min.");
            else if(saved_lang.equals("EN"))stanica_txt.setText("Station: "+odabrana_stanica+"  +"+odabrano_vrijeme+" min.");
            else if(saved_lang.equals("DE"))stanica_txt.setText("Station: "+odabrana_stanica+"  +"+odabrano_vrijeme+" min.");
            else if(saved_lang.equals("IT"))stanica_txt.setText("Stazione: "+odabrana_stanica+"  +"+odabrano_vrijeme+" min.");
        }

        //pravljenje zajedničkog rasporeda
        boolean prijenos = false;
        // Adds the station offset to every minute. Minutes that pass 59 leave their row and are
        // carried, zero-padded, to the start of the next row in file order. Example: with offset
        // 7, row 6 '10,55' becomes '17' and '02' moves to row 7, which then begins '02, …'. Empty
        // entries are skipped, and '!' entries are kept unchanged.
        String zadrz_zadnje = "";
        String[] raspored_min;
        for (int i = 0; i < aitemname1.size(); i++) {
            itemname1[i] = aitemname1.get(i);
            itemname2[i] = "";
            if (prijenos) itemname2[i] = zadrz_zadnje;
            raspored_min = aitemname2.get(i).split(",");
            prijenos = false;
            zadrz_zadnje = "";
            for (int k = 0; k < raspored_min.length; k++) {
                if (raspored_min[k] != null) {
                    if ((!raspored_min[k].isEmpty()) && !raspored_min[k].equals("!")) {
                        // odabrano_vrijeme must be a whole number; it is 0 for the starting
                        // station.
                        int m = Integer.parseInt(raspored_min[k].trim()) + Integer.parseInt(odabrano_vrijeme);
                        if (m > 59) {
                            m = m - 60;
                            raspored_min[k] = "";
                            if (zadrz_zadnje.length() == 0) {
                                if (m < 10) zadrz_zadnje = "0" + String.valueOf(m);
                                else zadrz_zadnje = String.valueOf(m);
                            } else {
                                if (m < 10) zadrz_zadnje = zadrz_zadnje + ", " + 0 + String.valueOf(m);
                                else zadrz_zadnje = zadrz_zadnje + ", " + String.valueOf(m);
                            }
                            prijenos = true;
                        } else {
                            if (m < 10) raspored_min[k] = "0" + String.valueOf(m);
                            else raspored_min[k] = String.valueOf(m);
                        }
                    }
                }
            }
            // Joins the non-empty minutes with ', '. While the row is still empty an entry is
            // assigned even if it is empty, which simply keeps the row empty.
            for (int k = 0; k < raspored_min.length; k++) {
                if (itemname2[i].equals("")) {
                    itemname2[i] = raspored_min[k];
                } else if (!raspored_min[k].equals("")) {
                    itemname2[i] = itemname2[i] + ", " + raspored_min[k];
                }
            }
        }

        // The adapter receives itemname1 and itemname2. The station handler refills these arrays
        // in place and then calls notifyDataSetChanged.
        final RasporedListAdapter adapter = new RasporedListAdapter(MainActivity.this,itemname1, itemname2);
		list.setAdapter(adapter);
		String itemname[]=new String[astanica1.size()];
		for (int i = 0; i < astanica1.size(); i++) {
			itemname[i] = astanica1.get(i)+" - "+astanica2.get(i)+" min.";
		}
        final ArrayAdapter adapterst = new ArrayAdapter<String>(MainActivity.this, android.R.layout.simple_list_item_1, itemname);
        listst.setAdapter(adapterst);

        listst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
             	// A manual pick overrides the nearest-station choice. The merge is redone from the
             	// unshifted rows in aitemname2, so offsets never accumulate across picks.
             	odabrana_stanica=astanica1.get(position);
             	odabrano_vrijeme=astanica2.get(position);
                if(saved_lang.equals("HR"))
                    stanica_txt.setText("Stanica: "+odabrana_stanica+"  +"+odabrano_vrijeme+" min.");
                else if(saved_lang.equals("EN"))
                    stanica_txt.setText("Station: "+odabrana_stanica+"  +"+odabrano_vrijeme+" min.");
                else if(saved_lang.equals("DE"))
                    stanica_txt.setText("Station: "+odabrana_stanica+"  +"+odabrano_vrijeme+" min.");
                else if(saved_lang.equals("IT"))
                    stanica_txt.setText("Stazione: "+odabrana_stanica+"  +"+odabrano_vrijeme+" min.");
                list.setVisibility(View.VISIBLE);
                listst.setVisibility(View.GONE);

				//pravljenje zajedničkog rasporeda
				boolean prijenos = false;
				String zadrz_zadnje = "";
				String[] raspored_min;
				for (int i = 0; i < aitemname1.size(); i++) {
					itemname1[i] = aitemname1.get(i);
					itemname2[i] = "";
					if (prijenos) itemname2[i] = zadrz_zadnje;
					raspored_min = aitemname2.get(i).split(",");
					prijenos = false;
					zadrz_zadnje = "";
					for (int k = 0; k < raspored_min.length; k++) {
						if (raspored_min[k] != null) {
							if ((!raspored_min[k].isEmpty()) && !raspored_min[k].equals("!")) {
								int m = Integer.parseInt(raspored_min[k].trim()) + Integer.parseInt(odabrano_vrijeme);
								if (m > 59) {
									m = m - 60;
									raspored_min[k] = "";
									if (zadrz_zadnje.length() == 0) {
										if (m < 10) zadrz_zadnje = "0" + String.valueOf(m);
										else zadrz_zadnje = String.valueOf(m);
									} else {
										if (m < 10)
											zadrz_zadnje = zadrz_zadnje + ", " + 0 + String.valueOf(m);
										else zadrz_zadnje = zadrz_zadnje + ", " + String.valueOf(m);
									}
									prijenos = true;
								} else {
									if (m < 10) raspored_min[k] = "0" + String.valueOf(m);
									else raspored_min[k] = String.valueOf(m);
								}
							}
						}
					}
					for (int k = 0; k < raspored_min.length; k++) {
						if (itemname2[i].equals("")) {
							itemname2[i] = raspored_min[k];
						} else if (!raspored_min[k].equals("")) {
							itemname2[i] = itemname2[i] + ", " + raspored_min[k];
						}
					}
				}
				// Redraws the timetable list from the refilled arrays.
				adapter.notifyDataSetChanged();
			}
		});
        dialog.show();
    }

    /**
     * Shows the next two departures of the saved default line and direction, with their arrival
     * times at the saved station, for the current day type. Hour rows are read as in
     * rasporedDialog and scanned in file order until two departures are found.
     */
    private void panicdialog() {
        dialog = new Dialog(MainActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.infopanic);
        dialog.setCanceledOnTouchOutside(false);
		Button izlaz_but = dialog.findViewById(R.id.izlaz_but);
		TextView naslov=dialog.findViewById(R.id.naslov);
		TextView naslov_br=dialog.findViewById(R.id.naslov_br);
		TextView naslov_vrijeme=dialog.findViewById(R.id.naslov_vrijeme);
		TextView naslov_smjer=dialog.findViewById(R.id.naslov_smjer);
		TextView naslov_smjer0=dialog.findViewById(R.id.naslov_smjer0);
		TextView naslov_smjer1=dialog.findViewById(R.id.naslov_smjer1);
		izlaz_but.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		switch (saved_lang) {
			case "HR":
				naslov_br.setText("polasci s početne stanice");
				naslov_smjer.setText("vrijeme dolaska na stanicu ");
				naslov.setText("Linija: " + saved_bus);
				break;
			case "EN":
				naslov_br.setText("departures from the initial station");
				naslov_smjer.setText("arrival time to the station ");
				naslov.setText("Line: " + saved_bus);
				break;
			case "DE":
				naslov_br.setText("abweichungen von der ursprünglichen Station");
				naslov_smjer.setText("ankunftszeit an der Station ");
				naslov.setText("Linie: " + saved_bus);
				break;
			case "IT":
				naslov_br.setText("partenze dalla stazione iniziale");
				naslov_smjer.setText("orario di arrivo alla stazione ");
				naslov.setText("Linea: " + saved_bus);
				break;
		}
		// Shows the saved default station, not the one last picked in rasporedDialog.
		naslov_smjer0.setText(saved_stanica);

		final ArrayList<String> aitemname1 = new ArrayList<>();
		final ArrayList<String> aitemname2 = new ArrayList<>();

		raspored_lis = new ArrayList<>();

		InputStream inputStream=getResources().openRawResource(R.raw.raspored);
		BufferedReader reader=new BufferedReader(new InputStreamReader(inputStream));
		String linija=null;
		String[] trm_lis,tm_lis,ves_lis;
        try {
            linija = reader.readLine();
        } catch (IOException e) {
            e.printStackTrace();
        }
        while (linija != null) {
            tm_lis = linija.split("<");
			if (tm_lis[0].equals(saved_bus)) {
				// saved_smjer is 1-based, so 1 selects the first direction.
				String eves = tm_lis[2].split("=")[saved_smjer-1];
                ves_lis = eves.split("-");
                for (int i = 0; i < ves_lis.length; i++) {
                    trm_lis = ves_lis[i].split(";");
                    if (trm_lis.length > 1) {
                        aitemname1.add(trm_lis[0]);
                        if (vrsta_dana.equals("R")) aitemname2.add(trm_lis[1]);
                        else if (vrsta_dana.equals("S")) aitemname2.add(trm_lis[2]);
                        else if (vrsta_dana.equals("N")) aitemname2.add(trm_lis[3]);
                    }
                }
			}
            try {
                linija = reader.readLine();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

		ArrayList<String> azpolasci = new ArrayList<>();
		ArrayList<String> azpolasci1 = new ArrayList<>();

        Calendar c = Calendar.getInstance();
        sat= c.get(Calendar.HOUR_OF_DAY);
        minuta= c.get(Calendar.MINUTE);

		// nsat/nmin: sat i minuta dolaska na odabranu stanicu
		int ndodani=0,nsat,nmin;

        // A departure counts when its arrival is still ahead of now. In the previous-hour row, a
        // minute counts only when its arrival spills into the current hour past the current
        // minute. In the current-hour row, later minutes count, and so do earlier ones whose
        // arrival passes the current minute or the hour. In later rows every minute counts, and
        // the count stops at two. Example: at 14:20 with offset 12, row 14 '05,15,30' skips 05
        // (arrival 14:17) and adds 14:15 arriving 14:27 and 14:30 arriving 14:42.
        for (int i = 0; i < aitemname1.size(); i++) {
        	if (ndodani < 2) {
        		// Hours are compared as integers with sat, so the rows need no zero padding.
        		if (Integer.parseInt(aitemname1.get(i)) == sat-1){
                    String[] itemname2 = aitemname2.get(i).split(",");
                    for (int k = 0; k < itemname2.length; k++) {
                        if (itemname2[k] != null) {
                            if ((!itemname2[k].isEmpty()) && !itemname2[k].equals("!")) {
                            	nmin=Integer.parseInt(saved_vrijeme.trim())+Integer.parseInt(itemname2[k].trim());
                            	nsat=Integer.parseInt(aitemname1.get(i).trim());
								if (nmin>59){
									nsat=nsat+1;
									nmin=nmin-60;
									if (nmin > minuta && ndodani < 2) {
										azpolasci.add(aitemname1.get(i) +":"+ itemname2[k].trim());
                                        if (nmin < 10) azpolasci1.add(String.valueOf(nsat) + ":0" + String.valueOf(nmin));
                                        else azpolasci1.add(String.valueOf(nsat) + ":" + String.valueOf(nmin));
                                        ndodani++;
									}
								}
                            }
                        }
                    }
                }
                else if (Integer.parseInt(aitemname1.get(i)) == sat){
                    String[] itemname2 = aitemname2.get(i).split(",");
                    for (int k = 0; k < itemname2.length; k++) {
                        if (itemname2[k] != null) {
                            if ((!itemname2[k].isEmpty()) && !itemname2[k].equals("!")) {
                                if (Integer.parseInt(itemname2[k].trim())<=minuta && ndodani < 2){
                                	nmin=Integer.parseInt(saved_vrijeme.trim())+Integer.parseInt(itemname2[k].trim());
									nsat=Integer.parseInt(aitemname1.get(i).trim());
									if (nmin>59){
										// An arrival hour past 23 wraps to 0 through % 24.
										nsat=(nsat+1)%24;
										nmin=nmin-60;
										if (ndodani < 2){
											azpolasci.add(aitemname1.get(i) +":"+ itemname2[k].trim());
											if (nmin < 10) azpolasci1.add(String.valueOf(nsat) + ":0" + String.valueOf(nmin));
											else azpolasci1.add(String.valueOf(nsat) + ":" + String.valueOf(nmin));
											ndodani++;
										}
									}
									else{
										if (nmin > minuta && ndodani < 2) {
											azpolasci.add(aitemname1.get(i) + ":" + itemname2[k].trim());
											if (nmin < 10)
												azpolasci1.add(String.valueOf(nsat) + ":0" + String.valueOf(nmin));
											else
												azpolasci1.add(String.valueOf(nsat) + ":" + String.valueOf(nmin));
											ndodani++;
										}
									}
                                }
                                else {
                                	if (Integer.parseInt(itemname2[k].trim())>minuta && ndodani < 2){
                                		nmin=Integer.parseInt(saved_vrijeme.trim())+Integer.parseInt(itemname2[k].trim());
										nsat=Integer.parseInt(aitemname1.get(i).trim());
										if (nmin>59){
											nsat=(nsat+1)%24;
											nmin=nmin-60;
										}
										azpolasci.add(aitemname1.get(i) +":"+ itemname2[k].trim());
										if (nmin < 10) azpolasci1.add(String.valueOf(nsat) + ":0" + String.valueOf(nmin));
										else azpolasci1.add(String.valueOf(nsat) + ":" + String.valueOf(nmin));
										ndodani++;
									}
                                }
                            }
                        }
                    }
                }
                else if (Integer.parseInt(aitemname1.get(i)) > sat){
                    String[] itemname2 = aitemname2.get(i).split(",");
                    for (int k = 0; k < itemname2.length; k++) {
                        if (itemname2[k] != null) {
                            if ((!itemname2[k].isEmpty()) && !itemname2[k].equals("!")) {
                            	if (ndodani < 2) {
									nmin = Integer.parseInt(saved_vrijeme.trim()) + Integer.parseInt(itemname2[k].trim());
									nsat = Integer.parseInt(aitemname1.get(i).trim());
									if (nmin > 59) {
										nsat = (nsat + 1) % 24;
										nmin = nmin - 60;
									}
									azpolasci.add(aitemname1.get(i) + ":" + itemname2[k].trim());
									if (nmin < 10)
										azpolasci1.add(String.valueOf(nsat) + ":0" + String.valueOf(nmin));
									else
										azpolasci1.add(String.valueOf(nsat) + ":" + String.valueOf(nmin));
									ndodani++;
								}
                            }
                        }
                    }
                }
            }
        }
		// Departures go on the first line and arrivals on the second, each item preceded by two
		// spaces. When the rows run out, fewer than two entries, or none, are shown.
		naslov_vrijeme.setText("");
		naslov_smjer1.setText("");
		for (int i = 0; i < azpolasci.size(); i++) {
			naslov_vrijeme.setText(naslov_vrijeme.getText()+"  "+azpolasci.get(i));
			naslov_smjer1.setText(naslov_smjer1.getText()+"  "+azpolasci1.get(i));
		}
        dialog.show();
    }

	public void citaj_podatke() {
		// Fetches the report list off the UI thread. bakdialog and puni_podatke read baklist or
		// zaslist later, after the user picks a line and direction and cekaj_podatke has waited
		// for this thread. The list is set whole once read; read errors leave it empty.
		dohvat = new Thread() {
			public void run() {
				try {
					// The mode selects the file: the first kind's check and report modes fetch
					// bak.txt, the second kind's fetch zas.txt, and any other mode fetches
					// nothing.
					if(saved_mode.equals("busbakula") || saved_mode.equals("busbakulaupload")){
						baklist = new ArrayList<>();
						ArrayList<String> baknovi = new ArrayList<>();
						String bak_lin;
						URL bakURL = new URL(saved_server + "/stanje/bak.txt");
						// Reset before reading, so bakdialog's flag reflects only the list from
						// this fetch.
						ima_bakule="Ne";
						// try-with-resources closes the stream even when reading fails partway. A
						// failure skips the assignment below, so the list stays the empty one set
						// above.
						try (BufferedReader bakreader = new BufferedReader(new InputStreamReader(bakURL.openStream()))) {
							bak_lin = bakreader.readLine();
							while(bak_lin!= null) {
								baknovi.add(bak_lin);
								bak_lin = bakreader.readLine();
							}
						}
						baklist = baknovi;
					}
					else if(saved_mode.equals("buszastoj") || saved_mode.equals("buszastojupload")){
						zaslist = new ArrayList<>();
						ArrayList<String> zasnovi = new ArrayList<>();
						String zas_lin;
						URL zasURL = new URL(saved_server + "/stanje/zas.txt");
						ima_zastoj="Ne";
						try (BufferedReader zasreader = new BufferedReader(new InputStreamReader(zasURL.openStream()))) {
							zas_lin = zasreader.readLine();
							while(zas_lin!= null) {
								zasnovi.add(zas_lin);
								zas_lin = zasreader.readLine();
							}
						}
						zaslist = zasnovi;
					}
				} catch (IOException e) {}
			}
		};
		dohvat.start();
	}

	/** Waits for citaj_podatke's fetch, at most ten seconds, before its list is read. */
	private void cekaj_podatke() {
		try {
			// An interrupt ends the wait early and is ignored; the list is then read in whatever
			// state it has.
			dohvat.join(10000);
		} catch (InterruptedException e) {}
	}

	/**
	 * Stamps the current date (dd-MM-yyyy) and time (HH:mm) onto the chosen line's records whose
	 * direction matches. It then writes the whole list to bak.txt or zas.txt in a RiBUS folder on
	 * external storage and starts the matching upload service. An empty list or any other mode
	 * does nothing.
	 */
	public void puni_podatke() {
		Calendar c = Calendar.getInstance();
		SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
		SimpleDateFormat tm = new SimpleDateFormat("HH:mm");
		String formattedDate = df.format(c.getTime());
		String vrijeme = tm.format(c.getTime());

		String baklinija;
		if (saved_mode.equals("busbakulauploadsmjer") && baklist.size() > 0) {
			for (int i = 0; i < baklist.size(); i++) {
				baklinija = baklist.get(i);
				// Records have seven comma fields: line, first direction, its date, its time,
				// second direction, its date, its time. A direction match rewrites only that
				// direction's date and time. If both directions equal bus_smjer, the second set
				// wins, because both are built from the unchanged split.
				String[] bakarray = baklinija.split(",");
				if (bakarray[0].equals(bus_br)) {
					if (bakarray[1].equals(bus_smjer))
						baklist.set(i, bakarray[0] + "," + bakarray[1] + "," + formattedDate + "," + vrijeme + "," + bakarray[4] + "," + bakarray[5] + "," + bakarray[6]);
					if (bakarray[4].equals(bus_smjer))
						baklist.set(i, bakarray[0] + "," + bakarray[1] + "," + bakarray[2] + "," + bakarray[3] + "," + bakarray[4] + "," + formattedDate + "," + vrijeme);
				}
			}
			File baktxtfile;
			String baknazivdatoteke = "bak.txt";
			// The folder sits at the root of external storage and is created, with any missing
			// parents, when absent.
			File bakdirectory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/RiBUS");
			if (!bakdirectory.exists()) bakdirectory.mkdirs();
			baktxtfile = new File(bakdirectory, baknazivdatoteke);
			// An empty file is created when none exists; a failure to open it is only printed.
			if (!baktxtfile.exists()) {
				FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(baktxtfile);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				try {
					if (fos != null) fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			FileWriter fw = null;
			try {
				// Opening without append, and closing at once, truncates the file. The append writer
				// below then starts from empty, and the file ends up holding exactly the current list.
				new FileWriter(baktxtfile).close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				fw = new FileWriter(baktxtfile, true);
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The file could not be opened: nothing is written or sent.
			if (fw == null) return;
			BufferedWriter bw = new BufferedWriter(fw);
			PrintWriter pw = new PrintWriter(bw);
			// Writes one record per line, in list order. Closing the PrintWriter also closes the
			// buffered writer and the file writer beneath it.
			for (String s : baklist) pw.println(s);
			pw.flush();
			pw.close();

			// Started only after the writer is closed, so the file is complete when the service
			// starts.
			Intent i3 = new Intent(MainActivity.this, upload_bak.class);
			startService(i3);
		} else if (saved_mode.equals("buszastojuploadsmjer") && zaslist.size() > 0) {
			String zaslinija;
			for (int i = 0; i < zaslist.size(); i++) {
				zaslinija = zaslist.get(i);
				String[] zasarray = zaslinija.split(",");
				if (zasarray[0].equals(bus_br)) {
					if (zasarray[1].equals(bus_smjer))
						zaslist.set(i, zasarray[0] + "," + zasarray[1] + "," + formattedDate + "," + vrijeme + "," + zasarray[4] + "," + zasarray[5] + "," + zasarray[6]);
					if (zasarray[4].equals(bus_smjer))
						zaslist.set(i, zasarray[0] + "," + zasarray[1] + "," + zasarray[2] + "," + zasarray[3] + "," + zasarray[4] + "," + formattedDate + "," + vrijeme);
				}
			}

			File zastxtfile;
			String zasnazivdatoteke = "zas.txt";
			File zasdirectory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/RiBUS");
			if (!zasdirectory.exists()) zasdirectory.mkdirs();
			zastxtfile = new File(zasdirectory, zasnazivdatoteke);
			if (!zastxtfile.exists()) {
				FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(zastxtfile);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				try {
					if (fos != null) fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			FileWriter fw = null;
			try {
				new FileWriter(zastxtfile).close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				fw = new FileWriter(zastxtfile, true);
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The file could not be opened: nothing is written or sent.
			if (fw == null) return;
			BufferedWriter bw = new BufferedWriter(fw);
			PrintWriter pw = new PrintWriter(bw);
			for (String s : zaslist) pw.println(s);
			pw.flush();
			pw.close();

			Intent i4 = new Intent(MainActivity.this, upload_zas.class);
			startService(i4);
		}
	}

    /**
     * Reuses the panic layout to say whether a recent report exists for the chosen line and
     * direction. A record counts when that direction's date is today and its time lies within 60
     * minutes of now, before or after. A found report turns the dialog red and shows the report
     * time.
     */
    private void bakdialog() {
		dialog = new Dialog(MainActivity.this,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialog.setContentView(R.layout.infopanic);
		dialog.setCanceledOnTouchOutside(false);
		Button izlaz_but = dialog.findViewById(R.id.izlaz_but);
		TextView naslov=dialog.findViewById(R.id.naslov);
		TextView naslov_br=dialog.findViewById(R.id.naslov_br);
		TextView naslov_vrijeme=dialog.findViewById(R.id.naslov_vrijeme);
		TextView naslov_smjer=dialog.findViewById(R.id.naslov_smjer);
		TextView naslov_smjer0=dialog.findViewById(R.id.naslov_smjer0);
		TextView naslov_smjer1=dialog.findViewById(R.id.naslov_smjer1);

		izlaz_but.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		Calendar c = Calendar.getInstance();
		sat= c.get(Calendar.HOUR_OF_DAY);
		SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
		SimpleDateFormat tm = new SimpleDateFormat("HH:mm");
		String formattedDate = df.format(c.getTime());
		String vrijeme = tm.format(c.getTime());

		if(saved_mode.equals("busbakulasmjer")){
			String baklinija;
			String[] bakarray;
			for (int i = 0; i < baklist.size(); i++) {
				baklinija = baklist.get(i);
				bakarray = baklinija.split(",");
				if (bakarray[0].equals(bus_br)) {
					String[] tm_lis = vrijeme.split(":");
					String[] satm_lis = bakarray[3].split(":");
					// Times are compared as minutes of the day. Example: now 14:20 is 860 and a
					// stamp of 13:35 is 815, a difference of 45 < 60, so it counts; a stamp of
					// 13:15 (795) gives 65 and does not. Only same-date stamps count, so a report
					// at 23:50 is not seen at 00:10.
					if (bakarray[1].equals(bus_smjer) && (formattedDate.equals(bakarray[2]) && Math.abs(Integer.parseInt(tm_lis[0])*60+Integer.parseInt(tm_lis[1])-Integer.parseInt(satm_lis[0])*60-Integer.parseInt(satm_lis[1]))<60)){
						ima_bakule="Da";
						// With several matches, the last one in list order sets the shown time.
						naslov_smjer1.setText(bakarray[3]);
					}
					satm_lis = bakarray[6].split(":");
					if (bakarray[4].equals(bus_smjer) && (formattedDate.equals(bakarray[5]) && Math.abs(Integer.parseInt(tm_lis[0])*60+Integer.parseInt(tm_lis[1])-Integer.parseInt(satm_lis[0])*60-Integer.parseInt(satm_lis[1]))<60)){
						ima_bakule="Da";
						naslov_smjer1.setText(bakarray[6]);
					}
				}
			}
			// Without a report, the station captions are hidden, leaving only the line and a
			// 'none' text.
			if(ima_bakule.equals("Ne")){
				naslov_smjer0.setVisibility(View.GONE);
				naslov_smjer1.setVisibility(View.GONE);

				switch (saved_lang) {
					case "HR":
						naslov.setText("Linija: " + bus_br);
						naslov_vrijeme.setText("Nema bakule");
						break;
					case "EN":
						naslov.setText("Line: " + bus_br);
						naslov_vrijeme.setText("No control");
						break;
					case "DE":
						naslov.setText("Linie: " + bus_br);
						naslov_vrijeme.setText("Keine Kontrolle");
						break;
					case "IT":
						naslov.setText("Linea: " + bus_br);
						naslov_vrijeme.setText("Nessun controllo");
						break;
				}
			}
			else if (ima_bakule.equals("Da")) {
				izlaz_but.setBackgroundResource(R.drawable.an_izlazred);
				naslov.setBackgroundColor(Color.parseColor("#6d0505"));
				naslov_br.setBackgroundColor(Color.parseColor("#9f0808"));
				naslov_vrijeme.setBackgroundColor(Color.parseColor("#9f0808"));
				naslov_smjer.setBackgroundColor(Color.parseColor("#9f0808"));
				naslov_smjer0.setBackgroundColor(Color.parseColor("#9f0808"));
				naslov_smjer1.setBackgroundColor(Color.parseColor("#9f0808"));

				switch (saved_lang) {
					case "HR":
						naslov.setText("Linija: " + bus_br);
						naslov_vrijeme.setText("Bakula je u busu");
						naslov_smjer0.setText("objavljeno u");
						break;
					case "EN":
						naslov.setText("Line: " + bus_br);
						naslov_vrijeme.setText("Control is on the bus");
						naslov_smjer0.setText("published in");
						break;
					case "DE":
						naslov.setText("Linie: " + bus_br);
						naslov_vrijeme.setText("Steuerung ist auf dem Bus");
						naslov_smjer0.setText("veröffentlicht in");
						break;
					case "IT":
						naslov.setText("Linea: " + bus_br);
						naslov_vrijeme.setText("Controllo è sul bus");
						naslov_smjer0.setText("pubblicato nel");
						break;
				}
			}
		}
		else if(saved_mode.equals("buszastojsmjer")){
			// Same test and layout as above for the second report list, with ima_zastoj as the
			// flag.
			String zaslinija;
			String[] zasarray;
			for (int i = 0; i < zaslist.size(); i++) {
				zaslinija = zaslist.get(i);
				zasarray = zaslinija.split(",");
				if (zasarray[0].equals(bus_br)) {
					String[] tm_lis = vrijeme.split(":");
					String[] satm_lis = zasarray[3].split(":");
					if (zasarray[1].equals(bus_smjer) && (formattedDate.equals(zasarray[2]) && Math.abs(Integer.parseInt(tm_lis[0])*60+Integer.parseInt(tm_lis[1])-Integer.parseInt(satm_lis[0])*60-Integer.parseInt(satm_lis[1]))<60)){
						ima_zastoj="Da";
						naslov_smjer1.setText(zasarray[3]);
					}
					satm_lis = zasarray[6].split(":");
					if (zasarray[4].equals(bus_smjer) && (formattedDate.equals(zasarray[5]) && Math.abs(Integer.parseInt(tm_lis[0])*60+Integer.parseInt(tm_lis[1])-Integer.parseInt(satm_lis[0])*60-Integer.parseInt(satm_lis[1]))<60)){
						ima_zastoj="Da";
						naslov_smjer1.setText(zasarray[6]);
					}
				}
			}
			if(ima_zastoj.equals("Ne")){
				naslov_smjer0.setVisibility(View.GONE);
				naslov_smjer1.setVisibility(View.GONE);

				switch (saved_lang) {
					case "HR":
						naslov.setText("Linija: " + bus_br);
						naslov_vrijeme.setText("Nema zastoja");
						break;
					case "EN":
						naslov.setText("Line: " + bus_br);
						naslov_vrijeme.setText("No traffic jams");
						break;
					case "DE":
						naslov.setText("Linie: " + bus_br);
						naslov_vrijeme.setText("Keine Staus");
						break;
					case "IT":
						naslov.setText("Linea: " + bus_br);
						naslov_vrijeme.setText("Senza ingorghi");
						break;
				}
			}
			else if (ima_zastoj.equals("Da")) {
				izlaz_but.setBackgroundResource(R.drawable.an_izlazred);
				naslov.setBackgroundColor(Color.parseColor("#6d0505"));
				naslov_br.setBackgroundColor(Color.parseColor("#9f0808"));
				naslov_vrijeme.setBackgroundColor(Color.parseColor("#9f0808"));
				naslov_smjer.setBackgroundColor(Color.parseColor("#9f0808"));
				naslov_smjer0.setBackgroundColor(Color.parseColor("#9f0808"));
				naslov_smjer1.setBackgroundColor(Color.parseColor("#9f0808"));

				switch (saved_lang) {
					case "HR":
						naslov.setText("Linija: " + bus_br);
						naslov_vrijeme.setText("Zastoj u prometu");
						naslov_smjer0.setText("objavljeno u");
						break;
					case "EN":
						naslov.setText("Line: " + bus_br);
						naslov_vrijeme.setText("Traffic jam");
						naslov_smjer0.setText("published in");
						break;
					case "DE":
						naslov.setText("Linie: " + bus_br);
						naslov_vrijeme.setText("Stau");
						naslov_smjer0.setText("veröffentlicht in");
						break;
					case "IT":
						naslov.setText("Linea: " + bus_br);
						naslov_vrijeme.setText("Ingorgo stradale");
						naslov_smjer0.setText("pubblicato nel");
						break;
				}
			}
		}
		// The direction name replaces the subtitle in both outcomes.
		naslov_br.setText(bus_smjer);

		dialog.show();
    }

	/**
	 * Creates the location tracker kept in gps and stores the current position when one is
	 * available. It then picks the map icon: an_karta with a position, an_karta1 without.
	 */
	private void provjera_GPS() {
		gps = new GPSTracker(MainActivity.this);
		if(gps.canGetLocation()){
			latitude = gps.getLatitude();
			longitude = gps.getLongitude();
			help_but.setBackgroundResource(R.drawable.an_karta);
		}
		else help_but.setBackgroundResource(R.drawable.an_karta1);
	}

    /**
     * Reads the raw timetable and keeps lines with exactly three '<' fields. When all
     * ukupno_linija lines are present and the first line's valid-from date differs from the saved
     * one, it saves the new date and stores the list in TinyDB under 'Raspored'. The info button
     * label is refreshed in every case.
     */
    public void citaj_raspored() {
        String linija;
		String[] linija_lis;
		String linija_txt;
        raspored_lis = new ArrayList<>();

        InputStream inputStream1=getResources().openRawResource(R.raw.raspored);
		BufferedReader reader1=new BufferedReader(new InputStreamReader(inputStream1));
		try {
			linija = reader1.readLine();
			while (linija != null) {
				linija_lis = linija.split("<");
				// Rebuilding from the three fields gives the same text as the line. Lines with any
				// other field count are dropped and lower the total.
				if(linija_lis.length==3) {
					linija_txt = linija_lis[0] + "<" + linija_lis[1] + "<" + linija_lis[2];
					raspored_lis.add(linija_txt);
				}
				linija = reader1.readLine();
			}
			reader1.close();

			// A partial read leaves the saved date and the stored list untouched; the date is
			// taken from the first kept line.
			if (raspored_lis.size() == ukupno_linija) {
				linija_lis = raspored_lis.get(0).split("<");
				if (!linija_lis[1].equals(saved_azurirano)) {
					SharedPreferences.Editor editor = getSharedPreferences("com.syvazo.ribus.Pref_Key", MODE_PRIVATE).edit();
					editor.putString("Azurirano", linija_lis[1]);
					editor.apply();
					saved_azurirano = linija_lis[1];
					// Written only on a date change, so an unchanged timetable is not stored
					// again.
					tinydb.putListString("Raspored", raspored_lis);
				}
			}
		} catch (IOException e) {
			// A read error is only printed; the label below then shows the last saved date.
			e.printStackTrace();
		}

		if (saved_lang.equals("EN"))info_but.setText("Timetable from\n\n" + saved_azurirano);
		else if (saved_lang.equals("DE"))info_but.setText("Zeitplan des\n\n" + saved_azurirano);
		else if (saved_lang.equals("IT"))info_but.setText("Orario da\n\n" + saved_azurirano);
		else info_but.setText("Vozni red od\n\n" + saved_azurirano);
    }
}
