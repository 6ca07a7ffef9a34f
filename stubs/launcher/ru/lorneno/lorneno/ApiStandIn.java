package ru.lorneno.lorneno;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Starts the town-guide API stand-in (stubs/api/server.py) on a free port and points the JVM's
 * http proxy at it, so the app's fixed hosts reach it. Keeps the requests that the server logs.
 */
public class ApiStandIn {

    private static Process process;
    private static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    public static void start() throws Exception {
        File server = new File("stubs/api/server.py");
        process = new ProcessBuilder("python3", server.getAbsolutePath(), "0").start();
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
        String port = out.readLine().replace("PORT ", "").trim();
        final BufferedReader err = new BufferedReader(new InputStreamReader(process.getErrorStream(), "UTF-8"));
        Thread reader = new Thread() {
            @Override
            public void run() {
                try {
                    for (String line; (line = err.readLine()) != null; ) {
                        requests.add(decode(line));
                    }
                } catch (Exception e) {
                    // the server has stopped
                }
            }
        };
        reader.setDaemon(true);
        reader.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
    }

    private static String decode(String line) {
        try {
            return URLDecoder.decode(line.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            return line;
        }
    }

    /** The log lines of the requests served so far, percent-decoded. */
    public static List<String> requests() {
        synchronized (requests) {
            return new ArrayList<String>(requests);
        }
    }

    public static void stop() {
        if (process != null) {
            process.destroy();
            process = null;
        }
        requests.clear();
    }
}
