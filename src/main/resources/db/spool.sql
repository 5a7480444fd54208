-- Message spool (054)
CREATE TABLE IF NOT EXISTS spool_dictionary (
  dictionary_type VARCHAR(64) NOT NULL,
  dic_key VARCHAR(128) NOT NULL,
  dic_value VARCHAR(500) NOT NULL,
  status INT NOT NULL DEFAULT 1,
  PRIMARY KEY (dictionary_type, dic_key)
);

CREATE TABLE IF NOT EXISTS msg_task_rules (
  msg_task_id VARCHAR(64) NOT NULL PRIMARY KEY,
  msg_type_group_id VARCHAR(64),
  msg_task_get_esb VARCHAR(500),
  msg_task_del_esb VARCHAR(500),
  msg_task_push_path VARCHAR(500),
  msg_rechecking_switch INT DEFAULT 0,
  msg_garbage_switch INT DEFAULT 0,
  msg_business_switch INT DEFAULT 0,
  msg_batch_switch INT DEFAULT 0,
  msg_batch_switch_after INT DEFAULT 0,
  msg_task_switch INT DEFAULT 1,
  msg_task_pool_size INT DEFAULT 5,
  msg_task_batch_size INT DEFAULT 100,
  msg_task_batch_num INT DEFAULT 5,
  is_running INT DEFAULT 0,
  msg_task_desc VARCHAR(1000),
  created_time DATETIME(3),
  updated_time DATETIME(3)
);

CREATE TABLE IF NOT EXISTS msg_group_rules (
  msg_type_group_id VARCHAR(64) NOT NULL PRIMARY KEY,
  msg_types VARCHAR(500),
  msg_hsns VARCHAR(1000),
  task_group VARCHAR(64),
  types_desc VARCHAR(500),
  task_cron VARCHAR(64)
);

CREATE TABLE IF NOT EXISTS msg_garbage_field (
  garbage_field_id VARCHAR(64) NOT NULL PRIMARY KEY,
  msg_type VARCHAR(32),
  msg_hsn VARCHAR(64),
  field_rule_obtain VARCHAR(255),
  field_rule_operation VARCHAR(16),
  field_rule_value VARCHAR(1000)
);

CREATE TABLE IF NOT EXISTS msg_rechecking_field (
  rechecking_field_id VARCHAR(64) NOT NULL PRIMARY KEY,
  msg_type VARCHAR(32),
  msg_hsn VARCHAR(64),
  field_rule_obtain VARCHAR(255),
  msg_order INT NOT NULL DEFAULT 0,
  created_time DATETIME(3),
  updated_time DATETIME(3)
);

-- a repeated message fails this insert: the rechecking check relies on it
CREATE TABLE IF NOT EXISTS msg_rechecking (
  rechecking_id VARCHAR(64) NOT NULL,
  rechecking_code VARCHAR(1000),
  msg_hsn VARCHAR(64) NOT NULL,
  msg_type VARCHAR(32) NOT NULL,
  rechecking_route INT,
  created_time DATETIME(3),
  PRIMARY KEY (rechecking_id, msg_hsn, msg_type)
);

CREATE TABLE IF NOT EXISTS msg_business_rules (
  business_rule_id VARCHAR(64) NOT NULL PRIMARY KEY,
  msg_task_id VARCHAR(64),
  msg_type VARCHAR(32),
  msg_hsn VARCHAR(64),
  business_esb VARCHAR(500),
  business_req_mapping VARCHAR(1000),
  business_req_extraction VARCHAR(1000),
  business_rsp VARCHAR(1000),
  business_rule_status VARCHAR(16),
  created_time DATETIME(3),
  updated_time DATETIME(3)
);

CREATE TABLE IF NOT EXISTS spool_retry_rules (
  retry_rule_id VARCHAR(64) NOT NULL PRIMARY KEY,
  msg_type VARCHAR(32),
  msg_hsn VARCHAR(64),
  spool_type VARCHAR(8),
  spool_exec_count INT,
  time_interval VARCHAR(255),
  retry_switch INT,
  remark VARCHAR(500)
);

CREATE TABLE IF NOT EXISTS spool_hsn_mapping (
  hsn_mapping_id VARCHAR(64) NOT NULL PRIMARY KEY,
  origin_hsns VARCHAR(64),
  ref_hsns VARCHAR(64)
);

CREATE TABLE IF NOT EXISTS spool_normal (
  normal_id VARCHAR(64) NOT NULL PRIMARY KEY,
  rechecking_id VARCHAR(128),
  msg_task_id VARCHAR(64),
  msg_type VARCHAR(32),
  msg_hsn VARCHAR(64),
  msg_id VARCHAR(128),
  msg_data MEDIUMTEXT,
  data_origin VARCHAR(32),
  mall_in_time DATETIME(3),
  data_status INT,
  mq_msg_id VARCHAR(128),
  error_reason TEXT,
  sup_push_time DATETIME(3),
  spool_exec_count INT,
  spool_push_time DATETIME(3),
  spool_push_deal_time DATETIME(3),
  created_time DATETIME(3),
  updated_time DATETIME(3),
  KEY idx_spool_normal_rechecking (rechecking_id),
  KEY idx_spool_normal_mq (mq_msg_id),
  KEY idx_spool_normal_msg (msg_id, msg_hsn, msg_type)
);

CREATE TABLE IF NOT EXISTS spool_normal_archive (
  normal_id VARCHAR(64) NOT NULL PRIMARY KEY,
  rechecking_id VARCHAR(128),
  msg_task_id VARCHAR(64),
  msg_type VARCHAR(32),
  msg_hsn VARCHAR(64),
  msg_id VARCHAR(128),
  msg_data MEDIUMTEXT,
  data_origin VARCHAR(32),
  mall_in_time DATETIME(3),
  data_status INT,
  mq_msg_id VARCHAR(128),
  error_reason TEXT,
  sup_push_time DATETIME(3),
  spool_exec_count INT,
  spool_push_time DATETIME(3),
  spool_push_deal_time DATETIME(3),
  created_time DATETIME(3),
  updated_time DATETIME(3),
  archive_time DATETIME(3),
  KEY idx_spool_normal_archive_rechecking (rechecking_id)
);

CREATE TABLE IF NOT EXISTS spool_normal_exception (
  normal_id VARCHAR(64) NOT NULL PRIMARY KEY,
  rechecking_id VARCHAR(128),
  msg_task_id VARCHAR(64),
  msg_type VARCHAR(32),
  msg_hsn VARCHAR(64),
  msg_id VARCHAR(128),
  msg_data MEDIUMTEXT,
  data_origin VARCHAR(32),
  mall_in_time DATETIME(3),
  data_status INT,
  mq_msg_id VARCHAR(128),
  error_reason TEXT,
  sup_push_time DATETIME(3),
  spool_exec_count INT,
  spool_push_time DATETIME(3),
  spool_push_deal_time DATETIME(3),
  created_time DATETIME(3),
  updated_time DATETIME(3),
  archive_time DATETIME(3),
  KEY idx_spool_normal_exception_rechecking (rechecking_id)
);

CREATE TABLE IF NOT EXISTS spool_abnormal (
  abnormal_id VARCHAR(64) NOT NULL PRIMARY KEY,
  msg_task_id VARCHAR(64),
  msg_type VARCHAR(32),
  msg_hsn VARCHAR(64),
  msg_id VARCHAR(128),
  rechecking_id VARCHAR(128),
  msg_data MEDIUMTEXT,
  data_origin VARCHAR(32),
  mall_in_time DATETIME(3),
  error_reason TEXT,
  sup_push_time DATETIME(3),
  spool_exec_count INT,
  created_time DATETIME(3),
  updated_time DATETIME(3)
);

CREATE TABLE IF NOT EXISTS spool_ignore (
  ignore_id VARCHAR(64) NOT NULL PRIMARY KEY,
  msg_task_id VARCHAR(64),
  msg_type VARCHAR(32),
  msg_hsn VARCHAR(64),
  msg_id VARCHAR(128),
  rechecking_id VARCHAR(128),
  ignore_type VARCHAR(32),
  msg_data MEDIUMTEXT,
  mall_in_time DATETIME(3),
  sup_push_time DATETIME(3),
  created_time DATETIME(3)
);

CREATE TABLE IF NOT EXISTS spool_exec (
  exc_id VARCHAR(64) NOT NULL PRIMARY KEY,
  msg_hsn VARCHAR(64),
  msg_type VARCHAR(32),
  exc_origin VARCHAR(255),
  exc_type VARCHAR(500),
  exc_desc TEXT,
  msg_id VARCHAR(128),
  exc_ctx MEDIUMBLOB,
  created_time DATETIME(3)
);

-- a repeated idempotence code fails these inserts: the before/after checks rely on it
CREATE TABLE IF NOT EXISTS verify_idempotent_before (
  idempotent_code VARCHAR(128) NOT NULL PRIMARY KEY,
  business_code VARCHAR(64),
  idempotent_time DATETIME(3)
);

CREATE TABLE IF NOT EXISTS verify_idempotent_after (
  idempotent_code VARCHAR(191) NOT NULL PRIMARY KEY,
  business_code VARCHAR(64),
  business_exceptional TEXT,
  associated_data VARCHAR(1000),
  idempotent_time DATETIME(3)
);

CREATE TABLE IF NOT EXISTS es_archive_file (
  trace_id VARCHAR(64) NOT NULL PRIMARY KEY,
  status INT,
  create_time DATETIME(3),
  create_description TEXT,
  over_time DATETIME(3),
  over_description TEXT,
  over_source VARCHAR(64)
);

INSERT IGNORE INTO spool_dictionary (dictionary_type, dic_key, dic_value, status) VALUES
  ('EXECUTOR', 'MAXIMUM_POOL_SIZE', '50', 1),
  ('EXECUTOR', 'KEEP_ALIVE_TIME', '5', 1),
  ('EXECUTOR', 'QUEUE_CAPACITY', '10000', 1),
  ('STATUS_SWITCH', 'ON', '1', 1),
  ('STATUS_SWITCH', 'OFF', '0', 1),
  ('IS_SUNNING', 'ON', '1', 1),
  ('IS_SUNNING', 'OFF', '0', 1),
  ('LIMIT', 'SCOPE_SIZE', '2', 1),
  ('CONFIG', 'spool.push.hsns', '', 1),
  ('XXLJOB', 'BASE_URL', 'http://127.0.0.1:8180/xxl-job-admin', 1),
  ('XXLJOB', 'ADD_URL', '/jobinfo/add', 1),
  ('XXLJOB', 'DELETE_URL', '/jobinfo/remove', 1),
  ('XXLJOB', 'SELECT_URL', '/jobinfo/pageList', 1),
  ('XXLJOB', 'AUTHOR', 'spool', 1),
  ('XXLJOB', 'ADD_MAP', '{"jobGroup":"1","scheduleType":"CRON","glueType":"BEAN","executorHandler":"httpJobHandler","executorRouteStrategy":"FIRST","misfireStrategy":"DO_NOTHING","executorBlockStrategy":"SERIAL_EXECUTION","executorTimeout":"0","executorFailRetryCount":"0","shardNum":"1","shardRule":"","httpAddrs":"http://127.0.0.1:8080/spool/task/do"}', 1),
  ('XXLJOB', 'SELECT_MAP', '{"jobGroup":"1","triggerStatus":"-1","start":"0","length":"100","jobDesc":"Spool-"}', 1);
