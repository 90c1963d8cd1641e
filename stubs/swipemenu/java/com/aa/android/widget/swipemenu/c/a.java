// Stand-in for the com.aa swipe menu creator (obfuscated name kept): fills each row's menu.
package com.aa.android.widget.swipemenu.c;

public interface a {
    void a(com.aa.android.widget.swipemenu.b.a menu);
}
