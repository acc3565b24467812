package com.cyrafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.cms.CMSMain;
import com.cms.helpers.messages.CMSMainMessageHandler;
import com.cms.helpers.messages.CMSObserver;
import com.cms.models.message.CMSMainMessage;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/** What the tests share: the stub server, a recording activity and waiting for the ad library. */
final class CMSTestSupport {
    /** The stub CMS server that .ci/run starts, serving stubs/cms. */
    static final String SERVER = "http://127.0.0.1:8080/";

    /** MainActivity that records the ad library's callbacks, after running the app's own. */
    static class Probe extends MainActivity {
        boolean started, bannerUnavailable, startAvailable, startUnavailable;

        @Override
        public void cmsStarted() {
            super.cmsStarted();
            started = true;
        }

        @Override
        public void bannerUnavaibleForActionID(String actionID) {
            super.bannerUnavaibleForActionID(actionID);
            bannerUnavailable = true;
        }

        @Override
        public void startInterstitialAvaiableForActionID(String actionID) {
            super.startInterstitialAvaiableForActionID(actionID);
            startAvailable = true;
        }

        @Override
        public void startInterstitialUnavaiableForActionID(String actionID) {
            super.startInterstitialUnavaiableForActionID(actionID);
            startUnavailable = true;
        }
    }

    /** Records "message:actionId" of what CMSMainMessageHandler posts. */
    static class Messages implements CMSObserver {
        final List<String> received = Collections.synchronizedList(new ArrayList<String>());

        Messages() {
            // The observer is never unregistered, so each instance keeps recording for the rest of
            // the process.
            CMSMainMessageHandler.getInstance().register(this);
        }

        @Override
        public void receiveNotification(Object notificationMessage) {
            // This assumes that only CMSMainMessage objects are posted on this handler.
            CMSMainMessage message = (CMSMainMessage) notificationMessage;
            received.add(message.getMessage() + ":" + message.getForActionId());
        }
    }

    /** Answers every request with an empty 200 and records its request line. */
    static class PixelServer {
        final ServerSocket socket;
        final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

        PixelServer() throws IOException {
            // Port 0 takes any free port, which url() reports; the server listens on loopback
            // only, with a backlog of 10.
            socket = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
            Thread thread = new Thread(() -> {
                while (true) {
                    try (Socket client = socket.accept()) {
                        InputStream in = client.getInputStream();
                        StringBuilder line = new StringBuilder();
                        // Only the request line is read, up to the first '\r' or the end of the
                        // stream; the rest of the request is ignored.
                        for (int c = in.read(); c != -1 && c != '\r'; c = in.read()) {
                            line.append((char) c);
                        }
                        requests.add(line.toString());
                        OutputStream out = client.getOutputStream();
                        // Closing the client socket at the end of the try block ends the response,
                        // together with Content-Length 0.
                        out.write("HTTP/1.0 200 OK\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                    } catch (IOException e) {
                        // Any IOException ends the thread, and later requests get no answer.
                        return;
                    }
                }
            });
            // The thread is a daemon, so it never keeps the JVM alive after the tests.
            thread.setDaemon(true);
            thread.start();
        }

        String url() {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/pixel.png";
        }
    }

    /** stubs/cms/cms.json, with each pair of the replacements applied. */
    static String stubConfiguration(String... replacements) throws IOException {
        String configuration = new String(Files.readAllBytes(Paths.get("stubs/cms/cms.json")), StandardCharsets.UTF_8);
        // The replacements come in pairs of literal text, each replacing every occurrence, as in
        // ("icon", "missing"); an odd count throws on the last one.
        for (int i = 0; i < replacements.length; i += 2) {
            configuration = configuration.replace(replacements[i], replacements[i + 1]);
        }
        return configuration;
    }

    /** The app's download of the configuration fails, and it starts with this stored copy. */
    static void storeConfiguration(String configuration) {
        // commit() stores the copy before the activity is built and reads it.
        preferences().edit().putString("com.cms.kovacnica.configuration", configuration).commit();
        // The stub server has no such file, so the download fails.
        CMSMain.cmsURL = SERVER + "missing.json";
    }

    static android.content.SharedPreferences preferences() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("com.cms.kovacnica", Context.MODE_PRIVATE);
    }

    /**
     * The activity's banner container once its own start has put a banner in it. Until then the
     * providers of an earlier test may show theirs, and the start takes it out again.
     */
    static ViewGroup bannerShownIn(Probe activity) throws Exception {
        ViewGroup adView = activity.findViewById(R.id.adView);
        // Requiring started as well keeps a banner that an earlier test's providers put in from
        // counting.
        waitFor(() -> activity.started && adView.getChildCount() > 0);
        assertEquals(View.VISIBLE, adView.getVisibility());
        return adView;
    }

    /** Runs the main looper, 20 ms of its time at a step, while the background work goes on. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // The limit is 15 s of wall-clock time, whatever time the looper has been advanced.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The sleep gives background downloads time, since the looper's clock moves only in
            // the idleFor above.
            Thread.sleep(20);
        }
    }
}
