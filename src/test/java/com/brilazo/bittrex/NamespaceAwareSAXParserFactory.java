package com.brilazo.bittrex;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * Android's SAX parser reports element local names, which AndroidSVG reads; the JVM's reports them
 * only when namespace aware. Named as javax.xml.parsers.SAXParserFactory in surefire's argLine, so
 * the raw SVG icons parse under Robolectric as they do on a device.
 */
public class NamespaceAwareSAXParserFactory extends SAXParserFactory {

    /**
     * newDefaultInstance ignores the factory property. That property names this class, so looking
     * it up would recurse.
     */
    private final SAXParserFactory factory = SAXParserFactory.newDefaultInstance();

    public NamespaceAwareSAXParserFactory() {
        // Namespace awareness is what makes the JVM parser report local names.
        factory.setNamespaceAware(true);
    }

    @Override
    public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
        return factory.newSAXParser();
    }

    /**
     * Features go to the wrapped factory, so the parsers it makes carry them.
     */
    @Override
    public void setFeature(String name, boolean value)
            throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
        factory.setFeature(name, value);
    }

    @Override
    public boolean getFeature(String name)
            throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
        return factory.getFeature(name);
    }
}
