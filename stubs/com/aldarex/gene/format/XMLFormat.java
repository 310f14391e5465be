/*
 * Stand-in for the GENE framework (com.aldarex.gene): an XML message format, configured in the
 * settings as a context's format:
 *
 *   <format id="transferSend" class="com.aldarex.gene.format.XMLFormat" root="root">
 *     <field id="payAccount" tag="PayAcc"/>                 a context field as an element (tag default: the id)
 *     <iColl id="list" tag="List" rowTag="row">             an indexed collection, one element a row
 *       <field id="amount"/>
 *     </iColl>
 *   </format>
 *
 * format(context) gives the XML text of the fields, with an XML declaration unless declaration is
 * false; unFormat(text, target) reads the elements of that name anywhere in the text (what precedes
 * the first '<' is skipped) into the target, a Context or a KeyedCollection; absent ones are left.
 */
package com.aldarex.gene.format;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.KeyedCollection;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class XMLFormat extends FormatElement {

	private String root = "root";

	private boolean declaration = true;

	private final List items = new ArrayList();

	public void setRoot(String root) {
		this.root = root;
	}

	public void setDeclaration(boolean declaration) {
		this.declaration = declaration;
	}

	public void addField(Field field) {
		items.add(field);
	}

	public void addIColl(IColl iColl) {
		items.add(iColl);
	}

	public Object format(Context context) throws GENEFormatException {
		StringBuilder sb = new StringBuilder();
		if (declaration) {
			sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		}
		sb.append('<').append(root).append('>');
		write(sb, items, context);
		return sb.append("</").append(root).append('>').toString();
	}

	private static void write(StringBuilder sb, List items, Map data) throws GENEFormatException {
		for (Iterator it = items.iterator(); it.hasNext();) {
			Field item = (Field) it.next();
			Object value = data.get(item.id);
			sb.append('<').append(item.tag()).append('>');
			if (item instanceof IColl) {
				if (value != null && !(value instanceof IndexedCollection)) {
					throw new GENEFormatException("Data [" + item.id + "] is no indexed collection");
				}
				for (int i = 0; value != null && i < ((IndexedCollection) value).size(); i++) {
					sb.append('<').append(((IColl) item).rowTag).append('>');
					write(sb, ((IColl) item).fields, (Map) ((IndexedCollection) value).get(i));
					sb.append("</").append(((IColl) item).rowTag).append('>');
				}
			} else if (value != null) {
				sb.append(escape(value.toString()));
			}
			sb.append("</").append(item.tag()).append('>');
		}
	}

	public void unFormat(Object message, Map target) throws GENEFormatException {
		String text = message instanceof byte[] ? new String((byte[]) message) : String.valueOf(message);
		int start = text.indexOf('<');
		if (start < 0) {
			throw new GENEFormatException("Not an XML message: " + text);
		}
		Element element;
		try {
			element = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(text.substring(start)))).getDocumentElement();
		} catch (Exception e) {
			throw new GENEFormatException("Unreadable XML message", e);
		}
		read(element, items, target);
	}

	private static void read(Element element, List items, Map target) {
		for (Iterator it = items.iterator(); it.hasNext();) {
			Field item = (Field) it.next();
			NodeList found = element.getElementsByTagName(item.tag());
			if (found.getLength() == 0) {
				continue;
			}
			Element e = (Element) found.item(0);
			if (item instanceof IColl) {
				IndexedCollection iColl = new IndexedCollection(item.id);
				NodeList rows = e.getElementsByTagName(((IColl) item).rowTag);
				for (int i = 0; i < rows.getLength(); i++) {
					KeyedCollection row = new KeyedCollection();
					read((Element) rows.item(i), ((IColl) item).fields, row);
					iColl.add(row);
				}
				target.put(item.id, iColl);
			} else {
				target.put(item.id, e.getTextContent());
			}
		}
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** A field of the message: the context field id as the element tag, unless tag is set. */
	public static class Field {

		String id;

		String tag;

		public void setId(String id) {
			this.id = id;
		}

		public void setTag(String tag) {
			this.tag = tag;
		}

		String tag() {
			return tag == null ? id : tag;
		}
	}

	/** An indexed collection of the message: its element holds one rowTag element a row. */
	public static class IColl extends Field {

		String rowTag = "row";

		final List fields = new ArrayList();

		public void setRowTag(String rowTag) {
			this.rowTag = rowTag;
		}

		public void addField(Field field) {
			fields.add(field);
		}
	}
}
