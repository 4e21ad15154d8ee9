/*
 * Sends license server requests and turns their replies into licenses or status results. Every
 * request goes through sendRequest, which opens a SiteConnection with the AppSettings
 * certificate-trust choice and a fixed timeout, connects and reads the response. Activation and
 * update parse a properties-format reply carrying result, payload and optional base64-encoded JSON
 * messages, while the two status checks look only at the response code. ActivationAttempt performs
 * the activation exchange in its constructor and records an outcome that activateInternal turns
 * into a License or an exception.
 */
package com.alvero.license;

import com.alvero.Natives;
import com.alvero.site.requests.ActivateRequest;
import com.alvero.site.requests.CheckActivationRequest;
import com.alvero.site.requests.EvalRequest;
import com.alvero.site.requests.SiteRequest;
import com.alvero.site.requests.UpdateActivationRequest;
import com.alvero.site.requests.VerifyActivationRequest;
import com.alvero.snapshotsettings.AppSettings;
import com.alvero.startup.CommandLineBuilder;
import com.alvero.util2.Base642;
import com.alvero.util2.Checks;
import com.alvero.util2.SiteUrls;
import com.alvero.support.StringUtils;
import com.alvero.support.SystemProperties;
import com.alvero.util2.json.JsonMaps;
import com.alvero.util2.json.JsonSupport;
import com.alvero.util2.log.Log;
import com.alvero.util2.web.ResponseCode;
import com.alvero.util2.web.SiteConnection;
import com.alvero.util2.net.SitePage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LicenseStore {

  @NotNull
  private final AppSettings store;

  public LicenseStore(@NotNull AppSettings store) {
    this.store = store;
  }

  /**
   * Only builds the evaluation page; nothing is sent here. The advanced flag follows the platform
   * reported by CommandLineBuilder, and the local package directory falls back to an empty string.
   */
  @NotNull
  public static SitePage buildEvalRequest(boolean auto) {
    boolean advanced =
        LicenseFactory.isAdvancedPlatform(CommandLineBuilder.getInstance().getPlatform());
    EvalRequest request =
        new EvalRequest(SiteUrls.getPage(""), Natives.getEvalId(), Natives.getHostName(),
            SystemProperties.LOCAL_PACKAGE_DIR.get("")
        );
    request.setAuto(auto);
    request.setAdvanced(advanced);
    @NotNull SitePage r = request.toSitePage();
    return r;
  }

  /**
   * Picks the server page for a spec: its own server URL when set, else the default site page; a
   * spec that is not complete goes to Checks.fail first.
   */
  @NotNull
  private static SitePage resolveEvalKey(@NotNull LicenseSpec spec) {
    if (!spec.isComplete()) {
      Checks.fail();
    }
    SitePage f = spec.getServerUrl();
    SitePage r = f != null ? f : SiteUrls.getPage("");
    return r;
  }

  /**
   * Its constructor performs the network exchange, so creating one sends a request. On return at
   * most one of failure and errorMessage is set; activation is set only for an ok result and can
   * still be null when the payload is not a valid key.
   */
  public final class ActivationAttempt {

    @NotNull
    public List<? extends Message2> messages = List.of();

    @NotNull
    public final SitePage signedRequest;

    @Nullable
    public final KeyInfo activation;

    @Nullable
    public final String errorMessage;

    @Nullable
    public final SitePage failure;

    public ActivationAttempt(@NotNull LicenseSpec spec, boolean auto) {
      ActivateRequest request =
          new ActivateRequest(LicenseStore.resolveEvalKey(spec), spec.getName(), Natives.getHostId(),
              "Acme Java Profiler 2024.9-b159",
              LicenseFactory.getDefaultProduct(), ObjectGraph.CURRENT, Natives.getPid(), auto, Natives.getHostName(),
              SystemProperties.LOCAL_PACKAGE_DIR.get("")
          );
      // Built before sending so the same page can be handed back as failure when the connection
      // throws.
      signedRequest = request.toSitePage();

      int code = 0;
      String response = "";
      IOException exception = null;
      try {
        SiteConnection result = sendRequest(request);
        code = result.getResponseCode();
        response = result.getResponseText();
      } catch (IOException e) {
        exception = e;
      }

      Log.trace("Activate;" + " code=" + code);

      if (exception != null) {
        Log.warn("Activation failed with IOException", exception);
        activation = null;
        errorMessage = null;
        failure = signedRequest;
        return;
      }

      String result;
      String payload;
      try {
        PropertiesFile props = PropertiesFile.parse(response);
        result = props.getValue("result");
        payload = props.getRawValue("payload");
        messages = parseMessages(props.findValue("messages"));
      } catch (PropertiesFile.ParseException2 e) {
        Log.report(e);
        activation = null;
        errorMessage = "response cannot be parsed";
        failure = null;
        return;
      }

      // ok is matched exactly, while the two error kinds below are prefix matches, so a result
      // such as activation_error_x still counts as an activation error.
      if (result.equals("ok")) {
        activation = KeyInfo.parse(payload);
        errorMessage = null;
        failure = null;
        return;
      }

      activation = null;

      if (result.startsWith("internal_error")) {
        errorMessage = "Activation failed due to a service error.\n\n" + payload;

        failure = null;
        return;
      }

      if (result.startsWith("activation_error")) {
        errorMessage = payload;

        failure = null;
        return;
      }

      errorMessage = "invalid response";
      failure = null;
    }
  }

  /**
   * Non-floating licenses return false without any network call, because the && stops before the
   * check request is sent.
   */
  public boolean isStillActive(@NotNull License license) {
    return license.isFloating() && isActivationOk(toRequest(license));
  }

  @NotNull
  private static CheckActivationRequest toRequest(@NotNull License license) {
    CheckActivationRequest result =
        new CheckActivationRequest(resolveEvalKey(license.getToken()), license.getOwner(), Natives.getHostId(),
            LicenseFactory.getDefaultProduct()
        );
    return result;
  }

  /**
   * Unlike isStillActive this check includes the process id and runs for any license; true only
   * for an OK response code.
   */
  public boolean verifyActivation(@NotNull License license) {
    VerifyActivationRequest request =
        new VerifyActivationRequest(resolveEvalKey(license.getToken()), license.getOwner(), Natives.getHostId(),
            LicenseFactory.getDefaultProduct(), Natives.getPid()
        );
    return isActivationOk(request);
  }

  /**
   * connect must come before readResponse; an IOException from either step reaches the caller, and
   * code and text are then read from the returned connection.
   */
  @NotNull
  public SiteConnection sendRequest(@NotNull SiteRequest request) throws IOException {
    SiteConnection result = newRequest(request);
    result.connect();
    result.readResponse();
    return result;
  }

  @NotNull
  private SiteConnection newRequest(@NotNull SiteRequest request) {
    SiteConnection result = new SiteConnection(request.toSitePage());
    result.setTrustAllCertificates(store.isTrustAllSslCertificates());
    result.setTimeout(10000);
    return result;
  }

  /**
   * Only the response code matters: the body is ignored and any IOException counts as not active.
   */
  private boolean isActivationOk(@NotNull SiteRequest request) {
    try {
      SiteConnection result = sendRequest(request);
      return result.getResponseCode() == ResponseCode.OK.code;
    } catch (IOException e) {
      return false;
    }
  }

  @NotNull
  public License activate(@NotNull LicenseSpec spec) {
    return activateInternal(spec, false);
  }

  /**
   * Same as activate but marks the request as automatic.
   */
  @NotNull
  public License activateUnchecked(@NotNull LicenseSpec spec) {
    return activateInternal(spec, true);
  }

  @SneakyThrows
  @NotNull
  private License activateInternal(@NotNull LicenseSpec spec, boolean auto) {
    ActivationAttempt attempt = new ActivationAttempt(spec, auto);
    if (attempt.failure != null) {
      throw new ServerConnectionException(attempt.failure);
    }
    if (attempt.errorMessage != null) {
      throw new LicenseException(attempt.errorMessage);
    }
    KeyInfo activation = attempt.activation;
    if (activation == null) {
      Checks.fail();
    }
    LicenseKey token = LicenseFactory.parseToken(activation.getText(), true);
    License result = new License(spec, attempt.activation, token);
    result.setMessages(attempt.messages);
    return result;
  }

  /**
   * Returns null for a connection failure, an unparsable reply, an internal_error or any unknown
   * result; an UpdateResult comes back only for ok (success true) or activation_error (success
   * false).
   */
  @Nullable
  public UpdateResult updateActivation(@NotNull LicenseSpec spec, @NotNull License license) {
    UpdateActivationRequest request =
        new UpdateActivationRequest(resolveEvalKey(spec), license.getOwner(), Natives.getHostId(),
            LicenseFactory.getDefaultProduct());
    int code = 0;
    String response = null;
    IOException exception = null;
    try {
      SiteConnection result = sendRequest(request);
      code = result.getResponseCode();
      response = result.getResponseText();
    } catch (IOException e) {
      exception = e;
    }
    // response stays null when the request threw, so the log line below shows an empty body and
    // code 0.
    String body = StringUtils.nullToEmpty(response);
    Log.trace("message=" + formatLog(spec, code, body));

    if (exception != null) {
      Log.warn("Cannot update activation", exception);
      return null;
    }

    String result;
    String payload;
    List<? extends Message2> messages;
    try {
      PropertiesFile props = PropertiesFile.parse(body);
      result = props.getValue("result");
      payload = props.getRawValue("payload");
      messages = parseMessages(props.findValue("messages"));
    } catch (PropertiesFile.ParseException2 e) {
      Log.error("Response could not be parsed; serializedResponse=\"" + body + "\"", e);
      return null;
    }

    if (result.equals("ok")) {
      return new UpdateResult(true, payload, messages);
    }

    if (result.startsWith("activation_error")) {
      return new UpdateResult(false, payload, messages);
    }

    if (result.startsWith("internal_error")) {
      Log.trace("Server reported internal error: " + payload);
    } else {
      Log.trace("Unexpected response from server: " + body);
    }
    return null;
  }

  /**
   * A null spec logs as shls=null; e.g. code 200 and text "ok" give "shls=<server>;  code=200;
   * text=ok".
   */
  @NotNull
  private static String formatLog(@Nullable LicenseSpec spec, int code, @NotNull String text) {
    String result =
        "shls=" + (spec != null ? spec.getServer() : null) + ";" + "  code=" + code + ";" + " text="
            + shortenText(text);
    return result;
  }

  // Elides the part between the "AM" and "MA" markers.
  @NotNull
  private static String shortenText(@NotNull String text) {
    String startMarker = "AM";
    int index = text.indexOf(startMarker);
    if (index == -1) {
      return text;
    }
    String endMarker = "MA";
    // The end marker is searched from the start marker's position and is dropped with the middle:
    // "xxAMabcMAyy" gives "xxAM...yy"; text lacking either marker comes back unchanged.
    int lastIndex = text.indexOf(endMarker, index);
    if (lastIndex == -1) {
      return text;
    }
    int begin = index + startMarker.length();
    return text.substring(0, begin) + "..." + text.substring(lastIndex + endMarker.length());
  }

  /**
   * Absent messages give an empty list; otherwise the text is base64-decoded and read as a JSON
   * list of Message2, and any failure is logged and also yields an empty list, so callers never
   * see an exception.
   */
  @NotNull
  private static List<? extends Message2> parseMessages(@Nullable String text) {
    if (text == null) {
      List<? extends Message2> of = List.of();
      return of;
    }
    try {
      String json = Base642.decode(text);
      List<? extends Message2> messages =
          JsonMaps.fromJson(JsonSupport.DEFAULT, json, ArrayList.class, Message2.class);
      return messages;
    } catch (Throwable e) {
      Log.error("Cannot read server messages; " + text, e);
      List<? extends Message2> of = List.of();
      return of;
    }
  }

  /**
   * Reply to an activation update carrying the raw payload and any server messages; success
   * separates ok from activation_error.
   */
  public static final class UpdateResult {

    public final boolean success;

    @NotNull
    public final String payload;

    @NotNull
    public final List<? extends Message2> messages;

    public UpdateResult(boolean success, @NotNull String payload,
                        @NotNull List<? extends Message2> messages) {
      this.success = success;
      this.payload = payload;
      this.messages = messages;
    }
  }
}
