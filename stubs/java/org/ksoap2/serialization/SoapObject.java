package org.ksoap2.serialization;

import java.util.ArrayList;

/**
 * Stand-in for the ksoap2 library: a SOAP method call, its name and its parameters in the order
 * they were added.
 */
public class SoapObject {

	protected String namespace;

	protected String name;

	private final ArrayList<String> names = new ArrayList<String>();

	private final ArrayList<Object> values = new ArrayList<Object>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public SoapObject addProperty(String name, Object value) {
		names.add(name);
		values.add(value);
		return this;
	}

	/** .NET style puts the parameters in the method's namespace, else in none. */
	void write(StringBuilder sb, boolean dotNet) {
		sb.append('<').append(name).append(" xmlns=\"").append(escape(namespace)).append("\">");
		for (int i = 0; i < names.size(); i++) {
			String n = names.get(i);
			Object v = values.get(i);
			sb.append('<').append(n);
			if (!dotNet)
				sb.append(" xmlns=\"\"");
			if (v == null)
				sb.append(" xsi:nil=\"true\" />");
			else
				sb.append('>').append(escape(v.toString())).append("</").append(n).append('>');
		}
		sb.append("</").append(name).append('>');
	}

	static String escape(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\r': sb.append("&#13;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
