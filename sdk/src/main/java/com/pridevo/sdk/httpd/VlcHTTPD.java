/*
 * Runs a local HTTP server that answers a web client's requests either from the resource
 * downloader's cache or by relaying them to the upstream server. serve() rebuilds the target URL
 * in one of two ways: from a url= query parameter, or from the request path plus the protocol
 * remembered from the last url= request. It then tries a cached video, then any cached resource,
 * and otherwise calls serveTransparentProxy. Each answer goes through reportResourceStats before
 * it is returned. Upstream bodies are wrapped in RelayInputStream, which counts the bytes read so
 * available() can report what is left of the declared content length.
 */
package com.pridevo.sdk.httpd;

import android.webkit.WebResourceResponse;

import com.pridevo.sdk.core.VlcOptions;
import com.pridevo.sdk.core.VlcPageStats;
import com.pridevo.sdk.core.VlcResourceDownloader;
import com.pridevo.sdk.infra.IVlcHttpConnection;
import com.pridevo.sdk.infra.VlcFactory;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.Response.Status;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Map;
import java.util.Set;

public class VlcHTTPD extends NanoHTTPD {
    private static final String Tag = "VlcHTTPD";
    /**
     * Protocol of the most recent url= request, set in serve(). Paths without http are prefixed
     * with it; until a url= request has been served it is null, and string concatenation writes
     * that as "null".
     */
    private String lastProtocol;
    /**
     * Host of the most recent url= request; serve() sets it together with currentHost.
     */
    String lastHost = null;
    String currentHost;

    /** Binds the proxy URL's host on the port the options give. */
    public VlcHTTPD() {
        super("127.0.0.1", VlcOptions.getProxyPort());
    }

    /** The status of an HTTP code; a code that Status lacks still goes out with its own number. */
    public static Response.IStatus statusFromCode(final int code) {
        for (Status status : Status.values()) {
            if (status.getRequestStatus() == code) {
                return status;
            }
        }
        return new Response.IStatus() {
            @Override
            public int getRequestStatus() {
                return code;
            }

            @Override
            public String getDescription() {
                return code + " ";
            }
        };
    }

    @Override
    public Response serve(IHTTPSession session) {
        //if the http client sent a "url=" parameter, the request may be to different host, don't use the lastHost
        boolean requestWithUrlParameter = false;

        // The start time is taken before any lookup, so the reported load time covers the cache
        // and network work alike.
        long startLoadTime = System.currentTimeMillis();
        VlcFactory.getLogger().d(Tag, "*** HTTP Request raw url:" + session.getUri());
        String reqUrl = null;
        Method method = session.getMethod();
        String uri = session.getUri();
        String query = null;

        // A path containing "userinfo" anywhere after its first character is answered locally with
        // a script that calls clientCB. The configured client id is put in only when the sdk
        // parameter equals the configured SDK key; getBytes() uses the platform default charset.
        if (uri != null && uri.indexOf("userinfo") > 0) {
            Map<String, String> params = session.getParms();
            String sdkKey = params.get("sdk");
            String clientIdStr = String.format("clientCB('%s')",
                VlcOptions.getSdkKey().equals(sdkKey) ? VlcOptions.getClientId() : "SDK key not compatible");
            ByteArrayInputStream dataStream = new ByteArrayInputStream(clientIdStr.getBytes());
            return new Response(Status.OK, "application/x-javascript", dataStream);
        }

        try {
            // The whole query string is URL-decoded once here. If decoding fails, query stays null
            // and the request is handled as if it had no query.
            String queryParamStr = session.getQueryParameterString();
            if (queryParamStr != null) {
                query = URLDecoder.decode(queryParamStr, "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        if (query != null && query.indexOf("url=") != -1) {
            int start = query.indexOf("url=");
            if (start > -1) {
                requestWithUrlParameter = true;

                String qreqUrl = query.substring(start + "url=".length());
                if (qreqUrl == null) {
                    VlcFactory.getLogger().d(Tag, "regular http request:");
                } else {
                    reqUrl = qreqUrl;
                }
            }
        } else {
            // Without url=, the path is the target and the decoded query is appended after a
            // question mark.
            reqUrl = uri;

            // the uri may not contains protocol info.
            // appending query to uri 
            if (query != null) {
                reqUrl += "?" + query;
            }

            // A path without http replaces the value built above with the remembered protocol, a
            // colon, the path and the query. For example, lastProtocol http, path /a/b and query
            // c=1 give http:/a/b?c=1.
            if (uri.indexOf("http") == -1) {
                reqUrl = lastProtocol + ":" + uri + (query != null ? "?" + query : "");
                VlcFactory.getLogger().d(Tag, "Set URI:" + reqUrl);
            }
        }

        VlcFactory.getLogger().d(Tag, "httpd request:" + method + " '" + uri + "' " + " query:" + query);

        // Only url= requests update the remembered host and protocol. The URL is decoded again
        // just to parse it, and reqUrl itself is left unchanged. A malformed URL only prints a
        // stack trace and keeps the previous values.
        if (requestWithUrlParameter) {
            try {
                String decodedUrl = URLDecoder.decode(reqUrl, "UTF-8");
                URL url = new URL(decodedUrl);
                lastHost = url.getHost();
                currentHost = lastHost;
                lastProtocol = url.getProtocol();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        }

        // Lookup order is a cached video first, then any cached resource, and only then the
        // network.
        WebResourceResponse response = VlcResourceDownloader.getInstance().getCachedYouTubeVideo(reqUrl);

        if (response == null) {
            response = VlcResourceDownloader.getInstance().cachedResourceForUrl(reqUrl);
        }

        Response proxyResponse = null;
        if (response != null) {
            VlcFactory.getLogger().d(Tag, "HTTPD Server from cache: mime:" + response.getMimeType());
            // A cache hit always answers 200 with the cached MIME type and data stream, and the
            // cached encoding is sent as an Encoding header.
            proxyResponse = new Response(Status.OK, response.getMimeType(), response.getData());

            String encoding = response.getEncoding();
            proxyResponse.addHeader("Encoding", encoding);
        } else {
            VlcFactory.getLogger().d(Tag, "HTTPD Serve data from network url:" + reqUrl);
            proxyResponse = serveTransparentProxy(session, reqUrl);
        }

        // Stats are reported before the body is streamed to the client, so the size comes from
        // headers or from the stream's available().
        reportResourceStats(reqUrl, startLoadTime, proxyResponse);

        return proxyResponse;
    }

    /**
     * Records a load only for 2xx responses whose MIME type is set and contains neither video nor
     * mpegurl. The size is the Content-Length header, or 0 if that is absent or unparsable; for a
     * file-backed body it is replaced by available(). The flag passed to resourceLoaded tells
     * whether the body is a file stream. A failed URL decode leaves the recorded URL null.
     */
    public static void reportResourceStats(String url, long startLoadTime, Response proxyResponse) {
        int requestStatus = proxyResponse.getStatus().getRequestStatus();
        if (requestStatus >= 200 && requestStatus < 300) {

            String mimeType = proxyResponse.getMimeType();
            if (mimeType != null && !mimeType.contains("video") && !mimeType.contains("mpegurl")) {

                String decodeUrl = null;
                try {
                    decodeUrl = URLDecoder.decode(url, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                }
                int contentLengthInt = 0;
                String contentLength = proxyResponse.getHeader("Content-Length");
                if (contentLength != null) {
                    try {
                        contentLengthInt = Integer.parseInt(contentLength);
                    } catch (NumberFormatException nfe) {
                    }
                }

                // Elapsed milliseconds are cast to int and then divided into seconds, so 2500 ms
                // gives 2.5f.
                float loadTime = (int) (System.currentTimeMillis() - startLoadTime) / 1000.0f;

                InputStream contentStream = proxyResponse.getData();
                if (contentStream instanceof FileInputStream) {
                    try {
                        // For a file stream, available() gives the bytes still unread, which
                        // equals the file size while nothing has been read from it yet.
                        contentLengthInt = contentStream.available();
                    } catch (IOException e) {
                    }
                }

                VlcPageStats.getInstance().resourceLoaded(
                        decodeUrl,
                        mimeType,
                        contentStream instanceof FileInputStream,
                        contentLengthInt,
                        startLoadTime,
                        loadTime);
            }
        }
    }

    /**
     * Relays the request upstream with the client's headers, minus host, remote-addr,
     * http-client-ip and connection. It returns the upstream status, content type and body, but
     * sends no request body and copies no response headers. A null URL gives a 404 page.
     */
    public Response serveProxy(IHTTPSession session, String requestUrl) {
        if (requestUrl != null) {
            IVlcHttpConnection httpCon = VlcFactory.createProxyBypassHttpConnection();
            httpCon.open(requestUrl);
            InputStream in = null;
            Map<String, String> rHeaders = session.getHeaders();

            VlcFactory.getLogger().d(Tag, "Request headers:" + rHeaders);

            for (Map.Entry<String, String> header : rHeaders.entrySet()) {
                if (header.getKey() != null && !header.getKey().equalsIgnoreCase("host") &&
                        !header.getKey().equalsIgnoreCase("remote-addr") &&
                        !header.getKey().equalsIgnoreCase("http-client-ip") &&
                        !header.getKey().equalsIgnoreCase("connection")) {
                    httpCon.addRequestProperty(header.getKey(), header.getValue().toString());
                }
            }

            // All addRequestProperty calls have to come before connect(); status, length and type
            // are read only after it.
            httpCon.connect();
            in = httpCon.getInputStream();

            Response.IStatus rStatus = statusFromCode(httpCon.getResponseCode());
            RelayInputStream relay = new RelayInputStream(in, null, httpCon.getContentLength());
            Response response = new Response(rStatus, httpCon.getContentType(), relay);
            VlcFactory.getLogger().d(Tag, "Return response:" + response.toString() + " status:" + response
                    .getStatus());
            return response;
        } else {
            return new Response(Status.NOT_FOUND, "text/html", "Error 404, file not found.");
        }
    }

    /**
     * Same relay as serveProxy, except that it keeps the connection header, forwards a POST body
     * and copies every upstream response header onto the answer.
     */
    public Response serveTransparentProxy(IHTTPSession session, String requestUrl) {
        // serve() has decoded the query once already; a second decoding would change the URL
        if (requestUrl != null) {
            IVlcHttpConnection httpCon = VlcFactory.createProxyBypassHttpConnection();
            httpCon.open(requestUrl);
            InputStream in = null;
            Map<String, String> rHeaders = session.getHeaders();

            for (Map.Entry<String, String> header : rHeaders.entrySet()) {
                if (header.getKey() != null && !header.getKey().equalsIgnoreCase("host") &&
                        !header.getKey().equalsIgnoreCase("remote-addr") &&
                        !header.getKey().equalsIgnoreCase("http-client-ip")) {
                    httpCon.addRequestProperty(header.getKey(), header.getValue().toString());
                }
            }

            // Only POST bodies are forwarded; the session's input stream is handed to the
            // connection as the upload source before connecting.
            if (session.getMethod() == Method.POST) {
                httpCon.setOutput(session.getInputStream());
            }

            httpCon.connect();
            in = httpCon.getInputStream();

            // statusFromCode keeps codes that Status lacks, so the upstream number reaches the
            // client unchanged.
            Response.IStatus rStatus = statusFromCode(httpCon.getResponseCode());

            // The relay's length is the upstream Content-Length as the connection reports it;
            // available() is derived from it.
            RelayInputStream relay = new RelayInputStream(in, null, httpCon.getContentLength());
            Response response = new Response(rStatus, httpCon.getContentType(), relay);

            // copy the upstream response headers
            Set<String> responseHeaderKeys = httpCon.getResponseHeaderKeys();
            if (responseHeaderKeys != null) {
                for (String key : responseHeaderKeys) {
                    if (key != null) {
                        String value = httpCon.getResponseHeaderValue(key);
                        response.addHeader(key, value);

                        // A transfer-encoding header turns on chunked output only when its value
                        // is chunked, ignoring case; any other value turns it off.
                        if (key.equalsIgnoreCase("transfer-encoding")) {
                            response.setChunkedTransfer(value.equalsIgnoreCase("chunked"));
                        }
                    }
                }
            }

            VlcFactory.getLogger().d(Tag, "Return response:" + response.toString() + " status:" + response
                    .getStatus());
            return response;
        } else {
            return new Response(Status.NOT_FOUND, "text/html", "Error 404, file not found.");
        }
    }


    /**
     * Wraps the upstream body and counts the bytes read in pos, so available() can answer from the
     * declared length rather than from the upstream stream.
     */
    private class RelayInputStream extends InputStream {

        private InputStream mInputStream = null;
        private OutputStream mOutputStream = null;
        private int pos = 0;
        public int contentLength;
        final static String Tag = "RelayInputStream";

        public RelayInputStream(InputStream is, OutputStream os, int contentLen) {
            mInputStream = is;
            mOutputStream = os;
            pos = 0;
            contentLength = contentLen;
        }

        @Override
        public int available() throws IOException {
            // The remaining count is the declared length minus the bytes read: 1000 declared with
            // 400 read gives 600. A negative result, from an exhausted or negative length, is
            // clamped to 0.
            int avail = contentLength - pos;
            if (avail < 0) avail = 0;
            VlcFactory.getLogger().v(Tag, "available = " + avail);

            return avail;
        }

        @Override
        public int read(byte[] buffer) throws IOException {
            if (mOutputStream != null) {
                mOutputStream.write(buffer);
            }

            int red = -1;

            if (mInputStream != null)
                red = mInputStream.read(buffer);
            // -1 at the end of the stream is no data read
            if (red > 0)
                pos += red;
            return red;
        }

        @Override
        public int read(byte[] buffer, int offset, int length) throws IOException {
            if (mOutputStream != null) {
                mOutputStream.write(buffer, offset, length);
            }
            int red = -1;
            if (mInputStream != null)
                red = mInputStream.read(buffer, offset, length);
            // Only positive counts advance pos, so end of stream and zero-length reads leave it
            // unchanged.
            if (red > 0)
                pos += red;
            return red;
        }

        @Override
        public int read() throws IOException {
            VlcFactory.getLogger().v("read", "no data");

            byte[] b = new byte[1];
            mInputStream.read(b);
            pos++;
            if (mOutputStream != null) {
                mOutputStream.write(b);
            }

            mInputStream.close();

            if (mOutputStream != null) {
                mOutputStream.close();
            }
            return b[0] & 0xFF;
        }

    }

}
