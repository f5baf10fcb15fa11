/*
 * Stand-in for the ISP's backend server (and its payment gateway endpoint), used by the tests and
 * the start command. It serves the app's endpoints on 127.0.0.1 from the data in
 * stubs/backend/data.json (system property backend.data), keeping every change in memory.
 */
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public class BackendServer {

    private static final Color[] BANNER_COLOURS = {
            new Color(0xD3, 0x2F, 0x2F), new Color(0x19, 0x76, 0xD2), new Color(0x38, 0x8E, 0x3C), new Color(0xF9, 0xA8, 0x25)};
    private static final Pattern BANNER = Pattern.compile("/banners/(\\d+)\\.png");

    private final HttpServer server;
    private final ExecutorService pool;
    private final JsonObject data;
    private final Map<String, List<Map<String, String>>> received = new HashMap<>();
    private final Map<String, Map<String, String>> orders = new HashMap<>();
    private final Set<String> paidOrders = new HashSet<>();
    private final List<Map<String, String>> feedback = new ArrayList<>();
    private final List<Map<String, String>> planRequests = new ArrayList<>();
    private final List<Map<String, String>> signUps = new ArrayList<>();
    private volatile boolean gatewayApproves;
    private long gatewayTransactions;

    private BackendServer(int port, JsonObject data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend-standin");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Port 0 picks a free port. Loads a fresh copy of the data file (system property backend.data). */
    public static BackendServer start(int port) throws IOException {
        String file = System.getProperty("backend.data", "stubs/backend/data.json");
        return new BackendServer(port, JsonParser.parseString(Files.readString(Path.of(file))).getAsJsonObject());
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** From now on the payment gateway answers success. */
    public void approveGatewayPayments() {
        gatewayApproves = true;
    }

    /** The params (query + form body) of every request received at path, in order. */
    public synchronized List<Map<String, String>> requests(String path) {
        List<Map<String, String>> copy = new ArrayList<>();
        for (Map<String, String> params : received.getOrDefault(path, List.of())) {
            copy.add(new LinkedHashMap<>(params));
        }
        return copy;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String path = exchange.getRequestURI().getPath();
            byte[] body = exchange.getRequestBody().readAllBytes();
            Map<String, String> p = new LinkedHashMap<>();
            parse(exchange.getRequestURI().getRawQuery(), p);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type == null || !type.contains("json")) {
                parse(new String(body, StandardCharsets.UTF_8), p);
            }
            Matcher banner = BANNER.matcher(path);
            synchronized (this) {
                received.computeIfAbsent(path, k -> new ArrayList<>()).add(p);
                if (banner.matches()) {
                    int n = Integer.parseInt(banner.group(1));
                    if (n >= 1 && n <= BANNER_COLOURS.length) {
                        send(exchange, 200, "image/png", png(BANNER_COLOURS[n - 1]));
                    } else {
                        send(exchange, 404, "text/plain", "No such banner".getBytes(StandardCharsets.UTF_8));
                    }
                } else if (path.equals("/content.php")) {
                    content(exchange, p.get("id"));
                } else if (path.equals("/mobile/belbevelV2.req")) {
                    gateway(exchange, new String(body, StandardCharsets.UTF_8));
                } else {
                    JsonObject reply = reply(path, p);
                    send(exchange, reply == null ? 404 : 200, "application/json",
                            (reply == null ? result("0", "Not found") : reply).toString().getBytes(StandardCharsets.UTF_8));
                }
            }
        }
    }

    private JsonObject reply(String path, Map<String, String> p) {
        switch (path) {
            case "/services/banner-image.php": {
                JsonObject reply = result("1", "Banner images");
                JsonArray images = new JsonArray();
                for (int i = 1; i <= BANNER_COLOURS.length; i++) {
                    images.add(url() + "/banners/" + i + ".png");
                }
                reply.add("images", images);
                return reply;
            }
            case "/services/location-name.php": {
                JsonObject reply = result("1", "Locations");
                reply.add("location", data.get("locations").deepCopy());
                return reply;
            }
            case "/services/login.php": return login(p);
            case "/services/changepassword.php": {
                JsonObject c = customer(p.get("VC_MEMBERSHIP_NO"));
                if (c == null) return result("0", "Customer not found");
                if (!c.get("password").getAsString().equals(p.get("oldpassword"))) return result("0", "Old password does not match");
                if (empty(p.get("newpassword"))) return result("0", "New password is empty");
                c.addProperty("password", p.get("newpassword"));
                return result("1", "Password changed successfully");
            }
            case "/services/update-profile-info.php": {
                JsonObject c = customer(p.get("VC_MEMBERSHIP_NO"));
                if (c == null) return result("0", "Customer not found");
                JsonObject info = c.getAsJsonObject("personal_info");
                for (String key : new String[]{"email", "mobile", "facebook_id", "whatsapp_id", "aadhar_id"}) {
                    if (p.containsKey(key)) info.addProperty(key, p.get(key));
                }
                return result("1", "Profile updated successfully");
            }
            case "/services/bb-plan-list.php": return plans("bb_plans", "plan_price_bb", p.get("location_id"));
            case "/services/digital-plan-list.php": return plans("digital_plans", "plan_price_digital", p.get("location_id"));
            case "/services/bb-details.php": {
                JsonObject plan = find("bb_plans", "id", p.get("bb_plan_id"));
                JsonObject reply = result(plan == null ? "0" : "1", plan == null ? "Plan not found" : "Plan details");
                reply.add("bb_details", plan == null ? new JsonArray() : plan.get("features").deepCopy());
                return reply;
            }
            case "/services/feedback.php":
                if (empty(p.get("email")) || empty(p.get("message"))) return result("0", "Please enter your email and message");
                feedback.add(p);
                return result("1", "Thank you for your feedback");
            case "/services/request-for-bb-plan.php":
            case "/services/new-connection-request-for-bb-plan.php": {
                if (customer(p.get("VC_MEMBERSHIP_NO")) == null) return result("0", "Customer not found");
                if (find("bb_plans", "planname", p.get("plan_name")) == null) return result("0", "Plan not found");
                planRequests.add(p);
                return result("1", path.contains("new-connection") ? "Your new connection request has been received"
                        : "Your plan request has been received");
            }
            case "/services/quick-pay.php": return quickPay(p.get("VC_MEMBERSHIP_NO"));
            case "/services/new-connection-request.php":
                for (String key : new String[]{"name", "email", "mobile", "plan_name", "service_name"}) {
                    if (empty(p.get(key))) return result("0", "Please fill in " + key);
                }
                if (find("bb_plans", "planname", p.get("plan_name")) == null && find("digital_plans", "planname", p.get("plan_name")) == null) {
                    return result("0", "Plan not found");
                }
                signUps.add(p);
                return result("1", "Thank you, we will contact you soon");
            case "/services/generateChecksum.php": return checksum(p);
            case "/services/response-payment-api-paytm.php": return recordPayment(p);
            default: return null;
        }
    }

    private JsonObject login(Map<String, String> p) {
        JsonObject c = customer(p.get("VC_MEMBERSHIP_NO"));
        if (c == null || !c.get("password").getAsString().equals(p.get("VC_PASSWORD"))) return result("0", "Invalid credential");
        JsonArray result = new JsonArray();
        result.add(c.get("profile").deepCopy());
        for (String group : new String[]{"address", "mybill", "personal_info", null, null, "service"}) {
            JsonObject item = new JsonObject();
            if (group != null) item.add(group, c.get(group).deepCopy());
            result.add(item);
        }
        JsonObject reply = result("1", "Login Successful");
        reply.add("result", result);
        return reply;
    }

    private JsonObject quickPay(String id) {
        JsonObject c = customer(id);
        if (c == null) return result("0", "Customer not found");
        JsonObject profile = c.getAsJsonObject("profile"), bill = c.getAsJsonObject("mybill"), info = c.getAsJsonObject("personal_info");
        StringBuilder name = new StringBuilder();
        for (String key : new String[]{"VC_CUST_FIRST_NAME", "VC_CUST_MIDDLE_NAME", "VC_CUST_LAST_NAME"}) {
            String part = profile.get(key).getAsString();
            if (!part.isEmpty()) name.append(name.length() > 0 ? " " : "").append(part);
        }
        JsonObject out = new JsonObject();
        out.addProperty("VC_MEMBERSHIP_NO", id);
        out.addProperty("VC_CUST_FIRST_NAME", name.toString());
        out.add("VC_LOCATION_NAME", c.getAsJsonObject("address").get("VC_LOCATION_NAME"));
        for (String key : bill.keySet()) out.add(key, bill.get(key));
        out.add("email", info.get("email"));
        out.add("mobile", info.get("mobile"));
        JsonObject reply = result("1", "Customer details found");
        reply.add("result", out);
        return reply;
    }

    private JsonObject checksum(Map<String, String> p) {
        if (customer(p.get("CUST_ID")) == null) return result("0", "Customer not found");
        if (amount(p.get("amount")) == null || amount(p.get("amount")).signum() <= 0) return result("0", "Invalid amount");
        String prn = p.get("PRN");
        if (empty(prn) || prn.equals("null")) return result("0", "Missing PRN");
        if (paidOrders.contains(prn)) return result("0", "Order already paid");
        JsonObject merchant = data.getAsJsonObject("merchant");
        Map<String, String> order = new LinkedHashMap<>();
        order.put("MID", merchant.get("MID").getAsString());
        order.put("ORDER_ID", prn);
        order.put("CUST_ID", p.get("CUST_ID"));
        order.put("INDUSTRY_TYPE_ID", merchant.get("INDUSTRY_TYPE_ID").getAsString());
        order.put("CHANNEL_ID", merchant.get("CHANNEL_ID").getAsString());
        order.put("TXN_AMOUNT", p.get("amount"));
        order.put("WEBSITE", merchant.get("WEBSITE").getAsString());
        order.put("CALLBACK_URL", url() + merchant.get("callback_path").getAsString() + "?PRN=" + prn);
        order.put("EMAIL", p.getOrDefault("email", ""));
        order.put("MOBILE_NO", p.getOrDefault("mobile", ""));
        order.put("CHECKSUMHASH", sha256(String.join("|", order.values()) + "|" + merchant.get("key").getAsString()));
        orders.put(prn, order);
        JsonObject reply = result("1", "Checksum generated");
        order.forEach(reply::addProperty);
        return reply;
    }

    private JsonObject recordPayment(Map<String, String> p) {
        Map<String, String> order = orders.get(p.get("PRN"));
        String id = p.get("VC_MEMBERSHIP_NO");
        if (order == null) return result("0", "Unknown order");
        if (!order.get("CUST_ID").equals(id) || customer(id) == null) return result("0", "Order was not issued for this customer");
        if (!order.get("MID").equals(p.get("MID"))) return result("0", "Merchant id does not match");
        if (!"01".equals(p.get("RESPCODE"))) return result("0", "Payment was not successful");
        if (paidOrders.contains(p.get("PRN"))) return result("0", "Payment already recorded");
        BigDecimal paid = amount(p.get("TXNAMOUNT"));
        if (paid == null || paid.compareTo(amount(order.get("TXN_AMOUNT"))) != 0) return result("0", "Amount does not match the order");
        JsonObject bill = customer(id).getAsJsonObject("mybill");
        bill.addProperty("WEB_PAYMENT_RECEIVED", money(amount(bill.get("WEB_PAYMENT_RECEIVED").getAsString()).add(paid)));
        bill.addProperty("WEB_TOTAL_BILL_AMOUNT", money(amount(bill.get("WEB_TOTAL_BILL_AMOUNT").getAsString()).subtract(paid)));
        paidOrders.add(p.get("PRN"));
        return result("1", "Payment recorded");
    }

    private void gateway(HttpExchange exchange, String body) throws IOException {
        JsonObject request, transaction;
        String merchantId, transactionId, amount;
        try {
            request = JsonParser.parseString(body).getAsJsonObject();
            transaction = request.getAsJsonObject("transaction");
            merchantId = request.getAsJsonObject("merchant").get("identifier").getAsString();
            transactionId = transaction.get("identifier").getAsString();
            amount = transaction.get("amount").getAsString();
        } catch (RuntimeException e) {
            merchantId = transactionId = amount = "";
        }
        if (merchantId.isEmpty() || transactionId.isEmpty() || amount.isEmpty()) {
            send(exchange, 400, "application/json",
                    result("0", "merchant identifier, transaction identifier and amount are required").toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonObject instruction = new JsonObject();
        instruction.addProperty("statusCode", "");
        JsonObject payment = new JsonObject();
        payment.addProperty("statusCode", gatewayApproves ? "0300" : "0399");
        payment.addProperty("statusMessage", gatewayApproves ? "Success" : "Failure");
        payment.addProperty("errorMessage", gatewayApproves ? "" : "Transaction declined");
        payment.addProperty("amount", amount);
        payment.addProperty("dateTime", new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date()));
        payment.addProperty("identifier", String.valueOf(4700000001L + gatewayTransactions++));
        payment.add("instruction", instruction);
        JsonObject method = new JsonObject();
        method.add("paymentTransaction", payment);
        JsonObject reply = new JsonObject();
        reply.addProperty("merchantTransactionIdentifier", transactionId);
        reply.add("paymentMethod", method);
        send(exchange, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void content(HttpExchange exchange, String id) throws IOException {
        JsonObject plan = find("digital_plans", "id", id);
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">");
        if (plan == null) {
            html.append("<title>Not found</title></head><body><h1>Plan not found</h1></body></html>");
        } else {
            html.append("<title>").append(escape(plan.get("planname").getAsString())).append("</title></head><body><h1>")
                    .append(escape(plan.get("planname").getAsString())).append("</h1><p>Rs. ").append(escape(plan.get("price").getAsString()))
                    .append(" per month</p><p>").append(escape(plan.get("page").getAsString())).append("</p><ul>");
            for (JsonElement channel : plan.getAsJsonArray("channels")) {
                html.append("<li>").append(escape(channel.getAsString())).append("</li>");
            }
            html.append("</ul></body></html>");
        }
        send(exchange, plan == null ? 404 : 200, "text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject plans(String list, String key, String locationId) {
        boolean known = find("locations", "id", locationId) != null;
        JsonArray out = new JsonArray();
        for (JsonElement e : data.getAsJsonArray(list)) {
            JsonObject plan = e.getAsJsonObject();
            if (plan.get("location_id").getAsString().equals(locationId)) {
                JsonObject item = new JsonObject();
                for (String field : new String[]{"id", "planname", "price", "small_desc", "location_id"}) item.add(field, plan.get(field));
                out.add(item);
            }
        }
        JsonObject reply = result(known ? "1" : "0", known ? "Plans found" : "Unknown location");
        reply.add(key, out);
        return reply;
    }

    private JsonObject customer(String id) {
        for (JsonElement e : data.getAsJsonArray("customers")) {
            if (e.getAsJsonObject().getAsJsonObject("profile").get("VC_MEMBERSHIP_NO").getAsString().equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonObject find(String list, String field, String value) {
        for (JsonElement e : data.getAsJsonArray(list)) {
            if (e.getAsJsonObject().get(field).getAsString().equals(value)) return e.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject result(String status, String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        reply.addProperty("msg", msg);
        return reply;
    }

    private static void parse(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            into.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static BigDecimal amount(String s) {
        try {
            return new BigDecimal(s.trim());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String money(BigDecimal value) {
        return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] png(Color colour) throws IOException {
        BufferedImage image = new BufferedImage(640, 280, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(colour);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
