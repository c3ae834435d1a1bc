/*
 * Parses an XML stream with SAX and returns whatever the handler built. The handler comes from an
 * integer type looked up in the static handlerClasses registry, which maps 0x01 to
 * VersionXmlHandler. The constructor only stores the stream and the type. parse then builds a
 * namespace-aware reader, turns off external entities where the parser supports that, has
 * HandlerFactory create the handler by reflection and streams the input through it.
 */
package app.map.tiledata;

import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import app.util.AnimationGuard;

public class DocumentLoader {
	
	/**
	 * Maps each handler type to its class. Each class must extend BaseXmlHandler and have an
	 * accessible no-argument constructor, because createHandler builds it with newInstance and
	 * casts the result.
	 */
	public static HashMap<Integer, Class<?>> handlerClasses = new HashMap<Integer, Class<?>>();
	
	static {
		handlerClasses.put(0x01, VersionXmlHandler.class);
	}
	
	public final InputStream input;
	public int handlerType;

	public DocumentLoader(InputStream is, int handlerType) {
		this.input = is;
		this.handlerType = handlerType;
	}

	public Object parse() {
		BaseXmlHandler handler = null;

		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			SAXParser parser = factory.newSAXParser();
			XMLReader xmlReader = parser.getXMLReader();

			// Do not resolve external entities.
			try {
				// If the parser rejects either feature, the empty catch lets parsing go on with
				// the parser's own defaults.
				xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException e) {
				// The parser does not support these features.
			}

			handler = HandlerFactory.createHandler(handlerType);
			xmlReader.setContentHandler(handler);
			xmlReader.parse(new InputSource(input));
		} catch (Exception e) {
			// Any failure during setup, creation or parsing is rethrown unchecked, including SAX
			// and IO errors and a failed cast in createHandler.
			throw new RuntimeException(e);
		}

		// handler is null only when no class is registered for the type or when creating it
		// failed.
		return handler == null ? null : handler.getResult();
	}
	

	public static class HandlerFactory {

		public static BaseXmlHandler createHandler(int type) {
			BaseXmlHandler handler = null;

			try {
				// An unregistered type gives null here, so no handler is created.
				Class<?> handlerClass = handlerClasses.get(type);

				if (handlerClass != null) {
					handler = (BaseXmlHandler) handlerClass.newInstance();
				}
			} catch (SecurityException e) {
				// Reflection failures are printed and swallowed, so the caller receives null
				// instead of an exception.
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			}

			AnimationGuard.check(handler);
			return handler;
		}
	}

}
