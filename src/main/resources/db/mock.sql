-- Mock supplier server (042): orders, after-sales, invoices, push messages, products, welfare activities, SAP rows

CREATE TABLE IF NOT EXISTS mock_activity (
  `activity_code` VARCHAR(255) NOT NULL,
  `activity_name` VARCHAR(255),
  `pay_type` INT,
  `activity_state` INT,
  `general_method` INT,
  `general_title` VARCHAR(255),
  `general_tax_id` VARCHAR(255),
  `general_content` INT,
  `invoice_phone` VARCHAR(255),
  `invoice_email` VARCHAR(255),
  `activity_label_code` VARCHAR(255),
  `activity_label_value` VARCHAR(255),
  `start_date` DATETIME,
  `end_date` DATETIME,
  `total_scores` DECIMAL(18,4),
  `activity_detail` TEXT,
  `activity_remark` VARCHAR(255),
  `activity_remark1` VARCHAR(255),
  `laber_pc_url` VARCHAR(255),
  `laber_app_url` VARCHAR(255),
  PRIMARY KEY (`activity_code`)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS mock_activity_gif_sku (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `order_id` VARCHAR(255),
  `sku_id` VARCHAR(255),
  `sku_name` VARCHAR(255),
  `gif_sku_num` INT,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS mock_activity_order (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `order_id` VARCHAR(255),
  `ext_activity_id` VARCHAR(255),
  `activity_id` BIGINT,
  `order_type` INT,
  `pay_type` INT,
  `order_source` VARCHAR(255),
  `order_state` INT,
  `order_money` DECIMAL(18,4),
  `freight_money` DECIMAL(18,4),
  `order_score` DECIMAL(18,4),
  `person_money` DECIMAL(18,4),
  `create_time` DATETIME,
  `create_user_name` VARCHAR(255),
  `create_user_account` VARCHAR(255),
  `create_user_id` VARCHAR(255),
  `parent_flag` INT,
  `parent_id` VARCHAR(255),
  `finish_tag` INT,
  `receiver_name` VARCHAR(255),
  `receiver_mobile` VARCHAR(255),
  `receiver_phone` VARCHAR(255),
  `receiver_email` VARCHAR(255),
  `receiver_address` VARCHAR(255),
  `province_name` VARCHAR(255),
  `city_name` VARCHAR(255),
  `county_name` VARCHAR(255),
  `town_name` VARCHAR(255),
  `uid` BIGINT,
  `remark` VARCHAR(255),
  `send_time` DATETIME,
  `arrive_time` DATETIME,
  `finish_time` DATETIME,
  `update_time` DATETIME,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS mock_activity_order_item (
  `ord_item_id` BIGINT NOT NULL AUTO_INCREMENT,
  `order_id` VARCHAR(255),
  `sku_id` VARCHAR(255),
  `sku_code` VARCHAR(255),
  `sku_name` VARCHAR(255),
  `sku_pic_url` VARCHAR(255),
  `sku_type` INT,
  `num` DECIMAL(18,4),
  `price` DECIMAL(18,4),
  `total_amt` DECIMAL(18,4),
  `sku_score` DECIMAL(18,4),
  `person_money` DECIMAL(18,4),
  `spec` VARCHAR(255),
  `model` VARCHAR(255),
  `tax_rate` DECIMAL(18,4),
  `tax_code` VARCHAR(255),
  `ext_field1` VARCHAR(255),
  `ext_field2` VARCHAR(255),
  `ext_field5` VARCHAR(255),
  `ext_field4` VARCHAR(255),
  `ext_field3` VARCHAR(255),
  `ec_price` DECIMAL(18,4),
  `img_url` VARCHAR(255),
  `gif_sku_list` TEXT,
  PRIMARY KEY (`ord_item_id`)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS mock_activity_order_track (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `order_id` VARCHAR(255),
  `content` TEXT,
  `msg_time` DATETIME,
  `operator` VARCHAR(255),
  PRIMARY KEY (`id`)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS mock_activity_product_group (
  `group_id` VARCHAR(255),
  `group_name` VARCHAR(255),
  `bcode` VARCHAR(255),
  `group_code` VARCHAR(255) NOT NULL,
  `association_status` INT,
  PRIMARY KEY (`group_code`)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS mock_activity_product_group_sku (
  `id` VARCHAR(255) NOT NULL,
  `group_code` VARCHAR(255),
  `bcode` VARCHAR(255),
  `sku_id` VARCHAR(255),
  PRIMARY KEY (`id`)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS mock_activity_push_sku (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `sku` VARCHAR(255),
  `state` INT,
  `fail_reason` VARCHAR(255),
  PRIMARY KEY (`id`)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS mock_activity_rela_group (
  `id` VARCHAR(255) NOT NULL,
  `activity_code` VARCHAR(255),
  `group_code` VARCHAR(255),
  `bcode` VARCHAR(255),
  PRIMARY KEY (`id`)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS mock_activity_service_order (
  `service_id` VARCHAR(255) NOT NULL,
  `customer_expect` INT,
  `apply_time` VARCHAR(255),
  `order_id` VARCHAR(255),
  `ext_activity_id` VARCHAR(255),
  `service_price` DECIMAL(18,4),
  `create_user_name` VARCHAR(255),
  `is_need_detection_report` INT,
  `proc_result_name` VARCHAR(255),
  `service_step` INT,
  `service_step_name` VARCHAR(255),
  `process_result` INT,
  `service_type` VARCHAR(255),
  `process_result_name` VARCHAR(255),
  `create_time` DATETIME,
  `update_time` DATETIME,
  `service_score` DECIMAL(18,4),
  PRIMARY KEY (`service_id`)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS mock_activity_service_sku (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `service_id` VARCHAR(255),
  `sku_id` VARCHAR(255),
  `sku_name` VARCHAR(255),
  `return_num` INT,
  `price` DECIMAL(18,4),
  `ec_price` DECIMAL(18,4),
  PRIMARY KEY (`id`)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS mock_activity_service_track (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `service_id` VARCHAR(255),
  `context` TEXT,
  `create_date` VARCHAR(255),
  `create_name` VARCHAR(255),
  PRIMARY KEY (`id`)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS mock_activity_user (
  `user_id` VARCHAR(255) NOT NULL,
  `activity_code` VARCHAR(255) NOT NULL,
  `name` VARCHAR(255),
  `bcode` VARCHAR(255),
  `mobile` VARCHAR(255),
  `employee_id` VARCHAR(255),
  `email` VARCHAR(255),
  `balance_scores` DECIMAL(18,4),
  `used_scores` DECIMAL(18,4),
  `give_scores` DECIMAL(18,4),
  `income` DECIMAL(18,4),
  `del_flag` INT,
  `scores_type` INT,
  PRIMARY KEY (`user_id`, `activity_code`)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS mock_addr_area (
  `code` VARCHAR(255) NOT NULL,
  `name` VARCHAR(255),
  `city_code` VARCHAR(255),
  PRIMARY KEY (`code`)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS mock_addr_city (
  `code` VARCHAR(255) NOT NULL,
  `name` VARCHAR(255),
  `province_code` VARCHAR(255),
  PRIMARY KEY (`code`)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS mock_addr_province (
  `code` VARCHAR(255) NOT NULL,
  `name` VARCHAR(255),
  PRIMARY KEY (`code`)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS mock_addr_towns (
  `code` VARCHAR(255) NOT NULL,
  `name` VARCHAR(255),
  `area_code` VARCHAR(255),
  PRIMARY KEY (`code`)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS mock_invoice (
  `invoiceid` VARCHAR(255) NOT NULL,
  `invoice_type` INT,
  `state` INT,
  `invoice_date` DATETIME,
  `invoice_tax_rate` VARCHAR(255),
  `title` VARCHAR(255),
  `enterprise_taxpayer` VARCHAR(255),
  `address` VARCHAR(255),
  `tel` VARCHAR(255),
  `bank` VARCHAR(255),
  `account` VARCHAR(255),
  `mark_id` VARCHAR(255),
  `file_url` TEXT,
  `invoice_code` VARCHAR(255),
  `invoice_amount` DECIMAL(18,4),
  `invoice_naked_amount` DECIMAL(18,4),
  `invoice_tax_amount` DECIMAL(18,4),
  PRIMARY KEY (`invoiceid`)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS mock_invoice_inventory (
  `eorder_id` VARCHAR(255),
  `purchase_id` INT,
  `supplier_order` VARCHAR(255),
  `sku_id` VARCHAR(255),
  `sku_name` VARCHAR(255),
  `tax_name` VARCHAR(255),
  `tax_id` INT,
  `amount` DECIMAL(18,4),
  `amount_un_tax` DECIMAL(18,4),
  `tax_amount` DECIMAL(18,4),
  `tax` VARCHAR(255),
  `unit` VARCHAR(255),
  `num` INT,
  `settle_unit` VARCHAR(255),
  `invoice_id` VARCHAR(255),
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `jd_order_id` VARCHAR(255),
  `tax_rate` DECIMAL(18,4),
  `price` DECIMAL(18,4),
  PRIMARY KEY (`id`)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS mock_order (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `order_id` VARCHAR(255),
  `hsn` VARCHAR(255),
  `p_order` VARCHAR(255),
  `submit_state` INT DEFAULT 0,
  `status` INT,
  `type` INT,
  `order_type` INT,
  `delete_status` INT,
  `third_order` VARCHAR(255),
  `do_order_price_mode` DECIMAL(18,4),
  `city` VARCHAR(255),
  `province` VARCHAR(255),
  `county` VARCHAR(255),
  `town` VARCHAR(255),
  `name` VARCHAR(255),
  `mobile` VARCHAR(255),
  `email` VARCHAR(255),
  `address` VARCHAR(255),
  `invoice_type` INT,
  `invoice_title` VARCHAR(255),
  `create_time` DATETIME,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS mock_order_item (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `order_id` VARCHAR(255),
  `sku_id` VARCHAR(255),
  `num` BIGINT,
  `price` DECIMAL(18,4),
  `name` VARCHAR(255),
  `category_id` BIGINT,
  `sku_pic` VARCHAR(255),
  `type` INT,
  `oid` INT,
  `category` BIGINT,
  `spu_id` BIGINT,
  `spu_name` VARCHAR(255),
  `spu_pic` VARCHAR(255),
  `spu_brand` VARCHAR(255),
  `tax_id` VARCHAR(255),
  `tax_name` VARCHAR(255),
  `unit` VARCHAR(255),
  `tax` INT,
  `naked_price` DECIMAL(18,4),
  `tax_price` DECIMAL(18,4),
  `logistics_type` VARCHAR(255),
  PRIMARY KEY (`id`)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS mock_order_track (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `order_id` VARCHAR(255),
  `package_id` VARCHAR(255),
  `content` TEXT,
  `operator` VARCHAR(255),
  `carrier` VARCHAR(255),
  `msg_time` DATETIME,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS mock_product_attribute (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `sku_id` BIGINT,
  `attr_code` BIGINT,
  `attr_name` VARCHAR(255),
  `attr_value` VARCHAR(255),
  `attr_seq` INT,
  `attr_group_code` BIGINT,
  `attr_group_name` VARCHAR(255),
  `attr_group_seq` INT,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS mock_product_category (
  `catalog_id` BIGINT NOT NULL,
  `parent_catalog_id` BIGINT,
  `name` VARCHAR(255),
  PRIMARY KEY (`catalog_id`)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS mock_product_image (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `sku_id` BIGINT,
  `imgpath` TEXT,
  `video_path` VARCHAR(255),
  `is_primary` INT,
  `order_sort` INT,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS mock_product_ladder_price (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `sku_id` BIGINT,
  `min_num` INT,
  `max_num` INT,
  `price` DECIMAL(18,4),
  PRIMARY KEY (`id`)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS mock_product_limit (
  `sku_id` BIGINT NOT NULL,
  `is_sale` INT DEFAULT 1,
  `is_area_limit` INT DEFAULT 0,
  `not_limit_city` TEXT,
  `stock_state` INT DEFAULT 33,
  `stock_num` INT DEFAULT -1,
  `after_type` TEXT,
  `after_take` TEXT,
  PRIMARY KEY (`sku_id`)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS mock_product_pool (
  `page_num` VARCHAR(255) NOT NULL,
  `hsn` VARCHAR(255),
  `name` VARCHAR(255),
  PRIMARY KEY (`page_num`)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS mock_product_price (
  `sku_id` BIGINT NOT NULL,
  `price` DOUBLE,
  `mock_price` DOUBLE,
  PRIMARY KEY (`sku_id`)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS mock_product_sku (
  `sku_id` VARCHAR(255) NOT NULL,
  `spu_id` VARCHAR(255),
  `hsn` VARCHAR(255),
  `name` VARCHAR(255),
  `state` INT,
  `image_path` TEXT,
  `spec` VARCHAR(255),
  `model` VARCHAR(255),
  `upc` VARCHAR(255),
  `moq` INT,
  `introduction` TEXT,
  `param` TEXT,
  `copy_sku_id` VARCHAR(255),
  `inquiry_id` VARCHAR(255),
  `create_time` DATETIME,
  `create_user_id` BIGINT,
  `update_time` DATETIME,
  `update_user_id` BIGINT,
  `sale_unit` VARCHAR(255),
  `type` INT,
  `settle_unit` VARCHAR(255),
  `settle_rate` VARCHAR(255),
  `molecule` INT,
  `denominator` INT,
  `delivery_time` INT,
  `weight` VARCHAR(255),
  `mincrement` INT,
  `mfg_sku` VARCHAR(255),
  `jd_sku_url` VARCHAR(255),
  `jd_sku` VARCHAR(255),
  `wserve` VARCHAR(255),
  `jd_pc_url` VARCHAR(255),
  `jd_sku_id` VARCHAR(255),
  `inquiry_code` VARCHAR(255),
  PRIMARY KEY (`sku_id`)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS mock_product_sku_pool (
  `page_num` VARCHAR(255),
  `sku_id` BIGINT NOT NULL,
  PRIMARY KEY (`sku_id`)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS mock_product_spu (
  `spu_id` VARCHAR(255) NOT NULL,
  `image_path` TEXT,
  `brand_name` VARCHAR(255),
  `brand_pic` VARCHAR(255),
  `name` VARCHAR(255),
  `product_area` VARCHAR(255),
  `category_id` VARCHAR(255),
  `is_return` INT,
  `introduction` TEXT,
  `ware_qd` VARCHAR(255),
  `ware_num` VARCHAR(255),
  `group` VARCHAR(255),
  `tax` INT,
  `tax_code` VARCHAR(255),
  `is_factory_ship` INT,
  PRIMARY KEY (`spu_id`)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS mock_product_stock (
  `sku_id` BIGINT NOT NULL,
  `area_id` VARCHAR(255),
  `desc` VARCHAR(255),
  `stock_state_id` INT,
  `stock_state_desc` VARCHAR(255),
  `remain_num` INT,
  PRIMARY KEY (`sku_id`)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS mock_product_summary (
  `sku_id` BIGINT NOT NULL,
  `average_score` BIGINT,
  `general_rate` DECIMAL(18,4),
  `good_rate` DECIMAL(18,4),
  `poor_rate` DECIMAL(18,4),
  PRIMARY KEY (`sku_id`)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS mock_push_message (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `type` INT,
  `hsn` VARCHAR(255),
  `state` INT,
  `type_description` TEXT,
  `time` DATETIME,
  `push_result` TEXT,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS mock_sap_pur_info (
  `uuid` VARCHAR(255) NOT NULL,
  `ebeln` VARCHAR(255),
  `ebelp` INT,
  `matnr` VARCHAR(255),
  `txz01` VARCHAR(255),
  `menge` DECIMAL(18,4),
  `meins` VARCHAR(255),
  `netpr` DECIMAL(18,4),
  `werks` VARCHAR(255),
  `lifnr` VARCHAR(255),
  `state` INT,
  PRIMARY KEY (`uuid`)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS mock_ship (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `order_id` VARCHAR(255),
  `package_id` VARCHAR(255),
  `delivery_time` VARCHAR(255),
  `delivery_code` VARCHAR(255),
  `delivery_name` VARCHAR(255),
  `type` VARCHAR(255),
  `mark_id` VARCHAR(255),
  PRIMARY KEY (`id`)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS mock_ship_item (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `order_id` VARCHAR(255),
  `package_id` VARCHAR(255),
  `sku_id` VARCHAR(255),
  `num` BIGINT,
  `status` INT,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS psms_order_customer (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `service_id` VARCHAR(255),
  `customer_name` VARCHAR(255),
  `customer_contact_name` VARCHAR(255),
  `customer_tel` VARCHAR(255),
  `customer_mobile_phone` VARCHAR(255),
  `customer_email` VARCHAR(255),
  `customer_postcode` VARCHAR(255),
  PRIMARY KEY (`id`)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS psms_order_detail (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `service_id` VARCHAR(255),
  `sku_id` VARCHAR(255),
  `sku_num` INT,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS psms_order_return_apply (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `order_id` VARCHAR(255),
  `package_id` VARCHAR(255),
  `service_type` INT,
  `question_desc` TEXT,
  `question_pic` TEXT,
  `is_has_package` VARCHAR(255),
  `package_desc` INT,
  `is_need_detection_report` VARCHAR(255),
  `service_id` VARCHAR(255) NOT NULL,
  `is_del` INT,
  `apply_time` DATETIME,
  `service_step` INT,
  `service_step_name` VARCHAR(255),
  `approve_notes` VARCHAR(255),
  `approved_result` VARCHAR(255),
  `approved_result_name` VARCHAR(255),
  `process_result` INT,
  `process_result_name` VARCHAR(255),
  `is_has_invoice` INT,
  PRIMARY KEY (`id`),
  UNIQUE KEY uk_psms_order_return_apply (`service_id`)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS psms_order_returnware (
  `pickware_type` INT,
  `pickware_province` VARCHAR(255),
  `pickware_city` VARCHAR(255),
  `pickware_county` VARCHAR(255),
  `pickware_village` VARCHAR(255),
  `pickware_address` VARCHAR(255),
  `pickware_start_time` VARCHAR(255),
  `pickware_end_time` VARCHAR(255),
  `service_id` VARCHAR(255),
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `is_return` INT,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET = utf8mb4;

INSERT IGNORE INTO mock_product_category (catalog_id, parent_catalog_id, name) VALUES (1, 0, '家用电器'), (2, 1, '大家电'), (3, 2, '空调');
INSERT IGNORE INTO mock_addr_province (code, name) VALUES ('1', '江苏省');
INSERT IGNORE INTO mock_addr_city (code, name, province_code) VALUES ('2', '南京市', '1');
INSERT IGNORE INTO mock_addr_area (code, name, city_code) VALUES ('3', '鼓楼区', '2');
INSERT IGNORE INTO mock_addr_towns (code, name, area_code) VALUES ('4', '宁海路街道', '3');
