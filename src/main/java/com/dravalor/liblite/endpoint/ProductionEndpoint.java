/*
 * Endpoint that always returns one fixed production base URL, with no override.
 */
package com.dravalor.liblite.endpoint;

public class ProductionEndpoint implements Endpoint {
    @Override
    public String getUrl() {
        return "https://rags.service.example/nix";
    }
}
