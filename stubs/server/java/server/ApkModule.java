// Stand-in: replacement for the app's JSON server, used by tests and the start command.
package server;

import java.nio.charset.StandardCharsets;

/** The app's latest published build (apkutils/getApkfileVersion). */
public class ApkModule {
    private static ApkModule current;
    private final CabsServer s;
    private int versionCode = 1;
    private String apkUrl;

    ApkModule(CabsServer server) {
        s = server;
        current = this;
        s.on("apkutils/getApkfileVersion", 0x20921, c -> {
            if (apkUrl == null) apkUrl = s.saveFile("cabs-" + versionCode + ".apk", "apk 1.0".getBytes(StandardCharsets.UTF_8));
            return Call.obj("versioncode", String.valueOf(versionCode), "apkurl", apkUrl);
        });
    }

    /** Publishes a new build, as a release does. */
    public static void publish(int versionCode, byte[] apk) {
        synchronized (current.s) {
            try {
                current.apkUrl = current.s.saveFile("cabs-" + versionCode + ".apk", apk);
                current.versionCode = versionCode;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
