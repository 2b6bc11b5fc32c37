/*
 * Bundles a request method, a path and its parameters into one object. Its public final fields are
 * set once in the constructor and never changed.
 */
package com.bradanor.velocityweather.Core;

@Deprecated
@SuppressWarnings({"WeakerAccess", "unused"})
public class Request {
	public enum RequestMethod {
		GET,
		POST,
		DELETE
	}

	public final String path;
	public final RequestParams parameters;
	public final RequestMethod method;

	public Request(final RequestMethod method, final String path, final RequestParams parameters) {
		this.path = path;
		this.parameters = parameters;
		this.method = method;
	}
}
