/*
 * Host's part, not app code: a SAXParserFactory that hands out namespace-aware parsers. Android's
 * default SAX parser reports localName, the JVM's default leaves it empty, and every parser of the
 * app matches on localName. Named by -Djavax.xml.parsers.SAXParserFactory in surefire's argLine and
 * the start.
 */
package stubs;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

public class NamespaceAwareSAXParserFactory extends SAXParserFactory {

	// newDefaultInstance, not newInstance: the property names this class, so newInstance would
	// come back here.
	private final SAXParserFactory mDelegate = SAXParserFactory.newDefaultInstance();

	public NamespaceAwareSAXParserFactory() {
		setNamespaceAware(true);
	}

	@Override
	public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
		mDelegate.setNamespaceAware(true);
		mDelegate.setValidating(isValidating());
		return mDelegate.newSAXParser();
	}

	@Override
	public void setFeature(String name, boolean value) throws ParserConfigurationException,
			SAXNotRecognizedException, SAXNotSupportedException {
		mDelegate.setFeature(name, value);
	}

	@Override
	public boolean getFeature(String name) throws ParserConfigurationException,
			SAXNotRecognizedException, SAXNotSupportedException {
		return mDelegate.getFeature(name);
	}
}
