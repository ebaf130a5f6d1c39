package com.telretix.browser.stub;

import java.util.Map;

/** log.php: takes a statistics report and confirms it by echoing its cv with res "1". */
class StatisticsEndpoint implements StandInServer.Endpoint {

    @Override
    public String answer(String method, String path, Map<String, String> query, String body) {
        if (!path.endsWith("/log.php")) {
            return null;
        }
        String cv = query.containsKey("cv") ? query.get("cv") : "";
        return "{\"res\":\"1\",\"cv\":\"" + cv + "\"}";
    }
}
