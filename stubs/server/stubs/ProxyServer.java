package stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the accelerator node: an HTTP proxy on 127.0.0.1 at the port the app's node list
 * names. A CONNECT request gets a tunnel to its host and port; a GET with an absolute URI is sent on
 * to its host with the path alone. It keeps the request lines it has seen.
 */
public class ProxyServer {

    private final int port;
    private final List<String> seen = new CopyOnWriteArrayList<>();
    private ServerSocket serverSocket;

    public ProxyServer(int port) {
        this.port = port;
    }

    public synchronized void start() throws IOException {
        if (serverSocket != null) {
            return;
        }
        serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        final Socket client = serverSocket.accept();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                serve(client);
                            }
                        }).start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        }, "stub-proxy");
        accept.setDaemon(true);
        accept.start();
    }

    public synchronized void stop() throws IOException {
        if (serverSocket != null) {
            serverSocket.close();
            serverSocket = null;
        }
    }

    /** The request lines seen, such as "CONNECT bittrex.com:443 HTTP/1.1". */
    public List<String> seen() {
        return seen;
    }

    private void serve(Socket client) {
        try {
            InputStream in = client.getInputStream();
            String head = readHead(in);
            String requestLine = head.substring(0, head.indexOf("\r\n"));
            seen.add(requestLine);
            String[] parts = requestLine.split(" ");
            Socket upstream;
            if (parts[0].equals("CONNECT")) {
                String[] hostPort = parts[1].split(":");
                upstream = new Socket(hostPort[0], Integer.parseInt(hostPort[1]));
                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            } else {
                URI uri = URI.create(parts[1]);
                upstream = new Socket(uri.getHost(), uri.getPort() == -1 ? 80 : uri.getPort());
                String path = uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
                String rest = head.substring(head.indexOf("\r\n"))
                        .replaceAll("(?i)\r\n(proxy-)?connection:[^\r]*", "")
                        .replaceFirst("\r\n\r\n$", "\r\nConnection: close\r\n\r\n");
                upstream.getOutputStream().write((parts[0] + " " + path + " " + parts[2] + rest).getBytes(StandardCharsets.US_ASCII));
            }
            pipe(upstream.getInputStream(), client.getOutputStream(), client);
            pipe(in, upstream.getOutputStream(), upstream);
        } catch (Exception e) {
            try {
                client.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1) {
            head.write(b);
            byte[] bytes = head.toByteArray();
            int n = bytes.length;
            if (n >= 4 && bytes[n - 4] == '\r' && bytes[n - 3] == '\n' && bytes[n - 2] == '\r' && bytes[n - 1] == '\n') {
                break;
            }
        }
        return new String(head.toByteArray(), StandardCharsets.US_ASCII);
    }

    /** Copies in to out on its own thread, closing the target socket at the end. */
    private static void pipe(final InputStream in, final OutputStream out, final Socket target) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[8192];
                try {
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                        out.flush();
                    }
                } catch (IOException ignored) {
                } finally {
                    try {
                        target.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }).start();
    }
}
