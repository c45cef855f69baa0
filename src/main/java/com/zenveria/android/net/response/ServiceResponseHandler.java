package com.zenveria.android.net.response;

import com.zenveria.android.Zenveria;
import com.zenveria.android.analytics.Logger;
import com.zenveria.android.net.ApiUrlBuilder;
import com.zenveria.android.utils.AppUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses a status response into a pipe-delimited string. The buffer and errorCode are instance
 * fields, so one handler should serve one fetch at a time.
 */
public class ServiceResponseHandler extends DefaultHandler {

	private static final Logger log = Logger.createNamed(ServiceResponseHandler.class.getSimpleName());
	private StringBuffer buffer = null;
	private boolean inError = false;
	
	private int errorCode;
	
	/**
	 * Contacts the server using the request built from the input API URL builder. The server response
	 * will be returned inside a string with a syntax as follows:
	 * <p/>
	 * Error case: errorCode|message
	 * No error, post request: ok
	 * 
	 * @param urlBuilder - The ApiUrlBuilder describing the request from the server
	 * @param maxAttempts - The number of times to try fetching the server before we return a server failure
	 * @return a String describing the results of the API request
	 */
	public String fetchResponse(ApiUrlBuilder urlBuilder, int maxAttempts) {
		// A new buffer per call, so text from an earlier fetch never carries over. With
		// maxAttempts of zero the loop never runs and the result is an empty string.
		buffer = new StringBuffer(50);
		errorCode = 0;
		for (int attempt = 0; attempt < maxAttempts; attempt++) {
			buffer.setLength(0);
			InputStream stream = null;
			try {
				stream = Zenveria.getConnectionHelper().openStream(urlBuilder);
				AppUtils.parseXmlOptionallyClosing(stream, this, true);
				// A parse that completes leaves the loop at once, skipping the retry pause below.
				break;
			} catch (FileNotFoundException e) {
				log.logException(e);
				// Each failed attempt appends "code|exception". The more specific catches must
				// stay ahead of IOException and Exception, or 4002 and 4001 would never be
				// produced.
				buffer.append(4002).append('|').append(e);
			} catch (IOException e) {
				log.logException(e);
				buffer.append(4000).append('|').append(e);
			} catch (SAXException e) {
				log.logException(e);
				buffer.append(4001).append('|').append(e);
			}
			catch (Exception e) {
				log.logException(e);
				// This catch also takes runtime failures from startElement, such as a non-numeric
				// err code, and records them as 4004.
				buffer.append(4004).append('|').append(e);
			}
			finally {
				try {
					if (stream != null) {
						stream.close();
					}
				} catch (IOException e) {
				}
			}

			try {
				Thread.sleep(2000); // pause two seconds between retries
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				break;
			}
		}
		return buffer.toString();
	}
	
	/**
	 * Contacts the server using the request built from the input API URL builder. The server response
	 * will be returned inside a ContentResult object with a syntax as follows:
	 * <p/>
	 * Error case: errorCode|message
	 * No error, post request: ok
	 * 
	 * @param urlBuilder - The ApiUrlBuilder describing the request from the server
	 * @param maxAttempts - The number of times to try fetching the server before we return a server failure
	 * @return a ContentResult describing the results of the API request
	 */
	public ContentResult fetchResult(ApiUrlBuilder urlBuilder, int maxAttempts) {
		String data = fetchResponse(urlBuilder, maxAttempts);
		// errorCode is set only by an err element inside a failed response. Otherwise it stays 0,
		// as fetchResponse resets it.
		return new ContentResult(data, errorCode);
	}
	
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // The status attribute decides the outcome: "ok" writes the success marker, "fail" arms
        // the next err element.
        if ("response".equals(localName)) {
            String value = attributes.getValue("status");
            if ("ok".equals(value)) {
            	buffer.append("ok");
            } else if ("fail".equals(value)) {
            	inError = true;
            }
        }
        
        else if("err".equals(localName) && inError) {
        	String code = attributes.getValue("code");
        	errorCode = Integer.valueOf(code);
        	String message = attributes.getValue("message");
        	buffer.append(code).append('|').append(message);
            inError = false;
        }
    }
}
