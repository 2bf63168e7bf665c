/*
 * Collects one SSItem per item start tag into getList(), in document order, and ignores other tags
 * and text. A missing attribute becomes "", so no field is ever null. The list is never cleared,
 * so reusing the handler for a second parse appends to the first result.
 */
package com.rensara.smartsystem;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/*
 * 解析列表: <list><item id="" name="" desc="" picName="" picUrl="" jumpType="" url="" tjUrl="" type="" marketName=""/></list>
 */
public class ParseSSListXML extends DefaultHandler {
	private List<SSItem> list = new ArrayList<SSItem>();

	public ParseSSListXML(Context context) {
	}

	public List<SSItem> getList() {
		return list;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) {
		// Compares qName, so a prefixed tag such as x:item is skipped.
		if (qName.equals("item")) {
			SSItem item = new SSItem();
			item.id = getValue(attributes, "id");
			item.name = getValue(attributes, "name");
			item.desc = getValue(attributes, "desc");
			item.picName = getValue(attributes, "picName");
			item.picUrl = getValue(attributes, "picUrl");
			item.jumpType = getValue(attributes, "jumpType");
			item.url = getValue(attributes, "url");
			item.tjUrl = getValue(attributes, "tjUrl");
			item.type = getValue(attributes, "type");
			item.marketName = getValue(attributes, "marketName");
			list.add(item);
		}
	}

	private String getValue(Attributes attributes, String name) {
		String value = attributes.getValue(name);
		return value == null ? "" : value;
	}
}
