/*
 * Talks to a license server to activate, check, update and deactivate a License. Each operation
 * builds a request from AgentSettings or License data plus host values from Natives. send turns
 * the request into a Call aimed at the address in the shared HostConfig, runs it and finishes it.
 * Activation goes through ActivationAttempt, which sorts the reply into a transport failure, an
 * error message or an ActivationRecord; activate then turns these into ServiceException,
 * LicenseException or a new License. Check and deactivate only report whether the server answered
 * with the OK code, while updateActivation parses the JSON reply into an UpdateResult or null.
 */
package com.alvero.p;

import com.alvero.Natives;
import com.alvero.ag.ConfigKey;
import com.alvero.ag.EndpointFactory;
import com.alvero.support.JsonConfig;
import com.alvero.ag.NumberParser;
import com.alvero.ag.ParseException;
import com.alvero.ag.StringCodec;
import com.alvero.ag.e.JsonUtils;
import com.alvero.ag.f.Call;
import com.alvero.ag.f.Endpoint;
import com.alvero.ag.f.ResultCode;
import com.alvero.util2.log.Log;
import com.alvero.util2.Checks;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.y.b.ActivationRequest;
import com.alvero.y.b.CheckRequest;
import com.alvero.y.b.DeactivationRequest;
import com.alvero.y.b.EvalRequest;
import com.alvero.y.b.Request;
import com.alvero.y.b.UpdateRequest;
import com.alvero.z.HostConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class ActivationManager {
    /**
     * Supplies the server address for every Call and stays fixed for the manager's lifetime.
     */
    @NotNull
    private final HostConfig hostConfig;

    public ActivationManager(@NotNull HostConfig hostConfig) {
        this.hostConfig = hostConfig;
    }

    /**
     * Wraps the built request in a Call aimed at the HostConfig address with a fixed timeout value
     * of 10000; the call is not run here.
     */
    @NotNull
    private Call createCall(@NotNull Request request) {
        Call call = new Call(request.build());
        call.setAddress(this.hostConfig.getAddress());
        call.setTimeout(10000);
        return call;
    }

    /**
     * Runs the call and then finishes it before returning, so getCode and getBody are read from a
     * completed Call; an IOException from either step reaches the caller.
     */
    @NotNull
    public Call send(@NotNull Request request) throws IOException {
        Call call = createCall(request);
        call.execute();
        call.finish();
        return call;
    }

    /**
     * True only when send completes without IOException and the reply code equals
     * ResultCode.OK.code; an IOException and any other code both give false, so callers cannot
     * tell a network error from a refusal.
     */
    private boolean isSuccessful(@NotNull Request request) {
        try {
            Call call = send(request);
            return call.getCode() == ResultCode.OK.code;
        } catch (IOException unused) {
            return false;
        }
    }

    @NotNull
    public License activate(@NotNull AgentSettings agentSettings) {
        return activate(agentSettings, false);
    }

    /**
     * Shared by activate (flag false) and activateWithLock (flag true), and the flag goes
     * unchanged into the ActivationRequest. The checks run in a fixed order: a transport failure
     * becomes ServiceException carrying the request, and a server or parse error becomes
     * LicenseException with its message. Only when both are null is the record used to build a
     * License whose product comes from the record's license text.
     */
    @NotNull
    private License activate(@NotNull AgentSettings agentSettings, boolean z) {
        ActivationAttempt activationAttempt = new ActivationAttempt(agentSettings, z);
        if (activationAttempt.failure != null) {
            throw new ServiceException(activationAttempt.failure);
        } else if (activationAttempt.errorMessage != null) {
            throw new LicenseException(activationAttempt.errorMessage);
        } else {
            ActivationRecord activationRecord = Checks.notNull(activationAttempt.record);
            Product fromLicenseText = ProductInfo.fromLicenseText(activationRecord.getLicenseText());
            License license = new License(agentSettings, activationRecord, fromLicenseText);
            // Server messages are attached on success too, so the caller sees notices sent along
            // with a good activation.
            license.setMessages(activationAttempt.messages);
            return license;
        }
    }

    /**
     * Short-circuits: an inactive license returns false without contacting the server.
     */
    public boolean isValid(@NotNull License license) {
        return license.isActive() && isSuccessful(buildCheckRequest(license));
    }

    /**
     * Uses the same endpoint resolution as activation plus the license's session key, and returns
     * false on any IOException or non-OK code instead of throwing.
     */
    public boolean deactivate(@NotNull License license) {
        AgentSettings settings = license.getSettings();
        return isSuccessful(new DeactivationRequest(resolveKey(settings), license.getSessionKey(), Natives.getHostId(), ProductInfo.getProductName(), Natives.getPid()));
    }

    @NotNull
    public License activateWithLock(@NotNull AgentSettings agentSettings) {
        return activate(agentSettings, true);
    }

    /**
     * Returns null when send throws IOException, when the body cannot be parsed, or when the
     * result is internal_error or unknown. It returns an UpdateResult with success true for a
     * result exactly equal to ok, and false for one starting with activation_error.
     */
    @Nullable
    public UpdateResult updateActivation(@NotNull AgentSettings agentSettings, @NotNull License license) {
        UpdateRequest updateRequest = new UpdateRequest(resolveKey(agentSettings), license.getSessionKey(), Natives.getHostId(), ProductInfo.getProductName());
        String str = null;
        // These stay 0 and null when send throws, so the log line below still has values to print.
        int i = 0;
        IOException exc = null;
        try {
            Call send = send(updateRequest);
            i = send.getCode();
            str = send.getBody();
        } catch (IOException e) {
            exc = e;
        }
        String orEmpty = NumberParser.orEmpty(str);
        // This is logged before the exception check, so a failed call logs code=0 with the
        // normalized text.
        Log.info("message=" + describe(agentSettings, i, orEmpty));
        if (exc != null) {
            Log.warn("Cannot update activation", exc);
            return null;
        }
        try {
            JsonDocument document = JsonDocument.parse(orEmpty);
            String field = document.getField("result");
            String field2 = document.getText("payload");
            // parseMessages handles its own errors and returns an empty list, so a bad messages
            // field never turns a good update into null.
            List<? extends ServerMessage> parseMessages = parseMessages(document.getOptionalField("messages"));
            // ok is matched exactly, while the error kinds are matched by prefix, so a result such
            // as activation_error_x still counts as an activation error.
            if (field.equals("ok")) {
                return new UpdateResult(true, field2, parseMessages);
            }
            if (field.startsWith("activation_error")) {
                return new UpdateResult(false, field2, parseMessages);
            }
            if (field.startsWith("internal_error")) {
                Log.info("Server reported internal error: " + field2);
            } else {
                Log.info("Unexpected response from server: " + orEmpty);
            }
            return null;
        } catch (ParseException e2) {
            Log.error("Response could not be parsed; serializedResponse=\"" + orEmpty + "\"", e2);
            return null;
        }
    }

    /**
     * Shortens a logged body by replacing everything between the first AM and the next MA after it
     * with three dots, keeping both markers. Without both markers the text is returned unchanged.
     * Example: xAMabcMAy becomes xAM...y.
     */
    @NotNull
    private static String elideSecret(@NotNull String str) {
        int indexOf = str.indexOf("AM");
        if (indexOf == -1) {
            return str;
        }
        int indexOf2 = str.indexOf("MA", indexOf);
        if (indexOf2 == -1) {
            return str;
        }
        return str.substring(0, indexOf + "AM".length()) + "..." + str.substring(indexOf2 + "MA".length());
    }

    /**
     * Null means the reply had no messages field and gives an empty list. Otherwise the value is
     * decoded by StringCodec and read as a JSON list of ServerMessage. Any Throwable there is
     * logged and also gives an empty list, so message parsing never fails the caller.
     */
    @NotNull
    private static List<? extends ServerMessage> parseMessages(@Nullable String str) {
        if (str == null) {
            return List.of();
        }
        try {
            return JsonUtils.fromJson(JsonConfig.DEFAULT, StringCodec.decode(str), ArrayList.class, ServerMessage.class);
        } catch (Throwable th) {
            Log.error("Cannot read server messages; " + str, th);
            return List.of();
        }
    }

    /**
     * Produces shls=<value>;  code=<code>; text=<elided body>, with two spaces before code. A null
     * settings prints shls=null, and the body passes through elideSecret first.
     */
    @NotNull
    private static String describe(@Nullable AgentSettings agentSettings, int i, @NotNull String str) {
        return "shls=" + (agentSettings != null ? agentSettings.getShls() : null) + ";  code=" + i + "; text=" + elideSecret(str);
    }

    @NotNull
    private static CheckRequest buildCheckRequest(@NotNull License license) {
        return new CheckRequest(resolveKey(license.getSettings()), license.getSessionKey(), Natives.getHostId(), ProductInfo.getProductName());
    }

    /**
     * Requires a server URL (Checks.notNull on it, result unused) and returns the settings'
     * endpoint. When none is set, it falls back to EndpointFactory.create with an empty string.
     */
    @NotNull
    private static Endpoint resolveKey(@NotNull AgentSettings agentSettings) {
        Checks.notNull(agentSettings.getServerUrl());
        Endpoint endpoint = agentSettings.getEndpoint();
        if (endpoint == null) {
            endpoint = EndpointFactory.create("");
        }
        return endpoint;
    }

    /**
     * Builds the evaluation request endpoint from the default endpoint and Natives.getEvalId
     * without sending anything.
     */
    @NotNull
    public static Endpoint createEvalRequest() {
        return new EvalRequest(EndpointFactory.create(""), Natives.getEvalId()).build();
    }

    /**
     * Performs one activation round trip in its constructor. At most one of failure, errorMessage
     * and record ends up non-null: failure for a transport error, errorMessage for a server or
     * parse problem, and record after an ok result. It is an inner class because it sends through
     * the enclosing manager.
     */
    public final class ActivationAttempt {
        /**
         * The built activation request; failure refers to this same object when sending fails.
         */
        @NotNull
        public final Endpoint request;
        @Nullable
        public final ActivationRecord record;
        /**
         * Not final: it starts empty and is replaced only when the reply parses.
         */
        @NotNull
        public List<? extends ServerMessage> messages;
        @Nullable
        public final String errorMessage;
        @Nullable
        public final Endpoint failure;

        public ActivationAttempt(@NotNull AgentSettings agentSettings, boolean z) {
            String str;
            IOException iOException;
            Endpoint resolveKey = ActivationManager.resolveKey(agentSettings);
            ActivationRequest activationRequest = new ActivationRequest(resolveKey, agentSettings.getSessionKey(), Natives.getHostId(), "Examplesoft .NET Profiler 2025.9-b193", ProductInfo.getProductName(), ProductConstants.CLIENT_ID, Natives.getPid(), z, Natives.getHostName(), ConfigKey.DEFAULT.get(""));
            this.messages = List.of();
            this.request = activationRequest.build();
            // The code stays 0 and the body empty unless send succeeds; str2 is later reused to
            // hold the payload once the JSON is parsed.
            int i = 0;
            String str2 = "";
            ParseException exc = null;
            try {
                Call send = ActivationManager.this.send(activationRequest);
                i = send.getCode();
                str2 = send.getBody();
                iOException = null;
            } catch (IOException e) {
                iOException = e;
            }
            Log.info("Activate; code=" + i);
            // An IOException ends the attempt here, before any parsing; every final field is still
            // assigned, since Java requires it before the early return.
            if (iOException != null) {
                Log.warn("Activation failed with IOException", iOException);
                this.record = null;
                this.errorMessage = null;
                this.failure = this.request;
                return;
            }
            try {
                JsonDocument parse = JsonDocument.parse(str2);
                String field = parse.getField("result");
                String field2 = parse.getText("payload");
                this.messages = ActivationManager.parseMessages(parse.getOptionalField("messages"));
                str = field;
                str2 = field2;
            } catch (ParseException exc2) {
                exc = exc2;
                str = "";
            }
            // Parse errors are checked first. A result of ok stores the ActivationRecord parsed
            // from the payload, internal_error puts a service-error line before the payload,
            // activation_error uses the payload as the message, and any other result gives invalid
            // response.
            if (exc != null) {
                Log.debug(exc);
                this.record = null;
                this.errorMessage = "response cannot be parsed";
                this.failure = null;
            } else if (str.equals("ok")) {
                this.record = ActivationRecord.parse(str2);
                this.errorMessage = null;
                this.failure = null;
            } else {
                this.record = null;
                if (str.startsWith("internal_error")) {
                    this.errorMessage = "Activation failed due to a service error.\n\n" + str2;
                    this.failure = null;
                } else if (str.startsWith("activation_error")) {
                    this.errorMessage = str2;
                    this.failure = null;
                } else {
                    this.errorMessage = "invalid response";
                    this.failure = null;
                }
            }
        }
    }

    /**
     * Immutable outcome of updateActivation: the success flag, the server's payload text and any
     * server messages.
     */
    public static final class UpdateResult {
        public final boolean success;
        @NotNull
        public final String payload;
        @NotNull
        public final List<? extends ServerMessage> messages;

        public UpdateResult(boolean z, @NotNull String str, @NotNull List<? extends ServerMessage> list) {
            this.success = z;
            this.payload = str;
            this.messages = list;
        }
    }
}
