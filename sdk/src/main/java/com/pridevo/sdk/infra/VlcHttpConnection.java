/*
 * Wraps HttpURLConnection for a single request. open builds the connection for http or https URLs
 * with three-second timeouts and no redirects or caching. connect sends the request and stores the
 * response code, and the getters then read headers and body from that connection. The calls must
 * come in that order, because for other schemes open leaves the connection unset and most methods
 * use it directly. Failures in open, connect and getInputStream are caught and end in close, so
 * callers spot them as a zero response code or a null stream.
 */
package com.pridevo.sdk.infra;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class VlcHttpConnection implements IVlcHttpConnection {

    /**
     * Used for both the connect timeout and the read timeout. The read timeout applies to each
     * blocking read, not to the whole body.
     */
    final static int DEFAULT_TIMEOUT_MILLIS = 3000;

    static {
            // DISABLE redirect().
            HttpURLConnection.setFollowRedirects(false);
    }

    /**
     * Without proxy bypass, open uses the system's default proxy selection.
     */
    VlcHttpConnection() {
    }

    VlcHttpConnection (boolean proxyBypass) {

        this.mProxyBypass = proxyBypass;
    }

    @Override
    public void open(String url) {

        try {

            // Encode " " with appropriate encoding; an already encoded URL is kept as it is, e.g.
            // "a%20b" stays "a%20b".
            url = url.replace(" ", "%20");

            VlcFactory.getLogger().v(Tag, "open() url " + url);
            URL urlInstance = new URL(url);

            final String protocol = urlInstance.getProtocol();
            // Only http and https URLs get a connection
            if (protocol.startsWith("http")) {

                if (mProxyBypass) {
                    Proxy proxy = Proxy.NO_PROXY;
                    m_httpCon = (HttpURLConnection)urlInstance.openConnection(proxy);
                }
                else {
                    m_httpCon = (HttpURLConnection)urlInstance.openConnection();
                }

                m_httpCon.setConnectTimeout(DEFAULT_TIMEOUT_MILLIS);
                m_httpCon.setReadTimeout(DEFAULT_TIMEOUT_MILLIS);

                // Disabling redirection logic.
                m_httpCon.setInstanceFollowRedirects(false);

                // No need for a temporary copy of the user data
                m_httpCon.setUseCaches(false);

                m_httpCon.setAllowUserInteraction(false);
                m_httpCon.setDefaultUseCaches(false);
                m_httpCon.setDoInput(true);
            }
        }
        catch (Throwable t) {
            // A malformed URL or a failed openConnection ends here, leaving no usable connection.
            close();
        }
    }

    @Override
    public void connect() {

        try {
            m_httpCon.connect();
            // Because redirects are off, a 302 is stored as 302 and is not followed. If connect
            // fails before this line, the code stays 0.
            m_responseCode = m_httpCon.getResponseCode();
            VlcFactory.getLogger().v(Tag, "connect() response code " + m_responseCode);
        }
        catch (Throwable t) {
            close();
        }
    }


    @Override
    public int getResponseCode() {

        return m_responseCode;
    }

    @Override
    public int getContentLength() {

        return m_httpCon.getContentLength();
    }

    @Override
    public String getContentType() {

        return m_httpCon.getContentType();
    }

    @Override
    public String getContentEncoding() {

        return m_httpCon.getContentEncoding();
    }

    @Override
    public void addRequestProperty(String key, String value) {

    	// setRequestProperty replaces any value already set for this key, rather than adding a
    	// second one.
    	m_httpCon.setRequestProperty(key, value);
    }

    @Override
    public InputStream getInputStream() {

        InputStream stream = null;

        try {
            stream = m_httpCon.getInputStream();
        } catch (Throwable t) {
            close();
        }
        return stream;
    }


    @Override
    public Set<String> getResponseHeaderKeys() {

        Map<String, List<String>> headerKeys = m_httpCon.getHeaderFields();
        if (headerKeys == null) {
            return null;
        }
        return headerKeys.keySet();
    }

    @Override
    public String getResponseHeaderValue(String key) {

        return m_httpCon.getHeaderField(key);
    }

    @Override
    public void setOutput(InputStream streamData) {

        try {
            m_httpCon.setDoOutput(true);

            // Get data length to post server
            long size = 0;
            // The byte count to send comes from a "content-length" request property set earlier
            // through addRequestProperty. Without that property, nothing is written.
            String contentLen = m_httpCon.getRequestProperty("content-length");
            if (contentLen != null) {
                size = Integer.parseInt(contentLen);
            }
            VlcFactory.getLogger().v(Tag, "setOutput() contentLen " + contentLen);

            // Read steam blocks and send to server
            int rlen = 1;
            int buf_size = 512;
            byte[] buf = new byte[buf_size];
            // Reads are capped at the bytes still owed, so a content-length of 1200 sends chunks
            // of 512, 512 and 176. The loop ends early when the stream returns -1.
            while (rlen >= 0 && size > 0) {
                rlen = streamData.read(
                        buf, 0, (int) Math.min(size, buf_size));
                size -= rlen;
                if (rlen > 0)
                    m_httpCon.getOutputStream().write(buf, 0, rlen);
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void close() {

        try {
            VlcFactory.getLogger().v(Tag, "close()");

            // m_httpCon is null when open never built a connection, and then there is nothing to
            // disconnect.
            if (m_httpCon != null) {
                m_httpCon.disconnect();
            }
        } catch (Throwable th) {
        }
    }

    @Override
    public void setActualContentLength(long contentLen) {

        // Holds a byte count counted by the caller while reading the body, which can differ from
        // the Content-Length header that getContentLength reports.
        mActualContentLength = contentLen;
    }

    @Override
    public long getActualContentLength() {

        return mActualContentLength;
    }

    private static String Tag = "VlcHttpConnection";
    private long mActualContentLength = 0;
    private HttpURLConnection m_httpCon;
    private int m_responseCode;
    private boolean mProxyBypass;
}
