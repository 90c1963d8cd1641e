// Stand-in for AndroidEventBus's thread modes: where a subscriber method runs.
package org.simple.eventbus;

public enum ThreadMode {
    /** On the main looper (at once when posted from it). */
    MAIN
}
