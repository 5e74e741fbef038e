/*
 * Holds one game connected with the user as read from JSON, with fields mapped from snake_case
 * keys such as game_user_id. connectedAt is kept as a plain string.
 */
package com.garnevo.skewer.connect.entity;

import com.github.gfx.static_gson.annotation.JsonSerializable;
import com.google.gson.FieldNamingPolicy;

/**
 * Entity for game information connected with user.
 */
@JsonSerializable(fieldNamingPolicy = FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
public class ConnectedGame {

    String gameId;

    String gameUserId;

    String connectedAt;

    public String getGameId() {
        return gameId;
    }

    public String getGameUserId() {
        return gameUserId;
    }

    public String getConnectedAt() {
        return connectedAt;
    }
}
