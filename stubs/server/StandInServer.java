// Stand-in web server for every web service the app calls (token, recognitions, OCR, translation, feedback, barcode, key service).
package server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/**
 * One JDK HTTP server on the loopback address; its registry (clients, keys) is server.properties,
 * its products products.csv. Text is read by handing the picture to Debian's tesseract; the
 * recognitions no local tool can do answer with values computed from the decoded picture (its
 * colours, size and the box of pixels that differ from its corner).
 */
public final class StandInServer {
    private static final Gson GSON = new Gson();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Properties REGISTRY = new Properties();
    private static final Map<String, Map<String, String>> PRODUCTS = new HashMap<>();
    private static final Set<String> TOKENS = ConcurrentHashMap.newKeySet();
    private static final List<Map<String, Object>> FEEDBACKS = new CopyOnWriteArrayList<>();
    private static HttpServer server;

    static {
        try (InputStream in = StandInServer.class.getResourceAsStream("server.properties")) {
            REGISTRY.load(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        try (InputStream in = StandInServer.class.getResourceAsStream("products.csv")) {
            List<String> lines = Arrays.asList(new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\r?\n"));
            String[] header = lines.get(0).split(",", -1);
            for (String line : lines.subList(1, lines.size())) {
                String[] cells = line.split(",", -1);
                Map<String, String> product = new LinkedHashMap<>();
                for (int i = 0; i < header.length; i++) product.put(header[i], i < cells.length ? cells[i] : "");
                PRODUCTS.put(cells[0], product);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private StandInServer() {
    }

    /** Starts the server on a free loopback port (or returns the port it already runs on). */
    public static synchronized int start() {
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            } catch (IOException e) {
                throw new IllegalStateException("stand-in server", e);
            }
            server.createContext("/", StandInServer::handle);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread thread = new Thread(r, "stand-in-server");
                thread.setDaemon(true);
                return thread;
            }));
            server.start();
        }
        return server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The feedback received so far, each with its fields as sent. */
    public static List<Map<String, Object>> feedbacks() {
        return FEEDBACKS;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        Object answer;
        try {
            byte[] body = exchange.getRequestBody().readAllBytes();
            String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
            if (contentType.startsWith("application/x-www-form-urlencoded")) {
                params.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
            }
            String path = exchange.getRequestURI().getPath();
            switch (path) {
                case "/oauth/2.0/token":
                    answer = token(params);
                    if (((Map<?, ?>) answer).containsKey("error")) status = 401;
                    break;
                case "/rest/2.0/image-classify/v1/redwine":
                case "/rest/2.0/image-classify/v1/landmark":
                case "/rest/2.0/image-classify/v1/car":
                case "/rest/2.0/ocr/v1/seal":
                case "/rest/2.0/ocr/v1/business_license":
                case "/rest/2.0/ocr/v1/general_basic":
                    answer = recognise(path.substring(path.lastIndexOf('/') + 1), params);
                    break;
                case "/file/2.0/mt/pictrans/v1":
                    answer = pictureTranslate(params, multipartFile(contentType, body, "image"));
                    break;
                case "/app/feedback":
                    answer = feedback(JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject());
                    break;
                case "/jisu/barcode2/query":
                    answer = barcode(params);
                    break;
                case "/keysvc/v1/account":
                    String key = REGISTRY.getProperty("key." + params.get("app_id") + "." + params.get("account_id"));
                    answer = key == null ? map("code", 404, "msg", "unknown app or account")
                            : map("code", 0, "msg", "ok", "data", map("key", key));
                    break;
                default:
                    status = 404;
                    answer = map("error", "not found", "path", path);
            }
        } catch (Exception e) {
            status = 500;
            answer = map("error_code", 282000, "error_msg", "internal error: " + e);
        }
        byte[] out = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static Map<String, Object> token(Map<String, String> params) {
        if (!"client_credentials".equals(params.get("grant_type"))) {
            return map("error", "unsupported_grant_type", "error_description", "The authorization grant type is not supported");
        }
        String secret = REGISTRY.getProperty("client." + params.get("client_id"));
        if (secret == null) return map("error", "invalid_client", "error_description", "unknown client id");
        if (!secret.equals(params.get("client_secret"))) {
            return map("error", "invalid_client", "error_description", "Client authentication failed");
        }
        String token = "24." + Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong());
        // Each issued token stays valid until the JVM exits. expires_in is reported but never
        // enforced, and stop() does not clear TOKENS. An OAuth 2.0 access token, by contrast,
        // stops working once its lifetime runs out.
        TOKENS.add(token);
        return map("access_token", token, "expires_in", 2592000, "scope", "public brain_all_scope");
    }

    /** The recognitions: token and image are checked, then the answer is computed from the picture. */
    private static Map<String, Object> recognise(String service, Map<String, String> params) throws Exception {
        if (!TOKENS.contains(params.get("access_token"))) {
            return map("error_code", 110, "error_msg", "Access token invalid or no longer valid");
        }
        if (params.get("image") == null || params.get("image").isEmpty()) {
            return map("error_code", 216101, "error_msg", "param image not exist");
        }
        BufferedImage image;
        try {
            image = ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(params.get("image"))));
        } catch (IllegalArgumentException e) {
            image = null;
        }
        if (image == null) return map("error_code", 216201, "error_msg", "image format error");
        long logId = RANDOM.nextLong() & Long.MAX_VALUE;
        int w = image.getWidth();
        int h = image.getHeight();
        Color mean = meanColour(image);
        switch (service) {
            case "redwine": {
                float[] hsb = Color.RGBtoHSB(mean.getRed(), mean.getGreen(), mean.getBlue(), null);
                String kind = hsb[1] < 0.25f ? "白葡萄酒" : hsb[2] > 0.6f ? "桃红葡萄酒" : "红葡萄酒";
                String kindEn = hsb[1] < 0.25f ? "White wine" : hsb[2] > 0.6f ? "Rosé wine" : "Red wine";
                return map("log_id", logId, "result", map("wineNameCn", kind, "wineNameEn", kindEn,
                        "classifyByColor", kind, "color", hex(mean), "hasdetail", 0,
                        "description", "酒标图片 " + w + "×" + h + "，主色 " + hex(mean)));
            }
            case "landmark":
                return map("log_id", logId, "result", map("landmark",
                        "地标图片 " + w + "×" + h + "，主色" + colourName(mean)));
            case "car": {
                // One candidate: the object's colour and size; its score is the share of the picture it covers.
                Map<String, Object> box = objectBox(image);
                int bw = (Integer) box.get("width");
                int bh = (Integer) box.get("height");
                Object car = map("name", colourName(mean) + "车辆 " + bw + "×" + bh, "score", (double) bw * bh / (w * h));
                return map("log_id", logId, "color_result", colourName(mean), "result", List.of(car),
                        "location_result", box);
            }
            default:
                return readText(service, logId, image);
        }
    }

    /** The text recognitions: tesseract reads the lines, the service arranges them. */
    private static Map<String, Object> readText(String service, long logId, BufferedImage image) throws Exception {
        List<Line> lines = tesseract(image);
        List<Object> words = new ArrayList<>();
        switch (service) {
            case "general_basic":
                for (Line line : lines) words.add(map("words", line.text));
                return map("log_id", logId, "words_result_num", words.size(), "words_result", words);
            case "seal": {
                if (lines.isEmpty()) return map("log_id", logId, "result_num", 0, "result", words);
                for (Line line : lines.subList(1, lines.size())) words.add(map("words", line.text, "probability", line.confidence));
                int w = image.getWidth();
                int h = image.getHeight();
                // The seal's location is always the whole picture, not a box found around the seal
                // as a seal recognition service returns. The type comes only from the picture's
                // proportions: 100×95 gives |100−95|×10 = 50 < 100, so "circle", while 100×80
                // gives 200 ≥ 100, so "rectangle".
                Object seal = map("type", Math.abs(w - h) * 10 < Math.max(w, h) ? "circle" : "rectangle",
                        "major", map("words", lines.get(0).text, "probability", lines.get(0).confidence),
                        "minor", words, "location", map("left", 0, "top", 0, "width", w, "height", h));
                return map("log_id", logId, "result_num", 1, "result", List.of(seal));
            }
            default: {
                // business licence: each "label: value" line is a field; other lines keep their number
                Map<String, Object> fields = new LinkedHashMap<>();
                for (int i = 0; i < lines.size(); i++) {
                    String[] parts = lines.get(i).text.split("[:：]", 2);
                    Line line = lines.get(i);
                    Object location = map("left", line.left, "top", line.top, "width", line.width, "height", line.height);
                    if (parts.length == 2) fields.put(parts[0].trim(), map("words", parts[1].trim(), "location", location));
                    else fields.put("第" + (i + 1) + "行", map("words", line.text, "location", location));
                }
                return map("log_id", logId, "words_result_num", fields.size(), "words_result", fields);
            }
        }
    }

    /**
     * Picture translation: the lines tesseract reads, each boxed on the sent picture, which comes
     * back re-encoded as PNG. No translator runs here: each line is returned as read.
     */
    private static Map<String, Object> pictureTranslate(Map<String, String> params, byte[] file) throws Exception {
        if (!TOKENS.contains(params.get("access_token"))) {
            return map("error_code", "110", "error_msg", "Access token invalid or no longer valid");
        }
        BufferedImage image = file == null ? null : ImageIO.read(new ByteArrayInputStream(file));
        if (image == null) return map("error_code", "69001", "error_msg", "image decode error");
        List<Line> lines = tesseract(image);
        BufferedImage pasted = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = pasted.createGraphics();
        g.drawImage(image, 0, 0, null);
        g.setColor(Color.RED);
        List<Object> content = new ArrayList<>();
        StringBuilder all = new StringBuilder();
        for (Line line : lines) {
            g.drawRect(line.left, line.top, line.width, line.height);
            content.add(map("src", line.text, "dst", line.text,
                    "rect", line.left + " " + line.top + " " + line.width + " " + line.height));
            all.append(all.length() == 0 ? "" : "\n").append(line.text);
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(pasted, "png", png);
        return map("error_code", "0", "error_msg", "success", "data", map("from", params.get("from"),
                "to", params.get("to"), "content", content, "sumSrc", all.toString(), "sumDst", all.toString(),
                "pasteImg", Base64.getEncoder().encodeToString(png.toByteArray())));
    }

    private static Map<String, Object> feedback(JsonObject request) {
        Map<String, Object> kept = new LinkedHashMap<>();
        for (String field : List.of("feedbackType", "content", "contactInformation", "appSource", "appVersion", "deviceId")) {
            kept.put(field, request.has(field) && !request.get(field).isJsonNull() ? request.get(field).getAsString() : null);
        }
        if (isBlank(kept.get("content")) || isBlank(kept.get("contactInformation"))) {
            return map("code", 400, "message", "反馈内容或联系方式不能为空");
        }
        FEEDBACKS.add(kept);
        return map("code", 200, "message", "感谢您的反馈", "data", "感谢您的反馈");
    }

    private static Map<String, Object> barcode(Map<String, String> params) {
        String appkey = params.get("appkey");
        boolean known = appkey != null && REGISTRY.stringPropertyNames().stream()
                .anyMatch(name -> name.startsWith("key.") && REGISTRY.getProperty(name).equals(appkey));
        if (!known) return map("status", 101, "msg", "APPKEY为空或不存在");
        String barcode = params.get("barcode");
        if (barcode == null || barcode.isEmpty()) return map("status", 201, "msg", "条形码为空");
        Map<String, String> product = PRODUCTS.get(barcode);
        if (product == null) return map("status", 205, "msg", "没有信息");
        return map("status", 0, "msg", "ok", "result", product);
    }

    /** One text line as tesseract read it: its words, box and mean confidence (0..1). */
    private static final class Line {
        String text = "";
        int left, top, width, height, words;
        double confidence;
    }

    private static List<Line> tesseract(BufferedImage image) throws Exception {
        File png = File.createTempFile("standin", ".png");
        try {
            ImageIO.write(image, "png", png);
            // Only tesseract's English model is loaded, so Chinese text, which the imitated OCR
            // and licence services read, comes back poorly or not at all.
            Process process = new ProcessBuilder("tesseract", png.getPath(), "stdout", "-l", "eng", "tsv")
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            String tsv = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (!process.waitFor(60, TimeUnit.SECONDS) || process.exitValue() != 0) {
                throw new IOException("tesseract failed");
            }
            // columns: level page block par line word left top width height conf text
            Map<String, Line> lines = new LinkedHashMap<>();
            for (String row : tsv.split("\n")) {
                String[] c = row.split("\t", -1);
                if (c.length < 12 || !(c[0].equals("4") || c[0].equals("5"))) continue;
                Line line = lines.computeIfAbsent(c[2] + "/" + c[3] + "/" + c[4], k -> new Line());
                if (c[0].equals("4")) {
                    line.left = Integer.parseInt(c[6]);
                    line.top = Integer.parseInt(c[7]);
                    line.width = Integer.parseInt(c[8]);
                    line.height = Integer.parseInt(c[9]);
                } else if (!c[11].trim().isEmpty()) {
                    line.text = line.text.isEmpty() ? c[11].trim() : line.text + " " + c[11].trim();
                    line.confidence = (line.confidence * line.words + Double.parseDouble(c[10]) / 100) / ++line.words;
                }
            }
            List<Line> read = new ArrayList<>();
            for (Line line : lines.values()) if (!line.text.isEmpty()) read.add(line);
            return read;
        } finally {
            Files.deleteIfExists(png.toPath());
        }
    }

    private static Color meanColour(BufferedImage image) {
        long r = 0, g = 0, b = 0, n = 0;
        for (int y = 0; y < image.getHeight(); y += 2) {
            for (int x = 0; x < image.getWidth(); x += 2) {
                int rgb = image.getRGB(x, y);
                r += (rgb >> 16) & 0xff;
                g += (rgb >> 8) & 0xff;
                b += rgb & 0xff;
                n++;
            }
        }
        return new Color((int) (r / n), (int) (g / n), (int) (b / n));
    }

    private static String colourName(Color c) {
        float[] hsb = Color.RGBtoHSB(c.getRed(), c.getGreen(), c.getBlue(), null);
        if (hsb[1] < 0.2f) return hsb[2] < 0.25f ? "黑色" : hsb[2] > 0.8f ? "白色" : "灰色";
        String[] hues = {"红色", "橙色", "黄色", "绿色", "绿色", "青色", "蓝色", "蓝色", "紫色", "红色"};
        return hues[Math.min(9, (int) (hsb[0] * 10))];
    }

    /** The box of the pixels that differ from the top-left corner's colour (the whole picture if none). */
    private static Map<String, Object> objectBox(BufferedImage image) {
        Color corner = new Color(image.getRGB(0, 0));
        int left = image.getWidth(), top = image.getHeight(), right = -1, bottom = -1;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                Color c = new Color(image.getRGB(x, y));
                int diff = Math.abs(c.getRed() - corner.getRed()) + Math.abs(c.getGreen() - corner.getGreen())
                        + Math.abs(c.getBlue() - corner.getBlue());
                if (diff > 60) {
                    left = Math.min(left, x);
                    top = Math.min(top, y);
                    right = Math.max(right, x);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        if (right < 0) return map("left", 0, "top", 0, "width", image.getWidth(), "height", image.getHeight());
        return map("left", left, "top", top, "width", right - left + 1, "height", bottom - top + 1);
    }

    private static String hex(Color c) {
        return String.format("#%02x%02x%02x", c.getRed(), c.getGreen(), c.getBlue());
    }

    private static boolean isBlank(Object value) {
        return value == null || value.toString().trim().isEmpty();
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> params = new HashMap<>();
        if (form == null || form.isEmpty()) return params;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return params;
    }

    /** The bytes of the multipart/form-data part named [name], or null. */
    private static byte[] multipartFile(String contentType, byte[] body, String name) {
        int b = contentType.indexOf("boundary=");
        if (!contentType.startsWith("multipart/") || b < 0) return null;
        byte[] boundary = ("--" + contentType.substring(b + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, boundary, start + boundary.length);
            if (headersEnd < 0 || next < 0) return null;
            String headers = new String(body, start, headersEnd - start, StandardCharsets.ISO_8859_1);
            if (headers.contains("name=\"" + name + "\"")) {
                return Arrays.copyOfRange(body, headersEnd + 4, next - 2);
            }
            start = next;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }
}
