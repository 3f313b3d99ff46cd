/*
 * Checks how RemoteFileViewTask keeps downloaded files and their history, using a local HTTP
 * server whose body and ETag the test changes between views. Each view runs the task, waits for
 * its done callback and then reads the file from its fixed download path and the one row of the
 * history table. The steps build on each other: a first download, a repeat with the same ETag that
 * must reuse the stored copy, a new ETag that must fetch again, and a deleted copy that must be
 * fetched again under the same ETag.
 */
package com.midavel.android.remote_file_viewer;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.midavel.android.AppActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

import ru.rensatix.inglot.com.app.AppHost;
import ru.rensatix.inglot.com.app.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The file history as RemoteFileViewTask keeps it, over real downloads from a local server. */
@RunWith(RobolectricTestRunner.class)
public class FileHistoryDataBaseTest {

    /**
     * Bound to port 0, so the system picks a free port, and the URI is built from the port it got.
     */
    private HttpServer server;
    /**
     * Volatile because the test thread writes it and the server's handler thread reads it for each
     * response.
     */
    private volatile String etag;
    private volatile String body;
    private MainActivity activity;
    private String uri;
    private File file;

    @Before
    public void setUp() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The task decides by this header whether its stored copy is still current.
            exchange.getResponseHeaders().add("ETag", etag);
            // no-store tells any HTTP cache not to keep the response, so each request reaches this
            // handler and sees the current body.
            exchange.getResponseHeaders().add("Cache-Control", "no-store");
            exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        // The shadowed external storage is reported as mounted so the task can write into the
        // public downloads directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity = Robolectric.buildActivity(MainActivity.class).create().get();
        uri = "http://127.0.0.1:" + server.getAddress().getPort() + "/files/report.txt";
        // The expected path: the app's folder under public downloads, then the URI's hash code as
        // a folder, then the file name.
        file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                activity.getPackageName() + "/downloads/" + uri.hashCode() + "/report.txt");
    }

    @After
    public void tearDown() {
        server.stop(0);
        // AppActivity.instance is static, so it is cleared to keep one test's activity from
        // carrying over into the next.
        AppActivity.instance = null;
    }

    @Test
    public void downloadIsRecordedAndFetchedAgainOnlyOnNewETagOrMissingFile() throws IOException {
        etag = "\"v1\"";
        body = "first";
        view();
        assertEquals("first", content());
        assertEquals("\"v1\"", storedETag());

        // Same ETag: the stored copy is opened, the new body is not fetched.
        body = "same tag, other body";
        view();
        // The server body changed but the file still holds the first body, which shows no new
        // download took place.
        assertEquals("first", content());

        etag = "\"v2\"";
        body = "second";
        view();
        assertEquals("second", content());
        assertEquals("\"v2\"", storedETag());

        // The copy is gone from disk: its record is dropped and the file fetched despite the ETag.
        assertTrue(file.delete());
        body = "third";
        view();
        assertEquals("third", content());
        // The ETag is still "v2" because the server sends it unchanged, and storedETag checks that
        // the table still has exactly one row.
        assertEquals("\"v2\"", storedETag());
    }

    /**
     * Runs one view and fails if the done callback does not come within ten seconds.
     */
    private void view() {
        AtomicBoolean done = new AtomicBoolean();
        new RemoteFileViewTask(activity, uri, "report.txt", () -> done.set(true)).run();
        assertTrue(AppHost.idleUntil(done::get, Duration.ofSeconds(10)));
        // The extra 300 ms idle lets work that comes after the callback, such as writing the
        // history row, finish before the checks.
        AppHost.idleUntil(() -> false, Duration.ofMillis(300));
    }

    private String content() throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** The one record, looked up by the name RemoteFileViewTask gives it. */
    private String storedETag() {
        // A fresh FileHistoryDataBase on the same context opens the same database the task wrote.
        SQLiteDatabase db = new FileHistoryDataBase(activity).getReadableDatabase();
        try (Cursor all = db.query("files_table", null, null, null, null, null, null);
             Cursor cursor = db.query("files_table", new String[]{"etag"}, "name = ?",
                     new String[]{uri.hashCode() + "_report.txt"}, null, null, null)) {
            // Exactly one row overall: fetching the same URI again updates or replaces its record
            // and does not add another.
            assertEquals(1, all.getCount());
            assertTrue(cursor.moveToFirst());
            return cursor.getString(0);
        } finally {
            db.close();
        }
    }
}
