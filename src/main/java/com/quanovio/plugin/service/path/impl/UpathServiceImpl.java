/*
 * Reads, writes and clears values inside a FaceMsgContext through fastjson JSONPath expressions.
 * Before get and put evaluate a path, each "[*name*]" segment is replaced with "[value]". The
 * value is read from $.system.variable.name in the same context, so an index stored there selects
 * the array element. get returns a path that lacks the base-path prefix unchanged, as a literal.
 * put and remove pass the path on as given, and remove does no wildcard substitution. Each failure
 * surfaces as InterfaceException carrying the path.
 */
package com.quanovio.plugin.service.path.impl;

import com.alibaba.fastjson.JSONPath;
import com.quanovio.plugin.exception.InterfaceException;
import com.quanovio.plugin.model.FaceMsgContext;
import com.quanovio.plugin.model.baseEnum.BasePaths;
import com.quanovio.plugin.service.path.Upath;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * @说明：通用路径的获取、修改、移除实现类
 */
@Service
public class UpathServiceImpl implements Upath {

    private static final Logger log = LoggerFactory.getLogger(UpathServiceImpl.class);

    /**
     * Delimiters of a wildcard index; the text between them names a variable under
     * $.system.variable.
     */
    public static final String WILDCARD_BEFORE = "[*";
    public static final String WILDCARD_AFTER = "*]";

    @Override
    public <M> Object get(FaceMsgContext<M> faceMsgContext, String path) throws InterfaceException {
        try {
            if (!path.startsWith(BasePaths.PATH_BASHPATH.getCode())) {
                //如果路径不是默认的路径格式则直接返回
                return path;
            }

            //如果路径中有通配符"[*",则用system变量中对应的值替换为下标
            while (path.contains(WILDCARD_BEFORE)) {
                String variableName = StringUtils.substringBefore(StringUtils.substringAfter(path, WILDCARD_BEFORE), WILDCARD_AFTER);
                String indexPath = "$.system.variable." + variableName;//system变量下的具体变量名
                String variable = JSONPath.eval(faceMsgContext, indexPath).toString();
                // Replaces every occurrence of that same wildcard at once; with i set to 2,
                // "$.a[*i*].b" becomes "$.a[2].b".
                String replaced = path.replace(WILDCARD_BEFORE + variableName + WILDCARD_AFTER, "[" + variable + "]");
                // An unclosed wildcard such as "[*i" leaves the path unchanged, so without this
                // check the loop would never end.
                if (replaced.equals(path)) {
                    throw new IllegalStateException("unclosed wildcard in path");
                }
                path = replaced;
            }
            return JSONPath.eval(faceMsgContext, path);
        } catch (Exception e) {
            // path here may already be partly substituted.
            throw new InterfaceException("\n\t获取统一数据路径异常: " + e.getMessage() + " 获取路径为: " + path, e);
        }
    }

    @Override
    public <M> Boolean put(FaceMsgContext<M> faceMsgContext, String path, Object value) throws InterfaceException {
        try {
            //如果路径中有通配符"[*",则用system变量中对应的值替换为下标
            while (path.contains(WILDCARD_BEFORE)) {
                String variableName = StringUtils.substringBefore(StringUtils.substringAfter(path, WILDCARD_BEFORE), WILDCARD_AFTER);
                String indexPath = "$.system.variable." + variableName;//system变量下的具体变量名
                String variable = JSONPath.eval(faceMsgContext, indexPath).toString();
                String replaced = path.replace(WILDCARD_BEFORE + variableName + WILDCARD_AFTER, "[" + variable + "]");
                if (replaced.equals(path)) {
                    throw new IllegalStateException("unclosed wildcard in path");
                }
                path = replaced;
            }
            // fastjson's boolean result of JSONPath.set is returned as the success flag.
            return JSONPath.set(faceMsgContext, path, value);
        } catch (Exception e) {
            throw new InterfaceException("\n\t修改统一数据路径异常: " + e.getMessage() + " 修改路径为: " + path + " 修改数据为: " + value, e);
        }
    }

    @Override
    public <M> Object remove(FaceMsgContext<M> faceMsgContext, String path) {
        try {
            return JSONPath.set(faceMsgContext, path, null);
        } catch (Exception e) {
            throw new InterfaceException("\n\t移除统一数据路径异常: " + e.getMessage() + " 移除路径为: " + path, e);
        }
    }
}
