// Stand-in: replacement for the app's JSON server, used by tests and the start command.
package server;

import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

/** Invite links: each user gets one share code, kept on the user. */
class ShareModule {
    private String image;

    ShareModule(CabsServer s) {
        s.on("rcuser/createShareLink", 0x20420, c -> {
            JSONObject u = c.user();
            if (image == null) image = s.saveFile("invite.png", thumb());
            String code = u.optString("sharecode");
            if (code.isEmpty()) {
                code = "EV" + Call.md5("share" + u.getString("userid")).substring(0, 6).toUpperCase(java.util.Locale.US);
                u.put("sharecode", code);
            }
            return Call.obj("sharecode", code, "linkurl", s.baseUrl() + "/microcabs/share/invite.htm?sharecode=" + code,
                    "title", "邀请您一起用Cabs", "description", "我的邀请码 " + code + "，一起来绿色出行吧",
                    "imageurl", image);
        });
    }

    /** The picture shown with the shared link: a square in the app's colour. */
    private static byte[] thumb() throws Exception {
        BufferedImage img = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x1E9E5A));
        g.fillRect(0, 0, 120, 120);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        return png.toByteArray();
    }
}
