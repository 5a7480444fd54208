/*
 * Servlet filter that lets a request through only when two checks pass. First, its dwyj_token must
 * be accepted by a signed POST to the OAuth2 validation endpoint. Then a Base64 JSON userInfor
 * header must decode into a UserInfo. That user is stored as SecurityHelper's thread user before
 * the chain continues. A failure at either step ends the request with a 401 and a JSON body of
 * MESSAGE and code "1"; the header is read only for tokens that validate. initUserInfo builds the
 * user from the profile endpoint with the same signed-header scheme, but doFilter does not call
 * it.
 */
package com.quanovio.plugin.security.filter;

import cn.creaway.cisp.util.encrypt.EncryptUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.quanovio.plugin.security.config.OauthConfig;
import com.quanovio.plugin.security.entity.UserInfo;
import com.quanovio.plugin.security.utils.SecurityHelper;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.filter.GenericFilterBean;

import sun.misc.BASE64Decoder;
import sun.misc.BASE64Encoder;

public class HuaYunLoginFilter extends GenericFilterBean {
    @Resource
    private RestTemplate restTemplate;

    @Resource
    private OauthConfig oauthConfig;

    @Override
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain)
            throws IOException, ServletException {

        HttpServletRequest request = (HttpServletRequest)servletRequest;
        HttpServletResponse response = (HttpServletResponse)servletResponse;
        //校验token
        boolean tokenFlag = validateToken(request);
        // False means the token was missing or the validation status was not the success code;
        // exceptions from the remote call are not caught and leave doFilter.
        if(tokenFlag){
            boolean userFlag = getUserInfoFromHeader(request);

            // Only this branch runs the rest of the chain, and getUserInfoFromHeader has already
            // set the thread user.
            if(userFlag) {
                filterChain.doFilter(servletRequest, servletResponse);
            }else {
                // The response is written here instead of continuing the chain, so later filters
                // and the target never run for this request.
                response.setStatus(401);
                response.setContentType("text/html;charset=UTF-8");
                PrintWriter out = response.getWriter();
                //自定义JSON对象
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("MESSAGE","用户信息获取失败");
                jsonObject.put("code", "1");

                String jsonString = JSON.toJSONString(jsonObject,
                        SerializerFeature.WriteMapNullValue,SerializerFeature.WriteNullStringAsEmpty);
                out.write(jsonString);
                out.close();
            }
        }else {
            // Uses the same 401 JSON shape as the user-info branch, differing only in MESSAGE, and
            // covers both a missing token and a rejected one.
            response.setStatus(401);
            response.setContentType("text/html;charset=UTF-8");
            PrintWriter out = response.getWriter();
            //自定义JSON对象
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("MESSAGE","Token 过期，请重新申请 token");
            jsonObject.put("code", "1");

            String jsonString = JSON.toJSONString(jsonObject,
                    SerializerFeature.WriteMapNullValue,SerializerFeature.WriteNullStringAsEmpty);
            out.write(jsonString);
            out.close();
        }


    }

    /**
     * Reads userInfor, Base64-decodes it, parses the text as JSON and maps fields onto a UserInfo
     * stored as the thread user, returning true. An empty header, or any exception while decoding,
     * parsing or mapping, gives false without setting the thread user.
     */
    public boolean getUserInfoFromHeader(HttpServletRequest request)
    {

        try {
            String userInfor = request.getHeader("userInfor");

            // With no header, a fixed test user is built and only logged, never stored, and the
            // false result makes doFilter answer 401.
            if(StringUtils.isEmpty(userInfor)){
                UserInfo userInfo = new UserInfo();
                userInfo.setUserId(1000l);
                userInfo.setUserIdStr("1000");
                userInfo.setUsername("测试用户");
                userInfo.setName("测试用户");
                userInfo.setCellphone("13800000000");
                userInfo.setOrgName("测试机构");
                userInfo.setTenantName("默认租户");
                userInfo.setTenantId(1000l);
                userInfo.setCityCode("hz");
                logger.info("userInfo:" +JSONObject.toJSONString(userInfo));
                return false;
            }

            BASE64Decoder decoder = new BASE64Decoder();

            // header 中为 Base64 编码的用户信息 JSON
            String userInfor2 = new String(decoder.decodeBuffer(userInfor));
            JSONObject userJson = JSONObject.parseObject(userInfor2);

            UserInfo userInfo = new UserInfo();
            // User id and tenant id are always 1000 whatever the header holds. The header's userId
            // fills only the string id, and dqdm becomes the city code.
            userInfo.setUserId(1000l);
            userInfo.setUserIdStr(userJson.getString("userId"));
            userInfo.setUsername(userJson.getString("userName"));
            userInfo.setName(userJson.getString("userTitle"));
            userInfo.setCellphone(userJson.getString("mobile"));
            userInfo.setOrgName(userJson.getString("departmentTitle"));
            userInfo.setTenantName("默认租户");
            userInfo.setTenantId(1000l);
            userInfo.setCityCode(userJson.getString("dqdm"));

            logger.info("userInfo:" +JSONObject.toJSONString(userInfo));
            // The thread user is set here, before doFilter hands the request to the chain.
            SecurityHelper.getInstance().setThreadUser(userInfo);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            logger.error("解析header错误" + e);
        }
        return false;
    }




    /**
     * Fetches the profile for the request token from /oauth2/profile. When status equals the
     * success code, it maps the result object to a UserInfo and sets it as the thread user. The
     * city code comes from the request, not the response; any other status returns false without
     * setting a user.
     */
    public boolean initUserInfo(HttpServletRequest request){

        String accessToken = getToken(request);
        String date = String.valueOf(System.currentTimeMillis());
        String userInfoUrl = oauthConfig.getOauth2Url() + "/oauth2/profile";
        System.out.println("userInfoUrl:" + userInfoUrl);

        // The signing text joins five parts with newlines: method, timestamp, token, client public
        // key, and the literal text null that concatenating null yields. For example, date
        // 1700000000000 and token abc give POST, 1700000000000, abc, the key, then null. The same
        // date and token are also sent in x-hy-date and x-hy-token.
        String content =
                HttpMethod.POST+"\n"+
                        date+"\n"+
                        accessToken+"\n"+
                        oauthConfig.getClientPublicKey()+"\n"+
                        null;

        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setContentType(MediaType.APPLICATION_JSON_UTF8);
        httpHeaders.add("x-hy-token",accessToken);
        httpHeaders.add("x-hy-date",date);
        httpHeaders.add("x-hy-signature", EncryptUtil.sign(content));

        ResponseEntity<String> response =
                restTemplate.exchange(
                        userInfoUrl, HttpMethod.POST, new HttpEntity<>(httpHeaders), String.class);


        // The body is parsed as a plain Map, and status is compared to 0000 ignoring case.
        Map<String,String> result = JSONObject.parseObject(response.getBody(), Map.class);

        logger.info("result: "+result);


        if(OauthConfig.SUCCESSCODE.equalsIgnoreCase(result.get("status"))){
            // Result is turned back into JSON text and reparsed so its fields can be read through
            // JSONObject getters.
            String userInfoStr = JSONObject.toJSONString(result.get("result"));

            JSONObject jsonObject = JSONObject.parseObject(userInfoStr);


            UserInfo userInfo = new UserInfo();
            userInfo.setUserId(1000l);
            userInfo.setUserIdStr(jsonObject.getString("userId"));
            userInfo.setUsername(jsonObject.getString("userName"));
            userInfo.setName(jsonObject.getString("userTitle"));
            userInfo.setCellphone(jsonObject.getString("mobile"));
            userInfo.setOrgName(jsonObject.getString("departmentTitle"));
            userInfo.setTenantName("默认租户");
            userInfo.setTenantId(1000l);
            // Unlike the header path, the city code here comes from the request's cityCode header
            // or parameter.
            userInfo.setCityCode(getCityCode(request));

            SecurityHelper.getInstance().setThreadUser(userInfo);
            return true;
        }

        return false;
    }

    /**
     * Returns null instead of throwing on null or non-numeric input; for example, "12a" logs an
     * error and gives null. Nothing in this class calls it.
     */
    public Long getLong(String value)
    {
        try {
            return Long.valueOf(value);
        } catch (Exception e) {
            e.printStackTrace();
            logger.error("用户信息转化失败" + value);
        }
        return null;
    }

    /**
     * The header wins. The same-named request parameter is used only when the header is absent or
     * empty, and null comes back when neither exists.
     */
    public String getToken(HttpServletRequest request){
        String accessToken = request.getHeader("dwyj_token");
        if(StringUtils.isEmpty(accessToken)){
            accessToken = request.getParameter("dwyj_token");
        }
        return accessToken;
    }

    /**
     * Same lookup order as getToken: header first, then the cityCode parameter, else null.
     */
    public String getCityCode(HttpServletRequest request)
    {
        String cityCode = request.getHeader("cityCode");
            if(StringUtils.isEmpty(cityCode)){
                cityCode = request.getParameter("cityCode");
            }
        return cityCode;
    }


    /**
     * An empty token fails without any remote call. Otherwise it POSTs the signed headers with no
     * body to /oauth2/validation and succeeds only when status equals 0000 ignoring case.
     */
    private boolean validateToken(HttpServletRequest request) {
        String accessToken = getToken(request);

        if(StringUtils.isEmpty(accessToken)){
            return false;
        }


        String validateTokenUrl = oauthConfig.getOauth2Url() + "/oauth2/validation";

        // This one millisecond timestamp is both signed and sent as x-hy-date, so the two always
        // agree.
        String date = String.valueOf(System.currentTimeMillis());

        String content =
                HttpMethod.POST+"\n"+
                        date+"\n"+
                        accessToken+"\n"+
                        oauthConfig.getClientPublicKey()+"\n"+
                        null;

        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setContentType(MediaType.APPLICATION_JSON_UTF8);
        httpHeaders.add("x-hy-token",accessToken);
        httpHeaders.add("x-hy-date",date);
        httpHeaders.add("x-hy-signature",EncryptUtil.sign(content));

        ResponseEntity<String> response =
                restTemplate.exchange(
                        validateTokenUrl, HttpMethod.POST, new HttpEntity<>(httpHeaders), String.class);


        Map<String,Object> map = JSONObject.parseObject(response.getBody(), Map.class);
        logger.info("map:" + map);

        if(OauthConfig.SUCCESSCODE.equalsIgnoreCase((String) map.get("status"))){
            return true;
        }

        return false;
    }


    /**
     * Prints the Base64 text of a sample user JSON in the form getUserInfoFromHeader reads, which
     * can be sent as the userInfor header.
     */
    public static void main(String[] args)  throws InvalidCipherTextException {
        BASE64Encoder encoder = new BASE64Encoder();


        String encode = encoder.encode("{\"deptName\":\"设备管理部\",\"xjdm\":\"1096FA0035D17535E05379FB50005475\",\"departmentTitle\":\"设备管理部\",\"orgPath\":\"\",\"office1\":\"\",\"office2\":\"\",\"departmentCode\":\"1096FA0035D17535E05379FB50005482\",\"dqmc\":\"示例机构甲\",\"deptNo\":\"1096FA0035D17535E05379FB50005482\",\"userTitle\":\"主网运检管控中心\",\"orgType\":\"7\",\"regionCode\":\"ZJDL\",\"xjjc\":\"省公司本部\",\"orgNo\":\"1096FA0035D17535E05379FB50005475\",\"orgCode\":\"1096FA0035D17535E05379FB50005475\",\"manageLevel\":\"3\",\"pOrgNo\":\"8a812897493378a001495677ad086663\",\"state\":\"01\",\"countyBureauAbbreviationDetails\":\"省公司本部\",\"abbr\":\"设备管理部\",\"bureauTitle\":\"示例机构甲\",\"departmentName\":\"设备管理部\",\"isProvince\":\"T\",\"orgName\":\"示例机构甲\",\"virtualnumber\":\"\",\"userDeptNo\":\"1096FA0035D17535E05379FB50005482\",\"mobile\":\"13800000001,,,,\",\"deptTypeCode\":\"7\",\"dqjc\":\"省公司本部\",\"bureauNo\":\"1096FA0035D17535E05379FB50005475\",\"userName\":\"demo001\",\"gwdqmc\":\"示例机构乙\",\"userId\":\"C8B5CEE7AEE3DB5D3D8C0655C855BA8B\",\"userDeptName\":\"运维检修部\",\"gwxjmc\":\"示例机构乙\",\"pDeptNo\":\"1096FA0035D17535E05379FB50005475\",\"areaAbbreviationDetails\":\"省公司本部\",\"deptPath\":\"\",\"dqdm\":\"1096FA0035D17535E05379FB50005475\",\"userAccesSecret\":\"<USER_ACCESS_SECRET>\",\"bureauName\":\"示例机构甲\",\"deptCode\":\"1096FA0035D17535E05379FB50005482\"}".getBytes());

        System.out.println("encode: "+encode);
    }
}
