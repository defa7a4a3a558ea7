/*
 * Starts one background request per call and turns its outcome into listener callbacks.
 * requestData checks connectivity, creates a ResultHandler bound to the calling thread, and starts
 * a NetworkThread that posts a coded message back to it. Because the no-argument Handler
 * constructor uses the current thread's Looper, requestData must be called on a Looper thread such
 * as the main thread. All listener callbacks then run on that thread.
 */
package com.norletro.echossserviceprovider;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import org.json.JSONObject;

/**
 * 네트워크 통신 처리 클래스
 */
public class NetworkManager {

    private static NetworkManager instance = null;
    /**
     * Replaced on every request. An earlier thread keeps running and still reports to its own
     * handler.
     */
    private NetworkThread networkThread = null;

    public static NetworkManager getInstance() {

        if (instance == null) {
            synchronized (NetworkManager.class) {
                instance = new NetworkManager();
            }
        }

        return instance;
    }

    /**
     * 네트워크 요청 처리
     *
     * @param serverUrl 요청할 URL
     * @param listener  결과를 받을 콜백
     */
    public void requestData(Context context, String serverUrl, JSONObject jsonData, EchossServiceProvider.OnDataListener listener) {
        // Checked before any thread starts, so an offline device gets ESP03 synchronously on the
        // calling thread.
        if (NetworkCheck.isAvailable(context) && serverUrl != null) {
            ResultHandler messageHandler = new ResultHandler(listener);
            networkThread = new NetworkThread(serverUrl, jsonData, messageHandler);
            networkThread.start();
        } else {
            listener.onError("ESP03", "No network connection found. Try again after connecting to Wi-Fi or your mobile data network.");
        }
    }

    private static final class ResultHandler extends Handler {
        private EchossServiceProvider.OnDataListener listener = null;

        public ResultHandler(EchossServiceProvider.OnDataListener listener) {
            this.listener = listener;
        }

        @Override
        public final void handleMessage(Message msg) {
            // Codes come from NetworkThread: 1 carries the link string, 0 the server's error JSON,
            // and -3 means a success response without linkUrl. -1 (exception) and -2 (non-200
            // status) are both reported as ESP03, and their obj and arg1 are not used.
            switch (msg.what) {
                case 1:
                    try {
                        if(listener != null) {
                            listener.onSuccess(msg.obj.toString());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 0:
                    try {
                        if(listener != null) {
                            // A code-0 message always carries the parsed response object, whose
                            // resCd and resMsg become the error code and message.
                            JSONObject jobj = (JSONObject)msg.obj;
                            listener.onError(jobj.getString("resCd"), jobj.getString("resMsg"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case -3:
                    try {
                        if(listener != null) {
                            listener.onError("ESP04", "API communication failure.");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case -1:
                case -2:
                    try {
                        if(listener != null) {
                            listener.onError("ESP03", "No network connection found. Try again after connecting to Wi-Fi or your mobile data network.");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }
}
