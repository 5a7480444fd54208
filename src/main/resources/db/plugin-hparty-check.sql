-- Plugin hpartyCheck (025 admin, 028 gateway). Admin tables, in the program's database:
CREATE TABLE IF NOT EXISTS plugin_hparty_check (
    plugin_hparty_check_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    plugin_id BIGINT,
    region_code VARCHAR(32),
    client_id VARCHAR(128),
    client_secret VARCHAR(256),
    user_name VARCHAR(128),
    user_password VARCHAR(256),
    token_path VARCHAR(512),
    refresh_interval VARCHAR(64),
    call_protocol INT,
    token_header VARCHAR(512),
    task_switch INT NOT NULL DEFAULT 0,
    create_user_id BIGINT,
    create_time DATETIME,
    update_user_id BIGINT,
    update_time DATETIME
);
CREATE TABLE IF NOT EXISTS hparty_check_append (
    hparty_check_append_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    plugin_id BIGINT,
    append_content VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS hparty_check_token (
    hparty_check_token_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    plugin_id BIGINT,
    client_id VARCHAR(128),
    client_secret VARCHAR(256),
    user_name VARCHAR(128),
    user_password VARCHAR(256),
    token_path VARCHAR(512),
    access_token TEXT,
    expires_in DATETIME,
    is_running INT NOT NULL DEFAULT 0,
    create_time DATETIME,
    update_time DATETIME
);
CREATE TABLE IF NOT EXISTS ability_plugin_hparty_check (
    ability_plugin_hparty_check_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    ability_plugin_deploy_id BIGINT,
    hparty_check_token_id BIGINT
);
-- The gateway's copies, filled by HpartyCheckPluginSyncData (a full sync truncates them) and updated by the refresh
-- notice, in the gateway's database (MyBatis configuration property gatewayDb), apart from the admin tables:
CREATE DATABASE IF NOT EXISTS quanovio_gateway;
CREATE TABLE IF NOT EXISTS quanovio_gateway.hparty_check_token (
    plugin_id BIGINT,
    region_code VARCHAR(32),
    client_id VARCHAR(128),
    access_token TEXT,
    call_protocol VARCHAR(16)
);
CREATE TABLE IF NOT EXISTS quanovio_gateway.hparty_check_append (
    plugin_id BIGINT,
    append_content VARCHAR(255)
);
