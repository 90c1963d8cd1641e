// Stand-in for the com.aa swipe menu item listener (obfuscated name kept): told the row position, its menu and the item index.
package com.aa.android.widget.swipemenu.c;

public interface d {
    void a(int position, com.aa.android.widget.swipemenu.b.a menu, int index);
}
