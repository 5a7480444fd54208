-- Data of the sign-in service stand-in (stubs/src/main/java/com/quanovio/authority): the platform's sign-in and user
-- service runs outside this program; these tables hold its tenants, organisations, users, applications, menus, roles,
-- URL dictionary and login log. Passwords are SHA-256 hex.
-- Seeded users (tenant 1 "Demo tenant", the tenant of the portal seed's app and gateway node; organisation 2001):
-- demo / Demo@123 (ordinary user, role operator) and newbie / Newbie@123 (must change the initial password).
CREATE TABLE IF NOT EXISTS auth_stub_tenant (
    tenant_id BIGINT PRIMARY KEY,
    tenant_name VARCHAR(100),
    status INT NOT NULL DEFAULT 0
);
CREATE TABLE IF NOT EXISTS auth_stub_org (
    org_id BIGINT PRIMARY KEY,
    title VARCHAR(100),
    org_tree_path VARCHAR(200),
    status INT NOT NULL DEFAULT 0,
    field1 VARCHAR(50),
    field4 VARCHAR(50)
);
CREATE TABLE IF NOT EXISTS auth_stub_user (
    user_id BIGINT PRIMARY KEY,
    login_name VARCHAR(64) NOT NULL UNIQUE,
    password VARCHAR(64) NOT NULL,
    name VARCHAR(64),
    cellphone VARCHAR(20),
    email VARCHAR(100),
    type VARCHAR(10),
    tenant_id BIGINT,
    org_id BIGINT,
    status INT NOT NULL DEFAULT 0,
    initial_password VARCHAR(1),
    eff_date DATETIME,
    exp_date DATETIME
);
CREATE TABLE IF NOT EXISTS auth_stub_application (
    app_code VARCHAR(64) PRIMARY KEY,
    app_name VARCHAR(100),
    url VARCHAR(200),
    is_ext VARCHAR(1),
    sort INT
);
CREATE TABLE IF NOT EXISTS auth_stub_menu (
    menu_id BIGINT PRIMARY KEY,
    parent_id BIGINT,
    app_code VARCHAR(64),
    menu_code VARCHAR(64),
    title VARCHAR(100),
    url VARCHAR(200),
    menu_domain VARCHAR(200),
    menu_type VARCHAR(1) NOT NULL DEFAULT 'M',
    sort INT
);
CREATE TABLE IF NOT EXISTS auth_stub_role (
    role_code VARCHAR(64) PRIMARY KEY,
    role_name VARCHAR(100)
);
CREATE TABLE IF NOT EXISTS auth_stub_role_menu (
    role_code VARCHAR(64),
    menu_id BIGINT,
    PRIMARY KEY (role_code, menu_id)
);
CREATE TABLE IF NOT EXISTS auth_stub_user_role (
    user_id BIGINT,
    role_code VARCHAR(64),
    PRIMARY KEY (user_id, role_code)
);
CREATE TABLE IF NOT EXISTS auth_stub_dic (
    dic_value VARCHAR(200),
    menu_code VARCHAR(64),
    PRIMARY KEY (dic_value, menu_code)
);
CREATE TABLE IF NOT EXISTS auth_stub_login_log (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    login_name VARCHAR(64),
    login_system_type VARCHAR(10),
    auth_token VARCHAR(2000),
    host VARCHAR(64),
    mac_os VARCHAR(64),
    browser VARCHAR(64),
    tenant_id BIGINT,
    login_time DATETIME
);
INSERT IGNORE INTO auth_stub_tenant (tenant_id, tenant_name, status) VALUES (1, 'Demo tenant', 0);
INSERT IGNORE INTO auth_stub_org (org_id, title, org_tree_path, status) VALUES (2001, 'Demo organisation', '2001', 0);
INSERT IGNORE INTO auth_stub_user (user_id, login_name, password, name, cellphone, email, type, tenant_id, org_id, status, initial_password, eff_date) VALUES
    (3001, 'demo', 'ff96673205dc722320598ebf8f88325b2ac56922d5a2164b5765868274bc0d73', 'Demo User', '13800000001', 'demo@example.com', '1', 1, 2001, 0, NULL, '2024-01-01 00:00:00'),
    (3002, 'newbie', 'e9f67b19e9a465c2bdb130b19db75a799e6acd4d5d9e022346132bcd8e11aeed', 'New User', '13800000002', 'newbie@example.com', '1', 1, 2001, 0, '1', '2024-01-01 00:00:00');
INSERT IGNORE INTO auth_stub_application (app_code, app_name, url, is_ext, sort) VALUES ('plugin-admin', 'Plugin administration', '/index.html', '0', 1);
INSERT IGNORE INTO auth_stub_menu (menu_id, parent_id, app_code, menu_code, title, url, menu_type, sort) VALUES
    (4001, NULL, 'plugin-admin', 'PLUGIN', 'Plugins', '/plugin', 'M', 1),
    (4002, 4001, 'plugin-admin', 'PLUGIN_LIST', 'Plugin list', '/plugin/list', 'M', 1),
    (4003, 4001, 'plugin-admin', 'OPERMANAGE', 'Operation management', '/opermanage', 'M', 2),
    (4004, NULL, 'plugin-admin', 'ADMIN', 'Administration', '/admin', 'M', 2),
    (4101, 4002, 'plugin-admin', 'plugin:add', 'Add plugin', NULL, 'B', 1),
    (4102, 4002, 'plugin-admin', 'plugin:delete', 'Delete plugin', NULL, 'B', 2);
INSERT IGNORE INTO auth_stub_role (role_code, role_name) VALUES ('operator', 'Operator'), ('admin', 'Administrator');
INSERT IGNORE INTO auth_stub_role_menu (role_code, menu_id) VALUES
    ('operator', 4001), ('operator', 4002), ('operator', 4003), ('operator', 4101),
    ('admin', 4001), ('admin', 4002), ('admin', 4003), ('admin', 4004), ('admin', 4101), ('admin', 4102);
INSERT IGNORE INTO auth_stub_user_role (user_id, role_code) VALUES (3001, 'operator'), (3002, 'operator');
INSERT IGNORE INTO auth_stub_dic (dic_value, menu_code) VALUES
    ('/opermanage/kuanghaoTest/queryAll', 'OPERMANAGE'),
    ('/auth/demo/adminOnly', 'ADMIN');
