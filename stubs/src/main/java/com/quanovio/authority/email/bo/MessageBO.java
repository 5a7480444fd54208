/*
 * Stand-in for the platform's sign-in and user service (com.quanovio.authority), which runs outside this program:
 * an e-mail to send.
 */
package com.quanovio.authority.email.bo;

import java.io.Serializable;

import lombok.Data;

@Data
public class MessageBO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String toEmail;
    private String subject;
    private String content;
}
