package com.github.gfx.static_gson.annotation;

import com.google.gson.FieldNamingPolicy;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for static-gson's annotation (not served by a registry): marks a class whose
 * {@code <Class>_StaticGsonTypeAdapter} sits beside it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface JsonSerializable {
    FieldNamingPolicy fieldNamingPolicy() default FieldNamingPolicy.IDENTITY;
}
