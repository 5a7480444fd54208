/*
 * Exposes the redis.host property, injected by Spring through @Value, as the return value of a GET
 * /apollo handler marked for BusiResponseBody response handling.
 */
package com.quanovio.plugin.mock.controller;

import com.quanovio.plugin.base.annotation.BusiResponseBody;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

public class ApolloExample {
    @Value("${redis.host}")
    private String host;

    @RequestMapping(value = "/apollo", method = RequestMethod.GET)
    @BusiResponseBody
    public Object apollo() {
        return host;
    }
}
