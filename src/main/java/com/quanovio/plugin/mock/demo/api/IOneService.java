/*
 * Declares one lookup that returns an ExampleBo for an Integer id.
 */
package com.quanovio.plugin.mock.demo.api;

import com.quanovio.plugin.mock.demo.bo.ExampleBo;

public interface IOneService {

    ExampleBo getExampleBoById(Integer id);
}
