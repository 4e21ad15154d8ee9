/*
 * Names a help page by topic id, optional fragment and product, and turns it into a full id or a
 * relative URL. Ids come in either through the constructors or through parse, which splits an
 * "id#fragment" string. Every constructor ends in the four-argument one, and withFragment copies a
 * topic with a new fragment while keeping its id and product.
 */
package com.alvero.ui;

import com.alvero.util2.VersionHolder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class HelpTopic {

    @NotNull
    public static final HelpTopic DEFAULT_TOPIC = new HelpTopic();

    @NotNull
    private final String topicId;

    @Nullable
    private final String fragment;

    @NotNull
    private final HelpProduct product;


    public HelpTopic(@NotNull String topicId) {
        this(checkNotNull(topicId,1), null, HelpProduct.getDefault());
    }

    public HelpTopic(@NotNull String topicId, @Nullable String fragment) {
        this(checkNotNull(topicId,1), fragment, HelpProduct.getDefault());
    }

    public HelpTopic(@NotNull String topicId, @NotNull HelpProduct product) {
        this(checkNotNull(topicId,1), null, checkNotNull(product, 2));
    }

    public HelpTopic(@NotNull String topicId, @Nullable String fragment, @NotNull HelpProduct product) {
        this.topicId = topicId;
        this.fragment = fragment;
        this.product = product;
    }

    private HelpTopic(){
        this("",HelpProduct.getDefault());
    }

    @NotNull
    public String getId() {
        String str = this.topicId;
        if (str == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return str;
    }

    @Nullable
    public String getFragment() {
        return this.fragment;
    }

    @NotNull
    public String toFullId() {
        StringBuilder sb = new StringBuilder();
        sb.append(this.topicId);
        // A null fragment adds nothing, so the full id has the same "id#fragment" shape that parse
        // takes apart.
        if (this.fragment != null) {
            sb.append('#').append(this.fragment);
        }
        String sb2 = sb.toString();
        if (sb2 == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return sb2;
    }

    @NotNull
    public static HelpTopic parse(@NotNull String topicId) {
        // Only the first '#' splits: "a#b#c" gives topic "a" and fragment "b#c".
        int i = topicId.indexOf('#');
        if (i != -1) {
            String lTopicId = topicId.substring(0, i);
            String lFragment = topicId.substring(i + 1);
            return new HelpTopic(lTopicId, lFragment);
        }
        // Without a '#', the whole string is the id and the fragment stays null.
        return new HelpTopic(topicId,null, HelpProduct.getDefault());
    }

    /**
     * The topic of a "help:" link's id, which may carry a "#fragment".
     */
    @NotNull
    public static HelpTopic forId(@NotNull String id) {
        return parse(id);
    }

    public String getHelpUrl() {
        // For product path "java-profiler", topic "intro", fragment "x" and version string V, the
        // result is "/docs/java-profiler/V/help/intro.jsp#x".
        String docsBaseUrl = "/docs/" + this.product.getPath() + "/" + VersionHolder.getVersion().getVersionString();
        return docsBaseUrl + "/help/" + this.topicId + ".jsp" + (this.fragment != null ? "#" + this.fragment : "");
    }

    @NotNull
    public HelpTopic withFragment(@NotNull String fragment) {
        return new HelpTopic(this.topicId, fragment, this.product);
    }

    /**
     * The index i is only the parameter position put into the exception message.
     */
    private static <T> T checkNotNull(T value, int i){
        if(value==null) throw new IllegalArgumentException("Parameter "+i+" must not be null");
        return value;
    }
}
