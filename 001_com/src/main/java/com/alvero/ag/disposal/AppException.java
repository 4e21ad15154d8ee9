/*
 * Fluent, mutable exception carrying an HTTP-style status code, a client message, a separate log
 * message and an optional details object. Each setter returns the same instance, so calls chain
 * before the exception is thrown. The private constructor sets status 400, so create starts every
 * instance as a bad request. The named helpers such as notFound overwrite that status with their
 * own code.
 */
package com.alvero.ag.disposal;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;

public final class AppException extends RuntimeException {
    private int status;
    @Nullable
    private String myMessage;
    @Nullable
    private String logMessage;
    @Nullable
    private Object details;

    private AppException() {
        badRequest();
    }

    @NotNull
    public static AppException create() {
        return new AppException();
    }

    @NotNull
    public static AppException newNotFound() {
        return create().notFound();
    }

    @NotNull
    public AppException setMessage(@Nullable String message) {
        myMessage = message;
        return this;
    }

    @Override
    @Nullable
    public String getMessage() {
        return myMessage;
    }

    @NotNull
    public AppException setLogMessage(@Nullable String logMessage) {
        this.logMessage = logMessage;
        return this;
    }

    @Nullable
    public String getLogMessage() {
        return logMessage;
    }

    @NotNull
    public AppException setStatus(int status) {
        this.status = status;
        return this;
    }

    public int getStatus() {
        return status;
    }

    @NotNull
    public AppException setDetails(@NotNull Object details) {
        this.details = details;
        return this;
    }

    @Nullable
    public Object getDetails() {
        return details;
    }

    @NotNull
    public AppException badRequest() {
        return setStatus(400);
    }

    @NotNull
    public AppException unauthorized() {
        return setStatus(401);
    }

    @NotNull
    public AppException forbidden() {
        return setStatus(403);
    }

    @NotNull
    public AppException notFound() {
        return setStatus(404);
    }

    @NotNull
    public AppException unprocessable() {
        return setStatus(422);
    }

    @NotNull
    public AppException tooManyRequests() {
        return setStatus(429);
    }

    @NotNull
    public AppException serverError() {
        return setStatus(500);
    }

    @Override
    public String toString() {
        // Leaves out details, which may be an arbitrary object.
        return "AppException{" +
                "status=" + status +
                ", message='" + myMessage + '\'' +
                ", logMessage='" + logMessage + '\'' +
                '}';
    }

}
