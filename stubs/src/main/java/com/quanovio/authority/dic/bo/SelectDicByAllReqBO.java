/*
 * Stand-in for the platform's sign-in and user service (com.quanovio.authority), which runs outside this program:
 * the URLs (dictionary values) asked for; none means all.
 */
package com.quanovio.authority.dic.bo;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class SelectDicByAllReqBO implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<String> dicValues;
}
