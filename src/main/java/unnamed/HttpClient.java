/*
 * Sends the ad system's HTTP requests. postData posts a form-encoded request to the loader URL and
 * hands a 200 response to the XML parser, fetch GETs a URL into a StreamConsumer, and the async
 * methods start a Worker for each. activeCount is a shared in-flight counter changed only through
 * the synchronized begin and end methods, and SyncScheduler reads it to hold off a new post.
 * postData also notifies waiters on this object once its connection opens, or in finally if
 * opening fails.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class HttpClient {

    // HTTP 100 Continue, which MIDP's HttpConnection does not name.
    private static final int HTTP_CONTINUE = 100;

    public int activeCount;

    public final synchronized void beginRequest() {
        activeCount++;
    }

    public final synchronized void endRequest() {
        activeCount--;
    }

    private static void setUserAgent(HttpConnection hc) throws IOException {
        String wtkPlatform = "SunMicrosystems_wtk";
        String platform = System.getProperty("microedition.platform");
        // Compared with the platform property, which may be undefined; only on that emulator value
        // is a custom User-agent set.
        if (wtkPlatform.equals(platform)) {
            hc.setRequestProperty("User-agent", "Pats groovin j2me sdk");
        }
    }

    private static boolean skipHeaders(InputStream is) {
        int tries = 60;
        DataInputStream input = new DataInputStream(is);
        while (true) {
            try {
                // Bytes 9 to 11 of a status line hold the code, so "HTTP/1.1 200 OK" gives "200";
                // any other code returns false.
                byte[] statusLine = new byte[12];
                input.read(statusLine);
                String status = new String(statusLine, 9, 3);
                if (status.equals("200")) {
                    break;
                } else {
                    return false;
                }
            } catch (EOFException exce) {
                try {
                    Thread.sleep(1000);
                    tries--;
                    if (0 == tries) {
                        return false;
                    }
                } catch (Exception e) {
                    return false;
                }
            } catch (IOException e) {
                return false;
            }
        }
        int lines = 0;
        try {
            while (true) {
                byte character = 0;
                // Counts line feeds, ignores carriage returns, and resets on any other byte, so
                // two line feeds in a row mark the blank line that ends the headers; for
                // "\r\n\r\n" the count goes 1, then 2, and the stream is left at the body.
                if (10 == (character = input.readByte())) {
                    lines++;
                    if (lines > 1) {
                        return true;
                    }
                } else if (13 == character) {
                } else {
                    lines = 0;
                }
            }
        } catch (Exception e) {
            return false;
        }
    }

    private boolean readResponse(HttpConnection conn) throws IOException {
        InputStream inStream = null;
        int code = 0;
        try {
            code = conn.getResponseCode();
            switch (code) {
                // A 100 response leaves the final status line and headers in the body stream, so
                // they are skipped before parsing; any code other than 100 or 200 returns false.
                case HTTP_CONTINUE:
                    inStream = conn.openInputStream();
                    if (!skipHeaders(inStream)) {
                        return false;
                    }
                    break;
                case HttpConnection.HTTP_OK:
                    inStream = conn.openInputStream();
                    break;
                default:
                    return false;
            }
            AdXmlHandler.parse(inStream, "UTF-8");
        } finally {
            if (null != inStream) {
                inStream.close();
            }
        }
        return true;
    }

    public final boolean postData(BaseRequest request) throws IOException {
        HttpConnection conn = null;
        OutputStream outStream = null;
        boolean notified = false;
        try {
            // A ClassCastException here, when the URL does not yield an HttpConnection, ends in
            // the catch returning false.
            conn = (HttpConnection) Connector.open(AdSystem.getLoaderUrl());
            synchronized (this) {
                // Wakes one thread waiting on this client as soon as the connection exists; the
                // flag stops the finally from notifying a second time.
                notified = true;
                notify();
            }
            conn.setRequestMethod(HttpConnection.POST);
            conn.setRequestProperty("Accept", "*/*");
            conn.setRequestProperty("Accept-Language", "en-us");
            HttpClient.setUserAgent(conn);
            conn.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            outStream = conn.openOutputStream();
            request.writeRequest(outStream);
            outStream.flush();
            outStream.close();
            // Nulling the stream after a successful close keeps the finally from closing it again.
            outStream = null;
            return readResponse(conn);
        } catch (ClassCastException e) {
            return false;
        } finally {
            synchronized (this) {
                if (!notified) {
                    notify();
                }
            }
            if (null != outStream) {
                outStream.close();
            }
            if (null != conn) {
                try {
                    conn.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public static boolean fetch(String url, StreamConsumer consumer)
            throws IOException {
        HttpConnection conn = null;
        InputStream is = null;
        try {
            conn = (HttpConnection) Connector.open(url);
            conn.setRequestProperty("Accept", "*/*");
            conn.setRequestProperty("Accept-Language", "en-us");
            HttpClient.setUserAgent(conn);
            is = conn.openInputStream();
            int code = conn.getResponseCode();
            if (HttpConnection.HTTP_OK != code) {
                return false;
            }
            if (null != consumer) {
                // getLength is -1 when the server sends no length, so consumers must handle that.
                consumer.consume(is, conn.getLength());
            }
        } catch (Exception exc) {
            return false;
        } finally {
            if (null != is) {
                is.close();
            }

            if (null != conn) {
                conn.close();
            }
        }
        return true;
    }

    public final boolean postAsync(AdCallback callback) {
        StatsRequest req = new StatsRequest();
        try {
            synchronized (AdSystem.lock) {
                // True means only that the worker thread started; the outcome of the post reaches
                // the callback. If starting throws, false is returned and the callback is not
                // called.
                new Worker(this, req, callback, 0).start();
                return true;
            }
        } catch (Exception exc) {
            return false;
        }
    }

    public final boolean fetchAsync(String url, StreamConsumer consumer,
            AdCallback callback) {
        try {
            synchronized (AdSystem.lock) {
                new Worker(this, url, consumer, callback, 0).start();
                return true;
            }
        } catch (Exception exc) {
            // Here a failure to start also reports finished(false) to the callback, if there is one.
            if (null != callback) {
                callback.finished(false);
            }
            return false;
        }
    }

    public final void postLoad(int flags, AdCallback callback) {
        ClientInfoRequest req = new ClientInfoRequest(flags);
        try {
            synchronized (AdSystem.lock) {
                // Any failure to start the worker is ignored and no callback is made.
                new Worker(this, req, callback, 0).start();
            }
        } catch (Exception e) {
        }
    }
}
