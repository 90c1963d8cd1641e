// Stand-in: replacement for the app's JSON server, used by tests and the start command.
package server;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** The user's messages (usermsg/*): notices the server sends a user, newest first. */
public class MsgModule {
    static final int SYSTEM = 1;
    private static MsgModule current;
    private final CabsServer s;
    private final Map<String, List<JSONObject>> inbox = new HashMap<>();

    MsgModule(CabsServer server) {
        s = server;
        current = this;
        s.on("usermsg/queryUsermsgList", 132113, "{\"usermsglist\":[]}", c -> {
            List<JSONObject> mine = new ArrayList<>();
            for (JSONObject m : box(c.user())) {
                if (m.getInt("msgtype") == c.num("msgtype", SYSTEM)) mine.add(m);
            }
            return Call.obj("usermsglist", c.page(mine));
        });
        s.on("usermsg/markUsermsgIsread", 132110, c -> {
            find(c).put("isread", 1);
            return null;
        });
        s.on("usermsg/markUsermsgIsdelete", 132109, c -> {
            box(c.user()).remove(find(c));
            return null;
        });
        s.on("usermsg/clearUsermsgList", 132112, c -> {
            box(c.user()).clear();
            return null;
        });
        s.on("usermsg/markAllUsermsgIsread", 132111, c -> {
            for (JSONObject m : box(c.user())) m.put("isread", 1);
            return null;
        });
    }

    /** Sends a system notice to a user, as the operators (or the server's own events) do. */
    public static void send(String userid, String title, String content) {
        synchronized (current.s) {
            try {
                current.box(userid).add(0, Call.obj("msgid", current.s.nextId("M"), "msgtype", SYSTEM, "title", title,
                        "content", content, "isread", 0, "createtime", System.currentTimeMillis()));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The unread messages a user holds. */
    public static int unread(String userid) {
        synchronized (current.s) {
            int n = 0;
            for (JSONObject m : current.box(userid)) n += m.optInt("isread") == 0 ? 1 : 0;
            return n;
        }
    }

    public static int count(String userid) {
        synchronized (current.s) {
            return current.box(userid).size();
        }
    }

    private List<JSONObject> box(JSONObject user) throws Exception {
        return box(user.getString("userid"));
    }

    private List<JSONObject> box(String userid) {
        List<JSONObject> list = inbox.get(userid);
        if (list == null) inbox.put(userid, list = new ArrayList<>());
        return list;
    }

    private JSONObject find(Call c) throws Exception {
        String id = c.need("msgid");
        for (Iterator<JSONObject> it = box(c.user()).iterator(); it.hasNext(); ) {
            JSONObject m = it.next();
            if (m.getString("msgid").equals(id)) return m;
        }
        throw Call.fail("no such message");
    }
}
