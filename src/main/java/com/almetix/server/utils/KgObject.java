/*
 * Empty serializable base type that Result and KgReusltName extend.
 */
package com.almetix.server.utils;

import java.io.Serializable;

public class KgObject implements Serializable{

	private static final long serialVersionUID = 2592123295815204206L;

	public KgObject() {
	}
	
	
}
