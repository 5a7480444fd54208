-- Plugin multiTokenHPC (011 admin side, 026 gateway side).
CREATE TABLE IF NOT EXISTS plugin_multi_hparty_check (
    plugin_hparty_check_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    plugin_id BIGINT,
    region_code VARCHAR(64),
    client_id VARCHAR(128),
    client_secret VARCHAR(256),
    token_path VARCHAR(512),
    refresh_interval VARCHAR(64),
    token_header VARCHAR(256),
    task_switch INT NOT NULL DEFAULT 0,
    call_protocol INT NOT NULL DEFAULT 0,
    create_user_id BIGINT,
    create_time DATETIME
);
-- accounts; client_id, client_secret and token_path left empty are read from the plugin's row
CREATE TABLE IF NOT EXISTS multi_hparty_check_token (
    hparty_check_token_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    plugin_id BIGINT,
    org_id VARCHAR(64),
    company_name VARCHAR(256),
    user_name VARCHAR(128),
    user_password VARCHAR(256),
    client_id VARCHAR(128),
    client_secret VARCHAR(256),
    token_path VARCHAR(512),
    access_token VARCHAR(2048),
    region_code VARCHAR(64),
    call_protocol VARCHAR(8),
    is_running INT NOT NULL DEFAULT 1,
    expires_in DATETIME,
    create_time DATETIME,
    update_time DATETIME
);
CREATE TABLE IF NOT EXISTS atp_ability_plugin_multi_hparty_check (
    ability_plugin_hparty_check_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    ability_plugin_deploy_id BIGINT
);
-- the gateway's synced copy (026), in the database named by the MyBatis property gatewayDb, so that a full sync
-- truncates it and not the admin table of the same name
CREATE DATABASE IF NOT EXISTS quanovio_gateway;
CREATE TABLE IF NOT EXISTS quanovio_gateway.multi_hparty_check_token (
    hparty_check_token_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    plugin_id BIGINT,
    org_id VARCHAR(64),
    company_name VARCHAR(256),
    user_name VARCHAR(128),
    client_id VARCHAR(128),
    access_token VARCHAR(2048),
    region_code VARCHAR(64),
    call_protocol VARCHAR(8),
    create_time DATETIME,
    update_time DATETIME
);
