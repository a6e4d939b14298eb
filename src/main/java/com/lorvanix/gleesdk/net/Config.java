/*
 * Holds a mutable base address, initially empty, that NetUtil prefixes to each request path.
 */
package com.lorvanix.gleesdk.net;

public class Config {
    public static String BASE_URL = "";

}
