package com.miravel;

/*
 * Log types
 */
public enum LogType {
    /**
     * Written to the log as info, warning or error respectively.
     */
    LT_INFO, LT_WARNING, LT_ERROR;
}
