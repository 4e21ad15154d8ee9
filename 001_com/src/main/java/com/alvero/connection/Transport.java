/*
 * Starts the AWS CLI command ssm start-session to forward a free local port to a port on an
 * instance, waits until that local port accepts connections and returns its loopback endpoint. The
 * CLI process is kept until close destroys it; on failure it is destroyed at once and a
 * BaseSshException carries the CLI's output.
 */
package com.alvero.connection;

import com.alvero.ProfilerConfig;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.support.AddressUtils;
import com.alvero.support.TimerHolder;
import com.alvero.support.ToolProcess;
import com.alvero.support.Utils;
import com.alvero.ag.log.Logger2;
import lombok.SneakyThrows;

import java.io.Closeable;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Instant;
import java.util.ArrayList;

public class Transport implements Closeable
{
    private static final @NotNull String AWS_CLI_LOG_PREFIX = "[AWS CLI] ";

    private final @NotNull AwsTunnelSettings config;
    private @Nullable2 Process process;

    public Transport(@NotNull AwsTunnelSettings config)
    {
        this.config = config;
    }

    /**
     * SneakyThrows lets the checked BaseSshException leave this method without a throws clause.
     */
    @SneakyThrows
    public @NotNull HostInfo startPortForward(int port)
    {
        int localPort;
        // Binding to port 0 makes the system choose a free port; the socket is closed again so the
        // CLI can bind that port itself.
        try (var serverSocket = new ServerSocket(0))
        {
            localPort = serverSocket.getLocalPort();
        }
        catch (Throwable e)
        {
            throw new RuntimeException(e);
        }

        var command = new ArrayList<String>();
        command.add("aws");
        command.add("ssm");
        command.add("start-session");
        // Region and profile are added only when not blank, so the CLI falls back to its own
        // defaults.
        if (!config.getRegion().isBlank())
        {
            command.add("--region");
            command.add(config.getRegion());
        }
        if (!config.getProfile().isBlank())
        {
            command.add("--profile");
            command.add(config.getProfile());
        }
        command.add("--target");
        command.add(config.getInstanceId());
        command.add("--document-name");
        command.add("AWS-StartPortForwardingSession");
        command.add("--parameters");
        // On Windows the quotes are escaped with backslashes so the JSON keeps them on the command
        // line. Example: port 8849 and local port 50000 give
        // {"portNumber":["8849"],"localPortNumber":["50000"]}.
        if (ProfilerConfig.isWindows)
        {
            command.add("{\\\"portNumber\\\":[\\\"" + port + "\\\"],\\\"localPortNumber\\\":[\\\"" + localPort + "\\\"]}");
        }
        else
        {
            command.add("{\"portNumber\":[\"" + port + "\"],\"localPortNumber\":[\"" + localPort + "\"]}");
        }
        // Space-joined text used only for the log line; the process gets the list itself.
        var commandString = new StringBuilder();
        for (var part : command)
        {
            commandString.append(part);
            commandString.append(" ");
        }
        Logger2.info(AWS_CLI_LOG_PREFIX + "start: " + commandString);

        var tool = new ToolProcess(command);
        var errorDetails = new StringBuilder();
        // Each output line is logged and collected, joined without separators, to become the
        // detail of a failure.
        tool.setOutputListener(line -> {
            Logger2.info(AWS_CLI_LOG_PREFIX + line);
            errorDetails.append(line);
        });
        var holder = new TimerHolder<Process>();
        try
        {
            tool.start(holder);
        }
        catch (Throwable ex)
        {
            throw new BaseSshException("AWS CLI has failed", ex.getMessage(), ex);
        }
        process = holder.getNonNull();
        var address = new InetSocketAddress(AddressUtils.getLoopbackHostAddress(), localPort);
        // Polls for up to 30 seconds, stopping early if the CLI exits; each failed try uses up to
        // 500 ms to connect plus a 500 ms sleep.
        var deadline = Instant.now().plusSeconds(30);
        boolean success = false;
        // wait until the forwarded local port accepts connections
        while (Instant.now().isBefore(deadline) && process.isAlive())
        {
            try (var socket = new Socket())
            {
                socket.connect(address, 500);
                success = true;
                break;
            }
            catch (Throwable ignored)
            {
                Utils.sleep(500);
            }
        }
        // Reached on timeout or an early exit of the CLI: the process is destroyed and its
        // collected output is reported.
        if (!success)
        {
            process.destroy();
            String details = errorDetails.toString();
            throw new BaseSshException("AWS CLI has failed", details, null);
        }

        return new HostInfo(AddressUtils.getLoopbackHostAddress(), localPort);
    }

    @Override
    public void close()
    {
        // Clearing the field makes repeated close calls do nothing.
        if (process != null)
        {
            process.destroy();
            process = null;
        }
    }
}
