package com.telretix.browser.common.config;

public class ConfigKeys2 {
    public static final String LAST_CHECK_DATE = "LAST_CHECK_DATE";
    public static final String OPTION_A = "OPTION_A";
    public static final String OPTION_B = "OPTION_B";
}
