package com.caldeno.user.utils;

import retrofit2.Converter;

/**
 * The converter factory BNClient adds first. It claims no type, so the scalars and Gson converters
 * added after it handle every call.
 */
public class MyJsonConverter extends Converter.Factory {

    public static Converter.Factory create() {
        return new MyJsonConverter();
    }
}
