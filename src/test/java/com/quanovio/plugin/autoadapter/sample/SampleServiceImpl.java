package com.quanovio.plugin.autoadapter.sample;

import org.springframework.stereotype.Service;

@Service
public class SampleServiceImpl implements SampleService {

    @Override
    public String hello(String name) {
        return Greeting.PREFIX + name;
    }

    /**
     * A nested class in the scanned package: the scan must read its nest attributes and skip it.
     */
    static class Greeting {
        static final String PREFIX = "hello ";
    }
}
