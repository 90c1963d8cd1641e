// Stand-in for the com.aa pull-to-refresh list listener (obfuscated names kept): a() refresh, b() load more.
package com.aa.android.widget.pulltorefresh.a;

public interface a {
    /** Pulled down at the top: reload. */
    void a();

    /** Asked for the next page. */
    void b();
}
