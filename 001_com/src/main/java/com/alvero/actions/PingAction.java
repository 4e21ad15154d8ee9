/*
 * Adds a menu entry that, when chosen, sends one HTTPS request to a fixed host through the proxy
 * from the shared AppSettings and prints the status code and body to standard output.
 */
package com.alvero.actions;

import com.alvero.ak.action.MenuAction;
import com.alvero.snapshotsettings.AppSettings;
import com.alvero.ui.context.ActionContext;
import com.alvero.executor.ConditionWaiter;
import com.alvero.util2.http.HttpRequest;
import com.alvero.support.net.Protocol;
import com.alvero.util2.net.SitePage;

import org.jetbrains.annotations.NotNull;

public class PingAction extends MenuAction {
    @NotNull
    private final AppSettings settings;

    public PingAction(@NotNull AppSettings settings) {
        this.settings = settings;
        setText("Ping www.contoso.example");
    }

    @Override public void performAction(@NotNull ActionContext context) {
        ConditionWaiter.runAsync(() -> {
            SitePage page = new SitePage(Protocol.HTTPS, "www.contoso.example");
            HttpRequest request = new HttpRequest(page);
            // Proxy settings are read at each run, so a change in AppSettings applies to the next
            // ping.
            request.setProxy(settings.getProxySettings());
            request.setTimeout(1000);
            int statusCode = request.send().getStatusCode();
            System.out.println("status=" + statusCode + "; content=" + request.getContent());
        });
    }
}
