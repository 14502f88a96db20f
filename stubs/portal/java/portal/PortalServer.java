/*
 * Stand-in for the heating portal server: the HTTPS service behind www.server.example and
 * www.boiler-portal.example that the app's HttpEngine calls under /Portal/v1/api/Android/ (users,
 * wifi_boxes, thermostats, boilers), plus the FAQ page FAQActivity shows. It keeps its state in
 * memory, loaded at start from stubs/portal/portal-data.json, so what the app writes reads back.
 * Listens on the loopback address, port 443, with the certificate in stubs/portal/keystore.p12.
 */
package portal;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.IntConsumer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class PortalServer {

    static final String DIR = "stubs/portal/";
    static final String DATA_FILE = DIR + "portal-data.json";
    static final String KEY_STORE = DIR + "keystore.p12";
    static final char[] KEY_STORE_PASSWORD = "changeit".toCharArray();
    static final int PORT = 443;
    static final String API = "/Portal/v1/api/Android/";
    static final String FAQ = "/FAQ_Cloudwarm/";
    // Set once the server listens; a system property, so that every class loader of the JVM sees it
    static final String STARTED = "portal.server.started";

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    // OpenWeatherMap icon codes the app knows, without the d/n suffix
    static final String[] WEATHER = {"01", "02", "03", "04", "09", "10", "11", "13", "50"};
    static final String[] DAYS = {"sun", "mon", "tues", "wed", "thur", "fri", "sat"};

    static boolean verbose;

    // ---- state; the field names are the keys of the data file ----

    static class Data {
        AppInfo app;
        Map<String, String> faq = new HashMap<>();
        int[][] default_program;
        Gateway new_gateway;
        List<Account> accounts = new ArrayList<>();
    }

    static class AppInfo {
        int latest_version_code;
        String latest_version_name;
        int oldest_supported_version_code;
        String download_url;
        Map<String, String> content = new HashMap<>();
    }

    static class Account {
        String id, username, password, email, phone;
        String country, country_code, province, city, owm_id, zip, language;
        Picture portrait;
        List<Gateway> gateways = new ArrayList<>();
        transient String token;
    }

    static class Picture {
        String name, md5, data;
    }

    static class Location {
        String country, country_code, province, city, owm_id, zip;
    }

    static class Gateway {
        String id, name, host, port, project_code;
        boolean online, receiver_online;
        int version_code;
        Picture picture;
        int time_zone;
        boolean auto_daylight;
        Location weather_location;
        int outdoor_temp_source;
        Boiler boiler;
        List<Thermostat> thermostats = new ArrayList<>();
    }

    static class Boiler {
        boolean online;
        String model;
        double heating_current_temp, heating_target_temp, max_heating_target_temp;
        int heating_target_temp_setting_options;
        double outdoor_probe_temp, dhw_current_temp, dhw_target_temp, system_pressure;
        Fault error = new Fault();
        boolean flame_status, heating_status, heating_enable, dhw_active;
        int work_mode, OT_cmd_stand_num;
        double modulation_ratio, dhw_flow_rate;
        int heating_hours, dhw_hours, heating_curve;
        Map<String, Integer> tsp = new HashMap<>();
        List<Alarm> alarm_records = new ArrayList<>();
    }

    static class Fault {
        boolean status, lock;
        int code;
    }

    static class Alarm {
        String date, time, alarm_code;
    }

    static class Thermostat {
        String id, name, model;
        boolean online, heating_enable;
        double comfort_temp, economy_temp, frost_temp, current_temp;
        int mode;
        int[][] program;
        List<History> history = new ArrayList<>();
    }

    static class History {
        String record_time;
        // null: no reading, sent as the text "null"
        Double current_temp, target_temp;
        boolean heating_status;
        int work_mode;
    }

    // A refused call: HTTP status, error_code (1..29, see ErrorMessages) and message
    static class Fail extends RuntimeException {
        final int http, code;

        Fail(int http, int code, String message) {
            super(message);
            this.http = http;
            this.code = code;
        }
    }

    private final Data data;
    private final Map<String, Account> tokens = new HashMap<>();
    // gateways unbound from every account, kept for a later bind
    private final Map<String, Gateway> released = new HashMap<>();
    private final List<Map<String, String>> feedback = new ArrayList<>();
    // milliseconds by which the reply to a call is held back after the call is served
    private final Map<String, Integer> delays = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextUserId = 1;
    // error_code of every refused call when not 0 (setErrorCode)
    private volatile int errorCode;
    // a call ("GET thermostats/program") refused as a server error; for tests
    private String failing;
    // a key that replies leave out, set by omit()
    private volatile String omitted;

    PortalServer(Data data) {
        this.data = data;
        for (Account a : data.accounts) {
            nextUserId = Math.max(nextUserId, Integer.parseInt(a.id) + 1);
            for (Gateway g : a.gateways) {
                prepare(g);
            }
        }
    }

    // ---- start ----

    /**
     * Starts the server once per JVM on a background (daemon) thread and returns when it listens.
     */
    public static void startOnce() {
        synchronized (STARTED.intern()) {
            if (System.getProperty(STARTED) != null) {
                return;
            }
            final CountDownLatch listening = new CountDownLatch(1);
            final Exception[] failure = new Exception[1];
            Thread starter = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        listen();
                    } catch (Exception e) {
                        failure[0] = e;
                    }
                    listening.countDown();
                }
            }, "portal-start");
            starter.setDaemon(true);
            starter.start();
            try {
                listening.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IllegalStateException(e);
            }
            if (failure[0] != null) {
                throw new IllegalStateException("portal stand-in did not start", failure[0]);
            }
            System.setProperty(STARTED, "true");
        }
    }

    public static void main(String[] args) throws InterruptedException {
        verbose = true;
        startOnce();
        System.out.println("portal stand-in listening on port " + PORT);
        new CountDownLatch(1).await();
    }

    /** Puts the state back to the data file's, in whichever class loader started the server. */
    public static void reset() {
        ((Runnable) System.getProperties().get(STARTED + ".reset")).run();
    }

    /** Sets the latest and the oldest supported app version codes until the next reset; for tests. */
    @SuppressWarnings("unchecked")
    public static void setVersions(int latest, int oldest) {
        ((BiConsumer<Integer, Integer>) System.getProperties().get(STARTED + ".versions")).accept(latest, oldest);
    }

    /** Answers every refused call with this error_code until the next reset; for tests. */
    public static void setErrorCode(int code) {
        ((IntConsumer) System.getProperties().get(STARTED + ".errorCode")).accept(code);
    }

    /** Makes the call, such as "GET thermostats/program", fail as a server error until the next reset; for tests. */
    @SuppressWarnings("unchecked")
    public static void setFailing(String call) {
        ((Consumer<String>) System.getProperties().get(STARTED + ".failing")).accept(call);
    }

    /** Holds each reply to the call (e.g. "PUT boilers/work_mode") back by millis until the next reset; for tests. */
    @SuppressWarnings("unchecked")
    public static void setDelay(String call, int millis) {
        ((BiConsumer<String, Integer>) System.getProperties().get(STARTED + ".delay")).accept(call, millis);
    }

    /** Leaves the key out of each reply object, or of each object of a reply list, until the next reset; for tests. */
    @SuppressWarnings("unchecked")
    public static void omit(String key) {
        ((Consumer<String>) System.getProperties().get(STARTED + ".omit")).accept(key);
    }

    static PortalServer load() {
        try {
            return new PortalServer(GSON.fromJson(new String(Files.readAllBytes(Paths.get(DATA_FILE)),
                    StandardCharsets.UTF_8), Data.class));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static void listen() throws Exception {
        final PortalServer[] portal = {load()};
        // reset() swaps in a fresh PortalServer from the data file. This drops every login token,
        // upload, feedback entry, delay, failing call and omitted key made since the last load.
        // The hooks are stored as objects in the JVM's system properties so that test code loaded
        // by another class loader can reach the running instance. The portal this file imitates
        // has no such hooks.
        System.getProperties().put(STARTED + ".reset", (Runnable) () -> portal[0] = load());
        System.getProperties().put(STARTED + ".delay", (BiConsumer<String, Integer>) (call, millis) -> {
            synchronized (portal[0]) {
                portal[0].delays.put(call, millis);
            }
        });
        System.getProperties().put(STARTED + ".omit", (Consumer<String>) key -> portal[0].omitted = key);
        System.getProperties().put(STARTED + ".versions", (BiConsumer<Integer, Integer>) (latest, oldest) -> {
            synchronized (portal[0]) {
                portal[0].data.app.latest_version_code = latest;
                portal[0].data.app.oldest_supported_version_code = oldest;
            }
        });
        System.getProperties().put(STARTED + ".errorCode", (IntConsumer) code -> portal[0].errorCode = code);
        System.getProperties().put(STARTED + ".failing", (Consumer<String>) call -> {
            synchronized (portal[0]) {
                portal[0].failing = call;
            }
        });

        KeyStore keys = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(KEY_STORE);
        try {
            keys.load(in, KEY_STORE_PASSWORD);
        } finally {
            in.close();
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509");
        keyManagers.init(keys, KEY_STORE_PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        // the address that the hosts file gives the portal's name
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("www.server.example"), PORT), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "portal");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", ex -> portal[0].handle(ex));
        server.start();
    }

    // ---- HTTP ----

    void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        String body;
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getRawPath();
        try {
            byte[] raw = readAll(ex.getRequestBody());
            if (path.startsWith(FAQ) && method.equals("GET")) {
                type = "text/html; charset=utf-8";
                body = faq(ex.getRequestURI().getQuery());
            } else if (path.startsWith(API)) {
                String[] segments = path.substring(API.length()).split("/");
                String call = method + " " + segments[0] + "/" + (segments.length > 1 ? segments[1] : "");
                Map<String, String> params = new HashMap<>();
                Map<String, byte[]> files = new HashMap<>();
                for (int i = 2; i < segments.length; i += 2) {
                    params.put(segments[i], i + 1 < segments.length ? decode(segments[i + 1]) : "");
                }
                String contentType = ex.getRequestHeaders().getFirst("Content-Type");
                if (contentType != null && contentType.startsWith("multipart/form-data")) {
                    multipart(raw, contentType.substring(contentType.indexOf("boundary=") + 9), params, files);
                } else if (!method.equals("GET")) {
                    form(new String(raw, StandardCharsets.UTF_8), params);
                }
                JsonElement message;
                Integer delay;
                // Each call and its reply editing run under this instance's lock, so calls change
                // state one at a time. The configured delay sleeps after the lock is released, so
                // a held-back reply does not stall other calls.
                synchronized (this) {
                    message = call(call, params, files);
                    Iterable<JsonElement> replies = message.isJsonArray() ? message.getAsJsonArray() : Collections.singletonList(message);
                    for (JsonElement element : replies) {
                        if (omitted != null && element.isJsonObject()) {
                            element.getAsJsonObject().remove(omitted);
                        }
                    }
                    delay = delays.get(call);
                }
                if (delay != null) {
                    try {
                        Thread.sleep(delay);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
                body = GSON.toJson(reply(true, message, 0));
            } else {
                throw new Fail(404, 1, "no such page");
            }
        } catch (Fail f) {
            status = f.http;
            body = GSON.toJson(reply(false, GSON.toJsonTree(f.getMessage()), errorCode != 0 ? errorCode : f.code));
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            body = GSON.toJson(reply(false, GSON.toJsonTree("server error: " + e), 1));
        }
        if (verbose) {
            System.out.println(method + " " + path + " -> " + status);
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    static JsonObject reply(boolean status, JsonElement message, int errorCode) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.add("message", message);
        o.addProperty("error_code", errorCode);
        return o;
    }

    String faq(String query) {
        String language = "en";
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith("language=")) {
                    language = pair.substring(9);
                }
            }
        }
        String page = data.faq.get(language);
        return page != null ? page : data.faq.get("en");
    }

    // ---- the calls ----

    JsonElement call(String call, Map<String, String> p, Map<String, byte[]> files) {
        if (call.equals(failing)) {
            throw new Fail(500, 1, "server error");
        }
        switch (call) {
            // users
            case "GET users/net_speed":
                return version(p);
            case "GET users/login":
                return login(p);
            case "POST users/":
                return register(p);
            case "GET users/portrait": {
                Account a = account(p);
                if (a.portrait == null) {
                    throw new Fail(404, 1, "no portrait uploaded");
                }
                return obj("portrait", a.portrait.data, "portrait_name", a.portrait.name);
            }
            case "POST users/portrait":
                account(p).portrait = picture(p, files);
                return text("portrait saved");
            case "PUT users/password": {
                Account a = account(p);
                if (!a.password.equals(p.get("current_password"))) {
                    throw new Fail(400, 6, "the current password is wrong");
                }
                String password = need(p, "new_password");
                if (!password.matches("[A-Za-z0-9]{6,40}")) {
                    throw new Fail(400, 1, "the new password must be 6 to 40 letters or digits");
                }
                a.password = password;
                return text("password changed");
            }
            case "PUT users/location": {
                Account a = account(p);
                a.country = p.get("country");
                a.country_code = p.get("country_code");
                a.province = p.get("province");
                a.city = p.get("city");
                a.owm_id = p.get("owm_id");
                a.zip = p.get("zip");
                return text("location saved");
            }
            case "POST users/feedback": {
                account(p);
                int length = need(p, "content").length();
                if (length < 5 || length > 500) {
                    throw new Fail(400, 1, "feedback must be 5 to 500 characters");
                }
                feedback.add(p);
                return text("feedback received");
            }

            // gateways
            case "GET wifi_boxes/list": {
                JsonArray list = new JsonArray();
                for (Gateway g : account(p).gateways) {
                    list.add(gateway(g));
                }
                return list;
            }
            case "GET wifi_boxes/data":
                return gateway(gateway(p));
            case "PUT wifi_boxes/name":
                gateway(p).name = need(p, "name");
                return text("name saved");
            case "PUT wifi_boxes/bind":
                return bind(p);
            case "PUT wifi_boxes/unbind": {
                Gateway g = gateway(p);
                account(p).gateways.remove(g);
                released.put(g.id, g);
                return text("gateway unbound");
            }
            case "GET wifi_boxes/title_image2": {
                Gateway g = gateway(p);
                if (g.picture == null) {
                    throw new Fail(404, 1, "no picture uploaded");
                }
                return obj("image", g.picture.data, "image_name", g.picture.name);
            }
            case "POST wifi_boxes/title_image2":
                gateway(p).picture = picture(p, files);
                return text("picture saved");
            case "GET wifi_boxes/weather":
                return weather(gateway(p));
            case "PUT wifi_boxes/weather_location": {
                Location l = new Location();
                l.country = p.get("country");
                l.country_code = p.get("country_code");
                l.province = p.get("province");
                l.city = p.get("city");
                l.owm_id = p.get("owm_id");
                l.zip = p.get("zip");
                gateway(p).weather_location = l;
                return text("weather location saved");
            }
            case "GET wifi_boxes/info": {
                Gateway g = gateway(p);
                Location l = g.weather_location != null ? g.weather_location : new Location();
                return obj("country", str(l.country), "province", str(l.province), "city", str(l.city),
                        "outdoor_temp_source", g.outdoor_temp_source);
            }
            case "PUT wifi_boxes/outdoor_temp_source":
                gateway(p).outdoor_temp_source = integer(p, "source", 0, 1);
                return text("outdoor temperature source saved");
            case "PUT wifi_boxes/time_zone": {
                Gateway g = online(gateway(p));
                g.time_zone = integer(p, "second", -12 * 3600, 14 * 3600);
                g.auto_daylight = integer(p, "daylight", 0, 1) == 1;
                return text("time zone saved");
            }

            // thermostats
            case "GET thermostats/data": {
                Gateway g = online(gateway(p));
                return thermostatStatus(g, thermostat(g, p));
            }
            case "PUT thermostats/temperature": {
                Gateway g = online(gateway(p));
                Thermostat t = thermostat(g, p);
                int tempMode = integer(p, "temp_mode", Integer.MIN_VALUE, Integer.MAX_VALUE);
                double temperature = number(p, "temperature", 5, 35);
                // the same choice of setpoint that ThermostatPresenter.setTemperature makes
                if (t.model.equals("1") && tempMode != 0) {
                    if (tempMode == 1) {
                        t.economy_temp = temperature;
                    } else {
                        t.frost_temp = temperature;
                    }
                } else {
                    t.comfort_temp = temperature;
                }
                // On top of the hourly records that prepare fabricates, each setpoint or mode
                // change adds a history point stamped with the current UTC time, so
                // heating_history shows the change at once.
                record(g, t, now());
                return text("temperature saved");
            }
            case "PUT thermostats/mode": {
                Gateway g = online(gateway(p));
                Thermostat t = thermostat(g, p);
                t.mode = integer(p, "mode", 0, 2);
                record(g, t, now());
                return text("mode saved");
            }
            case "GET thermostats/program": {
                Gateway g = online(gateway(p));
                Thermostat t = thermostat(g, p);
                return obj("program", t.program[integer(p, "day", 0, 6)],
                        "time_zone", obj("time_zone", String.valueOf(g.time_zone), "auto_daylight", flag(g.auto_daylight)));
            }
            case "PUT thermostats/program": {
                Gateway g = online(gateway(p));
                Thermostat t = thermostat(g, p);
                int day = integer(p, "day", 0, 6);
                int start = integer(p, "start_time", 0, 47);
                int end = integer(p, "end_time", start + 1, 48);
                int temperature = integer(p, "temperature", 0, 150);
                for (int i = start; i < end; i++) {
                    t.program[day][i] = temperature;
                }
                return text("program saved");
            }
            case "PUT thermostats/program_apply": {
                Gateway g = online(gateway(p));
                Thermostat t = thermostat(g, p);
                int template = integer(p, "day_template", 0, 6);
                for (int day = 0; day < 7; day++) {
                    if (day != template && integer(p, DAYS[day], 0, 1) == 1) {
                        t.program[day] = t.program[template].clone();
                    }
                }
                return text("program applied");
            }
            case "GET thermostats/heating_history": {
                Gateway g = gateway(p);
                Thermostat t = thermostat(g, p);
                LocalDateTime from = time(p, "start_time");
                LocalDateTime to = time(p, "end_time");
                List<History> found = new ArrayList<>();
                for (History h : t.history) {
                    LocalDateTime at = LocalDateTime.parse(h.record_time, TIME);
                    if (!at.isBefore(from) && !at.isAfter(to)) {
                        found.add(h);
                    }
                }
                found.sort((a, b) -> a.record_time.compareTo(b.record_time));
                JsonArray list = new JsonArray();
                for (History h : found) {
                    list.add(obj("record_time", h.record_time, "current_temp", String.valueOf(h.current_temp),
                            "target_temp", String.valueOf(h.target_temp), "heating_status", flag(h.heating_status),
                            "work_mode", String.valueOf(h.work_mode)));
                }
                return list;
            }
        }
        if (call.startsWith("GET boilers/") || call.startsWith("PUT boilers/")) {
            return boilerCall(call, p);
        }
        throw new Fail(404, 1, "unknown call " + call);
    }

    JsonElement boilerCall(String call, Map<String, String> p) {
        Boiler b = online(gateway(p)).boiler;
        if (b == null || !b.online) {
            throw new Fail(409, 28, "the boiler is offline");
        }
        switch (call) {
            case "GET boilers/data":
                return obj("heating_current_temp", b.heating_current_temp, "heating_target_temp", b.heating_target_temp,
                        "max_heating_target_temp", b.max_heating_target_temp,
                        "heating_target_temp_setting_options", b.heating_target_temp_setting_options,
                        "outdoor_probe_temp", b.outdoor_probe_temp, "dhw_current_temp", b.dhw_current_temp,
                        "dhw_target_temp", b.dhw_target_temp, "system_pressure", b.system_pressure,
                        "error", fault(b), "flame_status", flag(flame(b)), "heating_status", flag(b.heating_status && b.work_mode == 0),
                        "heating_enable", flag(b.heating_enable), "work_mode", b.work_mode,
                        "OT_cmd_stand_num", b.OT_cmd_stand_num, "dhw_active", flag(b.dhw_active));
            case "PUT boilers/work_mode":
                b.work_mode = integer(p, "mode", 0, 2);
                return text("work mode saved");
            case "PUT boilers/reset":
                b.error = new Fault();
                return text("boiler reset");
            case "PUT boilers/heating_target_temp":
                b.heating_target_temp = integer(p, "temperature", 30, (int) b.max_heating_target_temp);
                return text("heating target saved");
            case "PUT boilers/dhw_set_point":
                b.dhw_target_temp = integer(p, "temperature", 30, 60);
                return text("hot water target saved");
            case "PUT boilers/heating_target_temp_setting_options":
                b.heating_target_temp_setting_options = integer(p, "option", 0, 1);
                return text("setting option saved");
            case "PUT boilers/max_heating_target_temp":
                b.max_heating_target_temp = integer(p, "temperature", 30, 90);
                b.heating_target_temp = Math.min(b.heating_target_temp, b.max_heating_target_temp);
                return text("maximum heating target saved");
            case "PUT boilers/TSP":
                b.tsp.put(String.valueOf(integer(p, "TSP_index", 0, 255)),
                        integer(p, "TSP_value", Integer.MIN_VALUE, Integer.MAX_VALUE));
                return text("TSP saved");
            case "GET boilers/TSP":
                // the app's heating-curve setter: the curve comes as TSP_index, the reply is the curve now held
                b.heating_curve = integer(p, "TSP_index", 0, 40);
                return text(String.valueOf(b.heating_curve));
            case "GET boilers/system_pressure":
                return text(String.valueOf(b.system_pressure));
            case "GET boilers/heating_set_point":
                return text(String.valueOf(b.heating_target_temp));
            case "GET boilers/max_heating_set_point":
                return text(String.valueOf(b.max_heating_target_temp));
            case "GET boilers/heating_target_temp_setting_options":
                return text(String.valueOf(b.heating_target_temp_setting_options));
            case "GET boilers/dhw_set_point":
                return text(String.valueOf((int) b.dhw_target_temp));
            case "GET boilers/flow_temperature":
                return text(String.valueOf(b.heating_current_temp));
            case "GET boilers/dhw_temperature":
                return text(String.valueOf(b.dhw_current_temp));
            case "GET boilers/flame_status":
                return text(flag(flame(b)));
            case "GET boilers/heat_exchanger_hours_amassed":
                return text(String.valueOf(b.heating_hours));
            case "GET boilers/worked_hours":
                return obj("heating", b.heating_hours, "dhw", b.dhw_hours);
            case "GET boilers/modulation_ratio":
                return text(String.valueOf(b.modulation_ratio));
            case "GET boilers/dhw_flow_rate":
                return text(String.valueOf(b.dhw_flow_rate));
            case "GET boilers/alarm_records":
                return GSON.toJsonTree(b.alarm_records);
        }
        throw new Fail(404, 1, "unknown call " + call);
    }

    JsonElement version(Map<String, String> p) {
        int asked = integer(p, "version", 0, Integer.MAX_VALUE);
        AppInfo app = data.app;
        return obj("exist", asked < app.latest_version_code ? 1 : 0,
                "forced", asked < app.oldest_supported_version_code ? 1 : 0,
                "version_code", app.latest_version_code, "version_name", app.latest_version_name,
                "download_url_mainland", app.download_url, "content", app.content);
    }

    JsonElement login(Map<String, String> p) {
        for (Account a : data.accounts) {
            if (a.username.equals(p.get("username")) && a.password.equals(p.get("password"))) {
                if (a.token == null) {
                    // Tokens exist only in this process: Account.token is transient, so none comes
                    // from the data file. A token made here lasts until reset() reloads the data,
                    // and later logins of the same account get the same token until then.
                    a.token = newToken();
                    tokens.put(a.token, a);
                }
                JsonObject user = obj("id", a.id, "userName", a.username, "email", str(a.email), "phone", str(a.phone),
                        "country", str(a.country), "province", str(a.province), "city", str(a.city),
                        "portrait_md5", a.portrait != null ? a.portrait.md5 : "null",
                        "portrait_name", a.portrait != null ? a.portrait.name : "null", "token", a.token);
                JsonArray gateways = new JsonArray();
                for (Gateway g : a.gateways) {
                    gateways.add(gateway(g));
                }
                return obj("user", user, "wifi_boxes", gateways);
            }
        }
        throw new Fail(401, 7, "wrong username or password");
    }

    JsonElement register(Map<String, String> p) {
        String username = need(p, "username");
        String password = need(p, "password");
        String email = need(p, "email");
        if (!username.matches("[A-Za-z0-9_]{6,30}") || !password.matches("[A-Za-z0-9]{6,40}") || !email.contains("@")) {
            throw new Fail(400, 1, "invalid username, password or email");
        }
        for (Account a : data.accounts) {
            if (a.username.equalsIgnoreCase(username)) {
                throw new Fail(409, 9, "the username is taken");
            }
            if (email.equalsIgnoreCase(a.email)) {
                throw new Fail(409, 10, "the email is already registered");
            }
        }
        Account a = new Account();
        a.id = String.valueOf(nextUserId++);
        a.username = username;
        a.password = password;
        a.email = email;
        a.phone = p.get("phone");
        a.country = p.get("country");
        a.country_code = p.get("country_code");
        a.province = p.get("province");
        a.city = p.get("city");
        a.owm_id = p.get("owm_id");
        a.zip = p.get("zip");
        a.language = p.get("language");
        data.accounts.add(a);
        return text(a.id);
    }

    JsonElement bind(Map<String, String> p) {
        Account account = account(p);
        String id = p.get("wifi_box_id");
        if (id == null || id.isEmpty()) {
            throw new Fail(400, 18, "no gateway id");
        }
        if (id.length() != 10) {
            throw new Fail(400, 15, "a gateway id has 10 characters");
        }
        String name = p.get("name");
        boolean named = name != null && !name.isEmpty() && !name.equals("null");
        for (Account a : data.accounts) {
            for (Gateway g : a.gateways) {
                if (g.id.equals(id)) {
                    if (a != account) {
                        throw new Fail(409, 19, "the gateway is bound to another account");
                    }
                    if (named) {
                        g.name = name;
                    }
                    return text("gateway already bound");
                }
            }
        }
        Gateway g = released.remove(id);
        // A gateway id that is neither bound nor released becomes a new device: a JSON round trip
        // copies the new_gateway template, so each bound gateway gets its own copy. prepare then
        // gives it 48 hours of history.
        if (g == null) {
            // a gateway the portal has not seen yet registers as a new device
            g = GSON.fromJson(GSON.toJson(data.new_gateway), Gateway.class);
            g.id = id;
            prepare(g);
        }
        if (named) {
            g.name = name;
        }
        account.gateways.add(g);
        return text("gateway bound");
    }

    // ---- lookups ----

    Account account(Map<String, String> p) {
        Account a = tokens.get(p.get("token"));
        if (a == null || !a.id.equals(p.get("user_id"))) {
            throw new Fail(401, 4, "invalid token");
        }
        return a;
    }

    Gateway gateway(Map<String, String> p) {
        String id = p.get("wifi_box_id");
        for (Gateway g : account(p).gateways) {
            if (g.id.equals(id)) {
                return g;
            }
        }
        throw new Fail(404, 27, "no gateway " + id + " in this account");
    }

    static Gateway online(Gateway g) {
        if (!g.online) {
            throw new Fail(409, 28, "the gateway is offline");
        }
        return g;
    }

    static Thermostat thermostat(Gateway g, Map<String, String> p) {
        String id = p.get("thermostat_id");
        for (Thermostat t : g.thermostats) {
            if (t.id.equals(id)) {
                if (!t.online) {
                    throw new Fail(409, 28, "the thermostat is offline");
                }
                return t;
            }
        }
        throw new Fail(404, 29, "no thermostat " + id + " on this gateway");
    }

    static String need(Map<String, String> p, String key) {
        String value = p.get(key);
        if (value == null || value.isEmpty()) {
            throw new Fail(400, 1, "missing " + key);
        }
        return value;
    }

    static int integer(Map<String, String> p, String key, int min, int max) {
        try {
            int value = Integer.parseInt(need(p, key).trim());
            if (value >= min && value <= max) {
                return value;
            }
        } catch (NumberFormatException e) {
            // reported below
        }
        throw new Fail(400, 1, key + " must be a whole number from " + min + " to " + max);
    }

    static double number(Map<String, String> p, String key, double min, double max) {
        try {
            double value = Double.parseDouble(need(p, key).trim());
            if (value >= min && value <= max) {
                return value;
            }
        } catch (NumberFormatException e) {
            // reported below
        }
        throw new Fail(400, 1, key + " must be a number from " + min + " to " + max);
    }

    // Accepts "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" or epoch seconds/milliseconds, as UTC
    static LocalDateTime time(Map<String, String> p, String key) {
        String value = need(p, key).trim();
        try {
            if (value.matches("\\d{9,}")) {
                long n = Long.parseLong(value);
                return LocalDateTime.ofEpochSecond(n > 99999999999L ? n / 1000 : n, 0, ZoneOffset.UTC);
            }
            if (value.length() == 10) {
                return LocalDate.parse(value).atStartOfDay();
            }
            return LocalDateTime.parse(value.length() == 16 ? value + ":00" : value, TIME);
        } catch (RuntimeException e) {
            throw new Fail(400, 1, key + " is not a time: " + value);
        }
    }

    // ---- replies built from state ----

    static JsonObject gateway(Gateway g) {
        JsonArray thermostats = new JsonArray();
        for (Thermostat t : g.thermostats) {
            thermostats.add(obj("id", t.id, "online", flag(t.online), "model", t.model, "name", t.name));
        }
        return obj("id", g.id, "host", g.host, "port", g.port, "name", g.name, "online", flag(g.online),
                "image_md5", g.picture != null ? g.picture.md5 : "null",
                "image_name", g.picture != null ? g.picture.name : "null",
                "project_code", g.project_code, "version_code", g.version_code, "thermostats", thermostats,
                "boiler", obj("online", flag(g.boiler.online), "model", g.boiler.model));
    }

    static JsonObject thermostatStatus(Gateway g, Thermostat t) {
        double target = target(g, t, now());
        return obj("comfort_temp", t.comfort_temp, "economy_temp", t.economy_temp, "frost_temp", t.frost_temp,
                "target_temp", target, "current_temp", t.current_temp, "mode", t.mode,
                "heating_status", flag(heating(g, t, target)), "heating_enable", flag(t.heating_enable),
                "boiler", obj("error", fault(g.boiler), "work_mode", g.boiler.work_mode),
                "wifi_box", obj("receiver", flag(g.receiver_online)));
    }

    static JsonObject fault(Boiler b) {
        return obj("status", flag(b.error.status), "lock", flag(b.error.lock), "code", b.error.code);
    }

    static boolean flame(Boiler b) {
        return b.flame_status && b.work_mode != 2;
    }

    static boolean heating(Gateway g, Thermostat t, double target) {
        return t.heating_enable && g.boiler.online && g.boiler.work_mode == 0 && t.current_temp < target;
    }

    // The temperature a thermostat aims at, at a UTC time: frost in standby (0), the program in
    // timing mode (1), comfort in manual mode (2)
    static double target(Gateway g, Thermostat t, LocalDateTime utc) {
        if (t.mode == 0) {
            return t.frost_temp;
        }
        if (t.mode == 2) {
            return t.comfort_temp;
        }
        LocalDateTime local = utc.plusSeconds(g.time_zone);
        int value = t.program[local.getDayOfWeek().getValue() % 7][local.getHour() * 2 + local.getMinute() / 30];
        // the app's encoding: (whole degrees - 5) * 5 + tenths / 2
        return ((value / 5 + 5) * 10 + value % 5 * 2) / 10.0;
    }

    // Weather at the gateway's weather location; the outdoor probe's reading when the source is 1
    static JsonObject weather(Gateway g) {
        Location l = g.weather_location;
        String place = l != null && l.city != null && !l.city.equals("null") ? l.city : "";
        String key = l != null && l.owm_id != null && !l.owm_id.isEmpty() ? l.owm_id : place + g.id;
        LocalDateTime local = now().plusSeconds(g.time_zone);
        int seed = (key + local.toLocalDate()).hashCode() & 0x7fffffff;
        // colder from November to March
        int month = local.getMonthValue();
        // For example, in January the base is -8 and seed % 17 adds 0 to 16, giving -8 to 8
        // degrees. In June the same seed gives 8 to 24 degrees.
        int temperature = (month <= 3 || month >= 11 ? -8 : 8) + seed % 17;
        if (g.outdoor_temp_source == 1) {
            temperature = (int) Math.round(g.boiler.outdoor_probe_temp);
        }
        String sky = WEATHER[(seed / 17) % WEATHER.length];
        if (sky.equals("13") && temperature > 2) {
            sky = "10";
        } else if ((sky.equals("09") || sky.equals("10")) && temperature <= 0) {
            sky = "13";
        }
        boolean day = local.getHour() >= 7 && local.getHour() < 19;
        return obj("temperature", temperature, "weather", sky + (day ? "d" : "n"), "location", place);
    }

    // ---- state upkeep ----

    // Fills what the data file may leave out and records the last 48 hours of each thermostat
    void prepare(Gateway g) {
        // Each load and each new bind fabricates 48 hourly history records per thermostat, ending
        // the hour before the current UTC hour. Every record carries the thermostat's present
        // current_temp and the target that its mode and program give for that hour, rather than
        // recorded readings.
        if (g.boiler == null) {
            g.boiler = new Boiler();
        }
        LocalDateTime hour = now().truncatedTo(ChronoUnit.HOURS);
        for (Thermostat t : g.thermostats) {
            if (t.program == null) {
                t.program = new int[7][];
                for (int day = 0; day < 7; day++) {
                    t.program[day] = data.default_program[day].clone();
                }
            }
            for (int h = 48; h > 0; h--) {
                record(g, t, hour.minusHours(h));
            }
        }
    }

    static void record(Gateway g, Thermostat t, LocalDateTime utc) {
        History h = new History();
        h.record_time = utc.format(TIME);
        h.current_temp = t.current_temp;
        h.target_temp = target(g, t, utc);
        h.heating_status = heating(g, t, h.target_temp);
        h.work_mode = t.mode;
        t.history.add(h);
    }

    Picture picture(Map<String, String> p, Map<String, byte[]> files) {
        byte[] image = files.get("image");
        if (image == null || image.length == 0) {
            throw new Fail(400, 1, "no image");
        }
        Picture picture = new Picture();
        picture.name = need(p, "name");
        picture.data = Base64.getEncoder().encodeToString(image);
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(image)) {
                hex.append(String.format("%02x", b));
            }
            picture.md5 = hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        return picture;
    }

    String newToken() {
        String letters = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder token = new StringBuilder();
        for (int i = 0; i < 32; i++) {
            token.append(letters.charAt(random.nextInt(letters.length())));
        }
        return token.toString();
    }

    // ---- small helpers ----

    static LocalDateTime now() {
        return LocalDateTime.now(ZoneOffset.UTC);
    }

    static String flag(boolean b) {
        return b ? "1" : "0";
    }

    static String str(String s) {
        return s != null ? s : "null";
    }

    static JsonElement text(String s) {
        return GSON.toJsonTree(s);
    }

    static JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object value = keysAndValues[i + 1];
            o.add((String) keysAndValues[i], value instanceof JsonElement ? (JsonElement) value : GSON.toJsonTree(value));
        }
        return o;
    }

    static String decode(String segment) {
        try {
            return URLDecoder.decode(segment, "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return segment;
        }
    }

    // k=v&k=v with URL-encoded values
    static void form(String body, Map<String, String> params) {
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), decode(pair.substring(eq + 1)));
            }
        }
    }

    // Parts as MultipartWriter writes them: text parts into params, file parts into files
    static void multipart(byte[] body, String boundary, Map<String, String> params, Map<String, byte[]> files) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.UTF_8);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.UTF_8);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int next = indexOf(body, delimiter, start);
            int headersEnd = indexOf(body, blank, start);
            if (next < 0 || headersEnd < 0 || headersEnd > next) {
                break;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            int contentStart = headersEnd + blank.length;
            int contentEnd = Math.max(contentStart, next - 2); // drop the CRLF before the delimiter
            String name = attribute(headers, "name");
            if (name != null) {
                byte[] content = new byte[contentEnd - contentStart];
                System.arraycopy(body, contentStart, content, 0, content.length);
                if (attribute(headers, "filename") != null) {
                    files.put(name, content);
                } else {
                    params.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            at = next;
        }
    }

    static String attribute(String headers, String key) {
        int i = headers.indexOf(" " + key + "=\"");
        if (i < 0) {
            i = headers.indexOf(";" + key + "=\"");
        }
        if (i < 0) {
            return null;
        }
        int from = i + key.length() + 3;
        return headers.substring(from, headers.indexOf('"', from));
    }

    static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
