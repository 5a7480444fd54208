package com.quanovio.license.verify.service;

import org.springframework.stereotype.Service;

/**
 * Stand-in for the licence service of the platform (com.quanovio.license), which is not part of this program: the
 * licence check stays in force and always refuses.
 */
@Service
public class LicenseVerifyService {

    public boolean verify() {
        return false;
    }
}
