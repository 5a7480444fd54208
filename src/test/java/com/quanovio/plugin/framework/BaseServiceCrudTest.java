/*
 * Builds a small note table, an annotated MyBatis mapper for it and a service on BaseServiceImpl,
 * then runs insert, get, paged list, update and delete through the service against the program's
 * database. The mapper is added to the shared MyBatis configuration and proxied through
 * SqlSessionTemplate. A separate plain Spring context wires that proxy into the service, so the
 * service gets its DAO by ordinary bean wiring.
 */
package com.quanovio.plugin.framework;

import com.quanovio.plugin.db.Page;
import com.quanovio.plugin.framework.dao.BaseDao;
import com.quanovio.plugin.framework.po.BasePo;
import com.quanovio.plugin.framework.service.impl.BaseServiceImpl;
import lombok.Data;
import lombok.EqualsAndHashCode;
import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Options;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;
import org.junit.jupiter.api.Test;
import org.mybatis.spring.SqlSessionTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

import java.util.List;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A DAO and a service built on BaseDao / BaseServiceImpl over the program's MyBatis setup.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class BaseServiceCrudTest {

    /**
     * callSuper = false leaves the BasePo fields out of equals and hashCode.
     */
    @Data
    @EqualsAndHashCode(callSuper = false)
    public static class NotePo extends BasePo {
        private Long id;
        private String tag;
        private String text;
    }

    /**
     * Each method overrides a BaseDao one with inline SQL, so no mapping file is needed.
     */
    public interface NoteDao extends BaseDao<NotePo> {
        /**
         * useGeneratedKeys writes the auto-increment id back into the model, and the later lookups
         * by first.getId() rely on it.
         */
        @Override
        @Insert("insert into framework_note(tag, text) values(#{tag}, #{text})")
        @Options(useGeneratedKeys = true, keyProperty = "id")
        int insert(NotePo model);

        @Override
        @Select("select * from framework_note where id = #{id}")
        NotePo getModelById(Long id);

        /**
         * MyBatis names the unnamed arguments param1, the Page, and param2, the filter; the offset
         * and pageSize come from the Page.
         */
        @Override
        @Select("select * from framework_note where tag = #{param2.tag} order by id limit #{param1.offset}, #{param1.pageSize}")
        List<NotePo> getListPage(Page<NotePo> page, NotePo model);

        @Override
        @Update("update framework_note set text = #{text} where id = #{id}")
        int updateById(NotePo model);

        @Override
        @Delete("delete from framework_note where id = #{id}")
        int deleteById(Long id);
    }

    /**
     * The empty subclass binds BaseServiceImpl's type parameters to NoteDao and NotePo.
     */
    public static class NoteService extends BaseServiceImpl<NoteDao, NotePo> {
    }

    @Autowired
    private SqlSessionTemplate sqlSessionTemplate;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    private static NotePo note(String tag, String text) {
        NotePo po = new NotePo();
        po.setTag(tag);
        po.setText(text);
        return po;
    }

    @Test
    void insertQueryPageUpdateDelete() {
        // The test brings its own table and creates it only if it is absent.
        jdbcTemplate.execute("create table if not exists framework_note"
                + "(id bigint auto_increment primary key, tag varchar(64), text varchar(255))");
        // The MyBatis configuration is shared by every test in the context, and registering a
        // mapper twice fails, hence the check.
        if (!sqlSessionTemplate.getConfiguration().hasMapper(NoteDao.class)) {
            sqlSessionTemplate.getConfiguration().addMapper(NoteDao.class);
        }
        // A separate context holding only the mapper proxy and the service; closing it leaves the
        // shared context alone.
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext()) {
            context.registerBean(NoteDao.class, () -> sqlSessionTemplate.getMapper(NoteDao.class));
            context.registerBean(NoteService.class);
            context.refresh();
            NoteService service = context.getBean(NoteService.class);

            // A fresh tag per run limits the paged queries to this run's rows.
            String tag = UUID.randomUUID().toString();
            NotePo first = note(tag, "a");
            assertTrue(service.insert(first));
            assertTrue(service.insert(note(tag, "b")));
            assertTrue(service.insert(note(tag, "c")));
            assertEquals("a", service.getModelById(first.getId()).getText());

            // With page size 2, page 1 means offset 0 and returns a and b, and page 2 means offset
            // 2 and returns only c.
            assertEquals(List.of("a", "b"), service.getListPage(new Page<>(1, 2), note(tag, null)).stream().map(NotePo::getText).toList());
            assertEquals(List.of("c"), service.getListPage(new Page<>(2, 2), note(tag, null)).stream().map(NotePo::getText).toList());

            first.setText("a2");
            assertTrue(service.updateById(first));
            assertEquals("a2", service.getModelById(first.getId()).getText());

            assertTrue(service.deleteById(first.getId()));
            assertNull(service.getModelById(first.getId()));
            // Deleting the same id again affects no rows, so the service returns false.
            assertTrue(!service.deleteById(first.getId()));
        }
    }
}
