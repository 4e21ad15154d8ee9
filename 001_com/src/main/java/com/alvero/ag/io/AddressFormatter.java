/*
 * Turns a socket address into text: host:port when unresolved or when the host name equals the
 * numeric address, otherwise name/address:port.
 */
package com.alvero.ag.io;

import com.alvero.annotations.NotNull;

import java.net.InetSocketAddress;

@SuppressWarnings({"unused", "WeakerAccess"}) public class AddressFormatter {
    @NotNull
    public static String format(@NotNull final InetSocketAddress address) {
        final String result;
        if (address.isUnresolved()) {
            result = address.getHostString() + ':' + address.getPort();
        } else {
            // getHostName may do a reverse lookup, and when no name is found it returns the
            // numeric text, which the equality check below collapses into one part.
            final String h = address.getHostName();
            final String s = address.getAddress().getHostAddress();

            if (s.equals(h)) {
                result = h + ':' + address.getPort();
            } else {
                result = h + '/' + s + ':' + address.getPort();
            }
        }
        assert result != null;
        return result;
    }
}
