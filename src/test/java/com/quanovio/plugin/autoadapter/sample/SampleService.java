/*
 * Interface that the autoadapter tests export and reference through the generated remote beans.
 */
package com.quanovio.plugin.autoadapter.sample;

public interface SampleService {

    String hello(String name);
}
