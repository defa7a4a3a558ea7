/*
 * Runs one HTTP POST of the JSON body on its own thread and reports the outcome to the given
 * Handler as a Message. The what codes are 1 (link found), 0 (server error code), -3 (success
 * without link), -2 (non-200 status) and -1 (any exception). The Handler's owner,
 * NetworkManager.ResultHandler, maps these codes to listener callbacks.
 */
package com.norletro.echossserviceprovider;

import android.os.Handler;
import android.os.Message;

import com.norletro.echossserviceprovider.util.Base64Coder;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * 네트워크 요청확인
 */
public class NetworkThread extends Thread {

    private final String serverUrl;
    private final JSONObject jsonData;
    private final Handler handler;

    public NetworkThread(String serverUrl, JSONObject jsonData, Handler handler) {
        this.serverUrl = serverUrl;
        this.jsonData = jsonData;
        this.handler = handler;
    }

    public void run() {

        try {
            HttpURLConnection connection = (HttpURLConnection) (new URL(serverUrl).openConnection());

            if (connection == null) {
                return;
            }

            // Only the connection phase has a 10-second limit; when it expires the exception path
            // reports code -1.
            connection.setConnectTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Accept", "application/json");
            // The length is taken from the same default-charset bytes that are written below, so
            // the header matches the body.
            connection.setRequestProperty("Content-Length", jsonData.toString().getBytes().length + "");
            connection.setRequestProperty("Authorization", "Basic "+ Base64Coder.encodeString("YOUR_CLIENT_ID:YOUR_CLIENT_SECRET"));

            connection.setDoOutput(true);
            connection.setDoInput(true);

            OutputStream os = connection.getOutputStream();
            os.write(jsonData.toString().getBytes());
            os.flush();
            os.close();

            // Blocks until the server answers; an I/O failure here goes to the catch and becomes
            // code -1.
            int responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream is = connection.getInputStream();

                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] read = new byte[1024];
                // Reads in 1024-byte chunks until end of stream; for example, a 2500-byte body
                // arrives as 1024, 1024 and 452 bytes, then -1 ends the loop.
                for (; ; ) {
                    int count = is.read(read, 0, read.length);
                    if (count == -1) {
                        break;
                    }
                    bos.write(read, 0, count);
                }
                is.close();

                byte[] data = bos.toByteArray();

                String result = new String(data);
                JSONObject jsonObject = new JSONObject(result);

                // "0000" marks success. A missing resCd or unparsable body throws JSONException
                // and is reported as -1 instead.
                if(!jsonObject.getString("resCd").equals("0000")) {
                    Message msg = Message.obtain(handler, 0);
                    msg.obj = jsonObject;
                    msg.sendToTarget();
                } else {
                    Message msg = Message.obtain(handler, 1);

                    // isNull is true both when linkUrl is absent and when it is JSON null, and
                    // either case sends -3. A missing "result" object throws and is reported as
                    // -1.
                    if(!jsonObject.getJSONObject("result").isNull("linkUrl")) {
                        msg.obj = jsonObject.getJSONObject("result").getString("linkUrl");
                    } else {
                        msg = Message.obtain(handler, -3);
                    }

                    msg.sendToTarget();
                }
            } else {
                // The status code is put in arg1 for the handler.
                connection.disconnect();
                Message msg = Message.obtain(handler, -2);
                msg.arg1 = responseCode;
                msg.sendToTarget();
            }
        } catch (Exception e) {
            // The exception is attached as obj so that the handler receives it, although
            // ResultHandler does not read it.
            Message msg = Message.obtain(handler, -1);
            msg.obj = e;
            msg.sendToTarget();
        }
    }
}
