/*
 * Pairs a Spring Security UserDetails with a response code and description; Lombok @Data generates
 * accessors, equals, hashCode and toString.
 */
package com.zenronix.umc.security.base;

import java.io.Serializable;

import lombok.Data;

import org.springframework.security.core.userdetails.UserDetails;

@Data
public class UmcUserDetails implements Serializable {

    private static final long serialVersionUID = 4186631278010115633L;


    private UserDetails userDetails;

    private String respCode;

    private String respDesc;



}
