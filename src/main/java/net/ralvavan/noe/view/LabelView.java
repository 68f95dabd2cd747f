package net.ralvavan.noe.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A programme label: its title in its text colour on its background colour, added to a row's
 * label strip. The colours are the server's strings (e.g. "#FF0000"); a missing one keeps the
 * default.
 */
public class LabelView extends TextView {

    public LabelView(Context context, String title, String bgColor, String textColor) {
        super(context);
        int space = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        // The right margin keeps neighbouring labels apart.
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.rightMargin = space;
        setLayoutParams(params);
        setPadding(space, 0, space, 0);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        setSingleLine(true);
        setText(title);
        if (bgColor != null) {
            setBackgroundColor(Color.parseColor(bgColor));
        }
        if (textColor != null) {
            setTextColor(Color.parseColor(textColor));
        }
    }
}
