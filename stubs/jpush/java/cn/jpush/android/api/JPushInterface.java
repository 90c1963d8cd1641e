// Stand-in for JPush's entry point: no push service; it records the tags it is given, and a pushed custom message is the broadcast ACTION_MESSAGE_RECEIVED that a receiver registers for.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public final class JPushInterface {
    /** The broadcast carrying a custom message, and the extras a receiver reads from it. */
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    /** The tags are recorded in these shared preferences, under the key "tags". */
    static final String PREFS = "jpush_stand_in";

    private JPushInterface() {
    }

    public static void setDebugMode(boolean enabled) {
    }

    public static void init(Context context) {
        // no push service to connect to
    }

    public static void onResume(Context context) {
        // no usage statistics are kept
    }

    public static void onPause(Context context) {
        // no usage statistics are kept
    }

    /** Replaces the recorded tags (an empty set clears them) and answers 0 on the main looper. */
    public static void setTags(Context context, Set<String> tags, final TagAliasCallback callback) {
        final Set<String> copy = Collections.unmodifiableSet(
                tags == null ? new LinkedHashSet<String>() : new LinkedHashSet<String>(tags));
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        prefs.edit().putStringSet("tags", copy).apply();
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.gotResult(0, null, copy);
                }
            });
        }
    }
}
