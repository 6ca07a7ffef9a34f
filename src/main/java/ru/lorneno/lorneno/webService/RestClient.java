/*
 * Sends one HTTP request. Callers queue headers and name/value parameters, call Execute once, and
 * then read the status and body that Execute stores in fields. The URL is percent-encoded by
 * encodeUrl before connecting. For POST the parameters become a UTF-8 form body; any other method
 * keeps the connection's default GET and sends no parameters. The getters return 0 and null until
 * Execute has run.
 */
package ru.lorneno.lorneno.webService;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

// One HTTP request over HttpURLConnection: headers, form params, response code and body.
public class RestClient {

    private String url;
    /**
     * Pairs are kept in insertion order. setRequestProperty replaces an earlier value, so for a
     * repeated header name the last value wins.
     */
    private ArrayList<String[]> headers = new ArrayList<String[]>();
    /**
     * Duplicates are kept and each one is sent, so a=1 added twice gives a=1&a=1.
     */
    private ArrayList<String[]> params = new ArrayList<String[]>();
    private int responseCode;
    private InputStream responseStream;

    public RestClient(String url) {
        this.url = url;
    }

    public void AddHeader(String name, String value) {
        headers.add(new String[]{name, value});
    }

    public void AddParam(String name, String value) {
        params.add(new String[]{name, value});
    }

    public int getResponseCode() {
        return responseCode;
    }

    public InputStream getResponseStream() {
        return responseStream;
    }

    public void Execute(RequestMethod method) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(encodeUrl(url)).openConnection();
        for (String[] header : headers) {
            connection.setRequestProperty(header[0], header[1]);
        }
        if (method == RequestMethod.POST) {
            String body = "";
            for (String[] param : params) {
                // '&' goes only before the second and later pairs. URLEncoder turns a space into
                // '+', so the pair "a b" / "c&d" becomes a+b=c%26d.
                body += (body.length() > 0 ? "&" : "") + URLEncoder.encode(param[0], "UTF-8") + "=" + URLEncoder.encode(param[1], "UTF-8");
            }
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // This is set after the caller's headers, so it overrides any Content-Type they gave.
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
        }
        // For GET this call is what sends the request. It throws on network failure, which leaves
        // both fields as they were before.
        responseCode = connection.getResponseCode();
        // getInputStream throws for 4xx/5xx; the error body is read instead
        responseStream = responseCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
    }

    // Percent-encodes (UTF-8) spaces, controls, non-ASCII and "<>\{}|^`; all else, '%' and '+' too, stays
    private static String encodeUrl(String url) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < url.length(); ) {
            int c = url.codePointAt(i);
            // Advancing by charCount takes a surrogate pair as one code point, so it is encoded as
            // four UTF-8 bytes rather than two broken halves.
            i += Character.charCount(c);
            if (c > ' ' && c < 127 && "\"<>\\{}|^`".indexOf(c) < 0) {
                sb.append((char) c);
            } else {
                for (byte b : new String(Character.toChars(c)).getBytes("UTF-8")) {
                    // Masking with 0xff keeps bytes above 0x7F positive, so 0xD0 prints as %D0 and
                    // not as a negative number.
                    sb.append(String.format("%%%02X", b & 0xff));
                }
            }
        }
        return sb.toString();
    }
}
