-- Plugins route (009/013), priority (014/016), ip (012/019). ZSCheck/GSCheck keep their tokens in Redis only.
-- Admin tables, in the program's database:
CREATE TABLE IF NOT EXISTS plugin_route (
    route_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    plugin_id BIGINT,
    route_plugin_name VARCHAR(128),
    route_plugin_ename VARCHAR(128),
    route_logic TEXT,
    priority INT,
    args_first VARCHAR(128),
    args_second VARCHAR(128),
    args_third VARCHAR(128),
    args_fourth VARCHAR(128)
);
CREATE TABLE IF NOT EXISTS plugin_route_column (
    route_column_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    ability_plugin_deploy_id BIGINT,
    column_path VARCHAR(255),
    column_key VARCHAR(128)
);
CREATE TABLE IF NOT EXISTS plugin_route_ext (
    route_ext_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    ability_plugin_deploy_id BIGINT,
    route_ext_desc VARCHAR(255),
    ext_key VARCHAR(128),
    ext_value VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS plugin_priority (
    plugin_priority_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    ability_plugin_deploy_id BIGINT,
    priority INT,
    create_user_id BIGINT,
    create_time DATETIME,
    update_user_id BIGINT,
    update_time DATETIME
);
CREATE TABLE IF NOT EXISTS ability_plugin_ext_ip (
    plugin_ip_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    plugin_id BIGINT,
    app_hirer_id BIGINT,
    app_code VARCHAR(64),
    cluster_id BIGINT,
    ip_while_list VARCHAR(1024),
    app_id BIGINT,
    project_id BIGINT,
    environment_id BIGINT,
    create_user_id BIGINT,
    create_time DATETIME,
    update_user_id BIGINT,
    update_time DATETIME
);
-- The gateway's copies, filled by the *PluginSyncData beans (a full sync truncates them), in the database named by
-- the MyBatis configuration property gatewayDb (application.yml), so that a sync leaves the admin rows alone:
CREATE DATABASE IF NOT EXISTS quanovio_gateway;
CREATE TABLE IF NOT EXISTS quanovio_gateway.plugin_route (
    route_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    plugin_id BIGINT,
    route_plugin_name VARCHAR(128),
    route_plugin_ename VARCHAR(128),
    route_logic TEXT,
    priority INT,
    args_first VARCHAR(128),
    args_second VARCHAR(128),
    args_third VARCHAR(128),
    args_fourth VARCHAR(128)
);
CREATE TABLE IF NOT EXISTS quanovio_gateway.plugin_route_column (
    ability_plugin_id BIGINT,
    column_path VARCHAR(255),
    column_key VARCHAR(128)
);
CREATE TABLE IF NOT EXISTS quanovio_gateway.plugin_route_ext (
    ability_plugin_id BIGINT,
    route_ext_desc VARCHAR(255),
    ext_key VARCHAR(128),
    ext_value VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS quanovio_gateway.plugin_priority (
    ability_plugin_id BIGINT,
    priority INT
);
CREATE TABLE IF NOT EXISTS quanovio_gateway.ability_plugin_ext_ip (
    plugin_id BIGINT,
    app_hirer_id BIGINT,
    app_code VARCHAR(64),
    cluster_id BIGINT,
    ip_while_list VARCHAR(1024)
);
