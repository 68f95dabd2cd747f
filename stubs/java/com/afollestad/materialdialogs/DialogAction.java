// Stand-in for material-dialogs 0.9's DialogAction, because the library's support-library dependencies are not
// served here, so the real one cannot run.
package com.afollestad.materialdialogs;

/**
 * The dialog button that was pressed.
 */
public enum DialogAction {
    POSITIVE,
    NEGATIVE
}
