/*
 * Runnable that POSTs a body and a form-style parameter string to a URL and reports the response
 * text or the error to a StringCallbackListener through ResponseCall. AdEventLogger.postLog
 * creates it with gzip set to true and submits it to NetworkUtils.executor.
 */
package app.ad.net;

import android.accounts.NetworkErrorException;
import android.content.Context;

import com.torrono.sdk.response.ResponseCall;
import com.torrono.sdk.response.StringCallbackListener;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

public final class HttpPostTask implements Runnable {
    public final Context context;
    public final String url;
    public final boolean gzip;
    public final String body;
    public final StringBuffer params;
    public final StringCallbackListener listener;
    public PrintWriter writer;

    public HttpPostTask(String url, boolean gzip, String body, StringBuffer params, Context context, StringCallbackListener listener) {
        this.url = url;
        this.gzip = gzip;
        this.body = body;
        this.params = params;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void run() {
        HttpURLConnection connection = null;
        try {
            URL mUrl = new URL(url);
            connection = (HttpURLConnection)
                    mUrl.openConnection();
            connection.setRequestProperty("accept", "*/*");
            connection.setRequestProperty("connection", "Keep-Alive");
            // The gzip flag only adds headers that ask for a compressed response and label the
            // body as JSON; the body itself is sent uncompressed.
            if (gzip) {
                connection.setRequestProperty("Accept-Encoding", "gzip");
                connection.setRequestProperty("Content-Type", "application/Json; charset=UTF-8");
            }
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            // A null body throws here and is reported through the failure path below.
            byte[] data = body.getBytes("UTF-8");
            OutputStream outputStream = connection.getOutputStream();
            // With gzip, the body bytes are written and the stream closed before the params writer
            // is created on that same stream.
            if (gzip) {
                outputStream.write(data);
                outputStream.flush();
                outputStream.close();
            }
            writer = new PrintWriter(outputStream);
            writer.write(params.toString());
            writer.flush();
            writer.close();
            // Only status 200 counts as success; any other code, including other 2xx codes, goes
            // to doFail with the code in the message.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream inStream = connection.getInputStream();
                // A header set here turns off the connection's own decompression.
                if ("gzip".equalsIgnoreCase(connection.getContentEncoding())) {
                    inStream = new GZIPInputStream(inStream);
                }
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inStream, "UTF-8"));
                StringBuffer sb = new StringBuffer();
                String line;
                // readLine strips line breaks, so a multi-line response is joined without them.
                while ((line = bufferedReader.readLine()) != null) {
                    sb.append(line);
                }
                bufferedReader.close();
                inStream.close();
                new ResponseCall<>(context, listener).doSuccess(sb);
            } else {
                new ResponseCall<>(context, listener).doFail(new NetworkErrorException("response error code:" + connection.getResponseCode()));
            }
        } catch (Exception e) {
            // Exceptions are reported only when a listener exists, while the non-200 path calls
            // doFail either way.
            if (listener != null) {
                new ResponseCall<>(context, listener).doFail(e);
            }

        } finally {
            // disconnect runs on every path: success, error status or exception.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
