/*
 * Stand-in for the map servers. On the HTTPS listener it answers the version document
 * (map-mobile/v1-onetile/mapInfo, or visMapInfo.xml without a client id) that names the tile
 * hosts and layers. On the plain HTTP listener it serves, for the tile host, each tile path as a
 * 256x256 PNG drawn for that tile (a colour taken from its layer, level, column and row, a darker
 * grid edge, and its level/column/row and layer written on it eight times), the address
 * document (/address?lon=&lat=) and the tile-config document (/tileconfig).
 */
package standin;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class MapServer {
    public static final String[] LAYERS = {"bl_vc_hb", "ol_st_hb", "bl_st_bg", "ol_bc_hb", "ol_pn_rd"};
    static final Pattern TILE = Pattern.compile("/tile/256/(\\w+)/(\\d+)/\\d+-\\d+/\\d+-\\d+/(\\d+)-(\\d+)\\.png");

    static void register(StandInServer server) {
        StandInServer.Handler version = MapServer::version;
        server.route("gateway.api.example", "/map-mobile/v1-onetile/mapInfo", version);
        server.route("api.example", "/__extservice__/map/visMapInfo.xml", version);
        server.route("gateway.api.example", "/", MapServer::reply);
    }

    /** The version document: four tile hosts (this host) and the five layers. */
    static StandInServer.Reply version(StandInServer.Request request) {
        String key = request.param("X-NCP-APIGW-API-KEY-ID");
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><result>");
        if (key == null || key.isEmpty() || key.equals("null")) {
            xml.append("<error><code>401</code><message>client id required</message></error>");
        } else {
            for (int i = 0; i < 4; i++) {
                xml.append("<host>").append(request.host).append("</host>");
            }
            xml.append("<path_256>/onetile/256</path_256><path_512>/onetile/512</path_512>")
                    .append("<path_legacy_256>/tile/256/</path_legacy_256><path_legacy_512>/tile/512/</path_legacy_512>")
                    .append("<last_version>").append(request.param("apiVersion")).append("</last_version>");
            for (String layer : LAYERS) {
                xml.append("<layer><name>").append(layer).append("</name><format>png</format><legacy_path>")
                        .append(layer).append("</legacy_path></layer>");
            }
        }
        return StandInServer.Reply.text(200, "text/xml", xml.append("</result>").toString());
    }

    static StandInServer.Reply reply(StandInServer.Request request) throws IOException {
        Matcher tile = TILE.matcher(request.path);
        byte[] body;
        String type = "text/xml";
        if (tile.matches()) {
            body = drawTile(tile.group(1), Integer.parseInt(tile.group(2)), Integer.parseInt(tile.group(3)),
                    Integer.parseInt(tile.group(4)));
            type = "image/png";
        } else if (request.path.equals("/address")) {
            double lon = Double.parseDouble(request.query.get("lon"));
            double lat = Double.parseDouble(request.query.get("lat"));
            body = String.format("<result><item><do>N%d</do><si>E%d</si><dong>cell %d-%d</dong>"
                            + "<longitude>%s</longitude><latitude>%s</latitude></item></result>",
                    (int) lat, (int) lon, (int) (lat * 100) % 100, (int) (lon * 100) % 100, lon, lat)
                    .getBytes(StandardCharsets.UTF_8);
        } else if (request.path.equals("/tileconfig")) {
            StringBuilder xml = new StringBuilder("<result><newTileURL>");
            String[] names = {"vectorURL", "overlayURL", "satelliteURL", "trafficURL", "bicycleURL", "panoramaURL"};
            for (int i = 0; i < names.length; i++) {
                xml.append('<').append(names[i]).append('>');
                for (int size : new int[] {256, 512}) {
                    xml.append("<url>http://").append(request.host).append("/tile/").append(size)
                            .append('/').append(LAYERS[i % LAYERS.length]).append("/</url>");
                }
                xml.append("</").append(names[i]).append('>');
            }
            body = xml.append("</newTileURL></result>").toString().getBytes(StandardCharsets.UTF_8);
        } else {
            return null;
        }
        return StandInServer.Reply.of(200, type, body);
    }

    /**
     * A tile: a colour taken from its layer, level, column and row (the eight tiles around one each
     * differ from it and from each other), with a 2-pixel darker edge and its name on a 128x64 grid,
     * so that a part of the tile drawn at twice the size still shows it; (128, 128) stays clear.
     */
    public static byte[] drawTile(String layer, int zoom, int column, int row) throws IOException {
        BufferedImage image = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        Color colour = Color.getHSBColor(Math.floorMod(layer.hashCode() + zoom + 3 * column + 7 * row, 16) / 16f, 0.35f, 0.95f);
        g.setColor(colour.darker());
        g.fillRect(0, 0, 256, 256);
        g.setColor(colour);
        g.fillRect(2, 2, 252, 252);
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 12));
        for (int x = 8; x < 256; x += 128) {
            for (int y = 20; y < 256; y += 64) {
                g.drawString(zoom + "/" + column + "/" + row, x, y);
                g.drawString(layer, x, y + 16);
            }
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }
}
