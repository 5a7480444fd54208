/*
 * Runs one XML script against a caller's message object. The object is wrapped in a
 * FaceMsgContext, and that context is passed in turn through the init hook, the tag interpreter
 * and the assignment hook. The result read back from the context is returned. Parsing checks that
 * the root is INTERFACE, then hands its direct children to LogicAdapter, which dispatches each
 * child by its tag name. Any failure on this path reaches the caller as a single
 * InterfaceException.
 */
package com.quanovio.plugin.service;

import com.quanovio.plugin.api.DataProcessingService;
import com.quanovio.plugin.api.InterfaceService;
import com.quanovio.plugin.exception.InterfaceException;
import com.quanovio.plugin.model.FaceMsgContext;
import com.quanovio.plugin.model.baseEnum.BaseTags;
import com.quanovio.plugin.service.parse.tag.LogicAdapter;

import java.io.StringReader;
import java.util.Iterator;

import javax.annotation.Resource;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.xml.sax.SAXException;

@Service
public class InterfaceServiceImpl implements InterfaceService {
    private static final Logger            log = LoggerFactory.getLogger(InterfaceServiceImpl.class);

    @Autowired
    private LogicAdapter                   logicAdapter;

    /**
     * The bean name comes from the property interface.dataProcessing.name and falls back to
     * pisces. Another DataProcessingService can therefore be swapped in by configuration alone.
     */
    @Resource(name = "${interface.dataProcessing.name:pisces}")
    private DataProcessingService dataProcessingService;

    @Override
    public <M> M doService(M msgContext, String xml) throws InterfaceException {
        FaceMsgContext<M> faceMsgContext = new FaceMsgContext<M>(msgContext);
        // The order is required. Init prepares the context before any tag reads it, and assignment
        // runs only after every tag has finished. The returned value is the base object held in
        // the context's system section.
        try {
            // 初始化
            dataProcessingService.doInitService(faceMsgContext);

            // 执行xml脚本
            performingConfiguration(faceMsgContext, xml);

            // 赋值
            dataProcessingService.doAssignmentService(faceMsgContext);

            // 返回当前上下文
            return faceMsgContext.getSystem().getBase();
        } catch (Exception e) {
            log.error("\n=======xml脚本解析失败=======");
            // Every exception is caught here, including an InterfaceException thrown by a tag, and
            // is wrapped once more. Callers therefore see one exception type, whose message
            // carries the inner message.
            throw new InterfaceException("\n\txml解析发生错误: " + e.getMessage(), e);
        }
    }

    /**
     *
     * @param faceMsgContext 上下文实例
     * @param xmlString XML标签
     * @throws Exception 该方法运行发生任何异常都会抛出，统一外层处理
     */
    private <M> void performingConfiguration(FaceMsgContext<M> faceMsgContext, String xmlString) throws InterfaceException, DocumentException, SAXException {
        // 转换基础标签容器，禁用外部实体
        SAXReader reader = new SAXReader();
        // The three reader features turn off external general entities, external parameter
        // entities and the loading of external DTDs. They must be set before read(), because the
        // features only apply to later parses.
        reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        Document   document = reader.read(new StringReader(xmlString));

        // 获取根标签 INTERFACE
        Element interfaceElement = document.getRootElement();

        // INTERFACE标签判定
        if (Boolean.FALSE.equals(interfaceElement.getName().equals(BaseTags.TAG_INTERFACE.getCode()))) {
            // The name comparison is exact and case-sensitive, so a root named interface is
            // rejected before any child runs.
            throw new InterfaceException("\n\t该xml不符合程序执行规范! ");
        }

        // 获取根标签容器迭代器
        Iterator iterator = interfaceElement.elementIterator();

        // Only the root's direct children are passed on here. Nested content is walked by the
        // individual tag handlers, which call back into the adapter.
        logicAdapter.doLoopAnalysis(faceMsgContext, iterator);
    }
}
