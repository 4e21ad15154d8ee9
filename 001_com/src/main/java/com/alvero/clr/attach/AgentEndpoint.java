/*
 * Holds a port and an optional IP address read from a JSON result. The getters return the raw
 * fields, and the address may be null.
 */
package com.alvero.clr.attach;

import com.google.gson.annotations.SerializedName;
import com.alvero.clr.JsonSerialized;

import org.jetbrains.annotations.Nullable;

/**
 * JSON-serialized message.
 **/
@JsonSerialized
public class AgentEndpoint extends ResultBase {

    /**
     * Gson maps the JSON key "port" onto this field. If the key is absent, the field stays 0.
     */
    @SerializedName("port")
    public int myPort;

    @SerializedName("ipAddress")
    public @Nullable String ipAddress;

    public int getPort() {
        return myPort;
    }

    @Nullable
    public String getIpAddress() {
        return ipAddress;
    }
}
