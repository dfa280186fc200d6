/*
 * Stand-in for the league's data server (https://data.example/futebol/fr/), which can't be had on
 * these machines. It serves the files of one folder under /futebol/fr/ over HTTPS on
 * 127.0.0.1:443: 200 with the file's bytes, 404 for a file that isn't there. Its certificate for
 * data.example is made at build time by keytool (pom.xml), in the key store that the system
 * property stub.keystore names; the test JVM's hosts file points data.example at 127.0.0.1.
 */
package dataserver;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class DataServer {

    public static final String PATH = "/futebol/fr/";
    private static final char[] PASSWORD = "changeit".toCharArray();

    private final HttpsServer server;

    private DataServer(File root) throws Exception {
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl()));
        server.createContext(PATH, exchange -> {
            String name = exchange.getRequestURI().getPath().substring(PATH.length());
            File file = new File(root, name);
            // Only a plain file right in the folder is served.
            if (name.contains("/") || !file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                byte[] body = Files.readAllBytes(file.toPath());
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
    }

    /** TLS with the certificate for data.example from the key store that stub.keystore names. */
    public static SSLContext ssl() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore"))) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        return ssl;
    }

    public static DataServer start(File root) throws Exception {
        return new DataServer(root);
    }

    public void stop() {
        server.stop(0);
    }

    /** Serves the folder given, stubs/data by default, until the process is stopped. */
    public static void main(String[] args) throws Exception {
        File root = new File(args.length > 0 ? args[0] : "stubs/data");
        start(root);
        System.out.println("Serving " + root + " at https://data.example" + PATH);
    }
}
