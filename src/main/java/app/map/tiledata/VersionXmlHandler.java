/*
 * Parses the tile version document into an ExtendedResult by mapping each element name, or
 * parent___child path, to a VersionTag constant. That constant's methods write into the result's
 * VersionData or its StatusInfo. startDocument creates a fresh result and TagStack for every
 * document, and getBinder looks names up in a map built from the constant names. A layer element
 * appends a new LayerInfo, and the layer___ fields that follow fill that most recent entry. Error
 * details in either the error/code/displayMsg form or the error_code/message form fill the status.
 */
package app.map.tiledata;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import app.map.tiledata.VersionData.LayerInfo;
import model.ExtendedResult;
import model.StatusInfo;

public class VersionXmlHandler
		extends
		XmlElementHandler<ExtendedResult> {
	
	/**
	 * Nested fields use parent___child names, the form TagStack.getPath joins with "___". The
	 * constructor flag is what startElement returns by default.
	 */
	public enum VersionTag implements
			ElementBinder {
		/**
		 * Every host element is appended, so duplicates are kept in document order; empty or
		 * missing text is ignored.
		 */
		host(true) {
			@Override
			public void setValue(ExtendedResult target, String text) {
				if (target == null
						|| TextUtils.isEmpty(text)) {
					return;
				}
				
				target.extra.hosts.add(text);
			}
		},
		
		/**
		 * As with the other top-level fields, empty text leaves the field unchanged.
		 */
		path_256(true) {
			@Override
			public void setValue(ExtendedResult target, String text) {
				if (target == null
						|| TextUtils.isEmpty(text)) {
					return;
				}
				
				target.extra.path256 = text;
			}
		},
		
		path_512(true) {
			@Override
			public void setValue(ExtendedResult target, String text) {
				if (target == null
						|| TextUtils.isEmpty(text)) {
					return;
				}
				
				target.extra.path512 = text;
			}
		},
		
		path_legacy_256(true) {
			@Override
			public void setValue(ExtendedResult target, String text) {
				if (target == null
						|| TextUtils.isEmpty(text)) {
					return;
				}
				
				target.extra.pathLegacy256 = text;
			}
		},
		
		path_legacy_512(true) {
			@Override
			public void setValue(ExtendedResult target, String text) {
				if (target == null
						|| TextUtils.isEmpty(text)) {
					return;
				}
				
				target.extra.pathLegacy512 = text;
			}
		},
		
		/**
		 * lastVersion must end up non-empty, or VersionData.validate rejects the whole result.
		 */
		last_version(true) {
			@Override
			public void setValue(ExtendedResult target, String text) {
				if (target == null
						|| TextUtils.isEmpty(text)) {
					return;
				}
				
				target.extra.lastVersion = text;
			}
		},
		
		/**
		 * Returns false by default, so the layer element's own text is not collected, while it
		 * adds the LayerInfo that its child fields fill.
		 */
		layer(false) {
			@Override
			public boolean startElement(ExtendedResult target,
					Attributes attributes) {
				if (target != null) {
					final LayerInfo layer = new LayerInfo();
					target.extra.layers.add(layer);
				}
				return super.startElement(target, attributes);
			}
			
			@Override
			public void setValue(ExtendedResult target, String text) {
				super.setValue(target, text);
			}
		},
		
		/**
		 * Unlike the top-level fields, layer fields accept empty text and overwrite the last
		 * layer's value. With no layer yet, lastLayer gives null and the text is dropped.
		 */
		layer___name(true) {
			@Override
			public void setValue(ExtendedResult target, String text) {
				if (target == null) {
					return;
				}
				
				Object layer = lastLayer(target);
				if (layer != null && layer instanceof LayerInfo) {
					((LayerInfo) layer).name = text;
				}
			}
		},
		
		layer___desc(true) {
			@Override
			public void setValue(ExtendedResult target, String text) {
				if (target == null) {
					return;
				}
				
				Object layer = lastLayer(target);
				if (layer != null && layer instanceof LayerInfo) {
					((LayerInfo) layer).desc = text;
				}
			}
		},
		
		layer___baseLayer(true) {
			@Override
			public void setValue(ExtendedResult target, String text) {
				if (target == null) {
					return;
				}
				
				Object layer = lastLayer(target);
				if (layer != null && layer instanceof LayerInfo) {
					((LayerInfo) layer).baseLayer = text;
				}
			}
		},
		
		layer___format(true) {
			@Override
			public void setValue(ExtendedResult target, String text) {
				if (target == null) {
					return;
				}
				
				Object layer = lastLayer(target);
				if (layer != null && layer instanceof LayerInfo) {
					((LayerInfo) layer).format = text;
				}
			}
		},
		
		/**
		 * legacy_path feeds VersionData.buildUrls, which appends it to each layer URL.
		 */
		layer___legacy_path(true) {
			@Override
			public void setValue(ExtendedResult target, String text) {
				if (target == null) {
					return;
				}
				
				Object layer = lastLayer(target);
				if (layer != null && layer instanceof LayerInfo) {
					((LayerInfo) layer).legacyPath = text;
				}
			}
		},
		
		/**
		 * Opening an error element replaces any status with a new StatusInfo, discarding values
		 * set earlier in the document.
		 */
		error(false) {
			@Override
			public boolean startElement(ExtendedResult target,
					Attributes attributes) {
				target.status = new StatusInfo();
				return super.startElement(target, attributes);
			}
			
			@Override
			public void setValue(ExtendedResult target, String text) {
				super.setValue(target, text);
			}
		},
		/**
		 * code and error_code both fill status.code through XmlParser.parseInt, creating the
		 * status on demand when no error element came first.
		 */
		code(true) {
			@Override
			public void setValue(ExtendedResult target, String text) {
				if (target.status == null) {
					target.status = new StatusInfo();
				}
				target.status.code = XmlParser.parseInt(text);
			}
		},
		/**
		 * displayMsg and message both end up in status.message.
		 */
		displayMsg(true) {
			@Override
			public void setValue(ExtendedResult target, String text) {
				if (target.status == null) {
					target.status = new StatusInfo();
				}
				target.status.message = text;
			}
		},
		error_code(true) {
			@Override
			public void setValue(ExtendedResult target, String text) {
				if (target.status == null) {
					target.status = new StatusInfo();
				}
				target.status.code = XmlParser.parseInt(text);
			}
		},
		message(true) {
			@Override
			public void setValue(ExtendedResult target, String text) {
				if (target.status == null) {
					target.status = new StatusInfo();
				}
				target.status.message = text;
			}
		},
		;
		
		public final boolean collectsText;
		
		private VersionTag(boolean collectsText) {
			this.collectsText = collectsText;
		}
		
		/**
		 * Returns the most recently added layer, or null for a null target or an empty list;
		 * callers still check its type before casting.
		 */
		public static Object lastLayer(ExtendedResult target) {
			if (target == null) {
				return null;
			}
			ArrayList<LayerInfo> layers = target.extra.layers;
			if (layers.size() == 0) {
				return null;
			}
			return layers.get(layers.size() - 1);
		}
		
		/**
		 * Keys are the constant names, so a lookup must use the exact element or path spelling,
		 * including the ___ separator.
		 */
		public static final Map<String, VersionTag> TAGS = new HashMap<String, VersionTag>();

		static {
			// Enum static fields are initialised after the constants, so values() is complete when
			// this block runs.
			VersionTag[] values = values();
			final int length = values.length;
			for (int i = 0; i < length; ++i) {
				VersionTag value = values[i];
				TAGS.put(value.toString(), value);
			}
		}

		public static Map getTags() {
			return TAGS;
		}

		/**
		 * Both bridge methods cast the raw target to ExtendedResult, so any other target type
		 * raises ClassCastException.
		 */
		@Override
		public boolean startBinding(Object target,
				Attributes attributes) {
			return startElement((ExtendedResult)target, attributes);		}

		@Override
		public void setText(Object target, String value) {
			setValue((ExtendedResult)target, value);		}

		public boolean startElement(ExtendedResult target,
				Attributes attributes) {
			return collectsText;
		}
		
		public void setValue(ExtendedResult target, String text) {}
	}
	
	@Override
	public ElementBinder<ExtendedResult>
			getBinder(String elementName) {
		return (ElementBinder) VersionTag.getTags().get(elementName);
	}
	
	/**
	 * Resetting value and tagStack for each document keeps a reused handler from mixing results
	 * across parses.
	 */
	@Override
	public void startDocument()
			throws SAXException {
		super.startDocument();
		value = new ExtendedResult();
		tagStack = new TagStack();
	}
}
