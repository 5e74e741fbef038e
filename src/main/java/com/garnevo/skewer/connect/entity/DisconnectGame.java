/*
 * Carries the game_id returned when a game is disconnected, which Connect hands to the disconnect
 * callback.
 */
package com.garnevo.skewer.connect.entity;

import com.github.gfx.static_gson.annotation.JsonSerializable;
import com.google.gson.FieldNamingPolicy;

/**
 * Entity for the game that was disconnected.
 */
@JsonSerializable(fieldNamingPolicy = FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
public class DisconnectGame {

    String gameId;

    public String getGameId() {
        return gameId;
    }
}
