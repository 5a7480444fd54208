/*
 * Spring service registered as Encryption that applies one encoding, decoding, signing or cipher
 * operation, chosen by a BaseMethods constant. doMethods reads up to two string parameters from
 * the context through Upath. On the valuation element it either encodes inline (Base64 variants,
 * URL encoding) or hands off to the do*Method helpers, which compute the value and store it with
 * upath.put. The AES helpers build on the static byte-level functions: encryption output is
 * Base64-encoded with whitespace stripped, and decryption reverses that with the MIME decoder
 * before running the cipher. Every AES call uses the fixed ALGORITHM and IV constants, so a value
 * encrypted here decrypts only with the same key under the same algorithm and IV.
 */
package com.quanovio.plugin.service.parse.tag.impl.methods;

import cn.hutool.core.util.HexUtil;
import cn.hutool.crypto.BCUtil;
import cn.hutool.crypto.asymmetric.SM2;

import com.quanovio.plugin.exception.InterfaceException;
import com.quanovio.plugin.model.FaceMsgContext;
import com.quanovio.plugin.model.baseEnum.BaseMethods;
import com.quanovio.plugin.model.baseEnum.BaseObjects;
import com.quanovio.plugin.model.baseEnum.BaseTags;
import com.quanovio.plugin.model.bo.MethodAttributeBO;
import com.quanovio.plugin.service.parse.tag.Methods;
import com.quanovio.plugin.service.path.Upath;
import com.quanovio.plugin.util.GeneralUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Iterator;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.dom4j.Element;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service("Encryption")
public class EncryptionMethodsImpl implements Methods {//Encryption加密工具

    @Autowired
    private Upath upath;

    /**
     * CBC mode with PKCS5 padding always adds padding, so the output is the input length rounded
     * up to the next multiple of 16 bytes. For example, 5 UTF-8 bytes encrypt to 16 bytes, and 16
     * bytes encrypt to 32.
     */
    private static final String ALGORITHM = "AES/CBC/PKCS5Padding";
    /**
     * Serves as the CBC initialization vector for both encryption and decryption. Its
     * default-charset bytes must total 16, the AES block size, or cipher init fails.
     */
    public static final String IV = "2233445566778899";//初始化向量(16位)

    @Override
    public <M> boolean doMethods(FaceMsgContext<M> faceMsgContext, Iterator iterator, String inPath, BaseMethods method) throws InterfaceException {
        String arg1Str = null;
        String arg2Str = null;
        while(iterator.hasNext()){
            Element next = (Element)iterator.next();
            MethodAttributeBO tagAttributes = GeneralUtils.getMethodAttribute(next);
            // arg1Str is the data, or the private key for SM2. arg2Str is the charset, the AES key
            // or the text to sign, depending on the operation. A third string param throws in the
            // else branch.
            if(arg1Str == null && next.getName().equals(BaseTags.TAG_PARAM.getCode()) && tagAttributes.getType().equals(BaseObjects.OBJECT_STRING.getCode())){
                arg1Str = upath.get(faceMsgContext, tagAttributes.getInPath()).toString();
            } else if(arg2Str == null && next.getName().equals(BaseTags.TAG_PARAM.getCode()) && tagAttributes.getType().equals(BaseObjects.OBJECT_STRING.getCode())){
                arg2Str = upath.get(faceMsgContext, tagAttributes.getInPath()).toString();
            } else if(next.getName().equals(BaseTags.TAG_VALUATION.getCode()) && Boolean.FALSE.equals(tagAttributes.getReturnPath().isEmpty())){
                switch (method) {
                    // The Base64 cases encode the UTF-8 bytes of arg1Str and decode back into
                    // UTF-8 text. The URL variants use '-' and '_' in place of '+' and '/'.
                    case Encryption_Base64_getEncoder:return upath.put(faceMsgContext, tagAttributes.getReturnPath(),java.util.Base64.getEncoder().encodeToString(arg1Str.getBytes(StandardCharsets.UTF_8)));
                    case Encryption_Base64_getDecoder:return upath.put(faceMsgContext, tagAttributes.getReturnPath(),new String(java.util.Base64.getDecoder().decode(arg1Str), StandardCharsets.UTF_8));
                    case Encryption_Base64_getUrlEncoder:return upath.put(faceMsgContext, tagAttributes.getReturnPath(),java.util.Base64.getUrlEncoder().encodeToString(arg1Str.getBytes(StandardCharsets.UTF_8)));
                    case Encryption_Base64_getUrlDecoder:return upath.put(faceMsgContext, tagAttributes.getReturnPath(),new String(java.util.Base64.getUrlDecoder().decode(arg1Str), StandardCharsets.UTF_8));
                    // With no second param the charset defaults to UTF-8. An unknown charset name
                    // is rethrown as InterfaceException.
                    case Encryption_URLEncoder_encode:arg2Str = arg2Str==null ? "UTF-8" : arg2Str;try {
                        return upath.put(faceMsgContext, tagAttributes.getReturnPath(),URLEncoder.encode(arg1Str, arg2Str));
                    } catch (UnsupportedEncodingException e) {
                        throw new InterfaceException(e.getMessage(),e);
                    }
                    case Encryption_URLDecoder_decode:arg2Str = arg2Str==null ? "UTF-8" : arg2Str;try {
                        return upath.put(faceMsgContext, tagAttributes.getReturnPath(),URLDecoder.decode(arg1Str, arg2Str));
                    } catch (UnsupportedEncodingException e) {
                        throw new InterfaceException(e.getMessage(),e);
                    }
                    // arg1Str is passed as the private key and arg2Str as the content to sign, so
                    // their element order matters.
                    case Encryption_SM2_encode:return doSM2EncodeMethod(faceMsgContext,arg1Str,arg2Str,tagAttributes.getReturnPath());
                    case Encryption_AES_encrypt:return doAESEncryptMethod(faceMsgContext,arg1Str,arg2Str,tagAttributes.getReturnPath());
                    case Encryption_AES_decrypt:return doAESDecryptMethod(faceMsgContext,arg1Str,arg2Str,tagAttributes.getReturnPath());
                    default:
                        throw new InterfaceException("\n\tBase64方法中不存在该方法: " + method.getCode());
                }
            }else{
                throw new InterfaceException("\n\tBase64."+method.getCode()+"方法出现了错误参数:" + next.getName());
            }
        }
        throw new InterfaceException("\n\tBase64方法解析错误: " + method.getCode() + " 方法没有进行赋值操作!");
    }

    /**
     * 使用Tomcat的base64工具类进行编码，并去除空白字符
     * @param bytes 待编码的byte[]
     * @return 编码后的base64数据
     */
    public static String base64Encode(byte[] bytes) {
        // The encoded text has any whitespace or line breaks removed before it is returned, so the
        // result is a single unbroken Base64 line.
        String data = org.apache.tomcat.util.codec.binary.Base64.encodeBase64String(bytes);
        if (!StringUtils.isEmpty(data)){
            return data.replaceAll("[\\s*\t\n\r]", "");
        }
        return data;
    }

    /**
     * 使用MIME Base64解码器进行解码
     * @param base64Code 待解码的base64数据
     * @return 解码后的byte[]，输入为空时返回null
     */
    public static byte[] base64Decode(String base64Code) throws Exception {
        // The MIME decoder ignores characters outside the Base64 alphabet, such as line breaks, so
        // wrapped input still decodes. Null or empty input yields null instead of an exception.
        return StringUtils.isEmpty(base64Code) ? null : Base64.getMimeDecoder().decode(base64Code);
    }

    /**
     * AES加密
     * @param content 待加密的内容
     * @param encryptKey 加密密钥
     * @return 加密后的byte[]
     */
    public static byte[] aesEncryptToBytes(String content, String encryptKey) throws Exception {
        // The key's default-charset bytes become the raw AES key, so they must be 16, 24 or 32
        // bytes long. Any other length makes cipher.init throw InvalidKeyException.
        byte[] raw = encryptKey.getBytes();
        SecretKeySpec secretKeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        IvParameterSpec iv = new IvParameterSpec(IV.getBytes());
        cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, iv);
        return cipher.doFinal(content.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * AES解密字节数组
     * @param encryptBytes 待解密的byte[]
     * @return 解密后的String
     */
    public static String aesDecryptByBytes(byte[] encryptBytes, String decryptKey) throws Exception {
        byte[] raw = decryptKey.getBytes();
        SecretKeySpec secretKeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        IvParameterSpec iv = new IvParameterSpec(IV.getBytes());
        cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, iv);
        // doFinal checks and strips the PKCS5 padding, so a wrong key or altered input usually
        // fails here with BadPaddingException.
        byte[] decryptBytes = cipher.doFinal(encryptBytes);
        return new String(decryptBytes, StandardCharsets.UTF_8);
    }

    /**
     * AES加密为base 64 code，并向Upath存入对应的加密结果
     * @param data 待加密的内容
     * @param privateKey 加密密钥
     * @param returnPath 结果存入的路径
     * @return upath.put的结果
     */
    public <M> boolean doAESEncryptMethod(FaceMsgContext<M> faceMsgContext, String data, String privateKey, String returnPath) {
        try {
            // Any failure in the cipher or the encoding is rethrown as InterfaceException that
            // carries only the cause's message text.
            String result = base64Encode(aesEncryptToBytes(data, privateKey));
            return upath.put(faceMsgContext,returnPath,result);
        } catch (Exception e) {
            throw new InterfaceException("\n\tAES加密发生错误: " + e.getMessage());
        }
    }

    /**
     * AES解密base 64 code，并向Upath存入对应的解密结果
     * @param encryptData 待解密的内容
     * @param privateKey 解密密钥
     * @param returnPath 结果存入的路径
     * @return upath.put的结果
     */
    public <M> boolean doAESDecryptMethod(FaceMsgContext<M> faceMsgContext, String encryptData, String privateKey, String returnPath) {
        try {
            // Null or empty ciphertext stores null at the return path instead of attempting
            // decryption.
            String result = StringUtils.isEmpty(encryptData) ? null : aesDecryptByBytes(base64Decode(encryptData),privateKey);
            return upath.put(faceMsgContext,returnPath,result);
        } catch (Exception e) {
            throw new InterfaceException("\n\tAES解密发生错误: " + e.getMessage());
        }
    }

    /**
     * SM2签名，以十六进制字符串存入Upath
     */
    public <M> boolean doSM2EncodeMethod(FaceMsgContext<M> faceMsgContext, String privateKey, String after, String returnPath) {
        // BCUtil turns the private key string into SM2 key parameters, and no public key is
        // supplied, since signing needs only the private key.
        SM2 sm2 = new SM2(BCUtil.toSm2Params(privateKey), null);
        // Passing null as the signer ID leaves the choice of ID to the SM2 library's default.
        byte[] sign = sm2.sign(after.getBytes(StandardCharsets.UTF_8), null);//Java SM2 加签方法
        // The signature bytes are stored as lowercase hex, two characters per byte.
        String result = HexUtil.encodeHexStr(sign);
        return upath.put(faceMsgContext,returnPath,result);
    }

}
