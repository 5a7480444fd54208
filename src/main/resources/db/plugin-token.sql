-- Plugin token (018 gateway, 021 admin). Admin table, in the program's database:
CREATE TABLE IF NOT EXISTS ability_plugin_jwt (
    plugin_jwt_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    ability_plugin_deploy_id BIGINT,
    timestamp_path VARCHAR(255),
    trans_id_path VARCHAR(255),
    token_path VARCHAR(255),
    enhanced_validation INT DEFAULT 0,
    create_user_id BIGINT,
    create_time DATETIME,
    update_user_id BIGINT,
    update_time DATETIME
);
-- The gateway's copy, filled by TokenPluginSyncData (a full sync truncates it), in the gateway's database
-- (MyBatis configuration property gatewayDb), so that a sync leaves the admin rows alone:
CREATE DATABASE IF NOT EXISTS quanovio_gateway;
CREATE TABLE IF NOT EXISTS quanovio_gateway.ability_plugin_jwt (
    ability_plugin_id BIGINT,
    timestamp_path VARCHAR(255),
    trans_id_path VARCHAR(255),
    token_path VARCHAR(255),
    enhanced_validation INT
);
