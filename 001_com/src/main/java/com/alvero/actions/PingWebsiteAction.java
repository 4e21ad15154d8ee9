/*
 * Sends one HTTPS request to a fixed host on a background task and prints the status code and
 * response content to standard output.
 */
package com.alvero.actions;

import com.alvero.annotations.NotNull;
import com.alvero.ui.context.ActionContext;
import com.alvero.ae.action.AppAction;
import com.alvero.ag.concurrent.TaskExecutor;
import com.alvero.support.http.HttpRequest;
import com.alvero.support.net.Protocol;
import com.alvero.support.net.ServerAddress;
import com.alvero.settings.ProfilerContext;

public class PingWebsiteAction extends AppAction {

    @NotNull
    private final ProfilerContext settings;

    public PingWebsiteAction(@NotNull ProfilerContext settings) {
        super();
        this.settings = settings;
        setName("Ping www.acme.example");
    }

    @Override
    public void perform(@NotNull ActionContext context) {
        TaskExecutor.runTask(() -> {
            ServerAddress address = new ServerAddress(Protocol.HTTPS, "www.acme.example");
            HttpRequest request = new HttpRequest(address);
            // The request uses the network settings held by the profiler context rather than its
            // own defaults.
            request.setNetworkSettings(settings.getNetworkSettings());
            request.setTimeout(1000);
            int status = request.getStatusCode();
            // Nothing is returned to the UI; this console line is the only output.
            System.out.println("status=" + status + "; content=" + request.getContent());
        });
    }
}
