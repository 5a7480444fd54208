/*
 * Turns a captured exception into one database row. It builds a summary from the exception's
 * simple class name, its message and the first few stack frames whose class name matches a
 * configured regex, then truncates it. It fills the description from a {}-style template and the
 * caller's arguments, and inserts the record with a snowflake id and the current time. The
 * pattern, frame count and length limit come from configuration with defaults, and inStorage
 * returns the mapper's insert result.
 */
package com.quanovio.plugin.spool.mvc.service.base.impl;

import com.quanovio.atp.base.service.IdGenerator;
import com.quanovio.plugin.spool.exception.DycSpoolException;
import com.quanovio.plugin.spool.mvc.mapper.SpoolExcMapper;
import com.quanovio.plugin.spool.mvc.model.bo.SpoolExcBo;
import com.quanovio.plugin.spool.mvc.model.po.SpoolExcPo;
import com.quanovio.plugin.spool.mvc.service.base.SysExc;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Resource;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * <p>错误入库</p>
 *
 */
@Slf4j
@Service
public class SysExcImpl implements SysExc {

    @Resource
    private SpoolExcMapper spoolExcMapper;

    @Autowired
    private IdGenerator idGenerator;

    /**
     * <p>输出的条件</p>
     */
    @Value("${spool.exc.formats:.*(com.quanovio.plugin.spool).*|.*(com.quanovio).*}")
    private String excFormats;
    /**
     * <p>输出的条数</p>
     */
    @Value("${spool.exc.count:3}")
    private int excCount;
    /**
     * <p>日志内容限制</p>
     */
    @Value("${spool.exc.length:250}")
    private int excLength;


    @Override
    public int inStorage(SpoolExcBo spoolExcBo, Object... arguments) {
        SpoolExcPo spoolExcPo = new SpoolExcPo();
        spoolExcPo.setExcId(String.valueOf(idGenerator.snowflakeId()));
        spoolExcPo.setExcOrigin(spoolExcBo.getOrigin());

        StringBuilder exc = new StringBuilder(spoolExcBo.getExc().getClass().getSimpleName());
        // A DycSpoolException contributes its getMsgDesc text, and any other exception its
        // getMessage, which prints as "null" when absent.
        if (spoolExcBo.getExc() instanceof DycSpoolException) {
            exc.append(">>").append(((DycSpoolException) spoolExcBo.getExc()).getMsgDesc()).append("\r\n");
        } else {
            exc.append(">>").append(spoolExcBo.getExc().getMessage()).append("\r\n");
        }

        // Matched with find against each frame's class name. In the default pattern the dots are
        // regex wildcards, so any class name containing com.quanovio matches.
        Pattern pattern = Pattern.compile(excFormats);
        int count = 0;
        for (StackTraceElement ele : spoolExcBo.getExc().getStackTrace()) {
            Matcher matcher = pattern.matcher(ele.getClassName());
            // skip generated proxy classes
            if (matcher.find() && !ele.getClassName().contains("$$")) {
                exc.append(ele.getFileName()).append(" ").append(ele.getLineNumber());
                exc.append("\r\n");
                count++;
            }
            // The limit is checked after every frame, so with the default 3 the loop stops once
            // three matching frames are appended; a limit of 0 or less stops after the first
            // frame, adding at most one.
            if (count >= excCount) {
                break;
            }
        }
        // At most excLength characters are kept, 250 by default, and "..." is appended every time,
        // even to a text shorter than the limit.
        spoolExcPo.setExcType(exc.substring(0, Math.min(excLength, exc.length())) + "...");

        // Each {} becomes %s for String.format, so the template "msg {} from {}" with arguments 7
        // and "q" yields "msg 7 from q".
        spoolExcPo.setExcDesc(String.format(spoolExcBo.getFormat().replaceAll("\\{}", "%s"), arguments));
        spoolExcPo.setMsgHsn(spoolExcBo.getMsgHsn());
        spoolExcPo.setMsgType(spoolExcBo.getMsgType());
        spoolExcPo.setMsgId(spoolExcBo.getMsgId());
        spoolExcPo.setExcCtx(spoolExcBo.getExcCtx());
        spoolExcPo.setCreatedTime(new Date());
        return spoolExcMapper.insert(spoolExcPo);
    }

}
