/*
 * Decrypts prefixed string properties of MyBatis query results after the result set handler has
 * mapped them into objects. Code elsewhere on the same thread must store a column mapping through
 * setSelectColumnMapping before the query runs. intercept then reads that thread-local map, walks
 * each row of a Collection result and, for each entry flagged needEncode, replaces the matching
 * property with the output of AesUtils.decrypt. The mapping is removed in a finally block after
 * each intercepted call, so a mapping set once applies only to the next intercepted call on that
 * thread.
 */
package com.quanovio.plugin.db;

import com.alibaba.druid.util.StringUtils;
import com.quanovio.plugin.db.enchance.AesUtils;
import com.quanovio.plugin.db.enchance.EnhanceColumn;

import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.ibatis.executor.resultset.ResultSetHandler;
import org.apache.ibatis.plugin.Interceptor;
import org.apache.ibatis.plugin.Intercepts;
import org.apache.ibatis.plugin.Invocation;
import org.apache.ibatis.plugin.Plugin;
import org.apache.ibatis.plugin.Signature;
import org.apache.ibatis.reflection.DefaultReflectorFactory;
import org.apache.ibatis.reflection.MetaObject;
import org.apache.ibatis.reflection.ReflectorFactory;
import org.apache.ibatis.reflection.factory.DefaultObjectFactory;
import org.apache.ibatis.reflection.factory.ObjectFactory;
import org.apache.ibatis.reflection.property.PropertyTokenizer;
import org.apache.ibatis.reflection.wrapper.BeanWrapper;
import org.apache.ibatis.reflection.wrapper.DefaultObjectWrapperFactory;
import org.apache.ibatis.reflection.wrapper.ObjectWrapperFactory;

/**
 * 解密数据
 */
@Intercepts({@Signature(type = ResultSetHandler.class, method = "handleResultSets", args = {Statement.class})})
public class ResultSetHandlerInterceptor implements Interceptor {

    // Per-thread mapping whose string keys the shown code never reads; only its values are
    // iterated, and being thread-local, queries on different threads cannot see each other's
    // mappings.
    private static final ThreadLocal<Map<String, EnhanceColumn>> SELECT_COLUMN_MAPPING = new ThreadLocal<Map<String, EnhanceColumn>>();

    public static final void setSelectColumnMapping(Map<String, EnhanceColumn> selectColumnMapping) {
        SELECT_COLUMN_MAPPING.set(selectColumnMapping);
    }

    public static final Map<String, EnhanceColumn> getSelectColumnMapping() {
        return SELECT_COLUMN_MAPPING.get();
    }

    //清除当前线程的查询列映射
    public static final void deleteSelectColumnMapping() {
        SELECT_COLUMN_MAPPING.remove();
    }

    // Shared MyBatis reflection factories, created once and reused to build the MetaObject
    // wrappers for every row and nested element.
    private static final ObjectFactory DEFAULT_OBJECT_FACTORY = new DefaultObjectFactory();
    private static final ObjectWrapperFactory DEFAULT_OBJECT_WRAPPER_FACTORY = new DefaultObjectWrapperFactory();
    private static final ReflectorFactory REFLECTOR_FACTORY = new DefaultReflectorFactory();


    @Override
    public Object intercept(Invocation invocation) throws Throwable {

        Object dbObj;
        try {
            // The result is produced first; decryption then rewrites properties on the mapped
            // objects in place, and the same dbObj reference is returned.
            dbObj = invocation.proceed();
            Map<String, EnhanceColumn> selectColumnMapping = getSelectColumnMapping();
            // A null or empty mapping, or a result that is not a Collection, leaves the result
            // untouched.
            if (selectColumnMapping != null && !selectColumnMapping.isEmpty() && Collection.class.isInstance(dbObj)) {
                Collection queryResults = (Collection) dbObj;
                Iterator<Object> resultSets = queryResults.iterator();
                while (resultSets.hasNext()) {
                    // Reset for each row, so skipping an already handled table:column key applies
                    // only within one row.
                    Set<String> processedColumns = new HashSet<String>();
                    Object obj = resultSets.next();
                    MetaObject metaReturnItem = MetaObject.forObject(obj, DEFAULT_OBJECT_FACTORY, DEFAULT_OBJECT_WRAPPER_FACTORY, REFLECTOR_FACTORY);
                    Iterator<EnhanceColumn> columnItea = selectColumnMapping.values().iterator();
                    while (columnItea.hasNext()) {
                        EnhanceColumn enhanceColumn = columnItea.next();
                        if (enhanceColumn.isNeedEncode()) {
                            // Entries that share a table and column, for example one column
                            // selected under two aliases, are handled only once per row once a
                            // scalar branch has recorded the key.
                            if (processedColumns.contains(enhanceColumn.uniqueKey())) {
                                continue;
                            }
                            if (enhanceColumn.getParentProperty() != null) {
                                MetaObject parentMetaObject = metaReturnItem.metaObjectForProperty(enhanceColumn.getParentProperty());
                                // When the parent property holds a collection, each element is
                                // visited and its property decrypted; a null collection skips the
                                // entry.
                                if (Collection.class.isAssignableFrom(enhanceColumn.getParentPropertyType())) {
                                    Collection parentCollection = (Collection) (metaReturnItem.getValue(enhanceColumn.getParentProperty()));
                                    if (parentCollection == null) {
                                        continue;
                                    }
                                    // The copy holds the same element references, so setting a
                                    // property on an element read from it changes that element
                                    // inside the row's own collection.
                                    List d = new ArrayList(parentCollection);
                                    BeanWrapper beanWrapper = new BeanWrapper(parentMetaObject, d);
                                    for (int i = 0; i < d.size(); i++) {
                                        // An index-only token such as [0] has an empty name, so
                                        // BeanWrapper resolves the collection as its wrapped
                                        // object d and returns element i.
                                        String index = "[" + i + "]";
                                        Object children = beanWrapper.get(new PropertyTokenizer(index));
                                        MetaObject mi = MetaObject.forObject(children, DEFAULT_OBJECT_FACTORY, DEFAULT_OBJECT_WRAPPER_FACTORY, REFLECTOR_FACTORY);
                                        Object miValue = mi.getValue(enhanceColumn.getProperty());
                                        // Only String values are replaced; decrypt returns strings
                                        // without the ciphertext prefix unchanged, so plain text
                                        // in the same column passes through.
                                        if (miValue instanceof String) {
                                            mi.setValue(enhanceColumn.getProperty(), AesUtils.decrypt((String) miValue, AesUtils.getPrivateKey(null)));
                                        }
                                    }
                                } else {
                                    // A non-collection parent is treated as a nested bean, and its
                                    // property is read and written through the parent's
                                    // MetaObject.
                                    Object fieldValue = parentMetaObject.getValue(enhanceColumn.getProperty());
                                    processedColumns.add(enhanceColumn.uniqueKey());
                                    if (fieldValue instanceof String) {
                                        parentMetaObject.setValue(enhanceColumn.getProperty(), AesUtils.decrypt((String) fieldValue, AesUtils.getPrivateKey(null)));
                                    }
                                }

                            } else {
                                // A top-level entry with no property name cannot be located on the
                                // row object and is skipped.
                                if (StringUtils.isEmpty(enhanceColumn.getProperty())) {
                                    continue;
                                }
                                Object fieldValue = metaReturnItem.getValue(enhanceColumn.getProperty());
                                processedColumns.add(enhanceColumn.uniqueKey());
                                if (fieldValue instanceof String) {
                                    metaReturnItem.setValue(enhanceColumn.getProperty(), AesUtils.decrypt((String) fieldValue, AesUtils.getPrivateKey(null)));
                                }

                            }
                        }


                    }
                }
            }
        } finally {
            // Runs even when proceed or decryption throws, so the mapping is not left behind for a
            // later query on the same thread once this call ends.
            deleteSelectColumnMapping();
        }
        return dbObj;
    }

    @Override
    public Object plugin(Object target) {
        // Only ResultSetHandler instances are proxied; any other target is returned unwrapped.
        if (target instanceof ResultSetHandler) {
            return Plugin.wrap(target, this);
        } else {
            return target;
        }
    }

    // No configuration properties are read.
    @Override
    public void setProperties(Properties properties) {
    }
}
