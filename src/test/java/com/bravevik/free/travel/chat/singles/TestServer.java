/*
 * Launches the Node server once per JVM, reads the port it announces, and points both the
 * backend.url property and Me.BASE_URL at it. After that, call, signIn and waitFor let tests act
 * as other users' devices and wait for the app to react. The process lives until the JVM exits.
 */
package com.bravevik.free.travel.chat.singles;

import android.content.Intent;
import android.os.Looper;

import com.bravevik.free.travel.chat.singles.utils.Me;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** Starts the backend stand-in (stubs/server) on a free loopback port and points the app at it. */
public final class TestServer {
    /**
     * Shared by every test class; null until the first start, which checks it under the class lock
     * so the server launches only once.
     */
    private static Process process;
    public static String url;

    private TestServer() {
    }

    public static synchronized String start() throws Exception {
        if (process == null) {
            // The argument 0 makes the server take a free port, which it then reports on its
            // output.
            ProcessBuilder builder = new ProcessBuilder("node", "stubs/server/server.js", "0");
            builder.directory(new File(System.getProperty("user.dir")));
            builder.redirectErrorStream(true);
            process = builder.start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null && !line.startsWith("listening on ")) {
            }
            // A null line means the output ended, so the process exited before announcing a port.
            if (line == null) throw new IllegalStateException("stand-in server did not start");
            url = "http://127.0.0.1:" + line.substring("listening on ".length()).trim() + "/";
            // Keeps reading the merged output so the child process never blocks on a full pipe.
            new Thread(() -> {
                try {
                    while (reader.readLine() != null) {
                    }
                } catch (Exception ignored) {
                }
            }).start();
            Runtime.getRuntime().addShutdownHook(new Thread(() -> process.destroy()));
        }
        System.setProperty("backend.url", url);
        Me.BASE_URL = url;
        return url;
    }

    /** Calls the stand-in directly, as another user's device would; body null means GET. */
    public static String call(String path, String token, JSONObject body) throws Exception {
        // Paths are relative to api/user/: call("signin", ...) requests <url>api/user/signin.
        HttpURLConnection connection = (HttpURLConnection) new URL(url + "api/user/" + path).openConnection();
        if (token != null) connection.setRequestProperty("Authorization", token);
        if (body != null) {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        // getInputStream throws for status 400 and above, so those bodies come from the error
        // stream and are returned like any other.
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        // The \A delimiter makes the whole stream a single token; a response with no body gives an
        // empty string.
        try (Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return scanner.hasNext() ? scanner.next() : "";
        }
    }

    /** Signs a user in directly and returns {_id, token}. */
    public static JSONObject signIn(String facebookId, String firstName, String gender) throws Exception {
        JSONObject body = new JSONObject().put("facebookId", facebookId).put("first_name", firstName)
                .put("gender", gender).put("birthday", "631152000").put("email", facebookId + "@mail.test");
        return new JSONObject(call("signin", null, body));
    }

    /**
     * Runs the main looper, its clock moving on (screens post delayed work), until the condition
     * holds, as network answers arrive there.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Allows 15 s of wall-clock time. Each round advances the main looper's clock by 50 ms,
        // runs what is due, checks the condition, then sleeps 20 ms so network threads can post
        // their results.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting");
    }

    /** Waits until the app starts the given activity, passing over other starts, and returns its intent. */
    public static Intent waitForStart(Class<?> activity) throws Exception {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // A one-element array gives the lambda somewhere to store the intent it finds.
        Intent[] found = new Intent[1];
        waitFor(() -> {
            // Each round drains the whole queue of started activities, so starts of other classes
            // are consumed and lost.
            for (Intent next; (next = app.getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(activity.getName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }
}
