/*
 * Static helpers that build DOM elements for statistics summaries, key-value pairs, plain text and
 * numbered lists, and write a document to a file. createDocument gives an empty document, callers
 * or an XmlElementProvider attach elements to it, and writeDocument serializes it with
 * indentation; writeToFile chains these three steps.
 */
package de.cybenix.semspect.store.persistence;

import de.cybenix.exception.HierarchyStoreException;

import java.io.File;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.math3.stat.descriptive.DescriptiveStatistics;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XmlWriter {

    public static Document createDocument() {
        final DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder documentBuilder;
        try {
            documentBuilder = documentBuilderFactory.newDocumentBuilder();
        }
        catch (ParserConfigurationException e) {
            // The parser failure is printed and replaced by an IllegalStateException that carries
            // no cause.
            e.printStackTrace();
            throw new IllegalStateException("Could not create XML document.");
        }
        return documentBuilder.newDocument();
    }

    /**
     * The description child is optional; six summary values follow in fixed order, each as
     * String.valueOf text, so statistics without values yield NaN entries.
     */
    public static Element statisticsElement(Document document, String name, String description, DescriptiveStatistics statistics) {
        final Element statisticsElement = document.createElement(name);
        if (description != null) {
            Element descriptionElement = document.createElement("description");
            descriptionElement.appendChild(document.createTextNode(description));
            statisticsElement.appendChild(descriptionElement);
        }

        statisticsElement.appendChild(XmlWriter.textElement(document, "min", String.valueOf(statistics.getMin())));
        statisticsElement.appendChild(XmlWriter.textElement(document, "max", String.valueOf(statistics.getMax())));
        // Commons Math percentiles use a 0 to 100 scale, so 50 gives the median.
        statisticsElement.appendChild(XmlWriter.textElement(document, "median", String.valueOf(statistics.getPercentile(50))));
        statisticsElement.appendChild(XmlWriter.textElement(document, "percentile25th", String.valueOf(statistics.getPercentile(25))));
        statisticsElement.appendChild(XmlWriter.textElement(document, "percentile75th", String.valueOf(statistics.getPercentile(75))));
        statisticsElement.appendChild(XmlWriter.textElement(document, "mean", String.valueOf(statistics.getMean())));

        return statisticsElement;
    }

    /**
     * Unlike statisticsElement, the description child is always written, followed by a value child
     * holding the text.
     */
    public static Element keyValueElement(Document document, String name, String description, String text) {
        final Element element = document.createElement(name);

        final Element descriptionElement = document.createElement("description");
        descriptionElement.appendChild(document.createTextNode(description));
        element.appendChild(descriptionElement);

        final Element valueElement = document.createElement("value");
        valueElement.appendChild(document.createTextNode(text));
        element.appendChild(valueElement);

        return element;
    }

    public static Element textElement(Document document, String name, String text) {
        final Element element = document.createElement(name);
        element.appendChild(document.createTextNode(text));
        return element;
    }

    /**
     * Item names are numbered from 1: itemName "item" with the list a, b gives children item1
     * holding a and item2 holding b; an empty list gives an empty parent.
     */
    public static Element listElement(Document document, String name, String itemName, List<String> elementNames) {
        final Element parent = document.createElement(name);
        for (int i = 1; i <= elementNames.size(); i++) {
            final Element element = document.createElement(itemName + i);
            element.appendChild(document.createTextNode(elementNames.get(i - 1)));
            parent.appendChild(element);
        }
        return parent;
    }

    public static void writeDocument(Document document, String location) {
        final TransformerFactory transformerFactory = TransformerFactory.newInstance();
        try {
            Transformer transformer = transformerFactory.newTransformer();
            DOMSource domSource = new DOMSource(document);
            // Output goes straight to the file path given by location.
            StreamResult streamResult = new StreamResult(new File(location));

            // pretty print
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            // The indent-amount key is an Apache-specific output property giving 10 spaces per
            // nesting level where the transformer honours it.
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "10");
            transformer.transform(domSource, streamResult);
        }
        catch (TransformerException e) {
            // Since writeDocument declares no checked exceptions, transformer failures surface as
            // the unchecked HierarchyStoreException with the original as cause.
            throw new HierarchyStoreException("Could not transform and write XML file.", e);
        }
    }

    public static void writeToFile(XmlElementProvider provider, final String location) {
        final Document document = createDocument();
        // The returned element is discarded, so the file holds only what the provider itself
        // appended to the document.
        provider.toElement(document);
        writeDocument(document, location);
    }
}
