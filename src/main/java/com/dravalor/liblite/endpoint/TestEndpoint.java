package com.dravalor.liblite.endpoint;

/**
 * Returns the system property "liblite.test.url" when set, else the fixed test base URL string.
 */
public class TestEndpoint implements Endpoint {
    @Override
    public String getUrl() {
        return System.getProperty("liblite.test.url", "https://ragstest.service.example/nix");
    }
}
