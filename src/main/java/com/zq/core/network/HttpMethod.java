/*
 * Request methods; name() is sent as the HTTP verb.
 */
package com.zq.core.network;

public enum HttpMethod {
	GET, POST, PUT
}
