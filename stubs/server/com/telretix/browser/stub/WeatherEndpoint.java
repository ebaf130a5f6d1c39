package com.telretix.browser.stub;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The weather the card asks for, from the table in stubs/server/data/weather.tsv, in the form the
 * app parses (results[0]: currentCity, pm25, weather_data[0]: date, weather, temperature).
 * weather.php?wid=ID answers by city id; the external weather service (/telematics/v3/weather,
 * location=NAME) by place name; wexception.php takes the report of a place the app could not
 * resolve (kept with the other requests) and confirms it.
 */
class WeatherEndpoint implements StandInServer.Endpoint {

    private static final String[] WEEKDAYS = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};

    private final List<String[]> table = load();

    @Override
    public String answer(String method, String path, Map<String, String> query, String body) {
        if (path.endsWith("/wexception.php")) {
            return "{\"res\":\"1\"}";
        }
        String[] row = null;
        if (path.endsWith("/weather.php")) {
            row = find(0, query.get("wid"));
        } else if (path.equals("/telematics/v3/weather")) {
            String name = query.getOrDefault("location", "");
            row = find(1, name);
            if (row == null && name.length() > 1 && "市区县".indexOf(name.charAt(name.length() - 1)) >= 0) {
                row = find(1, name.substring(0, name.length() - 1));
            }
        } else {
            return null;
        }
        if (row == null) {
            return "{\"error\":-3,\"status\":\"No result available\",\"results\":[]}";
        }
        LocalDate today = LocalDate.now();
        String date = WEEKDAYS[today.getDayOfWeek().getValue() - 1] + " " + today.getMonthValue() + "月"
                + today.getDayOfMonth() + "日 (实时：" + row[3] + "℃)";
        String pm25 = "-".equals(row[6]) ? "" : row[6];
        return "{\"error\":0,\"status\":\"success\",\"date\":\"" + today + "\",\"results\":[{\"currentCity\":\""
                + row[1] + "\",\"pm25\":\"" + pm25 + "\",\"weather_data\":[{\"date\":\"" + date
                + "\",\"weather\":\"" + row[2] + "\",\"temperature\":\"" + row[4] + " ~ " + row[5] + "℃\"}]}]}";
    }

    /** The first row whose column equals the value. */
    private String[] find(int column, String value) {
        for (String[] row : table) {
            if (row[column].equals(value)) {
                return row;
            }
        }
        return null;
    }

    private static List<String[]> load() {
        List<String[]> rows = new ArrayList<>();
        try {
            for (String line : Files.readAllLines(Paths.get("stubs/server/data/weather.tsv"), StandardCharsets.UTF_8)) {
                if (!line.isEmpty() && !line.startsWith("#")) {
                    rows.add(line.split("\t"));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("weather table missing", e);
        }
        return rows;
    }
}
