/*
 * Stand-in for the image hosts (appcms.hospital.example, media.clinic.example, cms.clinic.example).
 * data.json's "images" names, per URL prefix ("host/path/"), the files that folder holds; each is
 * served as a small PNG the server draws (a disc on a colour taken from the file name). Any other
 * file under such a prefix is not found (404), so the app shows its fallback image.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

import javax.imageio.ImageIO;

final class ImageServer {

    static void register(StandInServer server, JsonObject data) {
        for (Map.Entry<String, JsonElement> folder : data.getAsJsonObject("images").entrySet()) {
            int slash = folder.getKey().indexOf('/');
            String prefix = folder.getKey().substring(slash);
            server.route(folder.getKey().substring(0, slash), prefix, request -> {
                String name = request.path.substring(prefix.length());
                return folder.getValue().getAsJsonArray().contains(new JsonPrimitive(name))
                        ? StandInServer.Reply.of(200, "image/png", draw(name)) : null;
            });
        }
    }

    static byte[] draw(String name) throws IOException {
        BufferedImage image = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.45f, 0.9f));
        g.fillRect(0, 0, 160, 120);
        g.setColor(Color.WHITE);
        g.fillOval(50, 30, 60, 60);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }
}
