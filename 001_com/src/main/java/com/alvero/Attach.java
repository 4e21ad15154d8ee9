/*
 * Routes a command line to one of three entry points by its first argument: "-host-server" hands
 * all arguments to RpcHandler, "-attach" takes an optional PID and startup options and calls
 * AttachTool.attach, and anything else, including no arguments, goes to AgentAttacher.
 */
package com.alvero;

import com.alvero.attach.AttachTool;
import com.alvero.rpc.RpcHandler;

import org.jetbrains.annotations.NotNull;

public final class Attach {
    public static @NotNull final String hostServerFlag = "-host-server";
    public static @NotNull final String attachFlag = "-attach";

    public static void main(String[] args) {
        if (args.length >= 1 && args[0].equals(hostServerFlag)) {
            RpcHandler.main(args);
        } else if (args.length >= 1 && args[0].equals(attachFlag)) {
            // args[0] is the flag itself, so at most three elements fit (flag, PID, options); a
            // fourth prints the usage lines and exits with status 1.
            if (args.length > 3) {
                System.out.println("Invalid command line" +
                        "\n" +
                        "Usage: " + args[0] +
                        "\n" +
                        "   or: " + args[0] + " PID" +
                        "\n" +
                        "   or: " + args[0] + " PID startup_options"
                );
                System.exit(1);
                return;
            }

            // Absent trailing arguments become null, so "-attach" alone passes (null, null) and
            // "-attach 1234" passes ("1234", null).
            String pid = args.length > 1 ? args[1] : null;
            String startupOptions = args.length > 2 ? args[2] : null;

            AttachTool.attach(pid, startupOptions);
        } else {
            AgentAttacher.main(args);
        }
    }
}
