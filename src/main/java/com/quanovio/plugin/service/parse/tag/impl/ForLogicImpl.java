/*
 * Runs the FOR tag as a counted loop over an integer variable kept in the context. It copies the
 * start value into $.system.variable.<name> through a VARIABLE element. It reads both bounds, then
 * repeats the child elements while GeneralUtils.doForIntJudge accepts the counter, the operator
 * and the stop value. Each step changes the counter by the iteration attribute and writes it back
 * through a VALUATION element, so the loop body can read the current count at that path. The
 * temporary variable is removed after the loop ends normally.
 */
package com.quanovio.plugin.service.parse.tag.impl;

import com.quanovio.plugin.exception.InterfaceException;
import com.quanovio.plugin.model.FaceMsgContext;
import com.quanovio.plugin.model.baseEnum.BaseAttributes;
import com.quanovio.plugin.model.baseEnum.BaseIteration;
import com.quanovio.plugin.model.baseEnum.BaseObjects;
import com.quanovio.plugin.model.baseEnum.BasePaths;
import com.quanovio.plugin.service.parse.tag.Logic;
import com.quanovio.plugin.service.parse.tag.LogicAdapter;
import com.quanovio.plugin.service.path.Upath;
import com.quanovio.plugin.util.GeneralUtils;

import java.util.Iterator;
import java.util.List;

import org.dom4j.Attribute;
import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

@Service("FOR")
public class ForLogicImpl implements Logic {


    private static final Logger log = LoggerFactory.getLogger(ForLogicImpl.class);


    @Autowired
    private Upath                     upath;

    @Lazy
    @Autowired
    private LogicAdapter              logicAdapter;

    @Override
    public <M> void doService(FaceMsgContext<M> faceMsgContext, Element element) throws InterfaceException {

        // 获取属性集合
        List<Attribute> attributes   = element.attributes();

        // The loop variable is always created as an integer. No attribute can change this type.
        String              type = BaseObjects.OBJECT_INTEGER.getCode();
        String            startCountPath = null;
        String                  operator = null;
        String             stopCountPath = null;
        String                 iteration = null;
        String                   tempName = null;


        // 遍历方法集合取出对象
        for(Attribute attribute: attributes){

            if(attribute.getName().equals(BaseAttributes.ATTRIBUTE_STARTCOUNT.getCode())){
                startCountPath = attribute.getValue();
            }else if(attribute.getName().equals(BaseAttributes.ATTRIBUTE_OPERATOR.getCode())){
                operator       = attribute.getValue();
            }else if(attribute.getName().equals(BaseAttributes.ATTRIBUTE_STOPCOUNT.getCode())){
                stopCountPath  = attribute.getValue();
            }else if(attribute.getName().equals(BaseAttributes.ATTRIBUTE_ITERATION.getCode())){
                iteration      = attribute.getValue();
            }else if(attribute.getName().equals(BaseAttributes.ATTRIBUTE_NAME.getCode())){
                tempName       = attribute.getValue();
            }else {
                // 异常属性
                throw new InterfaceException("\n\tFOR标签包含了错误属性 " + attribute.getName());
            }
        }

        // 生成临时变量体
        Element vuarElement = GeneralUtils.createVariableElement(tempName,type,startCountPath);
        // The handler is looked up by the generated element's name rather than injected. This
        // keeps the VARIABLE tag's rules in one place. The startCount attribute is read as a path
        // whose value is copied into the new variable.
        Logic variableLogic = logicAdapter.getStrategy(vuarElement.getName());
        variableLogic.doService(faceMsgContext, vuarElement);

        // 创建临时路径
        String variablePath = BasePaths.PATH_VARIABLE.getCode() + "." + tempName;

        // 获取初始值和结束值
        Integer startCount = doIteration(faceMsgContext, variablePath, BaseIteration.ITERATION_INIT.getCode());
        // Both calls use init, which parses and returns the value without writing anything. The
        // stop value is read only once, so changes to its path inside the body do not move the
        // bound. Either value must parse as an integer, or Integer.parseInt throws
        // NumberFormatException.
        Integer stopCount = doIteration(faceMsgContext, stopCountPath, BaseIteration.ITERATION_INIT.getCode());

        // 判断开始值和结束值是否为空
        if (startCount != null && stopCount != null) {
            // 根据操作符判断
            while (GeneralUtils.doForIntJudge(startCount, operator, stopCount)) {

                // 子循环
                Iterator iterator = element.elementIterator();
                // A fresh child iterator is taken on every pass, because an iterator can only be
                // walked once. Any nested tags run again in each pass. If the first check fails,
                // the body never runs, but the temporary variable is still removed.
                logicAdapter.doLoopAnalysis(faceMsgContext, iterator);

                // 后迭代
                startCount = doIteration(faceMsgContext, variablePath, iteration);
            }

            // 移除临时变量
            upath.remove(faceMsgContext, variablePath);
        } else {
            // This branch is reached only if a bound parsed to null.
            throw new InterfaceException("\n\t循环数存在空，请检查！ FOR对应的循环变量名为：" + tempName + "，止循环数的路径值为：" + stopCountPath);
        }
    }


    /**
     * 循环变量自增减方法
     */
    public <M> Integer doIteration(FaceMsgContext<M> faceMsgContext, String variablePath, String iteration) throws InterfaceException {

        // The value at the path is parsed through its string form, so a value stored as the text
        // "3" and the integer 3 both give 3. A missing value or a non-numeric value throws here,
        // before the switch.
        Integer startCount = Integer.parseInt(upath.get(faceMsgContext, variablePath).toString());

        // 通过比较标签获取自增减操作符进行自增减处理
        switch (iteration) {
            // init only reads the value, so the context is not changed and no VALUATION element is
            // built.
            case "init": return startCount;
            case "++": startCount = (startCount + 1); break;
            case "--": startCount = (startCount - 1); break;
            // Only init, ++ and -- are accepted. Any other value fails here, on the first step
            // after the first pass of the body.
            default: throw new InterfaceException("\n\tFOR循环标签中不存在 " + iteration + " 操作符，当前版本仅支持init,++,--");
        }

        // 生成赋值节点
        Element valElement = GeneralUtils.createValuationElement(startCount.toString(), BaseObjects.OBJECT_INTEGER.getCode(), variablePath);

        // 赋值服务
        Logic valuationLogic = logicAdapter.getStrategy(valElement.getName());
        // Writing back before returning lets the next pass of the body read the new count. For
        // example, a stored 3 with ++ is stored as 4, and 4 is returned for the next loop check.
        valuationLogic.doService(faceMsgContext, valElement);


        // 返回新值
        return startCount;
    }
}
