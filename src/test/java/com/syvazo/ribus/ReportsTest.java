package com.syvazo.ribus;

import static com.syvazo.ribus.MainActivityTest.dialog;
import static com.syvazo.ribus.MainActivityTest.pick;
import static com.syvazo.ribus.MainActivityTest.pozadina;
import static com.syvazo.ribus.MainActivityTest.prefs;
import static com.syvazo.ribus.MainActivityTest.start;
import static com.syvazo.ribus.MainActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/** The report jobs against the status server's stand-in, started from stubs/ for each test. */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {
    private Process server;
    private String adresa;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server bind any free port. Its stderr goes to the test's own, so
        // start-up errors show.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/StatusServer.java", "0")
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        // This blocks until the server prints its first line, which ends with the bound port after
        // the last space.
        String linija = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        adresa = "http://127.0.0.1:" + linija.substring(linija.lastIndexOf(' ') + 1);
        // upload_bak builds its URL from Server, and this sets it before any activity starts.
        prefs().edit().putString("Server", adresa).apply();
    }

    @After
    public void stopServer() {
        // Ending the JVM means the next test's server starts again from the seed lists.
        server.destroy();
    }

    static String get(String url) throws Exception {
        // openStream throws IOException on a refused connection or an error status, which fails
        // the test.
        return new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** A lookup or report on line 1: long press or press, then line and direction picked. */
    static void line1(MainActivity a, int gumb, boolean dugo, int smjer) throws Exception {
        // The looper is idled, so the line list is showing before the picks.
        if (dugo) a.findViewById(gumb).performLongClick();
        else a.findViewById(gumb).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        pick(R.id.lista, 0);
        pick(R.id.lista, smjer);
    }

    /** Plays the host: runs the service that the activity started, then waits for the upload. */
    static void upload(MainActivity a, Class<? extends upload_bak> servis, File lista, String url) throws Exception {
        Intent i = shadowOf(a).getNextStartedService();
        assertEquals(servis.getName(), i.getComponent().getClassName());
        // The upload may still be under way when startCommand returns, hence the polling below.
        Robolectric.buildService(servis, i).create().startCommand(0, 1);
        String poslano = new String(Files.readAllBytes(lista.toPath()), StandardCharsets.UTF_8);
        // This tries up to 100 times, 100 ms apart, about ten seconds in all. The assertion after
        // it repeats the GET, so a timeout fails with both texts shown.
        for (int n = 0; n < 100 && !get(url).equals(poslano); n++) Thread.sleep(100);
        assertEquals(poslano, get(url));
    }

    static File ribus(String ime) {
        // ribus("") is the RiBUS folder itself.
        return new File(Environment.getExternalStorageDirectory(), "RiBUS/" + ime);
    }

    @Test
    public void bakulaLookupIgnoresOldReports() throws Exception {
        Calendar prije = Calendar.getInstance();
        // Date and time are both formatted from prije, so they stay consistent even when two hours
        // back crosses midnight.
        prije.add(Calendar.HOUR_OF_DAY, -2);
        String zapis = "1,PEĆINE-BIVIO," + new SimpleDateFormat("dd-MM-yyyy").format(prije.getTime()) + ","
                + new SimpleDateFormat("HH:mm").format(prije.getTime()) + ",BIVIO-PEĆINE,01-01-2000,00:00\n";
        HttpURLConnection put = (HttpURLConnection) new URL(adresa + "/stanje/bak.txt").openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        try (OutputStream out = put.getOutputStream()) {
            out.write(zapis.getBytes(StandardCharsets.UTF_8));
        }
        // The 204 shows the server's list was replaced before the app reads it.
        assertEquals(204, put.getResponseCode());

        line1(start(), R.id.bakula_but, false, 0);
        assertEquals("Linija: 1", text(R.id.naslov));
        assertEquals("PEĆINE-BIVIO", text(R.id.naslov_br));
        assertEquals("Nema bakule", text(R.id.naslov_vrijeme));
    }

    @Test
    public void bakulaLookupWaitsForASlowFetch() throws Exception {
        String zapis = "1,PEĆINE-BIVIO," + new SimpleDateFormat("dd-MM-yyyy,HH:mm").format(Calendar.getInstance().getTime())
                + ",BIVIO-PEĆINE,01-01-2000,00:00\n";
        HttpServer spor = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Every request under /stanje/ waits a second, then answers with a report stamped now. An
        // interrupt just cuts the wait short.
        spor.createContext("/stanje/", e -> {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException x) {
            }
            byte[] b = zapis.getBytes(StandardCharsets.UTF_8);
            e.sendResponseHeaders(200, b.length);
            e.getResponseBody().write(b);
            e.close();
        });
        spor.start();
        prefs().edit().putString("Server", "http://127.0.0.1:" + spor.getAddress().getPort()).apply();
        try {
            // Line and direction are picked before the answer comes.
            start().findViewById(R.id.bakula_but).performClick();
            pick(R.id.lista, 0);
            pick(R.id.lista, 0);
            assertEquals("Bakula je u busu", text(R.id.naslov_vrijeme));
        } finally {
            // This stops the slow server even when an assertion fails.
            spor.stop(0);
        }
    }

    @Test
    public void reportThatCannotBeWrittenIsNotSent() throws Exception {
        // A file stands where the RiBUS folder should be.
        assertTrue(ribus("").createNewFile());
        MainActivity a = start();
        line1(a, R.id.bakula_but, true, 1);
        assertNull(shadowOf(a).getNextStartedService());
    }

    @Test
    public void bakulaReportIsSharedThroughServer() throws Exception {
        MainActivity a = start();
        line1(a, R.id.bakula_but, true, 1);
        List<String> lista = Files.readAllLines(ribus("bak.txt").toPath(), StandardCharsets.UTF_8);
        assertEquals(20, lista.size());
        String danas = new SimpleDateFormat("dd-MM-yyyy").format(Calendar.getInstance().getTime());
        assertTrue(lista.get(0).startsWith("1,PEĆINE-BIVIO,01-01-2000,00:00,BIVIO-PEĆINE," + danas + ","));
        assertEquals("1a,JELAČIĆEV TRG-M.DRAGA,01-01-2000,00:00,M.DRAGA-JELAČIĆEV TRG,01-01-2000,00:00", lista.get(1));
        upload(a, upload_bak.class, ribus("bak.txt"), adresa + "/stanje/bak.txt");

        line1(a, R.id.bakula_but, false, 1);
        assertEquals("Bakula je u busu", text(R.id.naslov_vrijeme));
        assertEquals("objavljeno u", text(R.id.naslov_smjer0));
        // Field 6, the time written next to today's date, is what the lookup shows.
        assertEquals(lista.get(0).split(",")[6], text(R.id.naslov_smjer1));
        assertEquals(R.drawable.an_izlazred, pozadina(dialog().findViewById(R.id.izlaz_but)));
        // The other direction of the line has no report.
        line1(a, R.id.bakula_but, false, 0);
        assertEquals("Nema bakule", text(R.id.naslov_vrijeme));
    }

    @Test
    public void zastojReportIsSharedThroughServer() throws Exception {
        MainActivity a = start();
        line1(a, R.id.zastoj_but, false, 0);
        assertEquals("Nema zastoja", text(R.id.naslov_vrijeme));

        line1(a, R.id.zastoj_but, true, 0);
        upload(a, upload_zas.class, ribus("zas.txt"), adresa + "/stanje/zas.txt");
        assertTrue(get(adresa + "/stanje/bak.txt").startsWith("1,PEĆINE-BIVIO,01-01-2000,00:00,"));

        line1(a, R.id.zastoj_but, false, 0);
        assertEquals("Zastoj u prometu", text(R.id.naslov_vrijeme));
        assertEquals("objavljeno u", text(R.id.naslov_smjer0));
    }

    @Test
    public void unreachableServerShowsNothingAndSendsNothing() throws Exception {
        int zatvoren;
        // Binding port 0 and then closing the socket leaves a port with nothing listening, so
        // connections to it are refused.
        try (ServerSocket s = new ServerSocket(0)) {
            zatvoren = s.getLocalPort();
        }
        prefs().edit().putString("Server", "http://127.0.0.1:" + zatvoren).apply();
        MainActivity a = start();
        line1(a, R.id.bakula_but, false, 0);
        assertEquals("Nema bakule", text(R.id.naslov_vrijeme));
        line1(a, R.id.zastoj_but, true, 0);
        assertFalse(ribus("zas.txt").exists());
        assertNull(shadowOf(a).getNextStartedService());
    }
}
