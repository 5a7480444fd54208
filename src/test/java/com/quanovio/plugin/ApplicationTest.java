/*
 * Starts the whole application on a random port, then checks that the database answers a query and
 * that the root path answers over HTTP.
 */
package com.quanovio.plugin;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.jdbc.core.JdbcTemplate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The program starts against MariaDB and Redis and serves HTTP.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class ApplicationTest {

    @Autowired
    private TestRestTemplate restTemplate;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Test
    void startsAndServesHttp() {
        assertEquals(1, jdbcTemplate.queryForObject("select 1", Integer.class));
        // Any status passes, even 404 or 500; this only proves the embedded server accepted the
        // request on its random port.
        assertTrue(restTemplate.getForEntity("/", String.class).getStatusCodeValue() > 0);
    }
}
