/*
 * Base loader that looks for devices by UDP broadcast and reports success as the loader's Boolean
 * result. Subclasses call doLogin from loadInBackground. It opens a broadcast socket, asks
 * onChecking for the target address and port, sends a probe and passes every reply to onParsing,
 * resending after timeouts. It then reports any failure, calls onFinished with the outcome and
 * closes the socket. The fields client, isUDP, bcast and mIsRx hold the state these steps share
 * during a run.
 */
package com.evlatra.sjc.Loader.connection;

import android.content.Context;
import android.util.Log;

import androidx.loader.content.AsyncTaskLoader;

import com.evlatra.sjc.App.AppApplication;
import com.evlatra.sjc.App.AppTime;
import com.evlatra.sjc.Common.FirebaseAnalysisEvent;
import com.evlatra.sjc.Common.FirebaseAnalysisFactory;
import com.evlatra.sjc.Data.Tuple;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;

public abstract class ConnectionAbstractLoader extends AsyncTaskLoader<Boolean> {
    private static final String TAG = "ConnectionAbstractLoader";

    /* Reference */
    private Context mContext;

    /* Constant */
    public static final int BCAST_MAX = 10;
    public static final int BUFFER_SIZE = 4096;

    /* Variable */
    private DatagramSocket client;
    /**
     * isUDP records whether the socket opened; without it broadcasting sends nothing and returns
     * false.
     */
    private boolean isUDP;
    /**
     * bcast counts the resends made after timeouts and is capped by BCAST_MAX.
     */
    private int bcast;
    /**
     * mIsRx holds the parse result of the most recent reply; it decides both whether to resend and
     * the final result.
     */
    private boolean mIsRx;

    /********************************************
     *                CORE METHOD
     ********************************************/

    public ConnectionAbstractLoader(Context context) {
        super(context);
        mContext = context;
    }

    protected boolean doLogin() {
        initSocket();

        boolean result = broadcasting();

        // Failures are reported to analytics before onFinished sees the result.
        if (!result) {
            errorHandling();
        }

        onFinished(result);

        // The socket is closed on both outcomes, only after the subclass hook has run.
        deinitSocket();

        return result;
    }

    private void initSocket() {
        // When both networks are connected, traffic is switched to WiFi before the socket is
        // created.
        if (AppApplication.getInstance().getNwkInfo().isConnectedBoth()) {
            AppApplication.getInstance().getNwkInfo().switchToWifiNetwork();
        }

        try {
            client = new DatagramSocket();
            client.setBroadcast(true);
            // The receive timeout of AppTime.BROADCAST milliseconds is what ends each wait for
            // replies.
            client.setSoTimeout(AppTime.BROADCAST);
            isUDP = true;
        } catch (SocketException e) {
            // If socket creation fails, isUDP stays false, so broadcasting returns false and
            // doLogin reports the failure.
            e.printStackTrace();
            isUDP = false;

            FirebaseAnalysisFactory.getInstance(mContext).sendEvent(FirebaseAnalysisEvent.Connection.rawValue
                                                                  , FirebaseAnalysisEvent.Connection.key.launch
                                                                  , FirebaseAnalysisEvent.Connection.value.fail + "_socket_exception");

        } finally {
            Log.v(TAG, "OPEN:    " + isUDP);
        }
    }


    /********************************************
     *                BROADCAST
     ********************************************/
    private boolean broadcasting() {
        if (isUDP) {
            Tuple<InetAddress, Integer> tuple = onChecking();

            AppApplication.getInstance().getNwkInfo().parseRecord();

            // A null tuple from onChecking means there is no target, which counts as failure
            // without sending anything.
            if (tuple != null) {
                broadcast(tuple.m1st, tuple.m2nd);
                return mIsRx;
            }
        }

        return false;
    }

    private void broadcast(InetAddress addr, int port) {
        try {
            String sndStr = new String();
            DatagramPacket pkt_snd = new DatagramPacket(sndStr.getBytes(), sndStr.getBytes().length, addr, port);
            client.send(pkt_snd);
            Log.v(TAG, "SEND:    #" + bcast);

            boolean endTag = false;
            int count = 0;
            // Replies are read until the first timeout, and each one overwrites mIsRx with its
            // parse result, so several devices can answer one probe.
            do {
                try {
                    byte[] rcvByte = new byte[BUFFER_SIZE];
                    DatagramPacket pkt_rcv = new DatagramPacket(rcvByte, BUFFER_SIZE);
                    Log.v(TAG, "WAIT:    #" + bcast + "[" + count + "]");
                    client.receive(pkt_rcv);
                    Log.v(TAG, "RECEIVE: #" + bcast + "[" + ++count + "]");

                    mIsRx = parse(pkt_rcv);
                } catch (SocketTimeoutException stoe) {
                    // Timeout
                    Log.v(TAG, "TIMEOUT: #" + bcast);

                    // A cancelled load stops at the timeout without resending.
                    if (isLoadInBackgroundCanceled()) {
                        return;
                    }
                    endTag = true;

                    // Need to send again
                    if (!mIsRx && ++bcast < BCAST_MAX) {
                        broadcast(addr, port);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } while (!endTag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /********************************************
     *                  PARSE
     ********************************************/
    private boolean parse(DatagramPacket pkt) {
        // The whole 4096-byte buffer is decoded, and trim strips the trailing NUL padding along
        // with whitespace, so onParsing gets only the reply text.
        if (pkt != null && pkt.getLength() > 0)
            return onParsing(new String(pkt.getData(), 0, pkt.getData().length).trim());
        return false;
    }


    /********************************************
     *             ERROR HANDLING
     ********************************************/
    private void errorHandling() {
        // On WiFi the network record is refreshed and its parsed message becomes the analytics
        // value; otherwise a plain failure value is sent.
        if (AppApplication.getInstance().getNwkInfo().isWiFi()) {
            AppApplication.getInstance().getNwkInfo().refresh(mContext);
            String msg = AppApplication.getInstance().getNwkInfo().parseRecord();

            FirebaseAnalysisFactory.getInstance(mContext).sendEvent(FirebaseAnalysisEvent.Connection.rawValue
                                                                  , FirebaseAnalysisEvent.Connection.key.launch
                                                                  , msg);
        } else {
            FirebaseAnalysisFactory.getInstance(mContext).sendEvent(FirebaseAnalysisEvent.Connection.rawValue
                                                                  , FirebaseAnalysisEvent.Connection.key.launch
                                                                  , FirebaseAnalysisEvent.Connection.value.fail);
        }
    }


    /********************************************
     *                FINALIZE
     ********************************************/
    private void deinitSocket() {
        // client is null when socket creation threw, so only a socket that exists and is open gets
        // closed.
        if (client != null && !client.isClosed()) {
            client.close();
        }
        Log.v(TAG, "CLOSE:   " + (client == null || client.isClosed()));
    }


    /********************************************
     *           ABSTRACT or VIRTUAL METHOD
     ********************************************/
    protected abstract Tuple<InetAddress, Integer> onChecking();
    /**
     * onParsing's return becomes mIsRx for each reply, and onFinished gets doLogin's result while
     * the socket is still open.
     */
    protected abstract boolean onParsing(String str);
    protected abstract void onFinished(boolean result);

}
