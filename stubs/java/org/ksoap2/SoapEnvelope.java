package org.ksoap2;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Stand-in for the ksoap2 library (not served by any registry here): the base of a SOAP 1.1
 * envelope. It writes the request and reads the reply; only what this app calls is here.
 */
public abstract class SoapEnvelope {

	public static final int VER11 = 110;

	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

	public int version;

	public Object bodyOut;

	/** The method result read from the reply (its text), null when absent or nil. */
	public Object bodyIn;

	/** Kept for callers; the envelope is always written in UTF-8. */
	public String encodingStyle;

	public SoapEnvelope(int version) {
		this.version = version;
	}

	/** Writes the content of soap:Body. */
	protected abstract void writeBody(StringBuilder sb);

	public String write() {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<soap:Envelope xmlns:soap=\"").append(ENV).append("\" xmlns:xsi=\"").append(XSI)
				.append("\"><soap:Body>");
		writeBody(sb);
		sb.append("</soap:Body></soap:Envelope>");
		return sb.toString();
	}

	/**
	 * Reads a reply: bodyIn becomes the text of the first child of the response element. A
	 * soap:Fault throws SoapFault.
	 */
	public void parse(InputStream in) throws IOException, XmlPullParserException {
		XmlPullParser p = Xml.newPullParser();
		p.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		p.setInput(in, null);
		// depth 1 Envelope, 2 Body, 3 the response or Fault, 4 their children
		boolean inFault = false, fault = false, found = false;
		String code = null, text = null;
		bodyIn = null;
		for (int e = p.next(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
			if (e != XmlPullParser.START_TAG)
				continue;
			if (p.getDepth() == 3) {
				inFault = "Fault".equals(p.getName()) && ENV.equals(p.getNamespace());
				fault |= inFault;
			} else if (p.getDepth() == 4 && inFault) {
				if ("faultcode".equals(p.getName()))
					code = readText(p);
				else if ("faultstring".equals(p.getName()))
					text = readText(p);
			} else if (p.getDepth() == 4 && !found) {
				found = true;
				boolean nil = "true".equals(p.getAttributeValue(XSI, "nil"));
				String value = readText(p);
				bodyIn = nil ? null : value;
			}
		}
		if (fault)
			throw new SoapFault(code, text);
	}

	/** All text inside the current element; leaves the parser on its end tag. */
	private static String readText(XmlPullParser p) throws IOException, XmlPullParserException {
		StringBuilder sb = new StringBuilder();
		int depth = p.getDepth();
		for (int e = p.next(); !(e == XmlPullParser.END_TAG && p.getDepth() == depth); e = p.next()) {
			if (e == XmlPullParser.TEXT)
				sb.append(p.getText());
			else if (e == XmlPullParser.END_DOCUMENT)
				throw new XmlPullParserException("unexpected end of reply");
		}
		return sb.toString();
	}
}
