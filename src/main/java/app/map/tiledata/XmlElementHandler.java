package app.map.tiledata;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * SAX base handler that fills one value object through binders looked up by element name.
 * startElement pushes the tag and asks the binder whether to collect text. characters appends to
 * textBuffer while collecting, and endElement hands the text to the binder, clears the buffer and
 * pops the tag. startDocument must run first because it creates the buffer. Subclasses supply
 * getBinder, value and, for path lookup, tagStack.
 */
public abstract class XmlElementHandler<E> extends BaseXmlHandler {
    public TagStack tagStack;
    public StringBuilder textBuffer = null;
    public boolean collecting = false;
    public E value = null;

    public interface ElementBinder<E extends Object> {
        /**
         * Returns whether text inside the element should be collected; setText later receives that
         * text when the element ends.
         */
        boolean startBinding(E value, Attributes atts);
        void setText(E value, String text) ;
    }

    @Override // app.map.tiledata.BaseXmlHandler
    public Object getResult() {
        return value;
    }

    public abstract ElementBinder<E> getBinder(String tag);

    public int getDepth() {
        // The default depth of 2 makes findBinder try only the path at index 1.
        return 2;
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        if (this.collecting) {
            this.textBuffer.append(ch, start, length);
        }
    }

    // 현재 태그에 바인더가 없으면 상위 경로의 태그로 찾는다
    public final ElementBinder<E> findBinder(String elementName) {
        // Tries the element name first; without a tagStack no path lookup happens. The loop tries
        // getPath(1) up to getPath(depth-1), and the method returns null if none match.
        ElementBinder<E> binder = getBinder(elementName);
        if (binder != null || this.tagStack == null) {
            return binder;
        }
        int depth = getDepth();
        for (int i = 1; i < depth; i++) {
            binder = getBinder(this.tagStack.getPath(i));
            if (binder != null) {
                return binder;
            }
        }
        return binder;
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        // setText runs whenever a binder is found, even when startBinding returned false, and it
        // then gets whatever the buffer holds.
        ElementBinder<E> binder = findBinder(localName);
        if (binder != null) {
            try {
                binder.setText(this.value, textBuffer.toString());
            } catch (Exception e) {
                e.printStackTrace();
                // Binder errors are rethrown unchecked so they abort the parse.
                throw new RuntimeException(e);
            }
        }
        this.collecting = false;
        // The buffer is cleared at every end tag, so text a parent collected before a nested
        // element is dropped when that child closes.
        this.textBuffer.setLength(0);
        TagStack tagStack = this.tagStack;
        if (tagStack != null) {
            tagStack.pop();
        }
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        this.textBuffer = new StringBuilder();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attrs) throws SAXException {
        super.startElement(uri, localName, qName, attrs);
        TagStack tagStack = this.tagStack;
        if (tagStack != null) {
            // The tag is pushed before findBinder so that path lookup sees the current element.
            tagStack.push(localName);
        }
        ElementBinder<E> binder = findBinder(localName);
        if (binder == null) {
            // Without a binder, text in this element is not collected.
            this.collecting = false;
            return;
        }
        try {
            this.collecting = binder.startBinding(this.value, attrs);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }
}
