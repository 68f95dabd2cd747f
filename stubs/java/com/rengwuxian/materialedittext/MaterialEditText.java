// Stand-in for MaterialEditText (com.rengwuxian.materialedittext), because the library's support-library
// dependencies are not served here, so the real one cannot run. A plain platform EditText; reads no met_* attributes.
package com.rengwuxian.materialedittext;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An EditText with the constructor the layout inflater calls.
 */
public class MaterialEditText extends EditText {

    public MaterialEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
