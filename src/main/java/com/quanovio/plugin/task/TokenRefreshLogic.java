/*
 * Refreshes the access token for one configured third-party check record. doLogic builds a
 * timestamped request and optional headers from the configuration. It then picks one of two
 * handlers, depending on whether the plugin's English name contains the dayao prefix. Each handler
 * posts to a token endpoint and parses the response in a callback; on success it stores the token
 * and its absolute expiry through updateToken, then publishes it to Redis through setRedis. The
 * default handler also stores failure bodies in the token record and fills a notification request
 * across the callback, which its finally block sends when the plugin's notice flag is 1.
 */
package com.quanovio.plugin.task;

import com.alibaba.fastjson.JSONObject;
import com.quanovio.atp.base.constant.ConstantBaseVersion;
import com.quanovio.atp.base.enums.CallProtocolEnum;
import com.quanovio.atp.base.gemini.model.AbilityGeminiSendMsgReqBo;
import com.quanovio.atp.base.gemini.service.AbilityGeminiService;
import com.quanovio.atp.base.model.AbilityRedisTokenDataBo;
import com.quanovio.plugin.base.exception.ZTBusinessException;
import com.quanovio.plugin.cache.CacheClient;
import com.quanovio.plugin.common.util.BeanMapper;
import com.quanovio.plugin.mapper.AbilityPluginHpartyCheckMapper;
import com.quanovio.plugin.mapper.HpartyCheckAppendMapper;
import com.quanovio.plugin.mapper.HpartyCheckTokenMapper;
import com.quanovio.plugin.model.bo.req.RefreshTokenReqBO;
import com.quanovio.plugin.model.bo.rsp.DaYaoErpRefreshTokenRspBO;
import com.quanovio.plugin.model.bo.rsp.RefreshTokenRspBO;
import com.quanovio.plugin.model.po.AbilityPluginHpartyCheckPO;
import com.quanovio.plugin.model.po.HpartyCheckAppendPO;
import com.quanovio.plugin.model.po.HpartyCheckTokenPO;
import com.quanovio.plugin.model.vo.HpartyCheckTokenVO;
import com.quanovio.plugin.util.HpartyCheckHttpUtil;
import com.quanovio.portalcommon.api.AbilityPluginDeployApi;
import com.quanovio.portalcommon.api.PluginAPI;
import com.quanovio.portalcommon.model.bo.AbilityPluginDeployRspBO;
import com.quanovio.portalcommon.model.bo.PluginRspBO;
import com.quanovio.portalcommon.service.RefreshTokenPath;
import com.quanovio.portalcommon.util.DateUtil;
import com.quanovio.portalcommon.util.GsonUtil;
import com.quanovio.portalcommon.util.HttpUtil;
import com.quanovio.portalcommon.util.JDToken;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service
public class TokenRefreshLogic {
    private static final Logger log = LoggerFactory.getLogger(TokenRefreshLogic.class);
    /**
     * Substring matched against the plugin's English name in doLogic to route to
     * dayaoErpPluginHandler.
     */
    private static final String DAYAO="dayao_erp_";
    @Autowired
    private RefreshTokenPath refreshTokenPath;

    @Resource
    HpartyCheckTokenMapper hpartyCheckTokenMapper;
    @Resource
    AbilityPluginHpartyCheckMapper abilityPluginHpartyCheckMapper;
    @Resource
    AbilityPluginDeployApi abilityPluginDeployApi;
    @Resource
    HpartyCheckAppendMapper hpartyCheckAppendMapper;
    @Resource
    CacheClient cacheClient;
    @Resource
    private PluginAPI pluginAPI;

    @Autowired
    private ConstantBaseVersion constantBaseVersion;
    @Autowired
    private AbilityGeminiService abilityGeminiService;

   /**
    * Looks up the plugin first so the pipe-joined name|ename|notice string can serve as the log
    * marker. Later code splits it by index: index 0 is the notification name and index 2 is the
    * notice flag.
    */
   public void doLogic(HpartyCheckTokenVO hpartyCheckTokenVO){
       //读取日志用
       PluginRspBO pluginRspBO = pluginAPI.getPluginInfo(hpartyCheckTokenVO.getPluginId());
       //name+ename+notice
       String abilityNameAll= pluginRspBO.getPluginName()+"|"+pluginRspBO.getPluginEname()+"|"+pluginRspBO.getPluginNotice();
       log.info("########> {} <######### (..•˘_˘•..) ####### hpartyCheck ###### START",abilityNameAll);
        RefreshTokenReqBO refreshTokenReqBO = BeanMapper.map(hpartyCheckTokenVO, RefreshTokenReqBO.class);
        //添加时间戳
        LocalDateTime now = LocalDateTime.now();
        DateTimeFormatter ofPattern = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        // Second-precision local time in the yyyy-MM-dd HH:mm:ss pattern; the spare field gets the
        // identical string.
        refreshTokenReqBO.setTimestamp(now.format(ofPattern));
        //备用时间参数
        refreshTokenReqBO.setTimeStampSpare(now.format(ofPattern));

        Map<String,String> headerMap = new HashMap<>();
        // tokenHeader is a comma-separated list of name:value pairs, e.g. "a:1,b:2" gives {a=1,
        // b=2}. Any entry that does not split into exactly two parts on ':' aborts the refresh
        // before any request, so a value containing ':' is rejected. A repeated name keeps its
        // last value.
        if(!StringUtils.isEmpty(hpartyCheckTokenVO.getTokenHeader())){
            String header = hpartyCheckTokenVO.getTokenHeader();
            String [] entitys = header.split(",");
            for(String entity : entitys){
                String [] strs = entity.split(":");
                if(2 != strs.length){
                    throw  new ZTBusinessException("刷新请求头配置错误！");
                }
                headerMap.put(strs[0],strs[1]);
            }
        }
        //日志中不打印密码和密钥
        HpartyCheckTokenVO logTokenVO = BeanMapper.map(hpartyCheckTokenVO, HpartyCheckTokenVO.class);
        logTokenVO.setUserPassword("******");
        logTokenVO.setClientSecret("******");
        log.info("配置数据：{}", GsonUtil.toJson(logTokenVO));
        log.info("请求头：{}",GsonUtil.toJson(headerMap));

        // Routing is by substring, so an ename containing dayao_erp_ anywhere goes to the ERP
        // handler.
        if(pluginRspBO.getPluginEname().contains(DAYAO)){
                dayaoErpPluginHandler(hpartyCheckTokenVO,refreshTokenReqBO,headerMap,abilityNameAll);
        }else{
             defaultPluginHandler(hpartyCheckTokenVO,refreshTokenReqBO,headerMap,abilityNameAll);
        }
   }

    /**
     * Posts JSON or a form to a URL built from the configured path, a fixed accessToken suffix and
     * the region code. The callback reports its outcome in three places: its return value (the
     * HTTP status, or -200 when the body reports failure), the notification request's status and
     * error fields, and the token record, whose accessToken column receives the error body on
     * failure.
     */
    private void defaultPluginHandler(
            HpartyCheckTokenVO hpartyCheckTokenVO,
            RefreshTokenReqBO refreshTokenReqBO,
            Map<String,String> headerMap,
            String abilityNameAll){

        // Set before either branch, but only the JSON branch serializes it; the form branch puts
        // the same literal in by hand.
        refreshTokenReqBO.setGrantType("access_token");
        //方便文字通知
        AbilityGeminiSendMsgReqBo abilityGeminiSendMsgReqBo = new AbilityGeminiSendMsgReqBo();
        // Starts at 200 and is overwritten with the HTTP helper's return value; it is left at 200
        // only if an exception is thrown, and that path rethrows before the final check.
        int rspHttpStatus = 200;
        try {
            //Name+Ename+Notice
            abilityGeminiSendMsgReqBo.setPluginName(abilityNameAll.split("\\|")[0]);

            String url = refreshTokenPath.getAll(hpartyCheckTokenVO.getTokenPath().trim(), "/plat/template/noauth/hpartyCheck/accessToken",hpartyCheckTokenVO.getRegionCode());
            log.info("请求地址：{}", url);
            // callProtocol 0 sends a JSON body built from the whole request BO, with the
            // tokenHeader headers. Any other value sends a form post without those headers.
            if(hpartyCheckTokenVO.getCallProtocol()==0) {
                    //json
                    log.info("请求方式：doPostJson");
                    //日志中不打印密码和密钥
                    RefreshTokenReqBO logReqBO = BeanMapper.map(refreshTokenReqBO, RefreshTokenReqBO.class);
                    logReqBO.setUserPassword("******");
                    logReqBO.setClientSecret("******");
                    log.info("请求报文：{}", GsonUtil.toJson(logReqBO));
                    // The callback receives the HTTP status and raw body. On failure it truncates
                    // the body to at most 500 characters before storing it as the record's token,
                    // e.g. a 1200-character error page keeps its first 500, and it passes null as
                    // the expiry.
                    rspHttpStatus = HpartyCheckHttpUtil.doPostJson(url, GsonUtil.toJson(refreshTokenReqBO), (status, map) -> {
                    if (status != 200) {
                        log.error("token刷新调用失败，token返回报文: {}", map);
                        log.error("token刷新调用失败，token记录id: {}", hpartyCheckTokenVO.getHpartyCheckTokenId());
                        abilityGeminiSendMsgReqBo.setStatus(false);
                        abilityGeminiSendMsgReqBo.setErrorMsg(map);
                        updateToken(hpartyCheckTokenVO.getHpartyCheckTokenId(), (map.length()<500 ? map :map.substring(0,500)), null);
                        return status;
                    }
                    RefreshTokenRspBO refreshTokenRspBO = GsonUtil.fromJson(map, RefreshTokenRspBO.class);
                    log.info("响应报文：{}", GsonUtil.toJson(refreshTokenRspBO));
                    if(!refreshTokenRspBO.isSuccess()){
                        log.error("token刷新错误:，token记录id:{}", hpartyCheckTokenVO.getHpartyCheckTokenId());
                        updateToken(hpartyCheckTokenVO.getHpartyCheckTokenId(), (map.length()<500 ? map :map.substring(0,500)), null);
                        abilityGeminiSendMsgReqBo.setStatus(false);
                        abilityGeminiSendMsgReqBo.setErrorMsg(map);
                        // Math.negateExact(200) yields -200. This separates a 200 response
                        // carrying success=false from a real HTTP status, and the final check
                        // reports it as Status:200 via Math.abs.
                        return Math.negateExact(200);
                    }
                    log.info("token刷新成功: 插件分区:{}", hpartyCheckTokenVO.getRegionCode());
                    log.info("token刷新成功: token记录id:{}", hpartyCheckTokenVO.getHpartyCheckTokenId());
                    // expires_in is in seconds; multiplying by 1000L gives milliseconds for the
                    // absolute expiry, e.g. 7200 becomes 7,200,000 ms, two hours after now. Redis
                    // gets the raw value, and toIntExact throws if it exceeds int range.
                    Long duration=refreshTokenRspBO.getResult().getExpires_in() * 1000L;
                    Date time = new Date();
                    String token = refreshTokenRspBO.getResult().getAccess_token();
                    updateToken(hpartyCheckTokenVO.getHpartyCheckTokenId(), token, new Date(time.getTime() + duration));
                    // The database row is written before Redis, so a failing cache write leaves
                    // the new token in the record while the outer catch rethrows.
                    setRedis(hpartyCheckTokenVO,token,Math.toIntExact(refreshTokenRspBO.getResult().getExpires_in()));
                    abilityGeminiSendMsgReqBo.setStatus(true);
                    return status;
                },headerMap);
            }else {
                    // Form fields use snake_case names, and the timestamp is the one set in
                    // doLogic.
                    Map<String, String> paramsMap = new HashMap<>();
                    paramsMap.put("client_id", refreshTokenReqBO.getClientId());
                    paramsMap.put("client_secret",refreshTokenReqBO.getClientSecret());
                    paramsMap.put("username",refreshTokenReqBO.getUserName());
                    paramsMap.put("password",refreshTokenReqBO.getUserPassword());
                    paramsMap.put("timestamp",refreshTokenReqBO.getTimestamp());
                    paramsMap.put("grant_type","access_token");

                    // Regions whose code contains jd sign the request. The password is replaced by
                    // its MD5, and sign is the uppercase MD5 of clientSecret + timestamp +
                    // clientId + userName + md5(password) + "access_token" + clientSecret.
                    // client_secret is then removed from the form, so the secret travels only
                    // inside the signature.
                    if(hpartyCheckTokenVO.getRegionCode().contains("jd")){
                        paramsMap.put("timestamp",refreshTokenReqBO.getTimestamp());
                        String password = JDToken.getMD5Str(refreshTokenReqBO.getUserPassword());
                        String sign =  refreshTokenReqBO.getClientSecret() + refreshTokenReqBO.getTimestamp() + refreshTokenReqBO.getClientId() + refreshTokenReqBO.getUserName() + password + "access_token" + refreshTokenReqBO.getClientSecret();
                        sign= JDToken.getMD5Str(sign).toUpperCase();
                        paramsMap.put("sign",sign);
                        paramsMap.put("password",password);
                        paramsMap.remove("client_secret");
                    }
                    log.info("请求方式：doPostForm");
                    //日志中不打印密码和密钥
                    Map<String, String> logParamsMap = new HashMap<>(paramsMap);
                    // computeIfPresent masks only keys that exist, so in the jd case the removed
                    // client_secret is not added back to the logged copy.
                    logParamsMap.computeIfPresent("password", (k, v) -> "******");
                    logParamsMap.computeIfPresent("client_secret", (k, v) -> "******");
                    log.info("请求报文：{}", GsonUtil.toJson(logParamsMap));
                    rspHttpStatus =HttpUtil.doPost(url, (status, map) -> {
                        if (status != 200) {
                            log.error("token刷新调用失败，token返回报文: {}", map);
                            log.error("token刷新调用失败，token记录id: {}", hpartyCheckTokenVO.getHpartyCheckTokenId());
                            updateToken(hpartyCheckTokenVO.getHpartyCheckTokenId(), (map.length()<500 ? map :map.substring(0,500)), null);
                            abilityGeminiSendMsgReqBo.setStatus(false);
                            abilityGeminiSendMsgReqBo.setErrorMsg(map);
                            return status;
                        }
                        RefreshTokenRspBO refreshTokenRspBO = GsonUtil.fromJson(map, RefreshTokenRspBO.class);
                        log.info("响应报文：{}", GsonUtil.toJson(refreshTokenRspBO));

                        if(!refreshTokenRspBO.isSuccess()){
                            log.error("token刷新错误:，token记录id:{}", hpartyCheckTokenVO.getHpartyCheckTokenId());
                            updateToken(hpartyCheckTokenVO.getHpartyCheckTokenId(), (map.length()<500 ? map :map.substring(0,500)), null);
                            abilityGeminiSendMsgReqBo.setStatus(false);
                            abilityGeminiSendMsgReqBo.setErrorMsg(map);
                            return Math.negateExact(200);
                        }
                        // Same success handling as the JSON branch, except that the success logs
                        // come after the database update.
                        Long duration=refreshTokenRspBO.getResult().getExpires_in() * 1000L;
                        Date time = new Date();
                        String token = refreshTokenRspBO.getResult().getAccess_token();
                        updateToken(hpartyCheckTokenVO.getHpartyCheckTokenId(), token, new Date(time.getTime() + duration));
                        log.info("token刷新成功: 插件分区:{}", hpartyCheckTokenVO.getRegionCode());
                        log.info("token刷新成功: token记录id:{}", hpartyCheckTokenVO.getHpartyCheckTokenId());
//                  写入redis
                        setRedis(hpartyCheckTokenVO,token,Math.toIntExact(refreshTokenRspBO.getResult().getExpires_in()));
                        abilityGeminiSendMsgReqBo.setStatus(true);
                        return status;
                },paramsMap);
            }
        } catch (Exception e) {
            // Any exception, including one thrown by updateToken or setRedis inside the callback,
            // is wrapped in ZTBusinessException. The finally block still runs first and sends a
            // notice with status false.
            log.error("token刷新异常:，token记录id:{},ex:{}", hpartyCheckTokenVO.getHpartyCheckTokenId(), e);
            abilityGeminiSendMsgReqBo.setStatus(false);
            abilityGeminiSendMsgReqBo.setErrorMsg(e.getMessage());
            throw new ZTBusinessException("token刷新异常! ex:"+e.getMessage());
        } finally {
            //如果AbilityNotice==1,启动文字通知
            if (Objects.equals(abilityNameAll.split("\\|")[2], String.valueOf(1))) {
                JSONObject rspBO = abilityGeminiService.sendMessage(abilityGeminiSendMsgReqBo);
                log.info("通知结果：{}", rspBO);
            }
        }
        // Reached only when no exception escaped. A non-200 outcome re-reads the token record,
        // whose accessToken holds the truncated error body when the callback stored one, and
        // reports it in the exception.
        if(!Objects.equals(200, rspHttpStatus)){
            HpartyCheckTokenPO entity = new HpartyCheckTokenPO();
            entity.setHpartyCheckTokenId(hpartyCheckTokenVO.getHpartyCheckTokenId());
            entity = hpartyCheckTokenMapper.queryLimitOne(entity);
            throw new ZTBusinessException("刷新异常！Status:" + Math.abs(rspHttpStatus) + " RSP:" + entity.getAccessToken());
        }
        log.info("########> {} <######### ┌(;￣◇￣)┘ ###################### END",abilityNameAll);
    }

    /**
     * Posts a password-grant form with username, password and the tokenHeader headers straight to
     * the configured token path. There is no region URL composition and no notification, and the
     * timestamp and grant type set earlier are not sent. Both the stored and the cached token
     * carry a "Bearer " prefix.
     */
    private void dayaoErpPluginHandler(HpartyCheckTokenVO hpartyCheckTokenVO,RefreshTokenReqBO refreshTokenReqBO,Map<String,String> headerMap,String abilityNameAll){
            try {

                Map<String, String> paramsMap = new HashMap<>();
                paramsMap.put("username",refreshTokenReqBO.getUserName());
                paramsMap.put("password",refreshTokenReqBO.getUserPassword());
                paramsMap.put("grant_type","password");
                HpartyCheckHttpUtil.doPost(hpartyCheckTokenVO.getTokenPath().trim(), (status, map) -> {
                    // A non-200 status or an unsuccessful response is logged and raised as an
                    // exception. The record and Redis stay as they were and no notice is sent.
                    if (status != 200) {
                        log.error("token刷新调用失败，token记录id: {}", hpartyCheckTokenVO.getHpartyCheckTokenId());
                        throw new ZTBusinessException("刷新异常！Status:" + status);
                    }
                    DaYaoErpRefreshTokenRspBO refreshTokenRspBO = GsonUtil.fromJson(map, DaYaoErpRefreshTokenRspBO.class);
                    log.info("响应报文：{}",GsonUtil.toJson(refreshTokenRspBO));

                    if(!refreshTokenRspBO.isSuccess()){
                        log.error("token刷新错误:，token记录id:{}",hpartyCheckTokenVO.getHpartyCheckTokenId());
                        throw new ZTBusinessException("刷新异常！Status:" + status);
                    }
                    log.info("token刷新成功: 插件分区:{}",hpartyCheckTokenVO.getRegionCode());
                    log.info("token刷新成功: token记录id:{}",hpartyCheckTokenVO.getHpartyCheckTokenId());
                    // data.expires_in is in seconds and is converted to milliseconds as in the
                    // default handler.
                    Long duration=refreshTokenRspBO.getData().getExpires_in() * 1000L;
                    Date time = new Date();
                    String token = "Bearer "+refreshTokenRspBO.getData().getAccess_token();
                    updateToken(hpartyCheckTokenVO.getHpartyCheckTokenId(),token,new Date(time.getTime()+duration));
//                  写入redis
                    setRedis(hpartyCheckTokenVO,token,Math.toIntExact(refreshTokenRspBO.getData().getExpires_in()));
                    return status;
                },paramsMap,headerMap);
            } catch (Exception e) {
                // The callback's own ZTBusinessException is also caught here and replaced by a
                // generic message, so the status detail appears only in the log.
                log.error("token刷新异常:，token记录id:{}",hpartyCheckTokenVO.getHpartyCheckTokenId(),e);
                throw new ZTBusinessException("token刷新异常!");

            }finally {
                // The END marker is logged in finally, so it appears even on failure; the default
                // handler logs it only on success.
                log.info("########> {} <######### ┌(;￣◇￣)┘ ###################### END",abilityNameAll);
            }
    }

    /**
     * Builds a partial PO keyed by id with token, expiry and the current update time. On failure,
     * callers pass the error text as the token and null as the expiry.
     */
    private void updateToken(Long hpartyCheckTokenId, String token,Date expiresIn){
        HpartyCheckTokenPO hpartyCheckTokenPO = new HpartyCheckTokenPO();
        hpartyCheckTokenPO.setHpartyCheckTokenId(hpartyCheckTokenId);
        hpartyCheckTokenPO.setAccessToken(token);
        hpartyCheckTokenPO.setExpiresIn(expiresIn);
        hpartyCheckTokenPO.setUpdateTime(new Date());
        hpartyCheckTokenMapper.updateHpartyCheckTokenByHpartyCheckTokenId(hpartyCheckTokenPO);
    }

    /**
     * Publishes the token to each distinct cluster that has a deployment bound to this token
     * record. It finds bindings by token id, maps them to deployment ids, fetches the deployments
     * and writes one key per cluster id. It returns silently when no binding or no deployment is
     * found, so a refreshed token can sit in the database with no cache entry.
     */
    public void setRedis(HpartyCheckTokenVO hpartyCheckTokenVO,String token,int expires){
            AbilityPluginHpartyCheckPO abilityPluginHpartyCheckPO = new AbilityPluginHpartyCheckPO();
            abilityPluginHpartyCheckPO.setHpartyCheckTokenId(hpartyCheckTokenVO.getHpartyCheckTokenId());
            List<AbilityPluginHpartyCheckPO> abilityPluginHpartyCheckPOS = abilityPluginHpartyCheckMapper.queryByCond(abilityPluginHpartyCheckPO);
            if (abilityPluginHpartyCheckPOS == null || abilityPluginHpartyCheckPOS.size() == 0) {
                return;
            }
//        通过部署集合id关联部署表，获取部署集群id
            List<Long> abilityPluginDeployIds = abilityPluginHpartyCheckPOS.stream().map(AbilityPluginHpartyCheckPO::getAbilityPluginDeployId).collect(Collectors.toList());
            List<AbilityPluginDeployRspBO> abilityPluginDeployRspBOS = abilityPluginDeployApi.qryAbilityPluginDeployById(abilityPluginDeployIds);
            if (abilityPluginDeployRspBOS == null || abilityPluginDeployRspBOS.size() == 0) {
                return;
            }
            //取id得到集合
            abilityPluginDeployRspBOS.stream().map(AbilityPluginDeployRspBO::getClusterId).distinct().forEach(i -> {
                //写入redis的数据
                AbilityRedisTokenDataBo abilityRedisTokenDataBo = new AbilityRedisTokenDataBo();
                abilityRedisTokenDataBo.setPluginId(hpartyCheckTokenVO.getPluginId().toString());
                abilityRedisTokenDataBo.setClientId(hpartyCheckTokenVO.getClientId());
                //需要去掉密秘
                abilityRedisTokenDataBo.setClientSecret("");
                abilityRedisTokenDataBo.setAccName(hpartyCheckTokenVO.getUserName());
                // callProtocol is converted to its enum label, and the lookup result is
                // dereferenced directly.
                abilityRedisTokenDataBo.setCallProtocol(CallProtocolEnum.getEumByValue(((hpartyCheckTokenVO.getCallProtocol()))).getLabel());
                //需要去掉密秘
                abilityRedisTokenDataBo.setTokenPath("");
                abilityRedisTokenDataBo.setToken(token);
                abilityRedisTokenDataBo.setRefreshInterval("");
                //新增位置默认参数，0为header
                abilityRedisTokenDataBo.setTokenPosition(0);
                abilityRedisTokenDataBo.setTime(DateUtil.formatDateWithMS(new Date()));
                //hsn
                abilityRedisTokenDataBo.setHsn("");
                //org_id
                abilityRedisTokenDataBo.setOrgId("");
                //CompanyName
                abilityRedisTokenDataBo.setCompanyName("");
//            RegionCode
                abilityRedisTokenDataBo.setRegionCode(hpartyCheckTokenVO.getRegionCode());

                // Append contents for the plugin are joined with commas, e.g. entries x and y give
                // "x,y". This query repeats for every cluster and returns the same rows each time.
                List<HpartyCheckAppendPO> hpartyCheckAppendPOS = hpartyCheckAppendMapper.queryByCond(HpartyCheckAppendPO.builder()
                        .pluginId(hpartyCheckTokenVO.getPluginId())
                        .build());
                abilityRedisTokenDataBo.setAppends(hpartyCheckAppendPOS.stream().map(HpartyCheckAppendPO::getAppendContent).collect(Collectors.joining(",")));
                //写入redis
                String key = constantBaseVersion.getATP()+"hpartyCheck-" + i + "-" + hpartyCheckTokenVO.getRegionCode();
                log.info("token刷新成功: 写入Redis->"+key);
                cacheClient.set(key, GsonUtil.toJson(abilityRedisTokenDataBo), expires);
            });
    }
}
