// Stand-in for the telemetry backend (a Supabase REST service) the mod's SupabaseClient talks to; runs on this machine.
package org.braretec.questory.stub.telemetry;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;

/**
 * PostgREST-like server with two tables (telemetry_consent keyed by hardware_id, telemetry_events) and the
 * rpc get_quest_heatmap. Supports what SupabaseClient sends: GET with eq. filters and select, POST (insert, or
 * upsert with on_conflict + Prefer: resolution=merge-duplicates), DELETE with eq. filters.
 * Args: --port N (54321), --key K (local-anon-key), --data FILE (optional JSON store). Binds to 127.0.0.1.
 */
public final class TelemetryServer {
    private static final String CONSENT = "telemetry_consent";
    private static final String EVENTS = "telemetry_events";
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private final String key;
    private final Path dataFile;
    private final Map<String, JsonArray> tables = new LinkedHashMap<>();

    private TelemetryServer(String key, Path dataFile) throws IOException {
        this.key = key;
        this.dataFile = dataFile;
        tables.put(CONSENT, new JsonArray());
        tables.put(EVENTS, new JsonArray());
        if (dataFile != null && Files.exists(dataFile)) {
            JsonObject stored = JsonParser.parseString(Files.readString(dataFile)).getAsJsonObject();
            for (String table : tables.keySet()) {
                if (stored.has(table)) {
                    tables.put(table, stored.getAsJsonArray(table));
                }
            }
        }
    }

    public static void main(String[] args) throws IOException {
        int port = 54321;
        String key = "local-anon-key";
        Path data = null;
        for (int i = 0; i < args.length; i++) {
            String value = i + 1 < args.length ? args[i + 1] : null;
            switch (args[i]) {
                case "--port" -> { port = Integer.parseInt(Objects.requireNonNull(value, "--port needs a value")); i++; }
                case "--key" -> { key = Objects.requireNonNull(value, "--key needs a value"); i++; }
                case "--data" -> { data = Path.of(Objects.requireNonNull(value, "--data needs a value")); i++; }
                default -> throw new IllegalArgumentException("Unknown argument " + args[i]
                        + " (use --port N, --key K, --data FILE)");
            }
        }
        TelemetryServer server = new TelemetryServer(key, data);
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", server::handle);
        http.start();
        System.out.println("Telemetry stand-in listening on http://127.0.0.1:" + port
                + (data != null ? " (data: " + data + ")" : " (in memory)"));
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        int status;
        try {
            status = route(ex);
        } catch (JsonParseException | IllegalStateException | UnsupportedOperationException e) {
            status = reply(ex, 400, error("Bad request body: " + e.getMessage()));
        } catch (RuntimeException e) {
            status = reply(ex, 500, error(e.toString()));
        }
        System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " " + status);
        ex.close();
    }

    private int route(HttpExchange ex) throws IOException {
        String apikey = ex.getRequestHeaders().getFirst("apikey");
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (!key.equals(apikey) || !("Bearer " + key).equals(auth)) {
            return reply(ex, 401, error("Invalid API key"));
        }
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());

        if (path.equals("/rest/v1/rpc/get_quest_heatmap")) {
            if (!method.equals("POST")) {
                return reply(ex, 405, error("Use POST for rpc"));
            }
            return reply(ex, 200, heatmap(readBody(ex).getAsJsonObject()));
        }
        String table = path.startsWith("/rest/v1/") ? path.substring("/rest/v1/".length()) : "";
        JsonArray rows = tables.get(table);
        if (rows == null) {
            return reply(ex, 404, error("Unknown relation " + path));
        }
        Map<String, String> filters = new LinkedHashMap<>();
        for (Map.Entry<String, String> q : query.entrySet()) {
            // Only eq. filters are applied, and any other operator such as neq. or in. is silently
            // dropped, so the request matches more rows than it would on PostgREST, which applies
            // each operator it supports.
            if (q.getValue().startsWith("eq.")) {
                filters.put(q.getKey(), q.getValue().substring(3));
            }
        }
        switch (method) {
            case "GET": {
                String select = query.getOrDefault("select", "*");
                JsonArray out = new JsonArray();
                for (JsonElement e : rows) {
                    JsonObject row = e.getAsJsonObject();
                    if (matches(row, filters)) {
                        out.add(select.equals("*") ? row : project(row, select.split(",")));
                    }
                }
                return reply(ex, 200, out);
            }
            case "POST": {
                JsonElement body = readBody(ex);
                JsonArray incoming = body.isJsonArray() ? body.getAsJsonArray() : new JsonArray();
                if (body.isJsonObject()) {
                    incoming.add(body);
                }
                String conflictColumn = table.equals(CONSENT) ? "hardware_id" : null;
                String prefer = String.valueOf(ex.getRequestHeaders().getFirst("Prefer"));
                boolean merge = conflictColumn != null && conflictColumn.equals(query.get("on_conflict"))
                        && prefer.contains("resolution=merge-duplicates");
                for (JsonElement e : incoming) {
                    JsonObject row = e.getAsJsonObject();
                    if (conflictColumn != null && !merge && find(rows, conflictColumn, row.get(conflictColumn)) != null) {
                        return reply(ex, 409, error("duplicate key value violates unique constraint on " + conflictColumn));
                    }
                }
                for (JsonElement e : incoming) {
                    JsonObject row = e.getAsJsonObject();
                    JsonObject existing = conflictColumn == null ? null : find(rows, conflictColumn, row.get(conflictColumn));
                    if (existing == null) {
                        // Rows are stored with whatever keys they carry and no schema check,
                        // whereas PostgREST rejects a body that names a column the table does not
                        // have.
                        rows.add(row.deepCopy());
                    } else {
                        row.entrySet().forEach(f -> existing.add(f.getKey(), f.getValue().deepCopy()));
                    }
                }
                save();
                return reply(ex, 201, null);
            }
            case "DELETE": {
                if (filters.isEmpty()) {
                    return reply(ex, 400, error("DELETE requires a filter"));
                }
                for (int i = rows.size() - 1; i >= 0; i--) {
                    if (matches(rows.get(i).getAsJsonObject(), filters)) {
                        rows.remove(i);
                    }
                }
                save();
                return reply(ex, 204, null);
            }
            default:
                return reply(ex, 405, error("Method " + method + " not supported"));
        }
    }

    /** Per quest: count of QUEST_COMPLETED events, distinct players, mean metadata.completion_time_ms (the epoch ms the
     * quest was completed) as epoch seconds, which the mod's heatmap tooltip shows as "Avg Date" (0 if none). */
    private JsonArray heatmap(JsonObject args) {
        String modpackId = text(args.get("p_modpack_id"));
        String modpackVersion = text(args.get("p_modpack_version"));
        Map<String, int[]> counts = new TreeMap<>();
        Map<String, Set<String>> players = new TreeMap<>();
        Map<String, double[]> times = new TreeMap<>(); // {sum, n}
        for (JsonElement e : tables.get(EVENTS)) {
            JsonObject ev = e.getAsJsonObject();
            String questId = text(ev.get("quest_id"));
            if (questId == null || !"QUEST_COMPLETED".equals(text(ev.get("event_type")))
                    || !Objects.equals(modpackId, text(ev.get("modpack_id")))
                    || !Objects.equals(modpackVersion, text(ev.get("modpack_version")))) {
                continue;
            }
            counts.computeIfAbsent(questId, k -> new int[1])[0]++;
            players.computeIfAbsent(questId, k -> new HashSet<>()).add(text(ev.get("player_uuid")));
            double[] t = times.computeIfAbsent(questId, k -> new double[2]);
            JsonElement meta = ev.get("metadata");
            if (meta != null && meta.isJsonObject()) {
                JsonElement ms = meta.getAsJsonObject().get("completion_time_ms");
                if (ms != null && ms.isJsonPrimitive() && ms.getAsJsonPrimitive().isNumber()) {
                    t[0] += ms.getAsDouble();
                    t[1]++;
                }
            }
        }
        JsonArray out = new JsonArray();
        for (Map.Entry<String, int[]> c : counts.entrySet()) {
            double[] t = times.get(c.getKey());
            JsonObject row = new JsonObject();
            row.addProperty("quest_id", c.getKey());
            row.addProperty("completion_count", c.getValue()[0]);
            row.addProperty("unique_players", players.get(c.getKey()).size());
            row.addProperty("avg_completion_time", t[1] == 0 ? 0.0 : t[0] / t[1] / 1000.0);
            out.add(row);
        }
        return out;
    }

    private static boolean matches(JsonObject row, Map<String, String> filters) {
        for (Map.Entry<String, String> f : filters.entrySet()) {
            // Values are compared as text, so eq.1 does not match a stored 1.0, whereas PostgREST
            // casts the filter value to the column's type before comparing.
            if (!f.getValue().equals(text(row.get(f.getKey())))) {
                return false;
            }
        }
        return true;
    }

    private static JsonObject project(JsonObject row, String[] columns) {
        JsonObject out = new JsonObject();
        for (String c : columns) {
            String col = c.trim();
            // A column that no row has comes back as null here, whereas PostgREST answers a select
            // of an unknown column with a 400 error.
            out.add(col, row.has(col) ? row.get(col) : JsonNull.INSTANCE);
        }
        return out;
    }

    private static JsonObject find(JsonArray rows, String column, JsonElement value) {
        String wanted = text(value);
        for (JsonElement e : rows) {
            if (wanted != null && wanted.equals(text(e.getAsJsonObject().get(column)))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String text(JsonElement e) {
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> out = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return out;
        }
        for (String part : raw.split("&")) {
            int eq = part.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? part : part.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8);
            out.put(k, v);
        }
        return out;
    }

    private static JsonElement readBody(HttpExchange ex) throws IOException {
        String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (text.isBlank()) {
            throw new IllegalStateException("empty body");
        }
        return JsonParser.parseString(text);
    }

    private static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("message", message);
        return o;
    }

    private static int reply(HttpExchange ex, int status, JsonElement body) throws IOException {
        if (body == null) {
            ex.sendResponseHeaders(status, -1);
            return status;
        }
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
        return status;
    }

    private void save() throws IOException {
        if (dataFile == null) {
            return;
        }
        JsonObject all = new JsonObject();
        tables.forEach(all::add);
        Path parent = dataFile.toAbsolutePath().getParent();
        Files.createDirectories(parent);
        Path tmp = Files.createTempFile(parent, "telemetry", ".tmp");
        Files.writeString(tmp, GSON.toJson(all));
        Files.move(tmp, dataFile, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }
}
