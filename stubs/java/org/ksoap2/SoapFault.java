package org.ksoap2;

import java.io.IOException;

/**
 * Stand-in for the ksoap2 library: a SOAP Fault in the reply, thrown by the transport.
 */
public class SoapFault extends IOException {

	public String faultcode;

	public String faultstring;

	public SoapFault(String faultcode, String faultstring) {
		super(faultcode + ": " + faultstring);
		this.faultcode = faultcode;
		this.faultstring = faultstring;
	}
}
