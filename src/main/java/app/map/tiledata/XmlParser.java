/*
 * Parses an XML stream into a DOM document, hands it to the handler chosen by a numeric type, and
 * returns that handler's result. It also supplies lenient number parsers and the shared
 * error-status reader that the handlers use.
 */
package app.map.tiledata;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import model.StatusInfo;

public class XmlParser {
	public static class XmlParserFactory {
		/**
		 * Type 2 gives an address handler, 1 a tile configuration handler, and any other value
		 * null.
		 */
		public static DomXmlHandler createParser(int type) {
			switch (type) {
			// 주소 변환 타입  
			case 2: 
				return new AddressXmlHandler();
			// 타일 데이터
			case 1: 
				return new TileConfigParser();
			// default
			default:
				return null;
			}
		}

		/**
		 * Starts from code 1125 with a generic message. It prefers the root's error_code with
		 * message, and otherwise uses error/code with msg; any part that is absent keeps its
		 * default.
		 */
		public static StatusInfo parseError(Element root, DomXmlHandler parser) {
			final StatusInfo status = new StatusInfo( 
					1125,
					"Failed to parse XML data" );
			
			Element item = parser.findChild(root, "error_code");
			if (item == null) {
				item = parser.findChild(root, "error");
				if (item == null) {
					return status;
				}

				Element subItem = parser.findChild(item, "code");
				if (subItem != null) {
					status.code = XmlParser.parseInt(parser.getText(subItem));
				}
				
				item = parser.findChild(root, "msg");
				if (item == null) {
					return status;
				}
			} else {
				status.code = XmlParser.parseInt(parser.getText(item));

				item = parser.findChild(root, "message");
				if (item == null) {
					return status;
				}
			}
			
			status.message = parser.getText(item);
			
			return status;
		}
	}

	public final InputStream stream;
	public int type;
	
	
	public XmlParser(InputStream stream, int type) {
		this.stream = stream;
		this.type = type;
	}

	public Object parseDocument() {
		
		DomXmlHandler factory;
		DocumentBuilderFactory xmlFactory;
		DocumentBuilder parser;

		xmlFactory = DocumentBuilderFactory.newInstance();
		// do not resolve external entities
		try {
			xmlFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xmlFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException ignored) {
			// feature not supported by this parser
		}

		try {	
			parser = xmlFactory.newDocumentBuilder();
			Document doc = parser.parse(new InputSource(stream));
			doc.getDocumentElement().normalize();
			// An unknown type still parses the stream but yields null.
			factory = XmlParserFactory.createParser(type);
			if (factory != null) {
				factory.parse(doc);  // 데이터 파싱
			}
		} catch (Exception ex) {
			// Parser and handler failures are rethrown unchecked, with the cause attached.
			throw new RuntimeException(ex);
		}

		return factory != null ? factory.getResult() : null;
	}
	
	/**
	 * Reads the leading decimal digits, with an optional minus directly before a digit: "42px"
	 * gives 42, "-7x" gives -7, and "-", "x1" or an empty string give 0.
	 */
	public static int parseInt(String value) {
		if (value == null) {
			return 0;
		}
		final int length = value.length();
		if (length == 0) {
			return 0;
		}
		
		final byte[] bytes = value.getBytes();
		int i = 0;
		// skip negation
		boolean negate = length >= 2
				&& bytes[i] == '-'
				&& bytes[i + 1] >= '0'
				&& bytes[i + 1] <= '9';
		if (negate) {
			i = 1;
		}

		for (; i < length; ++i) {
			byte b = bytes[i];
			if (b < '0' || b > '9') {
				break;
			}
		}
	
		// no digits
		if (i <= 0) {
			return 0;
		}
		
		// A digit run too long for an int makes Integer.parseInt throw NumberFormatException.
		if (negate) {
			return -Integer.parseInt(value.substring(1, i));
		} else {
			return Integer.parseInt(value.substring(0, i));
		}
	}
	
	/**
	 * Null, empty or unparseable text gives 0.0; a parse failure is printed rather than thrown.
	 */
	public static double parseDouble(String value) {
		if (value == null) {
			return 0.0d;
		}
		if (value.length() == 0) {
			return 0.0d;
		}
		
		double result = 0.0d;
		try {
			result = Double.parseDouble(value);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
}
