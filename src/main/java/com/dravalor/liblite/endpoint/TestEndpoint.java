package com.dravalor.liblite.endpoint;

/**
 * Always returns the same fixed test base URL string.
 */
public class TestEndpoint implements Endpoint {
    @Override
    public String getUrl() {
        return "https://ragstest.service.example/nix";
    }
}
