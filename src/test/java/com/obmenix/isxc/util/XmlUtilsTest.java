/*
 * Tests XmlUtils: DOM parsing from a string, a stream and a file, SAX parsing with DTD lookup
 * beside a system id, StAX readers, attribute getters, XML escaping, and the XStream setup. Most
 * checks use one small document, XML, whose root r has a="1" and two c children. Only the first c
 * child has b="x". Files are written to a JUnit temporary folder that is removed after each test.
 */
package com.obmenix.isxc.util;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import com.thoughtworks.xstream.XStream;

public class XmlUtilsTest
{
	private static final String XML = "<r a=\"1\"><c b=\"x\"/><c/></r>";
	
	/**
	 * Provides a fresh folder for each test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	
	/** Records each element's name and its "a" attribute. */
	private static class Recorder extends DefaultHandler
	{
		final List<String> seen = new ArrayList<String>();
		
		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes)
		{
			// Elements without an "a" attribute record "null".
			seen.add(qName + "=" + attributes.getValue("a"));
		}
	}
	
	private static void assertDocument(Document doc)
	{
		Element root = doc.getDocumentElement();
		assertEquals("r", root.getTagName());
		assertEquals("1", XmlUtils.getXmlAttribute(root, "a"));
		// Both c children are counted, the one with an attribute and the one without.
		assertEquals(2, root.getElementsByTagName("c").getLength());
	}
	
	@Test
	public void parsesDomFromStringStreamAndFile() throws Exception
	{
		assertDocument(XmlUtils.parse(XML));
		assertDocument(XmlUtils.parse(new ByteArrayInputStream(XML.getBytes(StandardCharsets.UTF_8))));
		File file = folder.newFile("r.xml");
		Files.write(file.toPath(), XML.getBytes(StandardCharsets.UTF_8));
		assertDocument(XmlUtils.parse(file));
	}
	
	@Test
	public void parsesSaxFromString() throws Exception
	{
		Recorder recorder = new Recorder();
		XmlUtils.parse(XML, recorder);
		assertEquals("[r=1, c=null, c=null]", recorder.seen.toString());
	}
	
	@Test
	public void saxStreamResolvesDtdBesideItsSystemId() throws Exception
	{
		File dtd = folder.newFile("r.dtd");
		Files.write(dtd.toPath(), "<!ATTLIST r a CDATA \"fromdtd\">".getBytes(StandardCharsets.UTF_8));
		File xml = folder.newFile("doc.xml");
		Files.write(xml.toPath(), "<!DOCTYPE r SYSTEM \"r.dtd\"><r/>".getBytes(StandardCharsets.UTF_8));
		
		Recorder recorder = new Recorder();
		try (InputStream in = new FileInputStream(xml))
		{
			// The system id lets the parser find r.dtd next to the document. The DTD's default
			// then supplies a="fromdtd" to an r element that has no attributes.
			XmlUtils.parse(in, recorder, xml.toURI().toString());
		}
		assertEquals("[r=fromdtd]", recorder.seen.toString());
	}
	
	@Test
	public void staxReaderWalksElements() throws Exception
	{
		List<String> names = new ArrayList<String>();
		XMLStreamReader reader = XmlUtils.createXMLStreamReader(new StringReader(XML));
		while (reader.hasNext())
		{
			if (reader.next() == XMLStreamConstants.START_ELEMENT)
			{
				// A null namespace matches the "b" attribute by local name.
				names.add(reader.getLocalName() + "=" + reader.getAttributeValue(null, "b"));
			}
		}
		assertEquals("[r=null, c=x, c=null]", names.toString());
		
		reader = XmlUtils.createXMLStreamReader(new ByteArrayInputStream(XML.getBytes(StandardCharsets.UTF_8)));
		// nextTag skips to the first element, the root r.
		assertEquals(XMLStreamConstants.START_ELEMENT, reader.nextTag());
		assertEquals("r", reader.getLocalName());
	}
	
	@Test
	public void attributeGettersGiveOrRefuseMissingOnes() throws Exception
	{
		Element child = (Element)XmlUtils.parse(XML).getElementsByTagName("c").item(0);
		// The flag chooses what happens on a missing attribute: true gives null, false throws a
		// DOMException with NOT_FOUND_ERR.
		assertEquals("x", XmlUtils.getXmlAttribute(child.getAttributes(), "b", false));
		assertNull(XmlUtils.getXmlAttribute(child.getAttributes(), "z", true));
		assertNull(XmlUtils.getXmlAttribute(child, "z"));
		try
		{
			XmlUtils.getXmlAttribute(child.getAttributes(), "z", false);
			fail();
		}
		catch (DOMException e)
		{
			assertEquals(DOMException.NOT_FOUND_ERR, e.code);
		}
	}
	
	@Test
	public void encodesXmlCharacters()
	{
		// All five XML special characters are replaced by their entities.
		assertEquals("a&lt;b&gt;&quot;c&quot;&amp;&apos;d", XmlUtils.encodeToXml("a<b>\"c\"&'d"));
	}
	
	/** A class whose own and field names hold '$' and '_'. */
	public static class Odd_Name
	{
		String my_field;
		String cost$;
		Odd_Name same;
	}
	
	@Test
	public void xstreamEscapesDollarAndUnderscore()
	{
		Odd_Name obj = new Odd_Name();
		obj.my_field = "v";
		obj.cost$ = "5";
		// A reference back to the object itself, which lets the test check how XStream writes
		// repeated references.
		obj.same = obj;
		XStream xstream = XmlUtils.createXStream();
		// XStream's type permissions must allow the class before fromXML will build it.
		xstream.allowTypes(new Class[] { Odd_Name.class });
		
		String xml = xstream.toXML(obj);
		// The '$' of the nested class name becomes "_-" and '_' is doubled. The root also gets
		// id="1".
		assertTrue(xml, xml.startsWith("<com.obmenix.isxc.util.XmlUtilsTest_-Odd__Name id=\"1\">"));
		assertTrue(xml, xml.contains("<my__field>v</my__field>"));
		assertTrue(xml, xml.contains("<cost_->5</cost_->"));
		// The back-reference points at id="1", so the created XStream writes id-based references.
		assertTrue(xml, xml.contains("<same reference=\"1\"/>"));
		
		Odd_Name back = (Odd_Name)xstream.fromXML(xml);
		assertEquals("v", back.my_field);
		assertEquals("5", back.cost$);
		// Reading back must restore the self-reference as the same instance.
		assertSame(back, back.same);
	}
}
