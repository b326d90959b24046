/*
 * Stand-in for the app's backend, which cannot be had. A small HTTP server (the JDK's
 * com.sun.net.httpserver and Gson) that keeps devices, accounts, profiles and saved vaccine
 * statuses in memory and computes every answer from them, from the request and from the content
 * in api-data.json (lists, pages, the immunization schedule and the side-effect windows). Tests
 * and the start command run it in-process on a free loopback port and point the app's API setting
 * at baseUrl(). The contract it follows is the app's own code (what FrontEngine's callers send and
 * read).
 */
package com.app.readyvax.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.time.DateTimeException;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static java.nio.charset.StandardCharsets.UTF_8;

public class ApiServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** How SelectTimeActivity writes a date and time, e.g. "3/4/2026 09:05 PM". */
    private static final DateTimeFormatter EVENT_TIME = new DateTimeFormatterBuilder()
            .parseCaseInsensitive().appendPattern("M/d/uuuu h:mm a").toFormatter(Locale.US)
            .withResolverStyle(ResolverStyle.STRICT);
    private static final String[] VERSIONED_LISTS =
            {"resources", "common_questions", "alerts", "diseases", "vaccines", "vaccine_brands"};
    private static final int PAGE_SIZE = 6;
    private static final int PATIENT_ROLE = 3;

    /** device_id -> server_token, device_type and role_id ("" until a role is chosen). */
    public final Map<String, Map<String, String>> devices = new ConcurrentHashMap<>();
    /** email (lower case) -> user_id, name, email, password, role_id, created_at, updated_at. */
    public final Map<String, Map<String, Object>> users = new ConcurrentHashMap<>();
    /** sub_profile_id -> sub_profile_id, user_id, sub_profile_name, sub_profile_gender,
     *  sub_profile_date_of_birth (yyyy-MM-dd), sub_profile_is_parent. */
    public final Map<Integer, Map<String, Object>> profiles = new ConcurrentHashMap<>();
    /** sub_profile_id -> ids of the schedule entries saved as taken. */
    public final Map<Integer, Set<Integer>> statuses = new ConcurrentHashMap<>();
    /** email (lower case) -> the key of the last password recovery asked for it. */
    public final Map<String, String> recoverKeys = new ConcurrentHashMap<>();
    /** Calls ("POST user/login") that a test makes answer with this HTTP status and a body that is not JSON. */
    public final Map<String, Integer> garbled = new ConcurrentHashMap<>();

    private final JsonObject data;
    private final HttpServer server;
    private final ExecutorService pool = Executors.newFixedThreadPool(4);
    private int nextUserId = 1;
    private int nextProfileId = 1;

    /** A request the server turns down: answered with this HTTP status and the error body. */
    private static class Refusal extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private ApiServer() throws IOException {
        try (InputStream in = ApiServer.class.getResourceAsStream("/api-data.json")) {
            if (in == null)
                throw new IOException("api-data.json is not on the class path");
            data = JsonParser.parseReader(new InputStreamReader(in, UTF_8)).getAsJsonObject();
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(pool);
        server.start();
    }

    public static ApiServer start() {
        try {
            return new ApiServer();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        Object answer;
        try {
            String path = exchange.getRequestURI().getPath();
            if (!path.startsWith("/api/"))
                throw new Refusal(404, "Not found: " + path);
            String method = exchange.getRequestMethod();
            JsonObject body = method.equals("POST") ? readBody(exchange) : new JsonObject();
            String call = method + " " + path.substring(5);
            if (garbled.containsKey(call)) {
                status = garbled.get(call);
                answer = null;
            } else {
                answer = route(call, parseQuery(exchange.getRequestURI().getRawQuery()), body);
            }
        } catch (Refusal r) {
            status = r.status;
            answer = error(r.status, r.getMessage());
        } catch (JsonParseException | IllegalArgumentException | DateTimeException e) {
            status = 400;
            answer = error(400, "Bad request: " + e.getMessage());
        } catch (RuntimeException e) {
            status = 500;
            answer = error(500, "Server error: " + e);
        }
        byte[] bytes = (answer == null ? "<html>Service unavailable</html>" : GSON.toJson(answer)).getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Object route(String call, Map<String, String> query, JsonObject body) {
        switch (call) {
            case "GET log/list": return versions();
            case "GET alerts/list": return list(query, "alerts");
            case "GET vaccine/list": return list(query, "vaccines");
            case "GET disease/list": return list(query, "diseases");
            case "GET vaccine-brand/list": return list(query, "vaccine_brands");
            case "GET resource/list": return list(query, "resources");
            case "GET common-question/list": return list(query, "common_questions");
            case "POST alerts/createfcm": return registerDevice(body);
            case "POST alerts/changerole": return changeRole(body);
            case "GET page/terms": return data.get("terms");
            case "GET adversedisclaimer/view": return find("disclaimers", number(param(query, "id"), "id"));
            case "POST user/signup": return signUp(body);
            case "POST user/login": return logIn(body);
            case "POST user/recover-password": return recoverPassword(body);
            case "GET user/sub_profile_list": return profileList(query);
            case "POST user/sub_profile_create": return createProfile(body);
            case "DELETE user/sub_profile_delete": return deleteProfile(query);
            case "GET immunization/new_visit_selection": return visitSelection(query);
            case "POST immunization/save_status": return saveStatus(body);
            case "GET sideeffect/list": return page(query, "side_effects");
            case "GET adversevaccine/list": return page(query, "adverse_vaccines");
            case "POST sideeffectvaccines/consistancedata": return consistency(body);
            case "POST sideeffectvaccines/consistancenewintime": return consistencyInTime(body);
            default: throw new Refusal(404, "Not found: " + call);
        }
    }

    // Lists synced by the splash screen

    /** Each list's version is a hash of its content, so it changes when the content does. */
    private Object versions() {
        Map<String, Object> versions = new LinkedHashMap<>();
        for (String key : VERSIONED_LISTS)
            versions.put(key, data.get(key).toString().hashCode() & Integer.MAX_VALUE);
        return map("data", Collections.singletonList(versions));
    }

    private Object list(Map<String, String> query, String key) {
        if (!query.getOrDefault("pagination", "0").equals("0"))
            throw new Refusal(400, "Only pagination=0 (the whole list) is served");
        return map("data", data.get(key));
    }

    // Device and role

    private Object registerDevice(JsonObject body) {
        String token = text(body, "server_token");
        Map<String, String> device = devices.computeIfAbsent(text(body, "device_id"), id -> new ConcurrentHashMap<>());
        device.put("server_token", token);
        device.put("device_type", optText(body, "device_type"));
        device.putIfAbsent("role_id", "");
        return answer("success", null, "Device registered.");
    }

    private Object changeRole(JsonObject body) {
        String role = text(body, "role_id");
        if (!data.getAsJsonObject("roles").has(role))
            throw new Refusal(400, "Unknown role_id: " + role);
        Map<String, String> device = devices.computeIfAbsent(text(body, "device_id"), id -> new ConcurrentHashMap<>());
        device.put("server_token", optText(body, "server_token"));
        device.put("device_type", optText(body, "device_type"));
        device.put("role_id", role);
        return answer("success", null, "Role changed to " + data.getAsJsonObject("roles").get(role).getAsString() + ".");
    }

    // Account and profiles

    private Object signUp(JsonObject body) {
        String email = email(body);
        if (users.containsKey(email))
            throw new Refusal(409, "The email has already been taken.");
        String name = text(body, "name"), password = text(body, "password"), gender = text(body, "gender");
        LocalDate birth = birthDate(body);
        String now = LocalDateTime.now().format(STAMP);
        Map<String, Object> user = map("user_id", nextUserId++, "name", name, "email", email, "password", password,
                "role_id", PATIENT_ROLE, "created_at", now, "updated_at", now);
        users.put(email, user);
        Map<String, Object> profile = addProfile((Integer) user.get("user_id"), name, gender, birth, 1);
        return answer("success", userJson(user, profile), "Your account has been created.");
    }

    private Object logIn(JsonObject body) {
        Map<String, Object> user = users.get(email(body));
        if (user == null || !user.get("password").equals(text(body, "password")))
            throw new Refusal(401, "Invalid email or password.");
        Map<String, Object> own = profilesOf((Integer) user.get("user_id")).get(0);
        return answer("response", userJson(user, own), "Login successful.");
    }

    /** Answers a known and an unknown email alike; only a known one gets a recover key. */
    private Object recoverPassword(JsonObject body) {
        String email = email(body);
        if (users.containsKey(email))
            recoverKeys.put(email, UUID.randomUUID().toString());
        return answer("response", null, "If an account exists for " + email + ", a link to reset its password has been sent to it.");
    }

    private Object profileList(Map<String, String> query) {
        Map<String, Object> user = userById(number(param(query, "user_id"), "user_id"));
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> profile : profilesOf((Integer) user.get("user_id")))
            list.add(userJson(user, profile));
        return answer("success", list);
    }

    private Object createProfile(JsonObject body) {
        Map<String, Object> user = userById(number(text(body, "user_id"), "user_id"));
        String name = text(body, "name"), gender = text(body, "gender");
        Map<String, Object> profile = addProfile((Integer) user.get("user_id"), name, gender, birthDate(body), 0);
        return answer("success", userJson(user, profile), "Profile created.");
    }

    private Object deleteProfile(Map<String, String> query) {
        Map<String, Object> profile = profileOf(query, "id");
        if (profile.get("sub_profile_is_parent").equals(1))
            throw new Refusal(403, "The account's own profile cannot be deleted.");
        profiles.remove(profile.get("sub_profile_id"));
        statuses.remove(profile.get("sub_profile_id"));
        return answer("success", null, "Profile deleted.");
    }

    private Map<String, Object> addProfile(int userId, String name, String gender, LocalDate birth, int parent) {
        int id = nextProfileId++;
        Map<String, Object> profile = map("sub_profile_id", id, "user_id", userId, "sub_profile_name", name,
                "sub_profile_gender", gender, "sub_profile_date_of_birth", birth.toString(), "sub_profile_is_parent", parent);
        profiles.put(id, profile);
        statuses.put(id, ConcurrentHashMap.newKeySet());
        return profile;
    }

    /** The user and one of its profiles as UserProfile(JSONObject) reads them. */
    private static Map<String, Object> userJson(Map<String, Object> user, Map<String, Object> profile) {
        Map<String, Object> json = new LinkedHashMap<>(user);
        json.remove("password");
        json.putAll(profile);
        Period age = age(profile);
        json.put("sub_profile_is_adult", age.getYears() >= 18 ? 1 : 0);
        json.put("age_year", age.getYears());
        json.put("age_month", age.getMonths());
        return json;
    }

    private List<Map<String, Object>> profilesOf(int userId) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> profile : profiles.values())
            if (profile.get("user_id").equals(userId))
                list.add(profile);
        list.sort(Comparator.comparing(profile -> (Integer) profile.get("sub_profile_id")));
        return list;
    }

    private Map<String, Object> userById(int userId) {
        for (Map<String, Object> user : users.values())
            if (user.get("user_id").equals(userId))
                return user;
        throw new Refusal(404, "Unknown user: " + userId);
    }

    /** The profile named by the query's idKey, which must belong to its user_id. */
    private Map<String, Object> profileOf(Map<String, String> query, String idKey) {
        int id = number(param(query, idKey), idKey), userId = number(param(query, "user_id"), "user_id");
        Map<String, Object> profile = profiles.get(id);
        if (profile == null || !profile.get("user_id").equals(userId))
            throw new Refusal(404, "Unknown profile " + id + " for user " + userId);
        return profile;
    }

    private static Period age(Map<String, Object> profile) {
        return Period.between(LocalDate.parse((String) profile.get("sub_profile_date_of_birth")), LocalDate.now());
    }

    // Immunization schedule

    /** Taken: saved as taken; Overdue: not taken and the age is past the entry's window; Upcoming: the rest. */
    private Object visitSelection(Map<String, String> query) {
        Map<String, Object> profile = profileOf(query, "sub_profile_id");
        Set<Integer> taken = statuses.get((Integer) profile.get("sub_profile_id"));
        Period age = age(profile);
        int ageInMonths = age.getYears() * 12 + age.getMonths();
        JsonArray upcoming = new JsonArray(), takenList = new JsonArray(), overdue = new JsonArray(), range = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("schedule")) {
            JsonObject entry = element.getAsJsonObject().deepCopy();
            boolean isTaken = taken.contains(entry.get("id").getAsInt());
            entry.addProperty("is_taken", isTaken ? 1 : 0);
            entry.addProperty("is_detail", entry.get("detail").getAsString().isEmpty() ? 0 : 1);
            for (String end : new String[]{"from_year", "from_month", "to_year", "to_month"})
                entry.add("availability_" + end, entry.get(end));
            range.add(entry);
            if (isTaken)
                takenList.add(entry);
            else if (ageInMonths > entry.get("to_year").getAsInt() * 12 + entry.get("to_month").getAsInt())
                overdue.add(entry);
            else
                upcoming.add(entry);
        }
        return map("Upcoming", upcoming, "Taken", takenList, "Overdue", overdue, "vaccine_range", range);
    }

    /** Checks every item before any is applied, so a refused request changes nothing. */
    private Object saveStatus(JsonObject body) {
        List<int[]> changes = new ArrayList<>();
        for (JsonElement element : array(body, "data", false)) {
            JsonObject item = object(element, "data");
            int profileId = number(text(item, "sub_profile_id"), "sub_profile_id");
            int immunizationId = number(text(item, "immunization_id"), "immunization_id");
            int taken = number(text(item, "taken"), "taken");
            if (!profiles.containsKey(profileId))
                throw new Refusal(404, "Unknown profile: " + profileId);
            find("schedule", immunizationId);
            if (taken != 0 && taken != 1)
                throw new Refusal(400, "taken must be 0 or 1");
            changes.add(new int[]{profileId, immunizationId, taken});
        }
        for (int[] change : changes) {
            if (change[2] == 1)
                statuses.get(change[0]).add(change[1]);
            else
                statuses.get(change[0]).remove(change[1]);
        }
        return map("success", map("code", 200, "message", Collections.singletonList(changes.size() + " vaccine status(es) saved.")));
    }

    // Adverse event

    /** A page from 1 (an empty or missing page means 1); next is the following page or -1. */
    private Object page(Map<String, String> query, String key) {
        String text = query.getOrDefault("page", "");
        int page = text.isEmpty() ? 1 : number(text, "page");
        if (page < 1)
            throw new Refusal(400, "page starts at 1");
        JsonArray all = data.getAsJsonArray(key), items = new JsonArray();
        long start = (page - 1L) * PAGE_SIZE;
        for (long i = start; i < Math.min(all.size(), start + PAGE_SIZE); i++)
            items.add(all.get((int) i));
        return map("data", items, "pagination", map("next", start + PAGE_SIZE < all.size() ? page + 1 : -1));
    }

    /** Consistent when a chosen vaccine is linked to the side effect. */
    private Object consistency(JsonObject body) {
        int sideEffectId = number(text(body, "side_effect_id"), "side_effect_id");
        JsonObject sideEffect = find("side_effects", sideEffectId);
        JsonElement ids = body.get("adverse_vaccine_ids");
        if (ids == null || !ids.isJsonArray() || ids.getAsJsonArray().size() == 0)
            throw new Refusal(400, "Please select a vaccine.");
        List<Object> linked = new ArrayList<>();
        for (JsonElement id : ids.getAsJsonArray()) {
            JsonObject vaccine = find("adverse_vaccines", number(id.isJsonPrimitive() ? id.getAsString() : "", "adverse_vaccine_ids"));
            if (link(sideEffectId, vaccine.get("id").getAsInt()) != null)
                linked.add(map("id", vaccine.get("id").getAsInt(), "name", vaccine.get("name").getAsString()));
        }
        Map<String, Object> result = map("consistancy_check", linked.isEmpty() ? "Inconsistance" : "consistance",
                "vaccines", linked, "sideeffcet_name", sideEffect.get("name").getAsString());
        return answer("success", Collections.singletonList(result));
    }

    /** "vaccine" is true when a side effect began after a linked vaccine and within its window of days. */
    private Object consistencyInTime(JsonObject body) {
        boolean inWindow = false;
        for (JsonElement sideEffectElement : array(body, "side_effect", true)) {
            JsonObject sideEffect = object(sideEffectElement, "side_effect");
            int sideEffectId = number(text(sideEffect, "side_effect_id"), "side_effect_id");
            find("side_effects", sideEffectId);
            LocalDateTime began = eventTime(text(sideEffect, "side_effect_time"));
            for (JsonElement vaccineElement : array(body, "vaccines", true)) {
                JsonObject vaccine = object(vaccineElement, "vaccines");
                int vaccineId = number(text(vaccine, "vaccine_id"), "vaccine_id");
                find("adverse_vaccines", vaccineId);
                long minutes = Duration.between(eventTime(text(vaccine, "vaccine_time")), began).toMinutes();
                JsonObject link = link(sideEffectId, vaccineId);
                if (link != null && minutes > 0 && minutes >= link.get("min_days").getAsLong() * 1440
                        && minutes <= link.get("max_days").getAsLong() * 1440)
                    inWindow = true;
            }
        }
        return answer("success", map("vaccine", inWindow));
    }

    private JsonObject link(int sideEffectId, int vaccineId) {
        for (JsonElement element : data.getAsJsonArray("side_effect_vaccines")) {
            JsonObject link = element.getAsJsonObject();
            if (link.get("side_effect_id").getAsInt() == sideEffectId && link.get("vaccine_id").getAsInt() == vaccineId)
                return link;
        }
        return null;
    }

    /** Whitespace is collapsed first: the app may put two spaces between date and time. */
    private static LocalDateTime eventTime(String text) {
        try {
            return LocalDateTime.parse(text.trim().replaceAll("\\s+", " "), EVENT_TIME);
        } catch (DateTimeException e) {
            throw new Refusal(400, "Unreadable time: " + text);
        }
    }

    // Helpers

    private JsonObject find(String key, int id) {
        for (JsonElement element : data.getAsJsonArray(key))
            if (element.getAsJsonObject().get("id").getAsInt() == id)
                return element.getAsJsonObject();
        throw new Refusal(404, "Unknown " + key + " id: " + id);
    }

    /** {key: {code: "200", data (when given), messages}} as most of the app's readers expect. */
    private static Map<String, Object> answer(String key, Object data, String... messages) {
        Map<String, Object> inner = map("code", "200");
        if (data != null)
            inner.put("data", data);
        inner.put("messages", Arrays.asList(messages));
        return map(key, inner);
    }

    private static Map<String, Object> error(int status, String message) {
        return map("error", map("code", String.valueOf(status), "messages", Collections.singletonList(message)));
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2)
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    private static JsonObject readBody(HttpExchange exchange) throws IOException {
        JsonElement body = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), UTF_8));
        if (!body.isJsonObject())
            throw new Refusal(400, "The body must be a JSON object");
        return body.getAsJsonObject();
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null)
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8),
                        URLDecoder.decode(eq < 0 ? "" : pair.substring(eq + 1), UTF_8));
            }
        return query;
    }

    private static String param(Map<String, String> query, String key) {
        String value = query.getOrDefault(key, "").trim();
        if (value.isEmpty())
            throw new Refusal(400, "Missing " + key);
        return value;
    }

    /** A required, non-blank string or number of the body. */
    private static String text(JsonObject body, String key) {
        String value = optText(body, key);
        if (value.trim().isEmpty())
            throw new Refusal(400, "Missing " + key);
        return value;
    }

    private static String optText(JsonObject body, String key) {
        JsonElement value = body.get(key);
        return value != null && value.isJsonPrimitive() ? value.getAsString() : "";
    }

    private static int number(String value, String key) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw new Refusal(400, key + " must be a whole number");
        }
    }

    private static JsonArray array(JsonObject body, String key, boolean required) {
        JsonElement value = body.get(key);
        if (value == null || !value.isJsonArray() || (required && value.getAsJsonArray().size() == 0))
            throw new Refusal(400, "Missing " + key);
        return value.getAsJsonArray();
    }

    private static JsonObject object(JsonElement element, String key) {
        if (!element.isJsonObject())
            throw new Refusal(400, "Each item of " + key + " must be an object");
        return element.getAsJsonObject();
    }

    private static String email(JsonObject body) {
        return text(body, "email").trim().toLowerCase(Locale.ROOT);
    }

    private static LocalDate birthDate(JsonObject body) {
        LocalDate birth;
        try {
            birth = LocalDate.parse(text(body, "date_of_birth").trim());
        } catch (DateTimeException e) {
            throw new Refusal(400, "date_of_birth must be yyyy-MM-dd");
        }
        if (birth.isAfter(LocalDate.now()))
            throw new Refusal(400, "date_of_birth is in the future");
        return birth;
    }
}
