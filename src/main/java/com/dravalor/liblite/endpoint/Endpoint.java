/*
 * Contract for supplying a base service URL as a plain string.
 */
package com.dravalor.liblite.endpoint;

public interface Endpoint {
    String getUrl();
}
