package com.lorvanix.gleesdk.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Util {
    /**
     * The account server's CreatedAtUtc format, always in UTC.
     */
    private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Lowercase hex of the UTF-8 bytes' MD5, 32 characters.
     */
    public static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The device's locale as an Accept-Language value, e.g. "en-US".
     */
    public static String getLanguageHeader() {
        Locale l = Locale.getDefault();
        return l.getCountry().isEmpty() ? l.getLanguage() : l.getLanguage() + "-" + l.getCountry();
    }

    /**
     * Epoch milliseconds of a UTC time string; 0 when it can't be read.
     */
    public static long timeStringToLong(String utc) {
        try {
            return utcFormat().parse(utc).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * The same time in the device's time zone and format; the input as it is when it can't be
     * read.
     */
    public static String timeStringUTC2Local(String utc) {
        try {
            Date d = utcFormat().parse(utc);
            return new SimpleDateFormat(TIME_FORMAT, Locale.US).format(d);
        } catch (ParseException e) {
            return utc;
        }
    }

    private static SimpleDateFormat utcFormat() {
        SimpleDateFormat f = new SimpleDateFormat(TIME_FORMAT, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f;
    }
}
