package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

/**
 * Stand-in for the ksoap2 library: the envelope of one SoapObject call and its string result.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {

	/** Whether the service is a .NET one (parameters in the method's namespace). */
	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	/** The method result after a call: its text (for .NET string methods the JSON), or null. */
	public Object getResponse() {
		return bodyIn;
	}

	@Override
	protected void writeBody(StringBuilder sb) {
		((SoapObject) bodyOut).write(sb, dotNet);
	}
}
