/*
 * Sends sharing-service calls for one repository over a RemoteSource and turns the replies into
 * typed messages. Each call serializes an optional SharingMessage to compact JSON as the request
 * body. execute then checks the HTTP status, the JSON content type, the Response envelope and its
 * error before parsing the payload into the requested class, and every failure surfaces as a
 * SharingException. Construction already makes a network call to the info endpoint, so creating a
 * client throws when the service cannot be reached. Info, chunk, file and download requests all go
 * to the sync path and differ only in which SyncRequest field is set.
 */
package com.alvero.youmonitor.sharing;

import com.alvero.support.http.ContentType;
import com.alvero.support.http.HttpRequest;
import com.alvero.support.http.HttpStatus;
import com.alvero.ag.log.Logger2;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.support.JsonConfig;
import com.alvero.youmonitor.i.remote.RemoteSource;
import com.alvero.youmonitor.sharing.model.ChunkList;
import com.alvero.youmonitor.sharing.model.ErrorInfo;
import com.alvero.youmonitor.sharing.model.FileList;
import com.alvero.youmonitor.sharing.model.SharingMessage;
import com.alvero.youmonitor.sharing.model.RepositoryInfo;
import com.alvero.youmonitor.sharing.model.RepositoryList;
import com.alvero.youmonitor.sharing.model.Response;
import com.alvero.youmonitor.sharing.model.ServerInfo;
import com.alvero.youmonitor.sharing.model.SyncRequest;

import java.io.InputStream;
import java.net.UnknownHostException;

/**
 * Wrappers for service calls.
 */
@SuppressWarnings("WeakerAccess")
public final class SharingClient {

  @NotNull
  private final RemoteSource connection;
  @NotNull
  private final String repositoryGuid;
  /**
   * Fetched once in the constructor; only toString reads it.
   */
  private final ServerInfo serverInfo;

  public SharingClient(@NotNull RemoteSource connection, @NotNull String repositoryGuid) {
    this.connection = connection;
    this.repositoryGuid = repositoryGuid;
    this.serverInfo = execute(Endpoints.INFO_PATH, null, ServerInfo.class);
  }

  @NotNull
  private HttpRequest createRequest(@NotNull String path,
                                    @Nullable2 SharingMessage message) {
    final HttpRequest response = connection.newRequest(path);
    // When there is no message, as for the info and repositories calls, the body is set to an
    // empty string.
    response.setBody(message == null ? "" : JsonConfig.COMPACT_GSON.toJson(message));
    return response;
  }

  /**
   * Checks run in a fixed order. 401, 403 and 404 get their own messages, and any other non-OK
   * status gets a generic one. After that, a non-JSON content type, a missing envelope, a
   * service-reported error and a missing message each throw. For example, an OK JSON reply
   * carrying error code 70 becomes "Service error code 70: repository is not found".
   */
  @NotNull
  private <T extends SharingMessage> T execute(@NotNull String path,
                                         @Nullable2 SharingMessage message,
                                         @NotNull Class<T> clazz) {
    final HttpRequest response = createRequest(path, message);
    try {
      final int code = response.execute();

      if (code == 401) {
        throw new SharingException("Error code 401: unauthorized", null, response);
      }

      if (code == 403) {
        throw new SharingException("Error code 403: forbidden", null, response);
      }

      if (code == 404) {
        throw new SharingException("Error code 404: not found", null, response);
      }

      if (code != HttpStatus.OK.code) {
        throw new SharingException("Error code " + code, null, response);
      }

      if (!response.getContentType().contains(ContentType.APPLICATION_JSON.mimeType)) {
        throw new SharingException("Unexpected response type", null, response);
      }

      final Response r = JsonConfig.COMPACT_GSON.fromJson(response.getContent(), Response.class);
      if (r == null) {
        throw new SharingException("Null result", null, response);
      }

      final ErrorInfo error = r.getError();
      if (error != null) {
        throw new SharingException("Service error code " + error.code + ": " + error.message, null, response);
      }

      final T message1 = r.parseMessage(clazz, JsonConfig.COMPACT_GSON);
      if (message1 == null) {
        throw new SharingException("Null message", null, response);
      }

      return message1;
    } catch (Exception e) {
      throw toSharingException(e, response);
    }
  }

  /**
   * A SharingException is passed through after logging the status and body. An unknown host
   * becomes a message naming that host. Anything else becomes a connection failure naming the
   * host. In the last two cases the original exception is kept as the cause.
   */
  @NotNull
  private SharingException toSharingException(@NotNull Throwable e,
                                              @NotNull HttpRequest response) {
    Logger2.info(e);

    if (e instanceof SharingException) {
      Logger2.info("Status code=" + response.getStatusCode() + "; content=" + response.getContent());
      return (SharingException) e;
    }

    if (e instanceof UnknownHostException) {
      return new SharingException("Cannot connect to host " + response.getUrl().getHost(), e, response);
    }

    return new SharingException("Cannot connect to repository sharing service running at " + response.getUrl().getHost(), e, response);
  }

  @NotNull
  public RepositoryList listRepositories() {
    return execute(Endpoints.REPOSITORIES_PATH, null, RepositoryList.class);
  }

  /**
   * Method does not retry.
   */
  @NotNull
  public RepositoryInfo fetchRepositoryInfo() {
    // Only the info field is set, which marks this sync request as a repository-info request.
    final SyncRequest request = new SyncRequest(repositoryGuid);
    request.info = new SyncRequest.InfoRequest();
    return execute(Endpoints.SYNC_PATH, request, RepositoryInfo.class);
  }

  @NotNull
  public RepositoryInfo getInfo() {
    return fetchRepositoryInfo();
  }

  /**
   * Method does not retry.
   */
  @NotNull
  public ChunkList fetchChunks(long[] ranges) {
    final SyncRequest request = new SyncRequest(repositoryGuid);
    request.ranges = new SyncRequest.ChunksRequest(ranges);
    return execute(Endpoints.SYNC_PATH, request, ChunkList.class);
  }

  /**
   * Method does not retry.
   */
  @NotNull
  public FileList fetchFiles(long start, long end) {
    final SyncRequest request = new SyncRequest(repositoryGuid);
    request.range = new SyncRequest.RangeRequest(start, end);
    return execute(Endpoints.SYNC_PATH, request, FileList.class);
  }

  @NotNull
  public ChunkList summarize(long[] ranges) {
    return fetchChunks(ranges);
  }

  @NotNull
  public FileList listFiles(long start, long end) {
    return fetchFiles(start, end);
  }

  /**
   * Method does not retry.
   */
  public void download(@NotNull String file, @NotNull StreamConsumer<InputStream> stream) {
    // Only the download field is set, naming the file to fetch.
    final SyncRequest request = new SyncRequest(repositoryGuid);
    request.download = new SyncRequest.DownloadRequest(file);
    final HttpRequest response = createRequest(Endpoints.SYNC_PATH, request);
    // Unlike the other calls, the reply is not parsed as a Response. This handler requires status
    // OK and hands the raw input stream to the consumer, closing it afterwards through
    // try-with-resources. A non-OK status throws a RuntimeException carrying the content type,
    // status and body, not a SharingException.
    response.setConnectionHandler(connection -> {
      final int statusCode = response.getStatusCode();
      if (statusCode != HttpStatus.OK.code) {
        throw new RuntimeException("Request failed: type=" + response.getContentType() + "; statusCode=" + statusCode + "; content=" + response.getContent());
      }

      try(InputStream inputStream = connection.getInputStream()) {
        stream.accept(inputStream);
      }
    });

    // execute
    response.execute();
  }

  @Override
  public String toString() {
    return "YmController@" + Integer.toHexString(hashCode()) + "{" +
        "uri=" + connection.getUrl() +
        "; repository=" + repositoryGuid +
        "; server=" + serverInfo.serverName +
        '}';
  }

  /**
   * Receives the open response stream in download. The stream is closed as soon as accept returns,
   * so the consumer must read everything it needs inside accept.
   */
  public interface StreamConsumer<T> {
    void accept(T t);
  }
}
