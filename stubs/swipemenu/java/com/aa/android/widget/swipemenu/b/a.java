// Stand-in for the com.aa swipe menu (obfuscated name kept): the items of one row's menu.
package com.aa.android.widget.swipemenu.b;

import java.util.ArrayList;
import java.util.List;

public class a {
    private final List<b> items = new ArrayList<b>();

    /** Adds an item. */
    public void a(b item) {
        items.add(item);
    }

    public List<b> getMenuItems() {
        return items;
    }
}
