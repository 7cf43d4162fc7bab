/*
 * Stand-in for the deals API, which can't be had here: a small HTTP server on this machine that
 * answers the two calls RFDeal makes from the deals in stubs/dealsapi/deals.json, read anew on
 * every request. Start it alone with the README's command; the tests start it in their process.
 */
package com.norroria.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DealsApi {

    public static final File DEALS = new File("stubs/dealsapi/deals.json");
    private final HttpServer server;
    private final File deals;

    public DealsApi(int port, File deals) throws IOException {
        this.deals = deals;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // deals.json gives the deals oldest first, trendy.json most up-votes first.
        server.createContext("/api/deals.json", exchange -> answer(exchange,
                Comparator.comparing((JsonObject deal) -> deal.get("created_at").getAsString())));
        server.createContext("/api/deals/category/trendy.json", exchange -> answer(exchange,
                Comparator.comparing((JsonObject deal) -> -deal.getAsJsonObject("votes").get("ups").getAsInt())));
    }

    public DealsApi start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange, Comparator<JsonObject> order) throws IOException {
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String createdAt = query.getOrDefault("createdAt", "");
        List<JsonObject> kept = new ArrayList<>();
        try (Reader reader = Files.newBufferedReader(deals.toPath(), StandardCharsets.UTF_8)) {
            for (JsonElement deal : new JsonParser().parse(reader).getAsJsonArray()) {
                // Dates are "yyyy-MM-dd HH:mm:ss", so text order is time order.
                if (createdAt.isEmpty() || deal.getAsJsonObject().get("created_at").getAsString().compareTo(createdAt) > 0) {
                    kept.add(deal.getAsJsonObject());
                }
            }
        }
        kept.sort(order);
        if (query.containsKey("perPage")) {
            int perPage = Integer.parseInt(query.get("perPage"));
            int from = (Integer.parseInt(query.getOrDefault("page", "1")) - 1) * perPage;
            kept = kept.subList(Math.min(from, kept.size()), Math.min(from + perPage, kept.size()));
        }
        if (kept.isEmpty()) {
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
            return;
        }
        JsonArray page = new JsonArray();
        kept.forEach(page::add);
        byte[] body = page.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> query(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] nameValue = pair.split("=", 2);
                query.put(URLDecoder.decode(nameValue[0], "UTF-8"), nameValue.length > 1 ? URLDecoder.decode(nameValue[1], "UTF-8") : "");
            }
        }
        return query;
    }

    /**
     * Arguments: the port (that of the app's api_endpoint setting, 8642) and the deals file.
     */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8642;
        new DealsApi(port, args.length > 1 ? new File(args[1]) : DEALS).start();
        System.out.println("Deals API stand-in on http://localhost:" + port);
    }
}
