package com.syvazo.ribus;

import android.app.IntentService;
import android.content.Intent;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends RiBUS/bak.txt from external storage to the status server, as a PUT to the address that
 * MainActivity reads the list from. Runs off the main thread and stops itself when done.
 */
public class upload_bak extends IntentService {
    private final String datoteka;

    public upload_bak() {
        this("bak.txt");
    }

    protected upload_bak(String datoteka) {
        super(datoteka);
        this.datoteka = datoteka;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String server = getSharedPreferences("com.syvazo.ribus.Pref_Key", MODE_PRIVATE).getString("Server", "https://transit-status.example");
        File txtfile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/RiBUS", datoteka);
        try {
            HttpURLConnection veza = (HttpURLConnection) new URL(server + "/stanje/" + datoteka).openConnection();
            veza.setRequestMethod("PUT");
            veza.setDoOutput(true);
            try (InputStream in = new FileInputStream(txtfile); OutputStream out = veza.getOutputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            }
            veza.getResponseCode();
            veza.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
