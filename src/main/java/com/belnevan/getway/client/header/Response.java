/*
 * Holds a response's header and its body as an untyped object, each set and read through plain
 * accessors.
 */
package com.belnevan.getway.client.header;

public class Response {
		
	private RespHeader respHeader;
	
	private Object body;

	public RespHeader getRespHeader() {
		return respHeader;
	}

	public void setRespHeader(RespHeader respHeader) {
		this.respHeader =respHeader;
	}

	public Object getBody() {
		return body;
	}

	public void setBody(Object body) {
		this.body = body;
	}
	
}
