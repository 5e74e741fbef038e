package com.github.gfx.static_gson.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for static-gson's annotation (not served by a registry): marks a generated adapter and
 * names its generator.
 */
@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.TYPE)
public @interface StaticGsonGenerated {
    String value();
}
