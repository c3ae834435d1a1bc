/*
 * A subclass builds its result in parse from the whole document and hands it back through
 * getResult. Both helpers pass null through, so optional elements can be chained without null
 * checks.
 */
package app.map.tiledata;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Base of the DOM handlers that XmlParser runs over a parsed document.
 */
public abstract class DomXmlHandler {
    public abstract Object getResult();

    public abstract void parse(Document doc);

    /**
     * The first element named name below parent, at any depth, or null.
     */
    public Element findChild(Element parent, String name) {
        // Gives null both for a null parent and for no match, because NodeList.item returns null
        // for an index out of range.
        return parent == null ? null : (Element) parent.getElementsByTagName(name).item(0);
    }

    public String getText(Element element) {
        return element == null ? null : element.getTextContent();
    }
}
