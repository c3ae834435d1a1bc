/*
 * Base for SAX handlers that expose their parsed result through getResult.
 */
package app.map.tiledata;

import org.xml.sax.helpers.DefaultHandler;

public abstract class BaseXmlHandler extends DefaultHandler {
	public abstract Object getResult();
}
