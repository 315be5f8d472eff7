/*
 * Supplies the default request and response handling used by HTTPAsyncTask. prepareRequest sets
 * form-encoding, keep-alive, gzip and user-agent headers, then applies any caller-supplied
 * headers. prepareResponse reads the response entity as UTF-8 text and unzips it first when its
 * Content-Encoding lists gzip.
 */
package com.caldato.baseapp.http;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;

public class BaseRequest implements DataTransferType {

	/**
	 * These are applied after the defaults, and setHeader replaces a header of the same name, so
	 * passing a Content-Type of application/json overrides the form type.
	 */
	private HashMap<String, String> mAdditionalHeaders;
	
	/**
	 * Stores the map reference itself, so later changes to it affect requests prepared afterwards;
	 * null means defaults only.
	 */
	public void setAdditionalHeaders(HashMap<String, String> headers){
		mAdditionalHeaders = headers;
	}
	
	@Override
	public void prepareRequest(HttpRequestBase request) {
		
		request.setHeader("Content-Type", "application/x-www-form-urlencoded");
		request.setHeader("Connection", "keep-alive");
		request.setHeader("Accept-Encoding", "gzip");
		request.setHeader("User-Agent", "AndroidEdamamSearch/1.3.8-noInApp");
		
		if(mAdditionalHeaders != null){
			
			for (Map.Entry<String, String> header : mAdditionalHeaders.entrySet()) {
				request.setHeader(header.getKey(), header.getValue());
			}
		}
	}

	/**
	 * Returns an empty string, not null, when the response has no entity or the entity has no
	 * content stream.
	 */
	public String prepareResponse(HttpResponse response) throws IOException {
		
		String result = "";
		boolean isCompressed = false;
		HttpEntity entity = response.getEntity();

		if (entity != null) {
			
			Header ceheader = entity.getContentEncoding();
			if (ceheader != null) {
				HeaderElement[] codecs = ceheader.getElements();

				// Stops at the first gzip element; a Content-Encoding of "deflate, gzip" therefore
				// marks the body as compressed.
				for (int i = 0; i < codecs.length && !isCompressed; i++) {
					if (codecs[i].getName().equalsIgnoreCase("gzip")) {
						isCompressed = true;
					}
				}
			}
			InputStream instream = entity.getContent();
			if (instream != null) {

				if (isCompressed) {
					instream = new GZIPInputStream(instream);
				}
				// The body is copied in 1024-character chunks into an in-memory string, so the
				// whole response is held in memory.
				Writer writer = new StringWriter();
				char[] buffer = new char[1024];
				try {

					Reader reader = new BufferedReader(new InputStreamReader(
							instream, "UTF-8"));
					int n;
					while ((n = reader.read(buffer)) != -1) {
						writer.write(buffer, 0, n);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
					throw e; // a dropped connection or a corrupt body is no response
				} finally {
					try {
						instream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				result = writer.toString();
				instream.close();
			}
		}
		return result;
	}
}
