/*
 * Stand-in for the platform's sign-in and user service (com.quanovio.authority), which runs outside this program:
 * the URL → menu codes dictionary.
 */
package com.quanovio.authority.dic.bo;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class SelectDicRspBO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Map<String, List<String>> dicMenuMap;
}
