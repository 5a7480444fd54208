/*
 * Calls a Java method by reflection, taking its class or target, its name and its arguments from a
 * sequence of XML tags, and can store the result in the message context. doMethods reads the tags
 * in order and fills the class or target slot first, then the method name, then the arguments. A
 * valuation tag makes it call at once and write the result to that tag's return path. invokeMethod
 * and invokeStaticMethod both use findMethod to choose the overload.
 */
package com.quanovio.plugin.service.parse.tag.impl.methods;

import com.quanovio.plugin.exception.InterfaceException;
import com.quanovio.plugin.model.FaceMsgContext;
import com.quanovio.plugin.model.baseEnum.BaseMethods;
import com.quanovio.plugin.model.baseEnum.BaseObjects;
import com.quanovio.plugin.model.baseEnum.BaseTags;
import com.quanovio.plugin.model.bo.MethodAttributeBO;
import com.quanovio.plugin.service.parse.tag.Methods;
import com.quanovio.plugin.service.path.Upath;
import com.quanovio.plugin.util.GeneralUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Element;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.ClassUtils;

/**
 * 反射解析类
 */
@Service("Invoke")
public class InvokeMethodsImpl implements Methods {

  @Autowired
  private Upath upath;

  @Override
  public <M> boolean doMethods(FaceMsgContext<M> faceMsgContext, Iterator it, String inPath, BaseMethods baseMethods)
      throws InterfaceException {
    String className = null;
    Object obj = null;
    String methodName = null;
    List<Object> objectList = new ArrayList<>();
    Object[] objects = null;
    while (it.hasNext()) {
      Element element = (Element) it.next();
      MethodAttributeBO tagAttributes = GeneralUtils.getMethodAttribute(element);
      // The className == null and obj == null guards let a param fill the class or target slot
      // only while that slot is still null. After that, later params fall through to the method
      // name and argument branches.
      if (baseMethods == BaseMethods.Invoke_static_method && className == null && element
          .getName().equals(BaseTags.TAG_PARAM.getCode()) && tagAttributes.getType()
          .equals(BaseObjects.OBJECT_STRING.getCode())) {
        className = upath.get(faceMsgContext, tagAttributes.getInPath()).toString();
      } else if (baseMethods == BaseMethods.Invoke_method && obj == null && element.getName()
          .equals(BaseTags.TAG_PARAM.getCode())) {
        // For an instance call the target is converted by its declared type and any type is
        // accepted, so a string-typed first param becomes the target here rather than the method
        // name.
        obj = GeneralUtils
            .getObjectByType(tagAttributes.getType(), upath.get(faceMsgContext, tagAttributes.getInPath()));
      } else if (methodName == null && element.getName()
          .equals(BaseTags.TAG_PARAM.getCode()) && tagAttributes.getType()
          .equals(BaseObjects.OBJECT_STRING.getCode())) {
        methodName = upath.get(faceMsgContext, tagAttributes.getInPath()).toString();
      } else if (element.getName().equals(BaseTags.TAG_PARAM.getCode())) {
        // Arguments keep tag order. For example, with Invoke_method the params target, string
        // "put", string "k" and int 3 give the method name put and the arguments ["k", 3].
        objectList.add(GeneralUtils
            .getObjectByType(tagAttributes.getType(), upath.get(faceMsgContext, tagAttributes.getInPath())));
      } else if (element.getName().equals(BaseTags.TAG_VALUATION.getCode())){
        // The valuation tag ends processing: the call happens here and the result of upath.put is
        // returned, so any tags after it are never read.
        objects = objectList.stream().toArray();
        switch (baseMethods) {
          case Invoke_method:
            return upath.put(faceMsgContext, tagAttributes.getReturnPath(),
                invokeMethod(obj, methodName, objects));
          case Invoke_static_method:
            return upath.put(faceMsgContext, tagAttributes.getReturnPath(),
                    invokeStaticMethod(className, methodName, objects));
          default:
            throw new InterfaceException("Invoke中没有" + baseMethods.getCode() + "方法");
        }
      } else {
        throw new InterfaceException(baseMethods.getCode() + "方法中出现了错误参数:标签为" + element.getName());
      }
    }
    // 执行反射语法内部语句
    objects = objectList.stream().toArray();
    // This is reached only when no valuation tag appeared. The method is still called, but its
    // result is discarded.
    switch (baseMethods) {
      case Invoke_method:
        invokeMethod(obj, methodName, objects);
        break;
      case Invoke_static_method:
        invokeStaticMethod(className, methodName, objects);
        break;
      default:
        throw new InterfaceException("Invoke中没有" + baseMethods.getCode() + "方法");
    }
    return true;
  }

  /**
   * 执行实例中的公有方法，包含传参
   *
   * @param obj        实例化类
   * @param methodName 方法名字
   * @param args       入参
   * @return 包含返回值Object
   */
  public Object invokeMethod(Object obj, String methodName, Object... args) {
    Method method = null;
    try {
      Class<?> clazz = obj.getClass();
      Class<?>[] argTypes = new Class[args.length];
      for (int i = 0; i < args.length; i++) {
        // Argument types come from runtime classes, so a null argument has no type and a primitive
        // parameter can never match exactly; findMethod's fallback handles both cases.
        argTypes[i] = args[i] == null ? null : args[i].getClass();
      }
      method = findMethod(clazz, methodName, argTypes);
      return method.invoke(obj, args);
    } catch (Exception e) {
      throw new InterfaceException(e);
    }
  }

  /**
   * 执行静态方法,包含传参
   *
   * @param clazz      类的路径
   * @param methodName 方法名字
   * @param args       入参
   * @return 包含返回值Object
   */
  public Object invokeStaticMethod(String clazz, String methodName, Object... args) {
    try {
      Class<?> cls = Class.forName(clazz);

      Class<?>[] argTypes = new Class[args.length];
      for (int i = 0; i < args.length; i++) {
        argTypes[i] = args[i] == null ? null : args[i].getClass();
      }
      Method method = findMethod(cls, methodName, argTypes);
      return method.invoke(null, args);
    } catch (Exception e) {
      throw new InterfaceException(e);
    }
  }

  private static Method findMethod(Class<?> cls, String methodName, Class<?>[] argTypes)
      throws NoSuchMethodException {
    try {
      return cls.getMethod(methodName, argTypes);
    } catch (NoSuchMethodException e) {
      // The fallback scans public methods, inherited ones included, that have the same name and
      // arity. The first one that accepts all arguments is chosen, so among compatible overloads
      // the choice follows the order of getMethods.
      for (Method m : cls.getMethods()) {
        Class<?>[] types = m.getParameterTypes();
        if (!m.getName().equals(methodName) || types.length != argTypes.length) {
          continue;
        }
        boolean match = true;
        for (int i = 0; i < types.length && match; i++) {
          // A null argument matches any reference parameter but no primitive one. Otherwise
          // Spring's isAssignable also accepts wrapper to primitive: argTypes [Integer] fails the
          // exact lookup for foo(int) but matches here.
          match = argTypes[i] == null ? !types[i].isPrimitive() : ClassUtils.isAssignable(types[i], argTypes[i]);
        }
        if (match) {
          return m;
        }
      }
      // When no public method is compatible, the exception from the exact lookup is rethrown, and
      // the callers wrap it in InterfaceException.
      throw e;
    }
  }

}
