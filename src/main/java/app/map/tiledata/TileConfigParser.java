/*
 * DOM handler that reads tile url lists from a config document into MapData. Under the root's
 * newTileURL child, each layer element becomes a comma-joined string of its url descendants. The
 * combined tile url is read only when AppSettings.enabled is set, from onetileURL or mergedURL
 * according to AppSettings.oneTileMode. Without newTileURL, the root is parsed as an error and
 * stored as the status. getResult returns whatever the last parse built.
 */
package app.map.tiledata;

import app.maps.engine.AppSettings;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import model.MapData;

public class TileConfigParser extends DomXmlHandler {

    public StringBuilder textBuffer = null;
    public MapData tileInfo = null;

    @Override
    public Object getResult() {
        return tileInfo;
    }

    @Override
    public void parse(Document doc) {
        // A fresh buffer and result on every parse lets one handler instance be reused across
        // documents.
        this.textBuffer = new StringBuilder();
        this.tileInfo = new MapData();
        Element root = doc.getDocumentElement();
        Element element = findChild(root, "newTileURL");
        if (element != null) {
            Element vectorURL = findChild(element, "vectorURL");
            // A missing layer element reaches readUrlList as null, and the url becomes an empty
            // string.
            tileInfo.urls.vectorUrl = readUrlList(vectorURL);

            Element overlayURL = findChild(element, "overlayURL");
            tileInfo.urls.overlayUrl = readUrlList(overlayURL);

            Element satelliteURL = findChild(element, "satelliteURL");
            tileInfo.urls.satelliteUrl = readUrlList(satelliteURL);

            Element trafficURL = findChild(element, "trafficURL");
            tileInfo.urls.trafficUrl = readUrlList(trafficURL);

            Element bicycleURL = findChild(element, "bicycleURL");
            tileInfo.urls.bicycleUrl = readUrlList(bicycleURL);

            Element panoramaURL = findChild(element, "panoramaURL");
            tileInfo.urls.panoramaUrl = readUrlList(panoramaURL);

            if (AppSettings.enabled) {
                String name = AppSettings.oneTileMode ? "onetileURL" : "mergedURL";
                Element tileURL = findChild(element, name);
                tileInfo.urls.tileUrl = readUrlList(tileURL);
            }
        } else {
            tileInfo.status = XmlParser.XmlParserFactory.parseError(root, this);
        }
    }

    // 하위 url 태그들을 쉼표로 이어 붙인다
    public final String readUrlList(Element parent) {
        // One shared buffer is reset on each call; toString copies the result, so later calls
        // don't alter earlier urls.
        textBuffer.setLength(0);
        if (parent != null) {
            // getElementsByTagName matches url elements at any depth, not only direct children.
            NodeList list = parent.getElementsByTagName("url");
            for (int i = 0; i < list.getLength(); i++) {
                Element child = (Element) list.item(i);
                String url = getText(child);
                if (url != null) {
                    // The comma depends on the index, not on whether text was appended. For texts
                    // [null, "a", "b"] the result is ",a,b".
                    if (i > 0) {
                        textBuffer.append(",");
                    }
                    textBuffer.append(url);
                }
            }
        }
        return textBuffer.toString();
    }
}
