/*
 * Brings up a stub server on a port the system chooses, with its log captured in memory. It then
 * writes a mosquitto config for a free loopback port, launches the broker and polls until it
 * accepts a connection. The app's system properties are set only once both are up, so start must
 * run before the app reads them. stop must run afterwards. Static helpers return a free port and
 * make a signed-in request to the stub API.
 */
package com.lorvario.first;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;

import com.lorvario.first.Biz.Configurations;
import com.lorvario.first.Utils.HttpClientX;

import shopstub.StubServer;

/**
 * What the app talks to, on this machine: the stub server (in this JVM, with a seed file) and
 * Debian's mosquitto on loopback. The app's settings are pointed at both.
 */
public class Backend {
    public static final String SEED = "stubs/server/seed.json";

    private final StubServer server;
    private final Process broker;
    private final ByteArrayOutputStream log = new ByteArrayOutputStream();

    private Backend(String seed) throws Exception {
        server = StubServer.start(0, seed, new PrintStream(log, true, "UTF-8"));
        int mqttPort = freePort();
        File conf = File.createTempFile("mosquitto", ".conf");
        conf.deleteOnExit();
        FileWriter w = new FileWriter(conf);
        // The broker listens on loopback only and admits clients without credentials.
        w.write("listener " + mqttPort + " 127.0.0.1\nallow_anonymous true\n");
        w.close();
        // Uses the absolute path when that file exists; otherwise the bare name is looked up on
        // PATH.
        String exe = new File("/usr/sbin/mosquitto").exists() ? "/usr/sbin/mosquitto" : "mosquitto";
        // Broker output is discarded, so a failed launch shows only as the timeout below.
        broker = new ProcessBuilder(exe, "-c", conf.getPath()).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // Polls every 50 ms for up to 10 s. A refused connect throws and is retried; the first
        // success breaks out and closes the probe socket.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            try (Socket s = new Socket("127.0.0.1", mqttPort)) {
                break;
            } catch (Exception e) {
                if (System.currentTimeMillis() > end) throw new IllegalStateException("mosquitto did not start", e);
                Thread.sleep(50);
            }
        }
        System.setProperty("shopapp.api.uri", "http://127.0.0.1:" + server.port());
        // Unlike the API URI, the upload host is host:port with no scheme.
        System.setProperty("shopapp.upload.host", "127.0.0.1:" + server.port());
        System.setProperty("shopapp.push.host", "127.0.0.1");
        System.setProperty("shopapp.push.port", String.valueOf(mqttPort));
    }

    public static Backend start() throws Exception {
        return new Backend(SEED);
    }

    public static Backend start(String seed) throws Exception {
        return new Backend(seed);
    }

    public static int freePort() throws Exception {
        // Port 0 asks the OS for any unused port. The socket closes on return, so the number is
        // free at that moment but not held.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /** A request to the stub server as the signed-in guide. */
    public static String call(String method, String path) throws Exception {
        // Sends the token stored in Configurations as the Authorization header with a null body,
        // so it needs a prior sign-in to carry a valid token.
        return new HttpClientX().request(System.getProperty("shopapp.api.uri") + path,
                Collections.singletonMap("Authorization", new Configurations(AppHost.app()).getUserToken()), null, method, 0);
    }

    /** What the stub server has written to its log so far. */
    public String log() throws Exception {
        // Decodes the whole buffer on each call, so later calls include earlier lines.
        return log.toString("UTF-8");
    }

    public void stop() {
        server.stop();
        // Process.destroy asks the broker to end and does not wait for it to exit.
        broker.destroy();
    }
}
