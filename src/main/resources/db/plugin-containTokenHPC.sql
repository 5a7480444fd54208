-- Plugin containTokenHPC (030 admin side; 029 gateway side reads Redis only).
CREATE TABLE IF NOT EXISTS plugin_contain_hparty_check (
    plugin_hparty_check_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    plugin_id BIGINT,
    region_code VARCHAR(64),
    refresh_interval VARCHAR(64),
    call_protocol VARCHAR(32),
    token_header VARCHAR(1024),
    token_path VARCHAR(512),
    token_rule VARCHAR(256),
    expires_rule VARCHAR(256),
    encrypt_req VARCHAR(64),
    decrypt_rsp VARCHAR(64),
    secret VARCHAR(256),
    task_switch INT NOT NULL DEFAULT 0,
    create_user_id BIGINT,
    create_time DATETIME,
    update_user_id BIGINT,
    update_time DATETIME,
    token_position INT,
    tcu VARCHAR(128),
    appends VARCHAR(2048)
);
-- accounts: req_msg is the JSON posted to the token service; access_token "invalid" after a failed refresh
CREATE TABLE IF NOT EXISTS contain_hparty_check_token (
    hparty_check_token_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    plugin_id BIGINT,
    acc_name VARCHAR(256),
    acc_id VARCHAR(128),
    oapkey VARCHAR(128),
    req_msg TEXT,
    is_running INT,
    access_token TEXT,
    expires_in DATETIME,
    create_time DATETIME,
    update_time DATETIME
);
CREATE TABLE IF NOT EXISTS atp_ability_plugin_contain_hparty_check (
    ability_plugin_hparty_check_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    ability_plugin_deploy_id BIGINT
);
-- advanced account pull, one row per plugin
CREATE TABLE IF NOT EXISTS contain_token_advanced_refresh (
    token_advanced_refresh_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    plugin_id BIGINT,
    token_refresh_path VARCHAR(512),
    token_refresh_body TEXT,
    token_rule VARCHAR(256),
    oapkey VARCHAR(128),
    account TEXT,
    data_mapping VARCHAR(1024),
    default_acc_name VARCHAR(256),
    default_acc_id VARCHAR(256),
    task_switch INT,
    refresh_interval VARCHAR(64),
    remote_trigger_address VARCHAR(512)
);
