/*
 * Serializable type that renders itself as an element created in a given DOM document.
 */
package de.cybenix.semspect.store.persistence;

import java.io.Serializable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public interface XmlElementProvider extends Serializable {

    public Element toElement(Document document);
}
