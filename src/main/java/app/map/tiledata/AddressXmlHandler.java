package app.map.tiledata;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import model.AddressInfo;

public class AddressXmlHandler extends DomXmlHandler{

	public AddressInfo addressResult = null;
	
	@Override
	public Object getResult() {
		return addressResult;
	}
	
	@Override
	public void parse(Document doc) {
		// Each parse starts a fresh result, so nothing from an earlier document carries over.
		addressResult = new AddressInfo();
		
		// root tag  <root>
		Element root = doc.getDocumentElement();
		
		// <item tag
		Element item = findChild(root, "item");
		if (item != null) { 
			// <do> 
			Element doElement = findChild(item, "do");
			addressResult.line1 = getText(doElement);			
			
			// <si>
			Element siElement = findChild(item, "si");
			addressResult.line2 = getText(siElement);
				
			// <dong>
			Element dongElement = findChild(item, "dong");
			addressResult.line3 = getText(dongElement);
			
			// <longitude>
			Element longitudeElement = findChild(item, "longitude");
			addressResult.longitude = XmlParser.parseDouble(getText(longitudeElement));
				
			// <latitude>
			Element latitudeElement = findChild(item, "latitude");
			addressResult.latitude = XmlParser.parseDouble(getText(latitudeElement));
		} else { // <item> tag 가 없는경우 error 상태 
			addressResult.status = XmlParser.XmlParserFactory.parseError(root, this);
		}
	}

}
