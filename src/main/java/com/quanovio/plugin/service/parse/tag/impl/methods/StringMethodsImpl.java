/*
 * Applies a java.lang.String operation, chosen by a BaseMethods value, to a string read from the
 * message context, and writes the result back through Upath. Each entry point walks an iterator of
 * dom4j child elements. Param elements supply arguments, resolved by their in-path and typed by
 * their type attribute. The first valuation element with a non-empty return path triggers the call
 * and ends the method with the boolean from upath.put. doMethods handles every supported operation
 * in one loop keyed by argument position, while doStringMethods routes to one helper per argument
 * signature, each filling its slots by type; an unexpected element, or elements running out before
 * a valuation, ends in an InterfaceException.
 */
package com.quanovio.plugin.service.parse.tag.impl.methods;

import com.alibaba.fastjson.JSON;
import com.quanovio.plugin.exception.InterfaceException;
import com.quanovio.plugin.model.FaceMsgContext;
import com.quanovio.plugin.model.baseEnum.BaseMethods;
import com.quanovio.plugin.model.baseEnum.BaseObjects;
import com.quanovio.plugin.model.baseEnum.BaseTags;
import com.quanovio.plugin.model.bo.MethodAttributeBO;
import com.quanovio.plugin.service.parse.tag.Methods;
import com.quanovio.plugin.service.path.Upath;
import com.quanovio.plugin.util.GeneralUtils;

import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.dom4j.Element;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Registered under the bean name "String" as the Methods implementation for string operations.
 */
@Service("String")
public class StringMethodsImpl implements Methods {

    /**
     * Resolves paths against the FaceMsgContext: get reads the input and argument values, and put
     * stores the result and supplies the boolean each method returns.
     */
    @Autowired
    private Upath upath;

    /**
     * inPath names the source string, and the iterator yields the method's child elements in
     * document order, so the position of each param decides which argument it fills.
     */
    @Override
    public <M> boolean doMethods(FaceMsgContext<M> faceMsgContext, Iterator iterator, String inPath, BaseMethods method) throws InterfaceException {
        // The source value is turned into text with toString, so a number or other object is
        // worked on in its string form.
        String inValue = upath.get(faceMsgContext, inPath).toString();
        // Counts the elements consumed before the current one. The param branches test it to pick
        // slot 0, 1 or later, and at the valuation it equals the number of params seen.
        int count = 0;
        String arg1 = "";
        int arg1Int = 0;
        String arg2 = "";
        int arg2Int = 0;
        String arg3 = "";
        // Stays null unless a JSONArray param appears in the second position; only String_join
        // reads it.
        List<String> arg3List =null;
        // Position 0 fills arg1 or arg1Int, and position 1 fills arg2, arg2Int or arg3List. String
        // params from position 2 on are appended to arg3 in order. A JSONArray param at position
        // 0, or a numeric param at position 2 or later, matches no branch and reaches the final
        // else.
        while (iterator.hasNext()) {
            Element tagE = (Element) iterator.next();
            MethodAttributeBO tagAttributes = GeneralUtils.getMethodAttribute(tagE);
            // A String param and a numeric param at the same position write different variables,
            // so the unused one keeps its default of "" or 0.
            if (count==0&&tagE.getName().equals(BaseTags.TAG_PARAM.getCode())&&tagAttributes.getType().equals(BaseObjects.OBJECT_STRING.getCode())){
                arg1 = upath.get(faceMsgContext,tagAttributes.getInPath()).toString();
            }else if (count==0&&tagE.getName().equals(BaseTags.TAG_PARAM.getCode())&&(tagAttributes.getType().equals(BaseObjects.OBJECT_INT.getCode())||tagAttributes.getType().equals(BaseObjects.OBJECT_INTEGER.getCode()))){
                // Both the int and Integer type codes are accepted here. The value is parsed from
                // its text, so non-numeric text throws NumberFormatException.
                arg1Int = Integer.parseInt(upath.get(faceMsgContext,tagAttributes.getInPath()).toString());
            }else if (count==1&&tagE.getName().equals(BaseTags.TAG_PARAM.getCode())&&tagAttributes.getType().equals(BaseObjects.OBJECT_STRING.getCode())){
                arg2 = upath.get(faceMsgContext,tagAttributes.getInPath()).toString();
            }else if (count==1&&tagE.getName().equals(BaseTags.TAG_PARAM.getCode())&&(tagAttributes.getType().equals(BaseObjects.OBJECT_INT.getCode())||tagAttributes.getType().equals(BaseObjects.OBJECT_INTEGER.getCode()))){
                arg2Int = Integer.parseInt(upath.get(faceMsgContext,tagAttributes.getInPath()).toString());
            }else if (count==1&&tagE.getName().equals(BaseTags.TAG_PARAM.getCode())&&tagAttributes.getType().equals(BaseObjects.OBJECT_JSONARRAY.getCode())){
                // fastjson parses the value's text into a list of strings; for example ["a","b"]
                // with a first String param "-" gives "a-b" for String_join.
                arg3List = JSON.parseArray(upath.get(faceMsgContext,tagAttributes.getInPath()).toString(),String.class);
            }else if (count>1&&tagE.getName().equals(BaseTags.TAG_PARAM.getCode())&&tagAttributes.getType().equals(BaseObjects.OBJECT_STRING.getCode())){
                //第三个及之后的String参数依次拼接
                arg3 = arg3+upath.get(faceMsgContext,tagAttributes.getInPath()).toString();
            }else if (tagE.getName().equals(BaseTags.TAG_VALUATION.getCode()) && Boolean.FALSE.equals(tagAttributes.getReturnPath().isEmpty())) {
                // Runs as soon as the valuation element is reached, using whatever the earlier
                // params filled; params placed after it are never read.
                switch (method){
                    case String_length:
                         return upath.put(faceMsgContext,tagAttributes.getReturnPath(), inValue.length());
                    case String_toLowerCase:
                         return upath.put(faceMsgContext,tagAttributes.getReturnPath(), inValue.toLowerCase());
                         case String_toUpperCase:
                         return upath.put(faceMsgContext,tagAttributes.getReturnPath(), inValue.toUpperCase());
                case String_split_regex:
                    // split reads arg1 as a regular expression and stores the resulting String
                    // array.
                    return upath.put(faceMsgContext,tagAttributes.getReturnPath(), inValue.split(arg1));
                case String_concat:
                    // Rejects an empty first String argument, which also catches an int first
                    // param, since arg1 then stays "". The second argument must be non-empty only
                    // when exactly two params preceded the valuation.
                    if (arg1.isEmpty()||(arg2.isEmpty()&&count==2)){
                        throw new InterfaceException("\n\t 执行concat方法的参数不为String类型或者数据为空");
                    }
                    // Appends every String argument in order: inValue "ab" with params
                    // "c","d","e","f" gives arg1 "c", arg2 "d" and arg3 "ef", and stores "abcdef".
                    return upath.put(faceMsgContext,tagAttributes.getReturnPath(), inValue.concat(arg1+arg2+arg3));
                case String_indexOf_str:
                    return upath.put(faceMsgContext,tagAttributes.getReturnPath(), inValue.indexOf(arg1));
                case String_subString_beginIndex:
                    return upath.put(faceMsgContext,tagAttributes.getReturnPath(), inValue.substring(arg1Int));
                case String_charAt_index:
                    // The char result is boxed to a Character when handed to put.
                    return upath.put(faceMsgContext,tagAttributes.getReturnPath(), inValue.charAt(arg1Int));
                case String_split_regex_limit:
                    // The limit comes from an int param in the second position, and the regex from
                    // a String param in the first.
                    return upath.put(faceMsgContext,tagAttributes.getReturnPath(), inValue.split(arg1,arg2Int));
                case String_indexOf_str_fromIndex:
                    return upath.put(faceMsgContext,tagAttributes.getReturnPath(), inValue.indexOf(arg1,arg2Int));
                case String_replace:
                    return upath.put(faceMsgContext,tagAttributes.getReturnPath(), inValue.replace(arg1,arg2));
                case String_replaceAll:
                    // arg1 and arg2 come from String params at positions 0 and 1; replaceAll reads
                    // arg1 as a regex, whereas replace above matches it literally.
                    return upath.put(faceMsgContext,tagAttributes.getReturnPath(), inValue.replaceAll(arg1,arg2));
                case String_join:
                    return upath.put(faceMsgContext,tagAttributes.getReturnPath(),String.join(arg1,arg3List));
                case String_subString_beginIndex_endIndex:
                    // Both indexes come from int params at positions 0 and 1; "hello" with 1 and 3
                    // stores "el".
                    return upath.put(faceMsgContext,tagAttributes.getReturnPath(), inValue.substring(arg1Int,arg2Int));
                case String_getUUID:
                    // Ignores inValue and all params and stores a fresh random UUID string.
                    return upath.put(faceMsgContext,tagAttributes.getReturnPath(), UUID.randomUUID().toString());
                    default:
                        throw new InterfaceException("\n\tString中没有 "+method.getCode()+" 方法的解析方式");
                }
            }else {
                // Raised for a tag that is neither a param accepted at its position nor a
                // valuation with a return path, and names the offending tag.
                throw new InterfaceException("\n\tString."+method.getCode()+"方法出现了错误参数:"+tagE.getName());
            }
            // Only reached for param elements, because the valuation branch either returns or
            // throws.
            count++;
        }
        // Reached when the elements run out without a valuation, so no result has been written.
        throw new InterfaceException("\n\tString方法解析错误: "+method.getCode()+" 方法没有进行赋值操作!");
    }


    /**
     * Unlike doMethods, takes the source string itself rather than a path, and routes the
     * operation to the helper that matches its argument signature. String_join and String_getUUID
     * have no route here and end in the default exception.
     */
    public <M> boolean doStringMethods(FaceMsgContext<M> faceMsgContext, Iterator iterator, String inValue, BaseMethods method) throws InterfaceException {

        switch (method) {
            case String_length:
            case String_toLowerCase:
            case String_toUpperCase:
                return doNoArgMethod(faceMsgContext, iterator, inValue, method);

            case String_split_regex:
            case String_concat:
            case String_indexOf_str:
                return doStringArgMethod(faceMsgContext, iterator, inValue, method);

            case String_subString_beginIndex:
            case String_charAt_index:
                return doIntArgMethod(faceMsgContext, iterator, inValue, method);

            case String_split_regex_limit:
            case String_indexOf_str_fromIndex:
                return doStringIntArgMethod(faceMsgContext, iterator, inValue, method);

            case String_replace:
            case String_replaceAll:
                return doStringStringArgMethod(faceMsgContext, iterator, inValue, method);

            case String_subString_beginIndex_endIndex:
                return doIntIntArgMethod(faceMsgContext, iterator, inValue, method);

            default:
                throw new InterfaceException("\n\tString类型不存在该方法:"+method.getCode());
        }
    }


    /**
     * Takes no arguments, so the first element must be the valuation; a param or any other tag
     * before it throws.
     */
    public <M> boolean doNoArgMethod(FaceMsgContext<M> faceMsgContext, Iterator iterator, String inValue, BaseMethods method) throws InterfaceException {


        while (iterator.hasNext()) {
            Element tagE = (Element) iterator.next();
            //获取当前标签实体类
            MethodAttributeBO tagAttributes = GeneralUtils.getMethodAttribute(tagE);

            // Here the return path is tested before the tag name, the reverse of the order in
            // doMethods.
            if (Boolean.FALSE.equals(tagAttributes.getReturnPath().isEmpty())&&tagE.getName().equals(BaseTags.TAG_VALUATION.getCode())) {
                switch (method){
                 case String_length:
                 return upath.put(faceMsgContext,tagAttributes.getReturnPath(), inValue.length());
                 case String_toLowerCase:
                 return upath.put(faceMsgContext,tagAttributes.getReturnPath(), inValue.toLowerCase());
                 case String_toUpperCase:
                 return upath.put(faceMsgContext,tagAttributes.getReturnPath(), inValue.toUpperCase());
                 default:
                 throw new InterfaceException("\n\t没有 "+method.getCode()+" 方法的解析方式");
                }
            }else {
                throw new InterfaceException("\n\tString的无参方法出现了错误参数: "+tagE.getName());

            }
        }
        throw new InterfaceException("\n\tString的无参方法执行错误: 没有赋值操作! ");
    }


    /**
     * Accepts exactly one String param before the valuation. A second String param fails the first
     * test because arg1 is already set, and falls through to the error branch.
     */
    public <M> boolean doStringArgMethod(FaceMsgContext<M> faceMsgContext, Iterator iterator, String inValue, BaseMethods method)
            throws InterfaceException {

        // null marks the slot as unfilled; the first matching param sets it, and no later param
        // can replace it.
        String arg1 = null;

        while (iterator.hasNext()) {
            Element tagE = (Element) iterator.next();
            //获取当前标签实体类
            MethodAttributeBO tagAttributes = GeneralUtils.getMethodAttribute(tagE);

            if (arg1 ==null && tagE.getName().equals(BaseTags.TAG_PARAM.getCode())&&tagAttributes.getType().equals(BaseObjects.OBJECT_STRING.getCode())) {
                arg1 = upath.get(faceMsgContext,tagAttributes.getInPath()).toString();
            } else if (Boolean.FALSE.equals(tagAttributes.getReturnPath().isEmpty())&&tagE.getName().equals(BaseTags.TAG_VALUATION.getCode())) {
                switch (method) {
                    case String_split_regex:
                        return upath.put(faceMsgContext,tagAttributes.getReturnPath(), inValue.split(arg1));
                    case String_concat:
                        return upath.put(faceMsgContext,tagAttributes.getReturnPath(), inValue.concat(arg1));
                    case String_indexOf_str:
                        return upath.put(faceMsgContext,tagAttributes.getReturnPath(), inValue.indexOf(arg1));
                    default:
                        throw new InterfaceException("\n\t没有 "+method.getCode()+" 方法的解析方式");
                }
            } else {
                throw new InterfaceException("\n\t参数为(String)的方法出现了错误参数:"+tagE.getName());
            }
        }
        throw new InterfaceException("\n\t参数为(String)的方法错误: 没有进行赋值操作!");
    }

    /**
     * Only the Integer type code is accepted for the index, not the int code that doMethods also
     * takes, so an int-typed param reaches the error branch.
     */
    public <M> boolean doIntArgMethod(FaceMsgContext<M> faceMsgContext, Iterator iterator, String inValue, BaseMethods method) throws InterfaceException {


        Integer arg1 = null;

        while (iterator.hasNext()) {

            Element tagE = (Element) iterator.next();
            //获取当前标签实体类
            MethodAttributeBO tagAttributes = GeneralUtils.getMethodAttribute(tagE);

            if (arg1 ==null && tagE.getName().equals(BaseTags.TAG_PARAM.getCode())&&tagAttributes.getType().equals(BaseObjects.OBJECT_INTEGER.getCode())) {
                // Parsed from the resolved value's text, so "3" and 3 both give 3; non-numeric
                // text throws NumberFormatException.
                arg1 = Integer.parseInt(upath.get(faceMsgContext,tagAttributes.getInPath()).toString());
            } else if (Boolean.FALSE.equals(tagAttributes.getReturnPath().isEmpty())&&tagE.getName().equals(BaseTags.TAG_VALUATION.getCode())) {
                switch (method) {
                    case String_subString_beginIndex:
                        return upath.put(faceMsgContext,tagAttributes.getReturnPath(), inValue.substring(arg1));
                    case String_charAt_index:
                        return upath.put(faceMsgContext,tagAttributes.getReturnPath(), inValue.charAt(arg1));

                    default:
                        throw new InterfaceException("\n\t没有 "+method.getCode()+" 方法的解析方式");
                }
            } else {
                throw new InterfaceException("\n\t参数为(int)的方法出现了错误参数:"+tagE.getName());
            }
        }
        throw new InterfaceException("\n\t参数为(int)的方法错误: 没有进行赋值操作!");
    }

    /**
     * Slots are filled by type, not position, so the String and Integer params may come in either
     * order. A repeated type finds its slot taken and falls to the error branch.
     */
    public <M> boolean doStringIntArgMethod(FaceMsgContext<M> faceMsgContext, Iterator iterator, String inValue, BaseMethods method) throws InterfaceException {


        String arg1 = null;
        Integer arg2 = null;

        while (iterator.hasNext()) {

            Element tagE = (Element) iterator.next();
            //获取当前标签实体类
            MethodAttributeBO tagAttributes = GeneralUtils.getMethodAttribute(tagE);

            if (arg1 ==null&&tagE.getName().equals(BaseTags.TAG_PARAM.getCode())&&tagAttributes.getType().equals(BaseObjects.OBJECT_STRING.getCode())) {
                arg1 = upath.get(faceMsgContext,tagAttributes.getInPath()).toString();
            } else if (arg2 ==null&&tagE.getName().equals(BaseTags.TAG_PARAM.getCode())&&tagAttributes.getType().equals(BaseObjects.OBJECT_INTEGER.getCode())) {
                arg2 = Integer.parseInt(upath.get(faceMsgContext,tagAttributes.getInPath()).toString());
            } else if ( Boolean.FALSE.equals(tagAttributes.getReturnPath().isEmpty())&&tagE.getName().equals(BaseTags.TAG_VALUATION.getCode())) {
                switch (method) {
                    case String_split_regex_limit:
                        // For example, "a,b,c" with regex "," and limit 2 stores ["a", "b,c"].
                        return upath.put(faceMsgContext,tagAttributes.getReturnPath(), inValue.split(arg1,arg2));
                    case String_indexOf_str_fromIndex:
                        // Searches for arg1 starting at index arg2 and stores the found position,
                        // or -1 when there is no match.
                        return upath.put(faceMsgContext,tagAttributes.getReturnPath(), inValue.indexOf(arg1,arg2));

                    default:
                        throw new InterfaceException("\n\t没有 "+method.getCode()+" 方法的解析方式");
                }
            } else {
                throw new InterfaceException("\n\t参数为(String,int)的方法出现了错误参数:"+tagE.getName());
            }
        }
        throw new InterfaceException("\n\t参数为(String,int)的方法错误: 没有进行赋值操作!");
    }

    /**
     * Both params share the String type, so document order decides their roles: the first becomes
     * the target and the second the replacement. A third String param finds both slots set and is
     * rejected.
     */
    public <M> boolean doStringStringArgMethod(FaceMsgContext<M> faceMsgContext, Iterator iterator, String inValue, BaseMethods method) throws InterfaceException {


        String arg1 = null;
        String arg2 = null;

        while (iterator.hasNext()) {

            Element tagE = (Element) iterator.next();
            //获取当前标签实体类
            MethodAttributeBO tagAttributes = GeneralUtils.getMethodAttribute(tagE);

            if (arg1==null&&tagE.getName().equals(BaseTags.TAG_PARAM.getCode())&&tagAttributes.getType().equals(BaseObjects.OBJECT_STRING.getCode())) {
                arg1 = upath.get(faceMsgContext,tagAttributes.getInPath()).toString();
            } else if (arg2==null&&tagE.getName().equals(BaseTags.TAG_PARAM.getCode())&&tagAttributes.getType().equals(BaseObjects.OBJECT_STRING.getCode())) {
                arg2 = upath.get(faceMsgContext,tagAttributes.getInPath()).toString();
            } else if (Boolean.FALSE.equals(tagAttributes.getReturnPath().isEmpty())&&tagE.getName().equals(BaseTags.TAG_VALUATION.getCode())) {
                switch (method) {
                    case String_replace:
                        // replace matches arg1 literally, while replaceAll below treats it as a
                        // regular expression and arg2 as a replacement pattern.
                        return upath.put(faceMsgContext,tagAttributes.getReturnPath(), inValue.replace(arg1,arg2));
                    case String_replaceAll:
                        return upath.put(faceMsgContext,tagAttributes.getReturnPath(), inValue.replaceAll(arg1,arg2));

                    default:
                        throw new InterfaceException("\n\t没有"+method.getCode()+"方法的解析方式!");
                }
            } else {
                throw new InterfaceException("\n\t参数为(String,String)的方法出现了错误参数: "+tagE.getName());
            }
        }
        throw new InterfaceException("\n\t参数为(String,String)的方法错误: 没有进行赋值操作!");
    }

    /**
     * The first Integer param is the begin index and the second the end index. The end is
     * exclusive, so "hello" with 1 and 3 stores "el".
     */
    public <M> boolean doIntIntArgMethod(FaceMsgContext<M> faceMsgContext, Iterator iterator, String inValue, BaseMethods method) throws InterfaceException {


        Integer arg1 = null;
        Integer arg2 = null;

        while (iterator.hasNext()) {

            Element tagE = (Element) iterator.next();
            //获取当前标签实体类
            MethodAttributeBO tagAttributes = GeneralUtils.getMethodAttribute(tagE);

            if (arg1==null&&tagE.getName().equals(BaseTags.TAG_PARAM.getCode())&&tagAttributes.getType().equals(BaseObjects.OBJECT_INTEGER.getCode())) {
                arg1 = Integer.parseInt(upath.get(faceMsgContext,tagAttributes.getInPath()).toString());
            } else if (arg2==null&&tagE.getName().equals(BaseTags.TAG_PARAM.getCode())&&tagAttributes.getType().equals(BaseObjects.OBJECT_INTEGER.getCode())) {
                arg2 = Integer.parseInt(upath.get(faceMsgContext,tagAttributes.getInPath()).toString());
            } else if (Boolean.FALSE.equals(tagAttributes.getReturnPath().isEmpty())&&tagE.getName().equals(BaseTags.TAG_VALUATION.getCode())) {
                switch (method) {
                    case String_subString_beginIndex_endIndex:
                        return upath.put(faceMsgContext,tagAttributes.getReturnPath(), inValue.substring(arg1,arg2));
                    default:
                        throw new InterfaceException("\n\t没有 "+method.getCode()+" 方法的解析方式");
                }
            } else {
                throw new InterfaceException("\n\t参数为(int,int)的方法出现了错误参数:"+tagE.getName());
            }
        }
        throw new InterfaceException("\n\t参数为(int,int)的方法错误: 没有进行赋值操作!");
    }

}
