/*
 * Sends a request body over HTTP from a worker thread and keeps the response bytes. forUrl creates
 * the shared instance on first use, and its constructor starts the worker, then sets host and
 * path. A caller submits a body, calls send to raise the pending flag, then polls getState and
 * isSucceeded before reading getResponse. The worker loop sees the flag and runs sendRequest,
 * which moves the static state from QUEUED to RUNNING and back to IDLE. The response is read as
 * one skipped byte, a length int, a status byte and then the payload.
 */
package com.solsatia.motogame;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;

/** Sends one request at a time from a background thread. */
public class HttpRequester implements Runnable {
    /**
     * When true, sendRequest connects to a fixed gateway address and passes the host in a header;
     * when false, it connects to the host directly.
     */
    private boolean useGateway = true;
    private boolean postMode = true;
    /**
     * Shared by all forUrl calls and created on the first one.
     */
    private static HttpRequester instance = null;
    private String host = null;
    private String path = null;
    private byte[] requestBody = null;
    private byte[] responseBody = null;
    private HttpConnection connection = null;
    private DataOutputStream outputStream = null;
    private DataInputStream inputStream = null;
    /**
     * Written by send on the caller's thread, then read and cleared by the worker thread.
     */
    private volatile boolean pending = false;
    private boolean closed = false;
    private boolean succeeded = false;
    /**
     * Upper bound on the length field of a response; a larger value aborts the request before any
     * buffer is allocated.
     */
    private static final int MAX_BUFFER = 2048;
    public static final int STATE_IDLE = -1;
    public static final int STATE_QUEUED = 0;
    public static final int STATE_RUNNING = 1;
    /**
     * Static, so every instance shares it; send and sendRequest write it, while submit and
     * getState read it.
     */
    private static int state = STATE_IDLE;
    private StringBuffer log = new StringBuffer();

    /**
     * The worker thread starts here and loops for as long as the program runs; forUrl is the only
     * caller.
     */
    private HttpRequester() {
        new Thread(this).start();
    }

    /**
     * Every call retargets the shared instance, so calling again with another host changes where a
     * queued send goes.
     */
    public static HttpRequester forUrl(String host, String path) {
        if (instance == null)instance = new HttpRequester();
        instance.setTarget(host, path);

        return instance;
    }

    public void setTarget(String host, String path) {
        this.host = host;
        this.path = path;
    }
 
    public void setGateway(boolean flag) {
        useGateway = flag;
    }

    public void setPostMode(boolean flag) {
        postMode = flag;
    }

    /**
     * This only stores the body; send queues the send. It is refused while a send is running,
     * but a body set while queued replaces the one to be sent.
     */
    public synchronized boolean submit(byte[] requestBody) {
        if (state == STATE_RUNNING) {
            return false;
        } else {
            this.requestBody = requestBody;
        }

        return true;
    }

    public synchronized byte[] getResponse() {
        return responseBody;
    }

    public void send() {
        closed = false;
        succeeded = false;
        state = STATE_QUEUED;
        // Set last, so the worker never picks up the send before its state is written.
        pending = true;
    }

    /**
     * With nothing pending, the loop sleeps 100 ms, so a send starts up to about that long after
     * send is called. Because pending is cleared before sendRequest, a send issued during a
     * request queues the next one.
     */
    public void run() {
        for (;;) {
            if (pending) {
                pending = false;
                sendRequest();
            } else {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public boolean isSucceeded() {
        return succeeded;
    }

    public int getState() {
        return state;
    }

    private void sendRequest() {
        state = STATE_RUNNING;
        log.setLength(0);

        try {
            String url = "";

            if (useGateway) {
                // Routed through the WAP gateway; the real host goes in X-Online-Host.
                url = "http://" + "10.0.0.172" + ":" + 80 + path;
                connection = (HttpConnection) Connector.open(url,
                        Connector.READ_WRITE, true);
                connection.setRequestProperty("X-Online-Host", host);
            } else {
                url = "http://" + host + path;
                connection = (HttpConnection) Connector.open(url,
                        Connector.READ_WRITE, true);
            }

            if (postMode) {
                connection.setRequestMethod(HttpConnection.POST);
            } else {
                connection.setRequestMethod(HttpConnection.GET);
            }

            outputStream = connection.openDataOutputStream();
            // The body is written before the input stream is opened, since opening the input of an
            // HttpConnection sends the request.
            outputStream.write(requestBody);

            inputStream = connection.openDataInputStream();
            // The first response byte is read and discarded.
            inputStream.readByte();

            // The length counts the status byte plus the payload. For example, a length of 11
            // means one status byte followed by a 10-byte payload.
            int length = inputStream.readInt();

            if (length > MAX_BUFFER) {
                throw new Exception("The data-length is over max buffer.");
            }

            // Only status 1 counts as success. Any other status is followed by a UTF message that
            // goes into the exception; succeeded stays false and responseBody keeps its earlier
            // value.
            int status = inputStream.readByte();
            if (status != 1) {
                String message = inputStream.readUTF();
                throw new Exception("Status is abnormal!" + message);
            }
            responseBody = new byte[length - 1];
            inputStream.readFully(responseBody);
            System.out.println(responseBody[0]);
            succeeded = true;

        } catch (Exception e) {
            // Every failure, including the length and status checks, only prints here, so callers
            // learn of it through isSucceeded.
            e.printStackTrace();
        } finally {
            // This runs while state is still RUNNING, which the guard in closeStreams requires;
            // state becomes IDLE only afterwards.
            closeStreams();
        }

        // Going back to IDLE lets submit accept a new body.
        state = STATE_IDLE;
    }

    /**
     * Closes whatever stream and connection objects are held, in any state, and ignores each close
     * error.
     */
    public void cancel() {
        closed = true;

        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (Exception e) {
            }
        }

        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (Exception e) {
            }
        }

        if (connection != null) {
            try {
                connection.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Does nothing unless a request is running; the fields still refer to the closed objects
     * afterwards.
     */
    public void closeStreams() {
        if (state == STATE_RUNNING) {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }

            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                }
            }

            if (connection != null) {
                try {
                    connection.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
