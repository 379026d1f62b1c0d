/*
 * Part of the local server stand-in: the https side of the proxy setting. It answers CONNECT, ends
 * TLS with a certificate made at start (keytool) that this process is set to trust, and passes the
 * plain requests on to the local HTTP server, which answers them by their Host header.
 */
package server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.util.concurrent.ExecutorService;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

/**
 * Accepts proxy CONNECT requests on a loopback port, replies 200 and then does the TLS server
 * handshake on that same socket, using one process-wide context whose certificate keytool makes on
 * first use. Each handshaken connection is joined to a plain socket to the target port by two
 * executor tasks, one per direction, and each task closes the other side's socket when its input
 * ends. The constructor also installs that context as the JVM's default, so https clients in this
 * process trust the generated certificate.
 */
final class Tunnel {

    /** The https hosts the app names; the certificate made at start covers them. */
    private static final String NAMES = "dns:api.weixin.qq.com,dns:signup.example,dns:account.example,ip:203.0.113.10";

    /** Made once per process: a restart of the server keeps the certificate the process trusts. */
    private static SSLContext sContext;

    private final ServerSocket mSocket;
    private final int mTarget;
    private final ExecutorService mExecutor;

    Tunnel(int target, ExecutorService executor) throws Exception {
        mTarget = target;
        mExecutor = executor;
        if (sContext == null) {
            sContext = makeContext();
        }
        SSLContext.setDefault(sContext);
        HttpsURLConnection.setDefaultSSLSocketFactory(sContext.getSocketFactory());
        mSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                while (!mSocket.isClosed()) {
                    try {
                        final Socket client = mSocket.accept();
                        mExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                connect(client);
                            }
                        });
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        });
    }

    int port() {
        return mSocket.getLocalPort();
    }

    void close() {
        try {
            mSocket.close();
        } catch (IOException e) {
        }
    }

    private void connect(Socket client) {
        try {
            InputStream in = client.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            int c;
            int last4 = 0;
            while ((c = in.read()) != -1) {
                head.write(c);
                last4 = last4 << 8 | c;
                if (last4 == 0x0d0a0d0a) { // the last four bytes read are "\r\n\r\n"
                    break;
                }
            }
            String[] request = head.toString("ISO-8859-1").split(" ");
            OutputStream out = client.getOutputStream();
            if (!"CONNECT".equals(request[0]) || request.length < 2) {
                out.write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n".getBytes("ISO-8859-1"));
                client.close();
                return;
            }
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("ISO-8859-1"));
            out.flush();
            String host = request[1].split(":")[0];
            SSLSocket tls = (SSLSocket) sContext.getSocketFactory().createSocket(client, host, client.getPort(), true);
            tls.setUseClientMode(false);
            tls.startHandshake();
            Socket plain = new Socket(InetAddress.getLoopbackAddress(), mTarget);
            pipe(plain.getInputStream(), tls.getOutputStream(), tls);
            pipe(tls.getInputStream(), plain.getOutputStream(), plain);
        } catch (IOException e) {
            try {
                client.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void pipe(final InputStream from, final OutputStream to, final Socket closeAtEnd) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[8192];
                try {
                    int n;
                    while ((n = from.read(buffer)) != -1) {
                        to.write(buffer, 0, n);
                        to.flush();
                    }
                } catch (IOException e) {
                }
                try {
                    closeAtEnd.close();
                } catch (IOException e) {
                }
            }
        });
    }

    /** A fresh key pair and certificate for the https host names, trusted by this process. */
    private static SSLContext makeContext() throws Exception {
        File file = File.createTempFile("local-server", ".p12");
        file.delete();
        char[] password = "localserver".toCharArray();
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        Process process = new ProcessBuilder(keytool, "-J-XX:TieredStopAtLevel=1", "-genkeypair", "-alias", "local", "-keyalg", "EC",
                "-groupname", "secp256r1", "-dname", "CN=local server", "-ext", "SAN=" + NAMES, "-validity", "30",
                "-keystore", file.getPath(), "-storetype", "PKCS12", "-storepass", new String(password),
                "-keypass", new String(password)).redirectErrorStream(true).start();
        InputStream output = process.getInputStream();
        while (output.read() != -1) {
            // keytool's messages are not needed
        }
        if (process.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        FileInputStream in = new FileInputStream(file);
        keys.load(in, password);
        in.close();
        file.delete();
        KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
        trusted.load(null, null);
        trusted.setCertificateEntry("local", keys.getCertificate("local"));
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trusted);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        return context;
    }
}
