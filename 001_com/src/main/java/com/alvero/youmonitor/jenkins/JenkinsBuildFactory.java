/*
 * Plugs Jenkins builds into the event factory mechanism. registerTypes maps the "jenkinsBuild"
 * type name to JenkinsBuild, and createEvent builds one only for that type, taking its number from
 * the required "number" attribute.
 */
package com.alvero.youmonitor.jenkins;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.youmonitor.Event;
import com.alvero.youmonitor.ItemFactory;
import com.alvero.youmonitor.attributes.Attributes;

import java.util.function.BiConsumer;

public class JenkinsBuildFactory extends ItemFactory<Event> {

    @Override
    public void registerTypes(@NotNull BiConsumer<String, Class<? extends Event>> registry) {
        if (registry == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        registry.accept(JenkinsAttributeNames.jenkinsBuildType, JenkinsBuild.class);
    }

    @Override
    @Nullable2
    public Event createEvent(@NotNull String type, @NotNull Attributes attributes, long localId) {
        if (type == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        if (attributes == null) throw new IllegalArgumentException("Parameter 2 must not be null");
        // Any other type yields null. Only the number is read here; the other attributes are read
        // by JenkinsBuild.validateAttributes.
        if (JenkinsAttributeNames.jenkinsBuildType.equals(type)) {
            return new JenkinsBuild(localId, attributes.requireInt(JenkinsAttributeNames.numberKey));
        }
        return null;
    }
}
