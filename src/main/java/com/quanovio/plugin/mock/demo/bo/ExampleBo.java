/*
 * Empty serializable business object; Lombok's @Data generates equals, hashCode and toString.
 */
package com.quanovio.plugin.mock.demo.bo;

import java.io.Serializable;
import lombok.Data;

@Data
public class ExampleBo implements Serializable {

    private static final long serialVersionUID = 1L;
}
