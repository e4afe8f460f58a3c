/*
 * TextView that loads its typeface from the app's assets by font name, given either as the custom
 * font attribute in XML or later through setFont. Both paths build the path fonts/<name>.ttf, so
 * the name Roboto reads fonts/Roboto.ttf, and a null name keeps the current typeface. The
 * code-only constructor passes null attributes, so for that constructor only setFont can set a
 * font.
 */
package com.obrelix.eb.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.obrelix.eb.R;

public class CustomTextView extends TextView {

    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public CustomTextView(Context context) {
        super(context);
        init(null);
    }

    private void init(AttributeSet attrs) {
        if (attrs != null) {
            // The attributes are resolved against the CustomTextView styleable, so a font
            // attribute that is missing yields a null name.
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CustomTextView);
            String fontName = a.getString(R.styleable.CustomTextView_font);
            if (fontName != null) {
                Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + fontName + ".ttf");
                setTypeface(myTypeface);
            }
            // Recycling returns the TypedArray to the framework, so it must come after the last
            // read from it.
            a.recycle();
        }
    }

    /**
     * A new Typeface is created from the asset on every call, even when the same name is set
     * twice.
     */
    public void setFont(String fontName) {
        if (fontName != null) {
            Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + fontName + ".ttf");
            setTypeface(myTypeface);
        }
    }

}
