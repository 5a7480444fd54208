/*
 * A MyBatis mapper for the kuanghao_test table, offering insert, update and delete by id,
 * single-row lookup, filtered listing and full listing; each write returns its affected row count.
 */
package com.zenronix.opermanage.dao;

import com.zenronix.opermanage.entity.bo.KuanghaoTestBO;

import java.util.List;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

@Mapper
public interface KuanghaoTestMapper {

    /**
     * The shared select prefix; each query appends its own where and order by clauses.
     */
    String COLUMNS = "select id, name, content, create_date from kuanghao_test";

    /**
     * The id comes from the caller and is not generated here.
     */
    @Insert("insert into kuanghao_test (id, name, content, create_date) values (#{id}, #{name}, #{content}, #{createDate})")
    int insert(KuanghaoTestBO kuanghaoTestBO);

    @Delete("delete from kuanghao_test where id = #{id}")
    int deleteById(KuanghaoTestBO kuanghaoTestBO);

    @Update("update kuanghao_test set name = #{name}, content = #{content}, create_date = #{createDate} where id = #{id}")
    int updateById(KuanghaoTestBO kuanghaoTestBO);

    @Select(COLUMNS + " where id = #{id}")
    KuanghaoTestBO queryById(KuanghaoTestBO kuanghaoTestBO);

    /**
     * A filter is skipped when its value is null or ""; the where element drops the leading "and",
     * or the whole clause when no filter applies, and content matches as a substring through like.
     */
    @Select("<script>" + COLUMNS + "<where><if test='id != null and id != \"\"'>and id = #{id}</if>"
            + "<if test='name != null and name != \"\"'>and name = #{name}</if>"
            + "<if test='content != null and content != \"\"'>and content like concat('%', #{content}, '%')</if></where>"
            + " order by id</script>")
    List<KuanghaoTestBO> queryListByCondition(KuanghaoTestBO kuanghaoTestBO);

    @Select(COLUMNS + " order by id")
    List<KuanghaoTestBO> queryAll();
}
