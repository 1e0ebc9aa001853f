package com.syvazo.ribus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Timetable list, one row per hour with the hour beside its minutes. The arrays are kept, not
 * copied: rasporedDialog refills them in place and then calls notifyDataSetChanged().
 */
public class RasporedListAdapter extends ArrayAdapter<String> {
    private final String[] sati;
    private final String[] minute;

    public RasporedListAdapter(Context context, String[] sati, String[] minute) {
        super(context, R.layout.raspored_red, sati);
        this.sati = sati;
        this.minute = minute;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View red = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.raspored_red, parent, false);
        ((TextView) red.findViewById(R.id.sat_txt)).setText(sati[position]);
        ((TextView) red.findViewById(R.id.min_txt)).setText(minute[position]);
        return red;
    }
}
