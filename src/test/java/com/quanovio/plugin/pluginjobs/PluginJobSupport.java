package com.quanovio.plugin.pluginjobs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quanovio.plugin.security.SecurityJobsTest;
import com.quanovio.pluginhost.PluginHost;

import java.util.concurrent.atomic.AtomicLong;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpMethod;
import org.springframework.jdbc.core.JdbcTemplate;

/** The running program, its plugin host stand-in and a logged-in HTTP client, for the plugin tests. */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
abstract class PluginJobSupport {

    private static String token;

    private static final AtomicLong IDS = new AtomicLong(System.currentTimeMillis() % 100_000_000L * 100 + 7_000_000_000L);

    @Autowired
    protected PluginHost host;

    @Autowired
    protected TestRestTemplate rest;

    @Autowired
    protected JdbcTemplate jdbc;

    /** An id no other test run uses. */
    static long uid() {
        return IDS.incrementAndGet();
    }

    /** POST a JSON body as the logged-in portal user; the answer as JSON. */
    JSONObject post(String path, Object body) {
        if (token == null) {
            token = SecurityJobsTest.loginDemo(rest);
        }
        return JSON.parseObject(SecurityJobsTest.call(rest, HttpMethod.POST, path, token, body).getBody());
    }

    /** A plugin of this type bound to a new ability in cluster 1 of hirer 1 (portal stand-in tables); its deploy id. */
    long bind(long pluginId, String type, long abilityId, String regionCode) {
        long deployId = uid();
        jdbc.update("INSERT INTO portal_plugin (plugin_id, plugin_name, plugin_ename, plugin_type, plugin_notice, region_code) VALUES (?,?,?,?,0,?)",
                pluginId, type + "-" + pluginId, type, type, regionCode);
        jdbc.update("INSERT INTO portal_ability (ability_id, ability_name, ability_ename, ability_version) VALUES (?,?,?,?)",
                abilityId, "ability-" + abilityId, "a" + abilityId + ".query", "1.0");
        jdbc.update("INSERT INTO portal_ability_plugin_deploy (ability_plugin_deploy_id, ability_id, plugin_id, cluster_id, hirer_id, region_code) VALUES (?,?,?,1,1,?)",
                deployId, abilityId, pluginId, regionCode);
        return deployId;
    }
}
