package app.data.xml;

import engine.data.fields.FieldSet;

import java.io.InputStream;
import java.util.Vector;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

/**
 * An XML element: its attributes are its fields, its child elements are kept in document order.
 */
public class XmlNode extends FieldSet
{
	private String name;
	private Vector children = new Vector();
	
	private XmlNode(String name)
	{
		this.name = name;
	}
	
	/**
	 * Returns the counter[0]-th child element with the given name, counting from 1, or null.
	 */
	public XmlNode findChild(String name, int[] counter)
	{
		int found = 0;
		for(int i = 0; i < children.size(); i++)
		{
			XmlNode child = (XmlNode)children.elementAt(i);
			if(child.name.compareTo(name) == 0 && ++found == counter[0])
				return child;
		}
		return null;
	}
	
	/**
	 * Parses an XML resource. The returned node stands for the document, its child is the root
	 * element. A missing or malformed resource gives null.
	 */
	public static XmlNode load(String path)
	{
		try
		{
			InputStream in = XmlNode.class.getResourceAsStream(path);
			KXmlParser parser = new KXmlParser();
			parser.setInput(in, "UTF-8");
			XmlNode document = new XmlNode("");
			document.read(parser);
			in.close();
			return document;
		}
		catch(Exception e)
		{
			return null;
		}
	}
	
	private void read(KXmlParser parser) throws Exception
	{
		int type;
		while((type = parser.next()) != XmlPullParser.END_TAG && type != XmlPullParser.END_DOCUMENT)
		{
			if(type == XmlPullParser.START_TAG)
			{
				XmlNode child = new XmlNode(parser.getName());
				for(int i = 0; i < parser.getAttributeCount(); i++)
					child.setField(parser.getAttributeName(i), parser.getAttributeValue(i));
				children.addElement(child);
				child.read(parser);
			}
		}
	}
}
