/*
 * Takes one location snapshot at construction and answers later queries from it. canGetLocation()
 * says whether the coordinate getters may be called. showSettingsAlert() sends the user to the
 * system screen where location can be turned on, with its prompt in the language stored in the
 * app's private preferences.
 */
package com.syvazo.ribus;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Process;
import android.provider.Settings;

/**
 * The device's last known location, read once when created: GPS first, else the network. Without
 * the location permission, or with no fix yet, it reports no location.
 */
public class GPSTracker {
    private final Context context;
    private Location location;

    public GPSTracker(Context context) {
        this.context = context;
        // The check uses this process's own pid and uid. When it is not granted, the constructor
        // returns before touching LocationManager, so location stays null.
        if (context.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, Process.myPid(), Process.myUid())
                != PackageManager.PERMISSION_GRANTED) return;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        // A null from the GPS provider means it has no cached fix, and only that case asks the
        // network provider. If both are null, location stays null.
        if (location == null) location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    }

    public boolean canGetLocation() {
        return location != null;
    }

    public double getLatitude() {
        // Call only after canGetLocation() returns true. With a null location this throws
        // NullPointerException, and so does getLongitude().
        return location.getLatitude();
    }

    public double getLongitude() {
        return location.getLongitude();
    }

    /**
     * Offers the system's location settings, where location is turned on or off.
     */
    public void showSettingsAlert() {
        // A missing Language key reads as "HR". Any code other than EN, DE or IT keeps the first
        // prompt.
        String jezik = context.getSharedPreferences("com.syvazo.ribus.Pref_Key", Context.MODE_PRIVATE).getString("Language", "HR");
        String poruka = "Otvoriti postavke lokacije?";
        if (jezik.equals("EN")) poruka = "Open the location settings?";
        else if (jezik.equals("DE")) poruka = "Standorteinstellungen öffnen?";
        else if (jezik.equals("IT")) poruka = "Aprire le impostazioni di localizzazione?";
        new AlertDialog.Builder(context)
                .setTitle("GPS")
                .setMessage(poruka)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
