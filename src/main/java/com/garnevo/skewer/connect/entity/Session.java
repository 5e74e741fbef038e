/*
 * Carries the session code read from the JSON code key, which Connect passes to the session
 * callback.
 */
package com.garnevo.skewer.connect.entity;

import com.github.gfx.static_gson.annotation.JsonSerializable;
import com.google.gson.FieldNamingPolicy;

/**
 * Generated session code.
 */
@JsonSerializable(fieldNamingPolicy = FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
public class Session {
    String code;

    public String getCode() {
        return code;
    }
}
