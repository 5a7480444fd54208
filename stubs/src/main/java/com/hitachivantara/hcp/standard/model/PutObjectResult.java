package com.hitachivantara.hcp.standard.model;

/**
 * Stand-in for the HCP SDK (not served by any registry): result of a put, with the stored object's key.
 */
public class PutObjectResult {

    private final String location;

    public PutObjectResult(String location) {
        this.location = location;
    }

    public String getLocation() {
        return location;
    }
}
