/*
 * Generic mapper contract used by the archiving service: select rows that match a condition
 * entity, and delete rows by a created-time date.
 */
package com.quanovio.plugin.spool.mvc.service.clean;

import java.util.Date;
import java.util.List;

public interface BaseMapper<T> {
    List<T> selectByAll(T t);

    int deleteByCreatedTime(Date endTime);
}
