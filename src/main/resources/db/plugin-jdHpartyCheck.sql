-- Plugin jdHpartyCheck (020 admin side; the 024 gateway side reads only Redis).
CREATE TABLE IF NOT EXISTS plugin_jd_hparty_check (
    plugin_hparty_check_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    plugin_id BIGINT,
    region_code VARCHAR(64),
    client_id VARCHAR(128),
    client_secret VARCHAR(256),
    token_path VARCHAR(512),
    refresh_interval VARCHAR(64),
    call_protocol INT NOT NULL DEFAULT 0,
    token_header VARCHAR(256),
    task_switch INT NOT NULL DEFAULT 0,
    create_user_id BIGINT,
    create_time DATETIME
);
-- JD accounts; is_running 0 checked out, 1 refreshed, 2 last refresh failed, 3 deleted
CREATE TABLE IF NOT EXISTS jd_hparty_check_token (
    jd_hparty_check_token_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    plugin_id BIGINT,
    orgid VARCHAR(64),
    company_name VARCHAR(256),
    user_name VARCHAR(128),
    user_password VARCHAR(256),
    access_token VARCHAR(2048),
    expires_in DATETIME,
    is_running INT NOT NULL DEFAULT 1,
    client_id VARCHAR(128),
    region_code VARCHAR(64),
    create_time DATETIME,
    update_time DATETIME
);
CREATE TABLE IF NOT EXISTS ability_plugin_jd_hparty_check (
    ability_plugin_jd_hparty_check_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    ability_plugin_deploy_id BIGINT
);
