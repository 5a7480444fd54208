-- Data of the portal stand-in (stubs/, com.quanovio.portalcommon / abilitycommon API stand-ins):
-- the platform portal's clusters, regions, apps, abilities, plugins and ability-plugin
-- deployments, which the plugins read through PluginAPI, AppAPI, RegionAPI, ClusterApi,
-- AbilityPluginDeployApi and the gateway's AppApi/PluginApi/RegionApi.
CREATE TABLE IF NOT EXISTS portal_cluster (
    cluster_id BIGINT PRIMARY KEY,
    cluster_name VARCHAR(64)
);
CREATE TABLE IF NOT EXISTS portal_region (
    region_id BIGINT PRIMARY KEY,
    region_code VARCHAR(32),
    region_name VARCHAR(64),
    region_type INT,
    app_id BIGINT,
    cluster_id BIGINT,
    ip VARCHAR(64),
    port VARCHAR(8),
    attend_status INT
);
CREATE TABLE IF NOT EXISTS portal_app (
    app_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    app_name VARCHAR(64),
    app_code VARCHAR(64),
    app_secret VARCHAR(128),
    public_secrets VARCHAR(2048),
    tenant_id BIGINT,
    region_code VARCHAR(32),
    cluster_id BIGINT,
    attend INT DEFAULT 1
);
CREATE TABLE IF NOT EXISTS portal_ability (
    ability_id BIGINT PRIMARY KEY,
    ability_name VARCHAR(64),
    ability_ename VARCHAR(64),
    ability_version VARCHAR(16)
);
CREATE TABLE IF NOT EXISTS portal_plugin (
    plugin_id BIGINT PRIMARY KEY,
    plugin_name VARCHAR(64),
    plugin_ename VARCHAR(64),
    plugin_type VARCHAR(32),
    plugin_notice INT,
    region_code VARCHAR(32)
);
CREATE TABLE IF NOT EXISTS portal_ability_plugin_deploy (
    ability_plugin_deploy_id BIGINT PRIMARY KEY,
    ability_id BIGINT,
    plugin_id BIGINT,
    cluster_id BIGINT,
    hirer_id BIGINT,
    region_code VARCHAR(32)
);
CREATE TABLE IF NOT EXISTS portal_app_subscribe (
    ability_app_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    app_id BIGINT,
    ability_id BIGINT,
    subscribe_deploy_id BIGINT
);

INSERT IGNORE INTO portal_cluster (cluster_id, cluster_name) VALUES (1, 'default-cluster');
INSERT IGNORE INTO portal_region (region_id, region_code, region_name, region_type, app_id, cluster_id, ip, port, attend_status)
VALUES (1, 'R001', 'region-one', 0, 1, 1, '127.0.0.1', '8080', 1),
       (2, 'R002', 'region-gray', 1, 1, 1, '127.0.0.1', '8080', 1);
INSERT IGNORE INTO portal_app (app_id, app_name, app_code, app_secret, tenant_id, region_code, cluster_id, attend)
VALUES (1, 'demo-app', 'app001', 'secret001', 1, 'R001', 1, 1);
INSERT IGNORE INTO portal_ability (ability_id, ability_name, ability_ename, ability_version)
VALUES (1, 'demo-ability', 'demo.query', '1.0');
INSERT IGNORE INTO portal_plugin (plugin_id, plugin_name, plugin_ename, plugin_type, plugin_notice, region_code)
VALUES (1, 'demo-plugin', 'demo', 'demo', 0, 'R001'),
       (2, 'route-plugin', 'route', 'route', 0, 'R001'),
       (3, 'priority-plugin', 'priority', 'priority', 0, 'R001'),
       (4, 'ip-plugin', 'ip', 'ip', 0, 'R001'),
       (5, 'token-plugin', 'token', 'token', 0, 'R001'),
       (6, 'oauth2-plugin', 'oauth2', 'oauth2', 0, 'R001'),
       (7, 'hpartyCheck-plugin', 'hpartyCheck', 'hpartyCheck', 0, 'R001'),
       (8, 'multiTokenHPC-plugin', 'multiTokenHPC', 'multiTokenHPC', 0, 'R001'),
       (9, 'jdHpartyCheck-plugin', 'jdHpartyCheck', 'jdHpartyCheck', 0, 'R001'),
       (10, 'g3PlusHPC-plugin', 'g3PlusHPC', 'g3PlusHPC', 0, 'R001'),
       (11, 'containTokenHPC-plugin', 'containTokenHPC', 'containTokenHPC', 0, 'R001'),
       (12, 'ZSCheck-plugin', 'ZSCheck', 'ZSCheck', 0, 'R001'),
       (13, 'GSCheck-plugin', 'GSCheck', 'GSCheck', 0, 'R001');
-- ability 1 is bound to each plugin; the deploy id equals the plugin id
INSERT IGNORE INTO portal_ability_plugin_deploy (ability_plugin_deploy_id, ability_id, plugin_id, cluster_id, hirer_id, region_code)
SELECT plugin_id, 1, plugin_id, 1, 1, 'R001' FROM portal_plugin WHERE plugin_id <= 13;
INSERT IGNORE INTO portal_app_subscribe (ability_app_id, app_id, ability_id, subscribe_deploy_id) VALUES (1, 1, 1, 1);
