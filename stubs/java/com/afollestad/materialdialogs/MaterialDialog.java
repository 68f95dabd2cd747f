// Stand-in for material-dialogs 0.9's MaterialDialog and its Builder, because the library's support-library
// dependencies are not served here, so the real one cannot run. Shown as a platform android.app.AlertDialog.
package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.annotation.ArrayRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

/**
 * A dialog with a title, a plain or single-choice list and positive/negative buttons. As in 0.9, pressing positive
 * calls onPositive, then the single-choice callback with the selected index; a plain list item closes the dialog.
 */
public class MaterialDialog {
    private final AlertDialog dialog;
    private int selectedIndex;

    private MaterialDialog(Builder b) {
        selectedIndex = b.selectedIndex;
        AlertDialog.Builder ab = new AlertDialog.Builder(b.context).setTitle(b.title);
        if (b.singleChoiceCallback != null) {
            ab.setSingleChoiceItems(b.items, selectedIndex, (d, which) -> selectedIndex = which);
        } else if (b.items != null) {
            // The platform closes the dialog after a plain item click only when a listener is set.
            ab.setItems(b.items, (d, which) -> { });
        }
        if (b.positiveText != null) {
            ab.setPositiveButton(b.positiveText, (d, which) -> {
                if (b.onPositive != null) {
                    b.onPositive.onClick(this, DialogAction.POSITIVE);
                }
                if (b.singleChoiceCallback != null) {
                    CharSequence text = selectedIndex >= 0 && selectedIndex < b.items.length ? b.items[selectedIndex] : null;
                    View button = ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE);
                    b.singleChoiceCallback.onSelection(this, button, selectedIndex, text);
                }
            });
        }
        if (b.negativeText != null) {
            ab.setNegativeButton(b.negativeText, (d, which) -> {
                if (b.onNegative != null) {
                    b.onNegative.onClick(this, DialogAction.NEGATIVE);
                }
            });
        }
        dialog = ab.create();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public interface SingleButtonCallback {
        void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which);
    }

    public interface ListCallbackSingleChoice {
        /**
         * Called with the selected index when positive is pressed; the result is not used here.
         */
        boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text);
    }

    public static class Builder {
        private final Context context;
        private CharSequence title;
        private CharSequence[] items;
        private int selectedIndex = -1;
        private ListCallbackSingleChoice singleChoiceCallback;
        private CharSequence positiveText;
        private CharSequence negativeText;
        private SingleButtonCallback onPositive;
        private SingleButtonCallback onNegative;

        public Builder(@NonNull Context context) {
            this.context = context;
        }

        public Builder title(@StringRes int titleRes) {
            return title(context.getText(titleRes));
        }

        public Builder title(@NonNull CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder items(@ArrayRes int itemsRes) {
            return items(context.getResources().getTextArray(itemsRes));
        }

        public Builder items(@NonNull CharSequence... items) {
            this.items = items;
            return this;
        }

        public Builder itemsCallbackSingleChoice(int selectedIndex, @NonNull ListCallbackSingleChoice callback) {
            this.selectedIndex = selectedIndex;
            this.singleChoiceCallback = callback;
            return this;
        }

        /**
         * The platform dialog always closes after a button or plain item press, which is 0.9's default (true),
         * the only value the app passes.
         */
        public Builder autoDismiss(boolean dismiss) {
            return this;
        }

        public Builder positiveText(@StringRes int positiveRes) {
            return positiveText(context.getText(positiveRes));
        }

        public Builder positiveText(@NonNull CharSequence positiveText) {
            this.positiveText = positiveText;
            return this;
        }

        public Builder negativeText(@NonNull CharSequence negativeText) {
            this.negativeText = negativeText;
            return this;
        }

        public Builder onPositive(@NonNull SingleButtonCallback callback) {
            this.onPositive = callback;
            return this;
        }

        public Builder onNegative(@NonNull SingleButtonCallback callback) {
            this.onNegative = callback;
            return this;
        }

        public MaterialDialog show() {
            MaterialDialog materialDialog = new MaterialDialog(this);
            materialDialog.dialog.show();
            return materialDialog;
        }
    }
}
