/*
 * Talks to a license server over HTTP to activate a key, check that a floating license or a
 * running process is still valid, and refresh an activation. Every request goes through send,
 * which applies the context's connection settings and a fixed timeout. Activation runs inside the
 * ActivationAttempt constructor, whose final fields record at most one of a network failure, error
 * text or parsed activation data. performActivate turns those fields into an exception or an
 * ActivatedLicense. Server replies are JSON with a result code, a payload and optional encoded
 * messages.
 */
package com.alvero.license;

import com.alvero.Natives;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.annotations.Preconditions;
import com.alvero.requests.ActivateRequest;
import com.alvero.requests.AliveRequest;
import com.alvero.requests.DetachRequest;
import com.alvero.requests.EvalRequest;
import com.alvero.requests.Request;
import com.alvero.requests.UpdateRequest;
import com.alvero.support.Crypto;
import com.alvero.support.JsonConfig;
import com.alvero.support.ParseException;
import com.alvero.support.Strings;
import com.alvero.support.SiteLinks;
import com.alvero.support.SystemProperties;
import com.alvero.support.http.HttpConnection;
import com.alvero.support.http.HttpStatus;
import com.alvero.support.json.JsonHelper;
import com.alvero.ag.log.Logger2;
import com.alvero.support.net.ServerAddress;
import com.alvero.settings.ProfilerContext;
import lombok.SneakyThrows;

import java.io.IOException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

public final class ActivationService {
  /**
   * Result of updateActivation: activated is true for an "ok" result and false for an
   * "activation_error" result, with the payload and messages kept in both cases.
   */
  public static final class UpdateResult {
    public final boolean activated;

    @NotNull public final String payload;
    @NotNull public final List<? extends Message2> messages;

    public UpdateResult(boolean activated, @NotNull String payload, @NotNull List<? extends Message2> messages) {
      this.activated = activated;
      this.payload = payload;
      this.messages = messages;
    }
  }

  /**
   * A non-static inner class, because its constructor calls the enclosing service's send, so it
   * can only be created through an ActivationService instance.
   */
  public final class ActivationAttempt {
    @NotNull public final ServerAddress request;

    @Nullable public final ActivationInfo info;
    @Nullable public final String errorMessage;
    @Nullable public final ServerAddress failedRequest;

    @NotNull public List<? extends Message2> messages = List.of();

    /**
     * Each construction is one network round trip, and the locked argument is sent to the server
     * as part of the request.
     */
    public ActivationAttempt(@NotNull LicenseKey licenseKey, boolean locked) {
      ActivateRequest req = new ActivateRequest(
        resolveServer(licenseKey),
        licenseKey.getIdentifier(),
        Natives.getHostId(),
        "Sample Analyzer 2026.3.171",
        LicenseUtil.getDefaultProduct(),
        Instant.ofEpochMilli(1783213474984L),
        Natives.getPid(),
        locked,
        Natives.getHostName(),
        SystemProperties.ACTIVATION_EXTRA.getValue(""));
      // The address is stored before sending, so a send that throws can still report it as
      // failedRequest.
      request = req.getRequest();

      String responseText = "";
      int responseCode = 0;
      IOException ex = null;
      try {
        HttpConnection response = send(req);
        responseCode = response.getResponseCode();
        responseText = response.getResponseText();
      } catch (IOException e) {
        ex = e;
      }
      // Logged before the failure check, so a network failure logs code=0.
      Logger2.info("Activate; " + "code=" + responseCode);

      // On a network failure only failedRequest is set. performActivate checks that first and
      // reports a server problem, not an error message.
      if (ex != null) {
        Logger2.warn("Activation failed with IOException", ex);
        info = null;
        errorMessage = null;
        failedRequest = request;
        return;
      }

      String result;
      String payload;
      // Any ParseException while reading the reply, including one for the required payload, ends
      // the attempt with a generic error message.
      try {
        AttributeMap json = AttributeMap.parse(responseText);
        result = json.getString("result");
        payload = json.getRequiredMemberValue("payload");
        String messagesValue = json.getOptionalString("messages");
        messages = ActivationService.parseMessages(messagesValue);
      } catch (ParseException e) {
        Logger2.error2(e);
        info = null;
        errorMessage = "response cannot be parsed";
        failedRequest = null;
        return;
      }

      if (result.equals("ok")) {
        // info is null here if ActivationInfo.parse rejects the payload, and then all three
        // outcome fields are null.
        info = ActivationInfo.parse(payload);
        errorMessage = null;
        failedRequest = null;
        return;
      }

      info = null;
      // Results are matched by prefix, so "activation_error_x" also counts as an activation error.
      // Any other result that is not "ok" is reported as an invalid response.
      if (result.startsWith("internal_error")) {
        errorMessage = "Activation failed due to a service error.\n\n" + payload;
        failedRequest = null;
      } else if (result.startsWith("activation_error")) {
        errorMessage = payload;
        failedRequest = null;
      } else {
        errorMessage = "invalid response";
        failedRequest = null;
      }
    }
  }

  @NotNull private final ProfilerContext context;

  public ActivationService(@NotNull ProfilerContext context) {
    this.context = context;
  }

  @NotNull
  private HttpConnection createRequest(@NotNull Request request) {
    HttpConnection request2 = new HttpConnection(request.getRequest());
    // Settings are read from the context on each request, so a change there applies to the next
    // call.
    request2.setConnectionSettings(context.getConnectionSettings());
    request2.setTimeout(10 * 1000);
    return request2;
  }

  @NotNull
  public HttpConnection send(@NotNull Request request) throws IOException {
    HttpConnection request2 = createRequest(request);
    request2.connect();
    request2.readResponse();
    return request2;
  }

  /**
   * Any IOException, or any status other than 200, counts as not OK.
   */
  private boolean isOk(@NotNull Request request) {
    try {
      return send(request).getResponseCode() == HttpStatus.OK.code;
    } catch (IOException e) {
      return false;
    }
  }

  @NotNull
  public ActivatedLicense activate(@NotNull LicenseKey key) {
    return performActivate(key, false);
  }

  @NotNull
  @SneakyThrows
  private ActivatedLicense performActivate(@NotNull LicenseKey key, boolean trusted) {
    // The trusted flag becomes the attempt's locked flag: activateTrusted passes true and activate
    // passes false.
    ActivationAttempt attempt = new ActivationAttempt(key, trusted);
    if (attempt.failedRequest != null) {
      throw new LicenseServerException(attempt.failedRequest);
    } else if (attempt.errorMessage != null) {
      throw new LicenseException2(attempt.errorMessage);
    }

    // This is also reached when the server said "ok" but its payload could not be parsed, which
    // leaves attempt.info null.
    ActivationInfo info = Preconditions.requireNonNull(attempt.info);
    // The license is decoded from the serial the server returned, not from the key that was
    // supplied.
    License license = LicenseUtil.decodeLicenseKey(info.getSerial());

    ActivatedLicense activatedLicense = new ActivatedLicense(key, info, license);
    activatedLicense.setMessages(attempt.messages);
    return activatedLicense;
  }

  /**
   * Only floating licenses are checked remotely; any other license returns false without a
   * request. The remote check sends the request from createCheckRequest and passes on HTTP 200.
   */
  public boolean isLicenseValid(@NotNull ActivatedLicense license) {
    return license.isFloating() && isOk(createCheckRequest(license));
  }

  public boolean isProcessValid(@NotNull ActivatedLicense license) {
    // Sends an alive request for this host and process id; returns true only on HTTP 200.
    return isOk(new AliveRequest(resolveServer(license.getRequest()), license.getLicensee(), Natives.getHostId(), LicenseUtil.getDefaultProduct(), Natives.getPid()));
  }

  @NotNull
  public ActivatedLicense activateTrusted(@NotNull LicenseKey key) {
    return performActivate(key, true);
  }

  @Nullable
  public UpdateResult updateActivation(@NotNull LicenseKey key, @NotNull ActivatedLicense license) {
    UpdateRequest request = new UpdateRequest(resolveServer(key), license.getLicensee(), Natives.getHostId(), LicenseUtil.getDefaultProduct());

    String httpMessage = null;
    IOException ex = null;
    int responseCode = 0;
    try {
      HttpConnection response = send(request);
      responseCode = response.getResponseCode();
      httpMessage = response.getResponseText();
    } catch (IOException e) {
      ex = e;
    }

    // httpMessage stays null when send throws, so it is replaced with an empty string before it is
    // logged.
    String text = Strings.nullToEmpty(httpMessage);
    Logger2.info("message=" + formatLog(key, responseCode, text));

    if (ex != null) {
      Logger2.warn("Cannot update activation", ex);
      return null;
    }

    String result;
    String payload;
    List<? extends Message2> messages;
    try {
      AttributeMap json = AttributeMap.parse(text);
      result = json.getString("result");
      payload = json.getRequiredMemberValue("payload");
      String messagesValue = json.getOptionalString("messages");
      messages = parseMessages(messagesValue);
    } catch (ParseException e) {
      Logger2.error("Response could not be parsed; serializedResponse=\"" + text + "\"", e);
      return null;
    }

    if (result.equals("ok")) {
      return new UpdateResult(true, payload, messages);
    } else if (result.startsWith("activation_error")) {
      return new UpdateResult(false, payload, messages);
    } else if (result.startsWith("internal_error")) {
      Logger2.info("Server reported internal error: " + payload);
      return null;
    } else {
      Logger2.info("Unexpected response from server: " + text);
      return null;
    }
  }

  /** Replaces the text between the first "AM" and the following "MA" with "...". */
  @NotNull
  private static String abbreviate(@NotNull String message) {
    String start = "AM";
    int startIndex = message.indexOf(start);
    if (startIndex == -1) {
      return message;
    }

    String end = "MA";
    // The end marker is searched from startIndex. For example "xAMabcMAy" becomes "xAM...y": the
    // opening "AM" is kept, and the closing "MA" is removed along with the text between them.
    int endIndex = message.indexOf(end, startIndex);
    if (endIndex == -1) {
      return message;
    }

    return message.substring(0, startIndex + start.length()) + "..." + message.substring(endIndex + end.length());
  }

  @NotNull
  private static DetachRequest createCheckRequest(@NotNull ActivatedLicense license) {
    return new DetachRequest(resolveServer(license.getRequest()), license.getLicensee(), Natives.getHostId(), LicenseUtil.getDefaultProduct());
  }

  @NotNull
  private static ServerAddress resolveServer(@NotNull LicenseKey licenseKey) {
    Preconditions.requireNonNull(licenseKey.isValid());
    ServerAddress url = licenseKey.getServerUrl();
    // A key without its own server URL falls back to the SiteLinks site address.
    if (url == null) {
      url = SiteLinks.toSiteLink("");
    }
    return url;
  }

  @NotNull
  private static List<? extends Message2> parseMessages(@Nullable String json) {
    if (json == null) {
      return List.of();
    }

    // The text is first passed through Crypto.decode and then read as a JSON list of Message2. A
    // failure in either step is logged and gives an empty list, so bad messages never stop an
    // activation or an update.
    try {
      String s = Crypto.decode(json);
      return JsonHelper.fromJsonList(JsonConfig.COMPACT_GSON, s, ArrayList.class, Message2.class);
    } catch (Throwable e) {
      Logger2.error("Cannot read server messages; " + json, e);
    }
    return List.of();
  }

  @NotNull
  private static String formatLog(@Nullable LicenseKey licenseKey, int code, @NotNull String text) {
    // A null key is logged as "shls=null".
    return "shls=" + (licenseKey == null ? null : licenseKey.getServerUrlText()) + ";  code=" + code + "; text=" + abbreviate(text);
  }

  @NotNull
  public static ServerAddress createEvalRequest() {
    EvalRequest request = new EvalRequest(SiteLinks.toSiteLink(""), Natives.getEvalId());
    return request.getRequest();
  }
}
