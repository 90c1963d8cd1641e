// Stand-in: replacement for the app's JSON server, used by tests and the start command.
package server;

import java.security.SecureRandom;

class UtilsModule {
    private final SecureRandom random = new SecureRandom();

    UtilsModule(CabsServer s) {
        s.on("utils/getAuthcode", 0x20101, c -> {
            String phone = c.need("phone");
            String service = c.need("servicename");
            String code = String.format("%06d", random.nextInt(1000000));
            s.codes.put(phone + "/" + service, code);
            CabsServer.LOG.info("SMS to " + phone + ": auth code " + code + " for " + service);
            return null;
        });
    }

    static void useCode(CabsServer s, Call c, String service) {
        String key = c.need("phone") + "/" + service;
        if (!c.need("authcode").equals(s.codes.get(key))) throw Call.fail("wrong auth code");
        s.codes.remove(key);
    }
}
