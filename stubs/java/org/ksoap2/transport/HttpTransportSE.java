package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Stand-in for the ksoap2 library: posts a SOAP 1.1 envelope over HttpURLConnection and reads the
 * reply into it. Timeouts and socket errors reach the caller as SocketTimeoutException and
 * SocketException; a fault as SoapFault, another non-200 status as IOException.
 */
public class HttpTransportSE {

	private final String url;

	private final int timeout;

	/** The connection of the call in flight, null between calls. */
	private HttpURLConnection connection;

	private boolean aborted;

	public HttpTransportSE(String url, int timeout) {
		this.url = url;
		this.timeout = timeout;
	}

	public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
		byte[] request = envelope.write().getBytes("UTF-8");
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		synchronized (this) {
			connection = c;
		}
		try {
			checkAborted();
			c.setConnectTimeout(timeout);
			c.setReadTimeout(timeout);
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			c.setFixedLengthStreamingMode(request.length);
			c.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
			c.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
			c.connect();
			// disconnect() may not stop a connect in progress, so look again once connected
			checkAborted();
			OutputStream os = c.getOutputStream();
			os.write(request);
			os.close();
			int code = c.getResponseCode();
			InputStream is = code == HttpURLConnection.HTTP_OK ? c.getInputStream() : c.getErrorStream();
			try {
				if (code == HttpURLConnection.HTTP_OK) {
					envelope.parse(is);
				} else if (is != null) {
					// a fault throws SoapFault from here; any other error body is ignored
					try {
						envelope.parse(is);
					} catch (XmlPullParserException e) {
					}
				}
			} finally {
				if (is != null)
					is.close();
			}
			if (code != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + code + " " + c.getResponseMessage());
			checkAborted();
		} finally {
			synchronized (this) {
				connection = null;
				aborted = false;
			}
		}
	}

	/**
	 * Ends the call in flight from another thread: its connection is closed and the call throws
	 * SocketException. Called before a call starts, it ends that call at once.
	 */
	protected void abort() {
		HttpURLConnection c;
		synchronized (this) {
			aborted = true;
			c = connection;
		}
		if (c != null)
			c.disconnect();
	}

	private synchronized void checkAborted() throws SocketException {
		if (aborted)
			throw new SocketException("Call aborted");
	}
}
