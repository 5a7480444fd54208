/*
 * A MyBatis mapper that reads code list entries from code_list, either all of them or filtered by
 * type, always ordered by type_code and then sort.
 */
package com.zenronix.opermanage.dao;

import com.zenronix.opermanage.entity.bo.CodeListBO;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Select;

@Mapper
public interface CodeListMapper {

    /**
     * When typeCode is null, the where element emits nothing and every row is returned.
     */
    @Select("<script>select type_code, code_id, code_name, sort from code_list"
            + "<where><if test='typeCode != null'>type_code = #{typeCode}</if></where> order by type_code, sort</script>")
    List<CodeListBO> queryListByCondition(CodeListBO codeListBO);

    @Select("select type_code, code_id, code_name, sort from code_list order by type_code, sort")
    List<CodeListBO> queryAll();
}
