package com.telretix.browser.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

/**
 * switch.php: the server's switches (banner, hot card, float view, saving passwords) from
 * stubs/server/data/switch.json. Each switch comes with its data and "enabled" set when the
 * request's channel (cid) is one the file lists for it.
 */
class SwitchEndpoint implements StandInServer.Endpoint {

    private static final File DATA = new File("stubs/server/data/switch.json");

    @Override
    public String answer(String method, String path, Map<String, String> query, String body) {
        if (!path.endsWith("/switch.php") || !"switch".equals(query.get("type"))) {
            return null;
        }
        JsonObject switches;
        try {
            switches = JsonParser.parseString(new String(Files.readAllBytes(DATA.toPath()), StandardCharsets.UTF_8))
                    .getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("stand-in data missing: " + DATA, e);
        }
        switches.remove("comment");
        for (Map.Entry<String, JsonElement> entry : switches.entrySet()) {
            JsonObject item = entry.getValue().getAsJsonObject();
            boolean on = false;
            for (JsonElement channel : item.remove("channels").getAsJsonArray()) {
                on |= channel.getAsString().equals(query.get("cid"));
            }
            item.addProperty("enabled", on);
        }
        return switches.toString();
    }
}
