package com.alvero.clr.attach;

import com.alvero.clr.JsonSerialized;

/**
 * JSON-serialized message.
 **/
@JsonSerialized
public class ResultBase {
}
