package com.dorlavik.app.utils;

/**
 * Values shared across the app: the preferences file name, and which group chat is on screen
 * (set by GroupChatActivity, read by MyFirebaseMessagingService to hold back its notifications).
 */
public class Constant {
    public static final String PREFS_NAME = "DorlavikPrefs";

    /**
     * Both fields are static, so they live only as long as the process.
     */
    public static boolean isChatScreenOpen = false;

    public static String idIfChatScreenOpen = "";
}
