/*
 * Renders any object as its toString text followed by its hash code in hexadecimal, and logs
 * elements passed to onElement.
 */
package com.alvero.ae.render;

import com.alvero.ag.log.Logger2;
import com.alvero.annotations.NotNull;
import com.alvero.ui.TextStyle;

public final class ObjectRenderer extends AbstractRenderer<Object> {
    @Override
    protected void renderContent(@NotNull SparkCursor<?> content) {
        Object object = content.element;
        // The hash code is written in hex with the HASH_CODE style, so a hash code of 255 shows as
        // "ff".
        append(object.toString()).append(" ").setStyled(Integer.toHexString(object.hashCode()), TextStyle.HASH_CODE);
    }

    @Override
    protected void onElement(@NotNull ElementView<?> module, @NotNull Object element, int hyperlinkIndex) {
        Logger2.info("element=" + element + "; hyperlinkIndex=" + hyperlinkIndex);
    }
}
