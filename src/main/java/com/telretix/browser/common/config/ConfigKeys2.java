/*
 * Names of the stored settings, including the scheduled night-mode start and end times with their
 * defaults, written as "HH : mm".
 */
package com.telretix.browser.common.config;

public class ConfigKeys2 {
    public static final String LAST_CHECK_DATE = "LAST_CHECK_DATE";
    public static final String OPTION_A = "OPTION_A";
    public static final String OPTION_B = "OPTION_B";

    /** Scheduled night mode, as "HH : mm". */
    public static final String START_TIME = "NIGHT_MODE_START_TIME";
    public static final String END_TIME = "NIGHT_MODE_END_TIME";
    public static final String DEFAULT_START_TIME = "22 : 00";
    public static final String DEFAULT_END_TIME = "06 : 00";
}
