/*
 * Builds one Gson that encodes @JsonSerializable classes through their generated static adapters
 * and writes each Date as whole seconds since the epoch. It also wraps that Gson as a Retrofit
 * converter factory, so API bodies and tokens use the same date format.
 */
package com.garnevo.skewer.json;

import com.github.gfx.static_gson.StaticGsonTypeAdapterFactory;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import retrofit2.Converter;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The Gson shared by tokens and API entities: the static adapters of @JsonSerializable classes,
 * and dates as JWT NumericDate (whole seconds since the epoch).
 */
public class XflagGson {

    public static final Gson TOKEN_GSON = new GsonBuilder()
            .registerTypeAdapterFactory(StaticGsonTypeAdapterFactory.newInstance())
            .registerTypeAdapter(Date.class, new NumericDateAdapter().nullSafe())
            .create();

    private XflagGson() {
    }

    public static Converter.Factory getConverterFactory() {
        return GsonConverterFactory.create(TOKEN_GSON);
    }

    private static class NumericDateAdapter extends TypeAdapter<Date> {
        @Override
        public void write(JsonWriter out, Date value) throws IOException {
            // Milliseconds are truncated: 1500 ms is written as 1, so a round trip through read
            // gives back 1000 ms.
            out.value(TimeUnit.MILLISECONDS.toSeconds(value.getTime()));
        }

        @Override
        public Date read(JsonReader in) throws IOException {
            // A fractional value such as 1.5 cannot be read as a long, so nextLong fails on it
            // instead of rounding.
            return new Date(TimeUnit.SECONDS.toMillis(in.nextLong()));
        }
    }
}
