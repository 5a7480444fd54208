/*
 * Filters out junk messages. Each configured garbage-field rule reads a value from the message
 * JSON by path and tests it with the rule's operator. The first failing rule ends the loop, and a
 * failed message is written to the ignore pool before FALSE is returned. TRUE means every rule
 * passed, which includes an empty rule list. The whole check runs in one transaction, so an
 * exception thrown by a rule also rolls back work done earlier in the call.
 */
package com.quanovio.plugin.spool.mvc.service.check.impl;

import com.alibaba.fastjson.JSONPath;
import com.quanovio.plugin.spool.annotation.SpoolLinkLog;
import com.quanovio.plugin.spool.exception.DycSpoolException;
import com.quanovio.plugin.spool.mvc.model.bo.FieldValidaBo;
import com.quanovio.plugin.spool.mvc.model.bo.MsgGarbageFieldBo;
import com.quanovio.plugin.spool.mvc.service.check.IgnoreService;
import com.quanovio.plugin.spool.mvc.service.spool.IgnoreSpoolService;

import java.math.BigDecimal;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.ObjectUtils;

/**
 * The class IgnoreServiceImpl.
 */
@Service
public class IgnoreServiceImpl implements IgnoreService {

    private static final Logger log = LoggerFactory.getLogger(IgnoreServiceImpl.class);


    @Autowired
    private IgnoreSpoolService ignoreSpoolService;

    /**
     * 服务：  垃圾消息检测
     *
     * @param fieldValidaBo the fieldValidaBo
     * @return java.lang.Boolean
     **/
    @Override
    @SpoolLinkLog
    @Transactional
    public Boolean check(FieldValidaBo fieldValidaBo) {
        // The loop stops as soon as the flag is FALSE, so each rule begins with TRUE. A rule only
        // has to set FALSE to fail, except that ">", "<", "in" and "reg" set the flag outright.
        AtomicBoolean flag = new AtomicBoolean(Boolean.TRUE);
        for (MsgGarbageFieldBo garbageFieldBo : fieldValidaBo.getMsgGarbageFieldBoList()) {
            /**
             * 判断数据：
             * 1、字段是否为空||null
             * 2、字段不为空/非null，判断规则
             * 3、全部满足为true
             *
             */

            String obtain = garbageFieldBo.getFieldRuleObtain();
            String operation = garbageFieldBo.getFieldRuleOperation();
            String value = garbageFieldBo.getFieldRuleValue();
            // A missing path reads as null. ObjectUtils.isEmpty treats null, empty strings, empty
            // arrays and empty collections as empty.
            Object obtainValue = JSONPath.read(fieldValidaBo.getSpoolContext().getMsgData(), obtain);
            // A null operation makes this switch throw a NullPointerException.
            switch (operation) {
                // An empty value passes only when the rule value is the literal text "null".
                // Otherwise the value's toString is compared as text, so an obtained 5 matches "5"
                // but 5.0 does not.
                case "==":
                    if (ObjectUtils.isEmpty(obtainValue)) {
                        if (!Objects.equals(value, "null")) {
                            flag.set(Boolean.FALSE);
                        }
                    } else {
                        if (!Objects.equals(obtainValue.toString(), value)) {
                            flag.set(Boolean.FALSE);
                        }
                    }
                    break;
                // The reverse of "==": an empty value fails only against "null", and a non-empty
                // value fails when its text is equal to the rule value.
                case "!=":
                    if (ObjectUtils.isEmpty(obtainValue)) {
                        if (Objects.equals(value, "null")) {
                            flag.set(Boolean.FALSE);
                        }
                    } else {
                        if (Objects.equals(obtainValue.toString(), value)) {
                            flag.set(Boolean.FALSE);
                        }
                    }
                    break;
                // Both sides are parsed as BigDecimal. Non-numeric text throws a
                // NumberFormatException that is not caught here. Example: obtained "10.5" against
                // "10" gives compare 1, so ">" passes and "<" fails. compareTo ignores scale, so
                // "2.0" against "2" fails both.
                case ">":
                case "<":
                    if (ObjectUtils.isEmpty(obtainValue)) {
                        flag.set(Boolean.FALSE);
                    } else {
                        BigDecimal obtainBigDecimal = new BigDecimal(obtainValue.toString());
                        BigDecimal valueBigDecimal = new BigDecimal(value);
                        int compare = obtainBigDecimal.compareTo(valueBigDecimal);
                        flag.set(">".equals(operation) ? compare > 0 : compare < 0);
                    }
                    break;
                // The rule value is split on commas with no trimming. Against "A, B", the value
                // "B" fails because the list element is " B".
                case "in":
                   if (ObjectUtils.isEmpty(obtainValue)) {
                        flag.set(Boolean.FALSE);
                    } else {
                        if (StringUtils.isBlank(value)) {
                            log.warn("IN 匹配规则需判断结果为空！");
                            flag.set(Boolean.FALSE);
                        } else {
                            try {
                                String[] values = value.split(",");
                                flag.set(Boolean.FALSE);
                                for (String oneValue : values) {
                                    if (obtainValue.toString().equals(oneValue)) {
                                        flag.set(Boolean.TRUE);
                                        break;
                                    }
                                }
                            } catch (Exception e) {
                                log.error(e.getMessage(), e);
                                throw new DycSpoolException("忽略池IN方法消息过滤异常！" + e.getMessage());
                            }
                        }

                    }
                    break;
                // Passes only when no comma-separated element equals the value's text. An empty
                // value or a blank list fails, as with "in".
                case "not in":
                    if (ObjectUtils.isEmpty(obtainValue)) {
                        flag.set(Boolean.FALSE);
                    } else {
                        if (StringUtils.isBlank(value)) {
                            log.warn("NOT IN 匹配规则需判断结果为空！");
                            flag.set(Boolean.FALSE);
                        } else {
                            try {
                                String[] values = value.split(",");
                                flag.set(Boolean.TRUE);
                                for (String oneValue : values) {
                                    if (obtainValue.toString().equals(oneValue)) {
                                        flag.set(Boolean.FALSE);
                                        break;
                                    }
                                }
                            } catch (Exception e) {
                                log.error(e.getMessage(), e);
                                throw new DycSpoolException("忽略池NOT IN方法消息过滤异常！" + e.getMessage());
                            }
        
                        }

                    }
                    break;
                // Pattern.matches must match the whole text: "\\d+" fails on "12a". A bad pattern
                // is rethrown as DycSpoolException.
                case "reg":
                    if (ObjectUtils.isEmpty(obtainValue)) {
                        flag.set(Boolean.FALSE);
                    } else {
                        if (StringUtils.isBlank(value)) {
                            log.warn("REGEXP 匹配规则需判断结果为空！");
                            flag.set(Boolean.FALSE);
                        } else {
                            try {
                                flag.set(Pattern.matches(value, obtainValue.toString()));
                            } catch (Exception e) {
                                log.error(e.getMessage(), e);
                                throw new DycSpoolException("忽略池REGEXP方法消息过滤异常！" + e.getMessage());
                            }

                        }

                    }
                    break;
                // An unknown operation is only logged and leaves the flag TRUE, so that rule
                // counts as passed.
                default:
                    log.warn("垃圾字段处理比较异常！id:{} fieldType:{}", garbageFieldBo.getId(), garbageFieldBo.getFieldType());
            }

            if (Boolean.FALSE.equals(flag.get())) {
                break;
            }

        }

        if (Boolean.FALSE.equals(flag.get())) {

            // Only failed messages reach the ignore pool, and they go there with the whole
            // context.
            ignoreSpoolService.inStorage(fieldValidaBo.getSpoolContext());

        }

        return flag.get();
    }
}
