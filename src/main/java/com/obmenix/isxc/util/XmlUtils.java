package com.obmenix.isxc.util;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.XmlFriendlyReplacer;
import com.thoughtworks.xstream.io.xml.XppDriver;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A set of helper functions for working with XML functionality better.
 */
public abstract class XmlUtils {

  private static final ThreadLocal<SAXParserFactory> SAX_PARSER_FACTORY = new ThreadLocal<SAXParserFactory>() {
    @Override
    protected synchronized SAXParserFactory initialValue() {
      final SAXParserFactory factory = SAXParserFactory.newInstance();
      try {
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      } catch (ParserConfigurationException | SAXException e) {
        // the parser does not support these features; keep its defaults
      }
      return factory;
    }
  };

  private static final ThreadLocal<DocumentBuilderFactory> DOC_BUILDER_FACTORY = new ThreadLocal<DocumentBuilderFactory>() {
    @Override
    protected synchronized DocumentBuilderFactory initialValue() {
      final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      try {
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      } catch (ParserConfigurationException e) {
        // the parser does not support these features; keep its defaults
      }
      return factory;
    }
  };

  private static final XMLInputFactory STAX_FACTORY = XMLInputFactory.newInstance();
  private static final XmlFriendlyReplacer XML_FRIENDLY_REPLACER = new XStreamXmlFriendlyReplacer();

  static {
    STAX_FACTORY.setProperty("javax.xml.stream.supportDTD", Boolean.FALSE);
    STAX_FACTORY.setProperty("javax.xml.stream.isCoalescing", Boolean.FALSE);
    STAX_FACTORY.setProperty("javax.xml.stream.isNamespaceAware", Boolean.FALSE);
  }

  private XmlUtils() {
  }

  /**
   * Creates a streaming based XML reader on the given inputstream.
   */
  public static XMLStreamReader createXMLStreamReader(final InputStream input)
      throws XMLStreamException {
    return STAX_FACTORY.createXMLStreamReader(input);
  }

  /**
   * Creates a streaming based XML reader on the given reader.
   */
  public static XMLStreamReader createXMLStreamReader(final Reader reader)
      throws XMLStreamException {
    return STAX_FACTORY.createXMLStreamReader(reader);
  }

  /**
   * SAXParserFactory creation is thread safe.
   */
  public static SAXParser newSAXParser() {
    try {
      return SAX_PARSER_FACTORY.get().newSAXParser();
    } catch (ParserConfigurationException e) {
      throw new Error("Cannot create new SAX parser", e);
    } catch (SAXException e) {
      throw new Error("Cannot create new SAX parser", e);
    }
  }

  /**
   * DocumentBuilderFactory creation is thread safe.
   */
  public static DocumentBuilder newDocumentBuilder() {
    try {
      return DOC_BUILDER_FACTORY.get().newDocumentBuilder();
    } catch (ParserConfigurationException e) {
      throw new Error("Cannot create new Document builder", e);
    }
  }

  public static void parse(InputStream input, DefaultHandler handler, String systemId)
      throws IOException, SAXException {
    final SAXParser parser = newSAXParser();
    parser.parse(input, handler, systemId);
  }

  public static void parse(final String xml, DefaultHandler handler) throws IOException,
      SAXException {
    final SAXParser parser = newSAXParser();
    parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-16")), handler, "");
  }

  public static Document parse(File file) throws IOException, SAXException {
    return newDocumentBuilder().parse(file);
  }

  public static Document parse(final InputStream in) throws IOException, SAXException {
    return newDocumentBuilder().parse(in);
  }

  public static Document parse(final String str) throws IOException, SAXException {
    return newDocumentBuilder().parse(new InputSource(new StringReader(str)));
  }

  /**
   * @param node XML node to read
   * @param name name of the attribute to read
   * @return value of the specified XML attribute of the given node
   */
  public static String getXmlAttribute(Node node, String name) {
    return getXmlAttribute(node.getAttributes(), name);
  }

  /**
   * @param map XML named node map to read
   * @param name name of the attribute to read
   * @return value of the specified XML attribute of the given node.  Can be null if the
   * attribute DOES not exist
   */
  public static String getXmlAttribute(NamedNodeMap map, String name) {
    if (map != null) {
      final Node tmp = map.getNamedItem(name);
      if (tmp != null) {
        return tmp.getNodeValue();
      }
    }
    return null;
  }

  /**
   * @param map XML named node map to read
   * @param name name of the attribute to read
   * @param okIfNull whether a missing attribute is allowed; otherwise a DOMException is thrown
   * @return value of the specified XML attribute of the given node.  Can be null if the
   * attribute DOES not exist and okIfNull is set
   */
  public static String getXmlAttribute(NamedNodeMap map, String name, boolean okIfNull) {
    String val = getXmlAttribute(map, name);
    if (val == null && !okIfNull) {
      throw new DOMException(DOMException.NOT_FOUND_ERR, "Missing attribute \"" + name + "\"");
    }
    return val;
  }

  /**
   * Creates an XML compatible encoded string from the provided value.
   *
   * @param value string to encode
   * @return escaped string
   */
  public static String encodeToXml(String value) {

    final int len = value.length();

    char ch = 0;

    final StringBuilder buf = new StringBuilder(len + 16);

    for (int i = 0; i < len; i++) {
      ch = value.charAt(i);
      switch (ch) {
        case '<':
          buf.append("&lt;");
          break;
        case '>':
          buf.append("&gt;");
          break;
        case '"':
          buf.append("&quot;");
          break;
        case '&':
          buf.append("&amp;");
          break;
        case '\'':
          buf.append("&apos;");
          break;
        default:
          buf.append(ch);
      }
    }

    return buf.toString();
  }


  /**
   * @return XStream using the XML friendly replacer and ID references
   */
  public static XStream createXStream() {
    XStream xstream = new XStream(new XppDriver(XML_FRIENDLY_REPLACER));
    xstream.setMode(XStream.ID_REFERENCES);
    return xstream;
  }
  
  public static XmlFriendlyReplacer getXmlFriendlyReplacer() {
    return XML_FRIENDLY_REPLACER;
  }

  private static class XStreamXmlFriendlyReplacer extends XmlFriendlyReplacer {

    private final ConcurrentMap<String, String> _escapeCache = new ConcurrentHashMap<String, String>();
    private final ConcurrentMap<String, String> _unescapeCache = new ConcurrentHashMap<String, String>();

    public String escapeName(String name) {

      String result = _escapeCache.get(name);
      if (result == null) {
        final StringBuilder buffer = new StringBuilder();
        final int length = name.length();
        for (int i = 0; i < length; i++) {
          final char c = name.charAt(i);
          if (c == '$') {
            buffer.append("_-");
          } else if (c == '_') {
            buffer.append("__");
          } else {
            buffer.append(c);
          }
        }
        result = buffer.toString();
        _escapeCache.put(name, result);
      }
      return result;
    }

    public String unescapeName(String name) {

      String result = _unescapeCache.get(name);
      if (result == null) {
        final StringBuilder buffer = new StringBuilder();
        final int length = name.length();
        int i = 0;
        for (; i < length - 1; i++) {
          final char c = name.charAt(i);
          if (c == '_') {
            final char c2 = name.charAt(i + 1);
            if (c2 == '-') {
              buffer.append('$');
            } else if (c2 == '_') {
              buffer.append('_');
            } else {
              buffer.append(c);
              buffer.append(c2);
            }
            i++;
          } else {
            buffer.append(c);
          }
        }
        if (i < length) {
          buffer.append(name.charAt(length - 1));
        }
        result = buffer.toString();
        _unescapeCache.put(name, result);
      }
      return result;
    }
  }
}
