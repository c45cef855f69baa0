/*
 * Requests a token from the server and reads the XML reply through SAX callbacks, recording
 * whether the response element had status ok, the id attribute of a token element, and character
 * text seen after that status. load drives the fetch and parse with up to two attempts and
 * two-second pauses, and the getters report what the callbacks stored.
 */
package com.zenveria.android.net.response;

import com.zenveria.android.Zenveria;
import com.zenveria.android.net.ApiUrlBuilder;
import com.zenveria.android.net.TimedValue;
import com.zenveria.android.utils.AppUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class TokenResponseHandler extends DefaultHandler {

	private boolean ok = false;
	private String token;
	private String text;
	
	public void load(ApiUrlBuilder builder) throws IOException {
		int numAttempts = 2;
		for (int attempt = 1; attempt <= numAttempts; attempt++) {
			// An exception from opening the stream is outside the try, so it propagates at once
			// with no second attempt.
			TimedValue<InputStream> url = Zenveria.getConnectionHelper().openWithRetry(builder, 1, false);
			try {
				AppUtils.parseXmlOptionallyClosing(url.getValue(), this, true);
				break;
			}
			catch (InterruptedIOException e) {
				throw e;
			}
			catch (Exception e) {
				// A failure on the first attempt falls through to the pause and the next attempt;
				// a failure on the last one is rethrown as an IOException.
				if (attempt == numAttempts) {
					throw AppUtils.toIOException(e);
				}
			}

			try {
				Thread.sleep(2000); // pause two seconds between retries
			} catch (InterruptedException e) {
				throw new InterruptedIOException(e.toString());
			}
		}
	}
	
	public boolean isOk() {
		return ok;
	}
	
	public String getToken() {
		return token;
	}
	
	public String getText() {
		return text;
	}
	
    public void characters(char ch[], int start, int length) {
    	if(ok) {
    		// Each call replaces text, so it holds the last character run reported after the ok
    		// status, which can be whitespace between elements.
    		this.text  = new String(ch, start, length);
    	}
    }
    
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        if (localName.equals("response")) {
            String value = attributes.getValue("status");
            // A response element without a status attribute leaves value null, and this call then
            // throws NullPointerException.
            if (value.equals("ok")) {
            	this.ok = true;
            }
        }
        
        if(ok && localName.equals("token")) {
        	this.token = attributes.getValue("id");
        }
    }
}
