// Stand-in for the com.aa swipe menu item (obfuscated names kept): background, width, title, title size and colour; it makes its own view.
package com.aa.android.widget.swipemenu.b;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

public class b {
    private final Context context;
    private Drawable background;
    private int width = 200, titleSize = 15, titleColor = Color.WHITE;
    private String title = "";

    public b(Context context) {
        this.context = context;
    }

    /** Sets the background. */
    public void a(Drawable background) {
        this.background = background;
    }

    /** Sets the width in pixels. */
    public void c(int width) {
        this.width = width;
    }

    /** Sets the title. */
    public void a(String title) {
        this.title = title;
    }

    /** Sets the title size in sp. */
    public void a(int size) {
        titleSize = size;
    }

    /** Sets the title colour. */
    public void b(int color) {
        titleColor = color;
    }

    /** A new view showing this item, {@link #c(int) width} pixels wide. */
    public TextView createView() {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setText(title);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleSize);
        view.setTextColor(titleColor);
        if (background != null) view.setBackground(background.getConstantState() != null
                ? background.getConstantState().newDrawable() : background);
        view.setMinimumWidth(width);
        view.setWidth(width);
        return view;
    }
}
