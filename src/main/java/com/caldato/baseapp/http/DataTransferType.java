/*
 * Separates header setup on an outgoing request from turning a response into a body string.
 */
package com.caldato.baseapp.http;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;

public interface DataTransferType {

	public void prepareRequest(HttpRequestBase request);

	public String prepareResponse(HttpResponse response) throws IOException;

}
