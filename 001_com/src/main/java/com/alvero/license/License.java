/*
 * Represents an activated license and moves it between objects and text. serialize writes
 * newline-separated key=value lines, with instants stored as epoch milliseconds. encrypt passes
 * that text through a caller-supplied function, wraps the result in "AM" and "MA", and splits it
 * into 60-character lines. parseEncrypted reverses these steps: it normalizes, unwraps, decrypts
 * with a Decryptor, then calls parse.
 */
package com.alvero.license;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.annotations.Preconditions2;
import com.alvero.support.Strings;
import lombok.SneakyThrows;

import java.io.InvalidObjectException;
import java.time.Instant;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.function.Function;

/**
 * License attributes and their "key=value" text form.
 */
public final class License {

    /**
     * Turns the unwrapped ciphertext back into the key=value text that parse reads.
     */
    @FunctionalInterface
    public interface Decryptor {

        @NotNull
        String decrypt(@NotNull String encrypted);

    }

    /**
     * Key names of the text form; serialize and parse look fields up by these exact strings, so
     * the two must stay in step.
     */
    @NotNull
    private static final String TOKEN_KEY = "token";

    @NotNull
    private static final String HOST_ID_KEY = "host_id";

    @NotNull
    private static final String LICENSEE_KEY = "licensee";

    @NotNull
    private static final String ACTIVATED_PRODUCT_KEY = "activated_for_product";

    @NotNull
    private static final String FLAGS_KEY = "flags";

    @NotNull
    private static final String START_MS_KEY = "start_ms";

    @NotNull
    private static final String EXPIRATION_MS_KEY = "expiration_ms";

    @NotNull
    private static final String SUPPORT_END_MS_KEY = "support_end_ms";

    @NotNull
    private static final String TS_KEY = "ts";

    @NotNull
    private static final String CI_SERVER_KEY = "ci_server";

    @NotNull
    private static final String CI_REPOSITORY_COUNT_KEY = "ci_repository_count";

    @NotNull
    public final String token;
    @NotNull
    public final String hostId;

    @NotNull
    public final String licensee;

    @NotNull
    public final String activatedForProduct;

    @NotNull
    public final String flags;

    @NotNull
    public final Instant start;

    @NotNull
    public final Instant expiration;

    @NotNull
    public final Instant supportEnd;

    @NotNull
    public final Instant timestamp;

    /**
     * Null means no CI server; the key is then left out of the text, and parse gives null back.
     */
    @Nullable
    public final CiServerType ciServer;

    /**
     * Zero doubles as absent: serialize omits it and parse turns a missing value into 0.
     */
    public final int ciRepositoryCount;

    public License(@NotNull String token, @NotNull String hostId, @NotNull String licensee, @NotNull String activatedForProduct, @NotNull String flags, @NotNull Instant start, @NotNull Instant expiration, @NotNull Instant supportEnd, @NotNull Instant timestamp, @Nullable CiServerType ciServer, int ciRepositoryCount) {
        this.token = token;
        this.hostId = hostId;
        this.licensee = licensee;
        this.activatedForProduct = activatedForProduct;
        this.flags = flags;
        this.start = start;
        this.expiration = expiration;
        this.supportEnd = supportEnd;
        this.timestamp = timestamp;
        this.ciServer = ciServer;
        this.ciRepositoryCount = ciRepositoryCount;
    }

    /**
     * Fields are written in a fixed order, string values as they are without escaping, and the
     * four instants as epoch milliseconds; an instant one second after the epoch becomes
     * expiration_ms=1000.
     */
    @NotNull
    public String serialize() {
        StringBuilder s = new StringBuilder();
        appendString(s, TOKEN_KEY, token);
        appendString(s, HOST_ID_KEY, hostId);
        appendString(s, LICENSEE_KEY, licensee);
        appendString(s, ACTIVATED_PRODUCT_KEY, activatedForProduct);
        appendString(s, FLAGS_KEY, flags);
        appendLong(s, START_MS_KEY, start.toEpochMilli());
        appendLong(s, EXPIRATION_MS_KEY, expiration.toEpochMilli());
        appendLong(s, SUPPORT_END_MS_KEY, supportEnd.toEpochMilli());
        appendLong(s, TS_KEY, timestamp.toEpochMilli());
        if (ciServer != null)
            appendString(s, CI_SERVER_KEY, ciServer.getName());
        if (ciRepositoryCount != 0)
            appendLong(s, CI_REPOSITORY_COUNT_KEY, ciRepositoryCount);
        return s.toString();
    }

    /**
     * For example, a 130-character encrypted result gains four marker characters, 134 in all, and
     * is split into lines of 60, 60 and 14 characters joined by newlines.
     */
    @NotNull
    public String encrypt(@NotNull Function<String, String> encrypt) {
        String encrypted = encrypt.apply(serialize());
        encrypted = "AM" + encrypted + "MA";
        return Strings.join(Strings.splitIntoChunks(encrypted, 60), "\n", true);
    }

    /**
     * Splits on CR and LF, trims each line, skips blank lines and lines starting with "#", and
     * cuts at the first "=", so "flags=a=b" gives flags "a=b". A repeated key keeps its last
     * value. The five string keys are required through requireNonNull, while a missing timestamp
     * falls back to epoch 0 and a missing count to 0.
     */
    @NotNull
    @SneakyThrows
    public static License parse(@NotNull String text) {
        HashMap<String, String> map = new HashMap<>();
        StringTokenizer tokenizer = new StringTokenizer(text, "\n\r");
        while (tokenizer.hasMoreElements()) {
            String s = tokenizer.nextToken().trim();
            if (s.startsWith("#") || s.isEmpty())
                continue;
            int pos = s.indexOf('=');
            // A non-comment line without "=" rejects the whole text, and the message includes the
            // full input.
            if (pos == -1)
                throw new InvalidObjectException("There is no '='; str=" + text);
            map.put(s.substring(0, pos).trim(), s.substring(pos + 1).trim());
        }
        return new License(
                Preconditions2.requireNonNull(map.get(TOKEN_KEY)),
                Preconditions2.requireNonNull(map.get(HOST_ID_KEY)),
                Preconditions2.requireNonNull(map.get(LICENSEE_KEY)),
                Preconditions2.requireNonNull(map.get(ACTIVATED_PRODUCT_KEY)),
                Preconditions2.requireNonNull(map.get(FLAGS_KEY)),
                Instant.ofEpochMilli(Strings.parseLong(map.get(START_MS_KEY), 0L)),
                Instant.ofEpochMilli(Strings.parseLong(map.get(EXPIRATION_MS_KEY), 0L)),
                Instant.ofEpochMilli(Strings.parseLong(map.get(SUPPORT_END_MS_KEY), 0L)),
                Instant.ofEpochMilli(Strings.parseLong(map.get(TS_KEY), 0L)),
                com.alvero.support.json.JsonHelper.findEnumConstant(map.get(CI_SERVER_KEY), CiServerType.class),
                Strings.parseInt(map.get(CI_REPOSITORY_COUNT_KEY), 0)
        );
    }

    @NotNull
    @SneakyThrows
    public static License parseEncrypted(@NotNull String encrypted, @NotNull Decryptor decrypt) {
        // normalize keeps only letters and digits and drops comment lines, so the line breaks
        // added by encrypt are gone before the "AM" and "MA" markers are removed.
        encrypted = Strings.removePrefix(LicenseTextUtil.normalize(encrypted), "AM");
        encrypted = Strings.removeSuffix(encrypted, "MA");
        String serialized = null;
        try {
            serialized = decrypt.decrypt(encrypted);
        } catch (Exception e) {
            throw new InvalidObjectException(e.getMessage());
        }
        return License.parse(serialized);
    }

    /**
     * A null value is skipped entirely, so no key is written for it.
     */
    private static void appendString(@NotNull StringBuilder s, @NotNull String key, @Nullable String value) {
        if (value != null)
            Strings.appendWithSeparator(s, key + "=" + value, "\n");
    }

    private static void appendLong(@NotNull StringBuilder s, @NotNull String key, long value) {
        Strings.appendWithSeparator(s, key + "=" + value, "\n");
    }

}
