package com.telretix.browser.common.constants;

import com.telretix.browser.config.AppConfig;

public class ConfigKeys {
    /** Whether the server turns the news cards on. */
    public static final String NEWS_CONFIG_URL = AppConfig.apiServerUrl + "func.php?mp=android&type=newsConfig";
}
