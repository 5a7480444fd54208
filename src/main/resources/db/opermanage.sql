-- Operation management (002, com.zenronix.opermanage): code lists, other config tables, test table.
CREATE TABLE IF NOT EXISTS code_list (
    type_code VARCHAR(64) NOT NULL,
    code_id VARCHAR(64) NOT NULL,
    code_name VARCHAR(200),
    sort INT,
    PRIMARY KEY (type_code, code_id)
);
CREATE TABLE IF NOT EXISTS code_list_other (
    table_name VARCHAR(64) NOT NULL,
    code_id VARCHAR(64) NOT NULL,
    code_name VARCHAR(200),
    table_args VARCHAR(64),
    PRIMARY KEY (table_name, code_id)
);
CREATE TABLE IF NOT EXISTS kuanghao_test (
    id VARCHAR(32) PRIMARY KEY,
    name VARCHAR(100),
    content VARCHAR(500),
    create_date DATE
);
INSERT IGNORE INTO code_list (type_code, code_id, code_name, sort) VALUES
    ('PLUGIN_STATUS', '0', 'Enabled', 1),
    ('PLUGIN_STATUS', '1', 'Disabled', 2);
INSERT IGNORE INTO code_list_other (table_name, code_id, code_name, table_args) VALUES
    ('tsm_company', '100', 'Head office', NULL),
    ('tsm_company', '110', 'North branch', '100'),
    ('tsm_company', '120', 'South branch', '100');
