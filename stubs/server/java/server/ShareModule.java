// Stand-in: replacement for the app's JSON server, used by tests and the start command.
package server;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/** Invite links: each user gets one share code, kept on the user, and a page that shows it. */
class ShareModule {
    private String image;

    ShareModule(CabsServer s) {
        s.on("rcuser/createShareLink", 0x20420, c -> {
            JSONObject u = c.user();
            if (image == null) image = s.saveFile("invite.png", CabsServer.png(120, 120, 0x1E9E5A));
            String code = u.optString("sharecode");
            if (code.isEmpty()) {
                code = "EV" + Call.md5("share" + u.getString("userid")).substring(0, 6).toUpperCase(java.util.Locale.US);
                u.put("sharecode", code);
            }
            String title = "邀请您一起用Cabs", description = "我的邀请码 " + code + "，一起来绿色出行吧";
            String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h2>"
                    + title + "</h2><p>" + description + "</p></body></html>";
            return Call.obj("sharecode", code, "linkurl", s.saveFile("invite-" + code + ".html",
                    page.getBytes(StandardCharsets.UTF_8)), "title", title, "description", description, "imageurl", image);
        });
    }
}
