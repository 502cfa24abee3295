/*
 * Wraps one HTTPS request. The constructor opens the connection and sets the method and default
 * headers, addHeader adds more, and getBody sends the request and reads the whole reply as
 * characters. Headers must be added before getBody. getBody closes the connection, so each
 * instance serves a single request. Any status other than 200 is raised as a ZermeloApiError that
 * carries the code.
 */
package institute.lilac.xulip;

import institute.lilac.xulip.exceptions.ZermeloApiError;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.HttpsConnection;

public class HttpsRequest {
    private HttpsConnection conn;

    public HttpsRequest(String uri, String method) throws IOException {
        conn = (HttpsConnection) Connector.open(uri);

        conn.setRequestMethod(method);
        conn.setRequestProperty("User-Agent", "Xulip/1.0 (SymbianOS)");
        conn.setRequestProperty("Accept", "*/*");
        conn.setRequestProperty("Connection", "close");
    }

    public void addHeader(String name, String value) throws IOException {
        conn.setRequestProperty(name, value);
    }

    public StringBuffer getBody() throws IOException, ZermeloApiError {
        InputStream inputStream = null;
        try {
            // Opening the input stream sends the request, so request properties can no longer be
            // set after this.
            inputStream = conn.openDataInputStream();

            if (conn.getResponseCode() == HttpConnection.HTTP_OK) {
                InputStreamReader isr = new InputStreamReader(inputStream);
                int c;
                StringBuffer content = new StringBuffer();

                // Reads one character at a time in the platform's default encoding until read
                // returns -1 at end of stream.
                while ((c = isr.read()) != -1) {
                    content.append((char) c);
                }

                return content;
            } else {
                throw new ZermeloApiError("Error occurred. Status code: "+conn.getResponseCode());
            }
        } finally {
            // The stream and the connection are closed after every request, failed or not.
            if (inputStream != null) {
                inputStream.close();
            }
            conn.close();
        }
    }
}
