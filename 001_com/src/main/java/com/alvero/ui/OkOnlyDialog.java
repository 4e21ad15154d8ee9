/*
 * A dialog whose only button is OK, set as its primary group.
 */
package com.alvero.ui;

import com.alvero.ae.action.ActionGroup;

public class OkOnlyDialog
extends PopupContent {
    public OkOnlyDialog() {
        super(ButtonMode.OTHER);
        this.setPrimaryActions(new ActionGroup(getOkAction()));
    }
}
