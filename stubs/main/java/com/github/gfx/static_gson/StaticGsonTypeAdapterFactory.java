package com.github.gfx.static_gson;

import com.github.gfx.static_gson.annotation.JsonSerializable;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

/**
 * Stand-in for static-gson's factory (not served by a registry): for a class marked
 * {@link JsonSerializable} it makes Gson use the {@code <Class>_StaticGsonTypeAdapter(Gson, TypeToken)}
 * beside it; other types are left to Gson.
 */
public class StaticGsonTypeAdapterFactory implements TypeAdapterFactory {

    public static StaticGsonTypeAdapterFactory newInstance() {
        return new StaticGsonTypeAdapterFactory();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        Class<? super T> rawType = type.getRawType();
        if (!rawType.isAnnotationPresent(JsonSerializable.class)) {
            return null;
        }
        try {
            Class<?> adapterClass = Class.forName(rawType.getName() + "_StaticGsonTypeAdapter", true, rawType.getClassLoader());
            return (TypeAdapter<T>) adapterClass.getConstructor(Gson.class, TypeToken.class).newInstance(gson, type);
        } catch (ReflectiveOperationException e) {
            throw new JsonParseException("no static adapter for " + rawType.getName(), e);
        }
    }
}
