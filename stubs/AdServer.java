/*
 * Stand-in for the ad server, which cannot be had here. It is not the real service: it answers the
 * ad library's requests on 127.0.0.1 with one preroll and one banner ad of flat-colour images, and
 * writes one line per request to standard output (and to the log file, if one is named).
 *
 * Run: java stubs/AdServer.java PORT [LOGFILE]
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class AdServer {
    static String base;
    static String logFile;

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        logFile = args.length > 1 ? args[1] : null;
        base = "http://127.0.0.1:" + port;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/loader.ashx", AdServer::loader);
        server.createContext("/image", AdServer::image);
        server.createContext("/track", ex -> {
            log("TRACK " + ex.getRequestURI().getRawQuery());
            reply(ex, "text/plain", "OK".getBytes());
        });
        server.start();
        log("LISTEN " + base);
    }

    static synchronized void log(String line) throws IOException {
        System.out.println(line);
        if (logFile != null) {
            try (FileWriter w = new FileWriter(logFile, true)) {
                w.write(line + "\n");
            }
        }
    }

    static void reply(HttpExchange ex, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    static String find(String regex, String text) {
        Matcher m = Pattern.compile(regex).matcher(text);
        return m.find() ? m.group(1) : null;
    }

    static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    static void loader(HttpExchange ex) throws IOException {
        // The client sends its XML with the brackets escaped.
        String req = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
                .replace("&lt;", "<").replace("&gt;", ">");
        String type = find("<mad-req type=\"(\\w+)\"", req);
        String uid = find("<uid>([^<]*)</uid>", req);
        StringBuilder ads = new StringBuilder();
        Matcher m = Pattern.compile("<ad id=\"([^\"]*)\"(?: s=\"([^\"]*)\")?").matcher(req);
        while (m.find()) {
            ads.append(ads.length() > 0 ? " " : "").append(m.group(1)).append(':').append(m.group(2));
        }
        String preW = find("<preroll-support width=\"(\\d+)\"", req), preH = find("<preroll-support[^>]* height=\"(\\d+)\"", req);
        String banW = find("<inline-support width=\"(\\d+)\"", req), banH = find("<inline-support[^>]* height=\"(\\d+)\"", req);
        log(type + " app=" + find("<app id=\"([^\"]*)\"", req) + " uid=" + uid + " preroll=" + preW + "x" + preH
                + " inline=" + banW + "x" + banH + " store=" + find("store-free=\"(\\d+)\"", req)
                + " ads=[" + ads + "] words=" + find("<words>(.*?)</words>", req));
        if (uid == null) {
            uid = "u" + System.currentTimeMillis();
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<mad-resp><uid>" + uid + "</uid>");
        if ("LOAD".equals(type)) {
            if (preW != null) {
                xml.append(ad("preroll-1", " type=\"preroll\" displaytime=\"10\"", preW, preH));
            }
            if (banW != null) {
                xml.append(ad("banner-1", " displaytime=\"3\"", banW, banH));
            }
        }
        reply(ex, "text/xml", xml.append("</mad-resp>").toString().getBytes(StandardCharsets.UTF_8));
    }

    static String ad(String id, String type, String w, String h) {
        String track = base + "/track?ad=" + id + "&act=";
        return "<ad id=\"" + id + "\"" + type + "><image src=\"" + enc(base + "/image?w=" + w + "&h=" + h) + "\"/>"
                + "<title>Stand-in " + id + "</title><info>An ad from the stand-in server.</info><text>Stand-in ad</text>"
                + "<ct type=\"web\" id=\"web\" mode=\"2\"><label>Site: </label><a href=\"" + enc(track + "web") + "\">visit</a></ct>"
                + "<ct type=\"field\" id=\"mail\" field=\"email\" mode=\"2\"><label>Newsletter</label><prompt>Your email:</prompt>"
                + "<a href=\"" + enc(track + "mail") + "\"></a></ct></ad>";
    }

    static void image(HttpExchange ex) throws IOException {
        String q = ex.getRequestURI().getQuery();
        int w = Integer.parseInt(find("w=(\\d+)", q)), h = Integer.parseInt(find("h=(\\d+)", q));
        log("IMAGE " + w + "x" + h);
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xE0A030));
        g.fillRect(0, 0, w, h);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        reply(ex, "image/png", png.toByteArray());
    }
}
