/*
 * Part of the replacement for the SDK's server (see SdkServer): the HTTPS side of it. NanoHTTPD
 * 2.1.1 has no TLS, so this takes TLS connections and passes their bytes on to the server.
 */
package stubs.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.net.ssl.SSLServerSocketFactory;

/**
 * Listens on 127.0.0.1:443 with the JVM's default key store, the one javax.net.ssl.keyStore names
 * (a certificate for app.sdkhost.example, stubs/server/sdkhost.p12), and relays each connection to
 * 127.0.0.1 on the given port.
 */
class TlsRelay extends Thread {
    static final int PORT = 443;

    private final ServerSocket serverSocket;
    private final int targetPort;

    TlsRelay(int targetPort) throws IOException {
        serverSocket = SSLServerSocketFactory.getDefault().createServerSocket(PORT, 50, InetAddress.getByName("127.0.0.1"));
        this.targetPort = targetPort;
        setDaemon(true);
    }

    @Override
    public void run() {
        while (!serverSocket.isClosed()) {
            try {
                Socket client = serverSocket.accept();
                Socket server = new Socket("127.0.0.1", targetPort);
                pipe(client, server);
                pipe(server, client);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /** Copies from one socket to the other until either ends, then closes both. */
    private static void pipe(final Socket from, final Socket to) {
        Thread copier = new Thread() {
            @Override
            public void run() {
                try {
                    InputStream in = from.getInputStream();
                    OutputStream out = to.getOutputStream();
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        out.flush();
                    }
                } catch (IOException e) {
                    // the other direction or the peer closed the connection
                } finally {
                    try {
                        from.close();
                        to.close();
                    } catch (IOException e) {
                    }
                }
            }
        };
        copier.setDaemon(true);
        copier.start();
    }
}
