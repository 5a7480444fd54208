/*
 * Stand-in for the platform's sign-in and user service (com.quanovio.authority), which runs outside this program:
 * sending an e-mail; the stand-in writes it to the log.
 */
package com.quanovio.authority.email.service;

import com.quanovio.authority.email.bo.MessageBO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class EamilServcie {

    private static final Logger LOGGER = LoggerFactory.getLogger(EamilServcie.class);

    public Boolean sendEmail(MessageBO messageBO) {
        LOGGER.info("E-mail to {}: [{}] {}", messageBO.getToEmail(), messageBO.getSubject(), messageBO.getContent());
        return true;
    }
}
