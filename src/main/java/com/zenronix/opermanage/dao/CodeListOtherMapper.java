/*
 * A MyBatis mapper that reads code_id and code_name pairs from code_list_other for one table_name,
 * ordered by code_id.
 */
package com.zenronix.opermanage.dao;

import com.zenronix.opermanage.entity.bo.CodeListOtherBO;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Select;

@Mapper
public interface CodeListOtherMapper {

    /**
     * tableArgs is an optional extra filter; tableName is always compared, so a null tableName
     * matches no rows.
     */
    @Select("<script>select table_name, table_args, code_id, code_name from code_list_other where table_name = #{tableName}"
            + "<if test='tableArgs != null'> and table_args = #{tableArgs}</if> order by code_id</script>")
    List<CodeListOtherBO> queryListByCondition(CodeListOtherBO codeListOtherBO);
}
