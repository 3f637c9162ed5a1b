/*
 * SAX callback that fills the caller's map, keying each category element's name attribute to a
 * list of the name attributes of the subcategory elements read after it. Tag names match
 * case-insensitively.
 */
package com.solrero.finance.core.persistence.database.h2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

final class CategoryXmlHandler extends DefaultHandler {
	private String categoryTag = "category";
	private String subcategoryTag = "subcategory";
	/**
	 * Subcategories attach to the last category opened, even after its closing tag, since end
	 * elements are not handled.
	 */
	private String currentCategory = null;
	private final Map categories;
	
	CategoryXmlHandler(final H2EmbeddedDatabase database, final Map categories) {
		this.categories = categories;
	}
	
	@Override
	public final void startElement(final String uri, final String localName, final String qName, final Attributes attributes) {
		// category
		if (qName.equalsIgnoreCase(this.categoryTag)) {
			this.currentCategory = attributes.getValue("name");
			// A repeated category name replaces its earlier list.
			this.categories.put(this.currentCategory, new ArrayList<String>());
		}
		
		// subcategory
		if (qName.equalsIgnoreCase(this.subcategoryTag)) {
			((List<String>)this.categories.get(this.currentCategory)).add(attributes.getValue("name"));
		}
	}
	
}
