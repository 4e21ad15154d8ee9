/*
 * A result whose JSON "result" key maps onto success; a missing key leaves it false.
 */
package com.alvero.clr.attach;

import com.google.gson.annotations.SerializedName;
import com.alvero.clr.JsonSerialized;

/**
 * JSON-serialized message.
 **/
@JsonSerialized
public class BooleanResult extends ResultBase {

    @SerializedName("result")
    public boolean success;
}
