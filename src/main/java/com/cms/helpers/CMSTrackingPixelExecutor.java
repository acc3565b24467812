package com.cms.helpers;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Requests a tracking pixel once, off the main thread. A null or empty address does nothing, and
 * a failed request is ignored.
 */
public class CMSTrackingPixelExecutor {

    public CMSTrackingPixelExecutor(final String trackingPixel) {
        if (trackingPixel == null || trackingPixel.length() == 0) {
            return;
        }
        // Runs on the shared AsyncTask pool, so the constructor returns at once; the object keeps
        // nothing.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection urlc = (HttpURLConnection) new URL(trackingPixel).openConnection();
                    urlc.setConnectTimeout(6 * 1000);
                    urlc.setReadTimeout(10 * 1000);
                    // getResponseCode sends the request; the body is never read.
                    urlc.getResponseCode();
                    urlc.disconnect();
                } catch (IOException e) {
                    // the pixel is best effort
                }
            }
        });
    }
}
