/*
 * Manages OAuth2 plugin accounts through AbilityProvideOauthMapper: creating them, issuing JWT
 * access tokens, listing, changing passwords, checking them out and in, and deleting them. Each
 * account is linked to a subscribing app whose app code is the account's client id, and AppAPI
 * keeps that app in step. A per-account SM4 key built from the client secret, cluster id and
 * username encrypts the stored password. Tokens are cached under "atp-", cluster id, "-" and the
 * token. startSwitch is 1 for checked-in accounts and 0 after checkOut; only checked-in accounts
 * get tokens and only checked-out ones can be deleted.
 */
package com.quanovio.plugin.service.impl;

import cn.hutool.core.date.DateUnit;
import cn.hutool.core.util.CharsetUtil;
import cn.hutool.core.util.RandomUtil;
import cn.hutool.crypto.SmUtil;
import cn.hutool.crypto.symmetric.SymmetricCrypto;

import com.alibaba.fastjson.JSONObject;
import com.github.pagehelper.Page;
import com.github.pagehelper.page.PageMethod;
import com.quanovio.authority.holder.UserHolder;
import com.quanovio.authority.model.AuthorityUserInfoBO;
import com.quanovio.authority.service.AuthorityService;
import com.quanovio.plugin.base.exception.ZTBusinessException;
import com.quanovio.plugin.cache.CacheClient;
import com.quanovio.plugin.common.util.BeanMapper;
import com.quanovio.plugin.mapper.AbilityProvideOauthMapper;
import com.quanovio.plugin.model.bo.req.AbilityProvideOauth2ReqBo;
import com.quanovio.plugin.model.bo.req.Oauth2ModifyUserReqBo;
import com.quanovio.plugin.model.bo.req.Oauth2addUserReqBo;
import com.quanovio.plugin.model.bo.req.RefreshTokenReqBo;
import com.quanovio.plugin.model.bo.rsp.AbilityProvideOauth2RspBo;
import com.quanovio.plugin.model.bo.rsp.Oauth2ModifyUserRspBo;
import com.quanovio.plugin.model.bo.rsp.Oauth2addUserRspBo;
import com.quanovio.plugin.model.bo.rsp.RefreshTokenRspBo;
import com.quanovio.plugin.model.po.AbilityProvideOauthPo;
import com.quanovio.plugin.service.Oauth2PluginUserService;
import com.quanovio.plugin.utils.Sequence;
import com.quanovio.portalcommon.api.AppAPI;
import com.quanovio.portalcommon.model.AppBO;
import com.quanovio.portalcommon.model.bo.RspBO;
import com.quanovio.portalcommon.model.page.RspPage;
import com.quanovio.portalcommon.util.DateUtil;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;

/**
 * 插件用户 实现类
 **/
@Service
public class Oauth2PluginUserServiceImpl implements Oauth2PluginUserService {
    private static final Logger log = LoggerFactory.getLogger(Oauth2PluginUserServiceImpl.class);

    /**
     * Backs every account read and write; selectByAllOne serves both the duplicate and existence
     * checks and the reload of a row after an update.
     */
    @Resource
    private AbilityProvideOauthMapper abilityProvideOauthMapper;
    /**
     * Holds issued tokens keyed "atp-<clusterId>-<token>", with the client id as value and a TTL
     * in seconds.
     */
    @Autowired
    private CacheClient cacheClient;
    /**
     * Remote app service; every call passes or looks up the app whose app code equals the
     * account's client id.
     */
    @Autowired
    private AppAPI appApi;
    /**
     * Resolves the logged-in user's tenant id, which the app lookups by app code need.
     */
    @Resource
    private AuthorityService authorityService;
    /**
     * 是否启用添加用户功能
     */
    @Value("${ability.oauth.add.enabled:true}")
    private Boolean addUserEnabled;
    /**
     * 刷新间隔 老token多久过期
     */
    @Value("${ability.oauth.refresh.offset:60}")
    private int refreshOffset;
    /**
     * 标准刷新间隔 不在次间隔拒绝刷新
     */
    @Value("${ability.oauth.refresh.stand.time:30}")
    private int reqRefreshStandTime;

    /**
     * 创建 插件用户
     *
     * @param reqBo 参数
     * @return 返回包装给前台信息
     */
    @Override
    public Oauth2addUserRspBo addUser(Oauth2addUserReqBo reqBo) {
        // Any exception in this block, including the disabled switch and the duplicate check, ends
        // in the outer catch. It comes back as code 9999 with the exception message in result and
        // is never thrown to the caller.
        try {
            // ability.oauth.add.enabled defaults to true; only an explicit false stops creation
            // here.
            if (Boolean.FALSE.equals(addUserEnabled)) {
                throw new ZTBusinessException("用户创建异常");
            }
            AbilityProvideOauthPo addPo = new AbilityProvideOauthPo();
            // This generated id is the primary key that modifyUserPassword, checkOut, checkIn and
            // deleteUser later receive as oauthId.
            addPo.setOauthId(String.valueOf(Sequence.nextId()));
            addPo.setUsername(reqBo.getUsername());
            addPo.setClientId(reqBo.getClientId());
            addPo.setClusterId(reqBo.getClusterId());

            // Hutool's randomInt excludes the upper bound, so the secret is 9 or 10 characters
            // long.
            @SuppressWarnings("AlibabaAvoidRandomUsage")
            int randInt = RandomUtil.randomInt(9, 11);
            String clientSecret = randomSecret(randInt);

            // SM4 needs a 16-byte key, so the secret, cluster id and username are joined, cut to
            // their first 16 characters and left-padded with @ if shorter. Example: secret
            // abcdefghi (9 chars), cluster 7 and user bob join to abcdefghi7bob (13 chars), giving
            // the key @@@abcdefghi7bob. With longer names the end of the username is dropped. The
            // 16 characters make 16 UTF-8 bytes when they are ASCII.
            String clientSecretReal = StringUtils.leftPad(StringUtils.left((clientSecret + reqBo.getClusterId() + reqBo.getUsername()), 16), 16, "@");
            SymmetricCrypto sm4 = SmUtil.sm4(clientSecretReal.getBytes(CharsetUtil.CHARSET_UTF_8));
            // The stored password is this hex ciphertext. accessToken and modifyUserPassword
            // re-encrypt a plain password with the same key and compare hex strings, so the key
            // derivation must stay identical in all three places.
            String password = sm4.encryptHex(reqBo.getPassword());

            addPo.setPassword(password);
            // The plain secret is stored so later calls can rebuild the key, and so accessToken
            // can match it against the decrypted value the client sends.
            addPo.setClientSecret(clientSecret);
            // Token lifetime in seconds, kept as a string: 86400, one day. accessToken multiplies
            // it by 1000 for the JWT and uses it directly as the cache TTL.
            addPo.setAccessTokenValidity(String.valueOf(60 * 60 * 24));
            // 1 marks the account as checked in, which accessToken requires when it looks the
            // account up.
            addPo.setStartSwitch(1);

            AbilityProvideOauthPo judgePo = new AbilityProvideOauthPo();
            judgePo.setUsername(reqBo.getUsername());
            judgePo.setClientId(reqBo.getClientId());
            judgePo.setClusterId(reqBo.getClusterId());

            // The duplicate check matches username, client id and cluster id together, so the same
            // username may exist under another client or cluster.
            judgePo = abilityProvideOauthMapper.selectByAllOne(judgePo);
            if (!ObjectUtils.isEmpty(judgePo)) {
                throw new ZTBusinessException("用户已经存在！");
            }
            abilityProvideOauthMapper.insert(addPo);
            Oauth2addUserRspBo rspBo = new Oauth2addUserRspBo();
            rspBo.setSuccess(Boolean.TRUE);
            rspBo.setResultCode("0000");
            rspBo.setResultMessage("用户创建成功");
            // The generated client secret is returned only here; the caller needs it to request
            // tokens.
            rspBo.setResult(clientSecret);

            // 尝试同步创建订购应用
            try {
                // 查询是否已经存在
                RspBO<Boolean> checkAppCode = appApi.checkAppCode(null, reqBo.getClientId());
                // A TRUE answer is taken to mean no app uses this client id yet, so one is
                // registered. Any other answer, including null data, is reported as an existing
                // app.
                if (Boolean.TRUE.equals(checkAppCode.getData())) {
                    // 不存在 创建应用
                    JSONObject addAppUserJson = getAddAppUser(reqBo);
                    RspBO<Boolean> addResult = appApi.appRegiste(addAppUserJson);
                    if (Boolean.TRUE.equals(addResult.getData())) {
                        rspBo.setResultMessage(rspBo.getResultMessage() + ",订购应用创建完成");
                    } else {
                        rspBo.setResultMessage(rspBo.getResultMessage() + ",订购应用创建失败");
                    }
                } else {
                    rspBo.setResultMessage(rspBo.getResultMessage() + ",订购应用已存在！");
                }
            } catch (Exception e) {
                // App sync failures do not undo the inserted account; the error is only appended
                // to the success message.
                log.error(e.getMessage(), e);
                rspBo.setResultMessage(rspBo.getResultMessage() + ",订购应用创建失败！" + e.getMessage());
            }

            return rspBo;
        } catch (Exception e) {
            Oauth2addUserRspBo rspBo = new Oauth2addUserRspBo();
            rspBo.setSuccess(Boolean.FALSE);
            rspBo.setResultCode("9999");
            rspBo.setResultMessage("创建失败");
            rspBo.setResult(e.getMessage());
            return rspBo;
        }
    }

    /**
     * 使用安全随机数生成客户端密钥
     */
    private static String randomSecret(int length) {
        // Each character is drawn with SecureRandom from Hutool's BASE_CHAR_NUMBER alphabet; a
        // length of 0 gives an empty string.
        SecureRandom secureRandom = new SecureRandom();
        StringBuilder secret = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            secret.append(RandomUtil.BASE_CHAR_NUMBER.charAt(secureRandom.nextInt(RandomUtil.BASE_CHAR_NUMBER.length())));
        }
        return secret.toString();
    }

    /**
     * Builds the appRegiste payload. appCode is the client id, which is how selectUserList,
     * checkIn, checkOut and deleteUser later find this app, and appName is the username. The other
     * fields are fixed values, including default text for the five extension columns.
     */
    private static JSONObject getAddAppUser(Oauth2addUserReqBo reqBo) {
        JSONObject addAppUserJson = new JSONObject();
        addAppUserJson.put("appCode", reqBo.getClientId());
        addAppUserJson.put("appContact", "Oauth2插件");
        addAppUserJson.put("appName", reqBo.getUsername());
        addAppUserJson.put("appPhone", "12345678900");
        addAppUserJson.put("isProvider", "0");
        addAppUserJson.put("remark", "创建订购用户");
        JSONObject appExtColumnReqBo = new JSONObject();
        appExtColumnReqBo.put("appFive", "默认");
        appExtColumnReqBo.put("appFour", "默认");
        appExtColumnReqBo.put("appOne", "默认");
        appExtColumnReqBo.put("appThree", "默认");
        appExtColumnReqBo.put("appTwo", "默认");
        addAppUserJson.put("appExtColumnReqBO", appExtColumnReqBo);
        return addAppUserJson;
    }

    /**
     * 换新token
     *
     * @param reqBo 参数
     * @return 返回包装给前台信息
     */
    @Override
    public RefreshTokenRspBo accessToken(RefreshTokenReqBo reqBo) {
        // Checks run in order: timestamp window, then lookup by decrypted secret, then password
        // comparison. Each failure returns code 9999 before any token is written or cached.
        try {
            // checkTime rejects a timestamp more than reqRefreshStandTime minutes (default 30)
            // away from now.
            if (Boolean.FALSE.equals(checkTime(reqBo))) {
                throw new ZTBusinessException("时间戳已过期！");
            }
            AbilityProvideOauthPo abilityProvideOauthPo = new AbilityProvideOauthPo();
            abilityProvideOauthPo.setUsername(reqBo.getUserName());
            abilityProvideOauthPo.setClientId(reqBo.getClientId());
            // Only checked-in accounts (startSwitch 1) match, so a checked-out account gets the
            // user-not-found reply.
            abilityProvideOauthPo.setStartSwitch(1);

            // The client encrypts its secret and password with an SM4 key made from its own
            // timestamp with colons and spaces removed. A yyyy-MM-dd HH:mm:ss value becomes
            // yyyy-MM-ddHHmmss, which is 16 characters.
            String timeFormat = reqBo.getTimestamp().replace(":", "").replace(" ", "");
            SymmetricCrypto sm4 = SmUtil.sm4(timeFormat.getBytes(CharsetUtil.CHARSET_UTF_8));
            String clientSecret = sm4.decryptStr(reqBo.getClientSecret(), CharsetUtil.CHARSET_UTF_8);
            abilityProvideOauthPo.setClientSecret(clientSecret);

            // The query matches on the decrypted secret itself, so a wrong secret finds no row.
            abilityProvideOauthPo = abilityProvideOauthMapper.selectByAllOne(abilityProvideOauthPo);
            if (ObjectUtils.isEmpty(abilityProvideOauthPo)) {
                RefreshTokenRspBo rspBo = new RefreshTokenRspBo();
                rspBo.setSuccess(Boolean.FALSE);
                rspBo.setResultCode("9999");
                rspBo.setResultMessage("用户不存在！");
                return rspBo;
            }

            // The same timestamp key decrypts the password, which is then re-encrypted with the
            // account key and compared with the stored hex.
            String password = sm4.decryptStr(reqBo.getUserPassword(), CharsetUtil.CHARSET_UTF_8);
            // Uses the cluster id from the found row, not from the request, so the key matches the
            // one addUser built.
            String clientSecretReal = StringUtils.leftPad(StringUtils.left((clientSecret + abilityProvideOauthPo.getClusterId() + reqBo.getUserName()), 16), 16, "@");
            SymmetricCrypto clientSecretSm4 = SmUtil.sm4(clientSecretReal.getBytes(CharsetUtil.CHARSET_UTF_8));
            if (!abilityProvideOauthPo.getPassword().equals(clientSecretSm4.encryptHex(password, CharsetUtil.CHARSET_UTF_8))) {
                RefreshTokenRspBo rspBo = new RefreshTokenRspBo();
                rspBo.setSuccess(Boolean.FALSE);
                rspBo.setResultCode("9999");
                rspBo.setResultMessage("鉴权失败！");
                return rspBo;
            }

            List<String> roles = new ArrayList<>();
            roles.add(reqBo.getClientId());
            // The JWT carries the client id as its only role and is signed with the client secret.
            // It lives accessTokenValidity seconds times 1000 ms, e.g. 86400 s gives 86,400,000
            // ms.
            String token = createToken(reqBo.getUserName(), clientSecret, roles, Long.parseLong(abilityProvideOauthPo.getAccessTokenValidity()) * 1000);

            AbilityProvideOauthPo tokenPo = new AbilityProvideOauthPo();
            tokenPo.setOauthId(abilityProvideOauthPo.getOauthId());
            tokenPo.setAccessToken(token);
            // The selective update writes only the new token. abilityProvideOauthPo still holds
            // the previous token, which the next step needs.
            abilityProvideOauthMapper.updateByPrimaryKeySelective(tokenPo);

            // The old key is built from the row read before the update, so it names the token
            // being replaced.
            String oldToken = "atp-" + abilityProvideOauthPo.getClusterId() + "-" + abilityProvideOauthPo.getAccessToken();
            // 交换历史token时间 刷新
            Object obj = cacheClient.get(oldToken);
            // Only a still-cached old token has its TTL reset, to refreshOffset seconds (default
            // 60); this can shorten or lengthen what it had left. An expired one is left alone.
            if (!ObjectUtils.isEmpty(obj)) {
                cacheClient.expire(oldToken, refreshOffset);
                log.info("用户：{} 历史token  {}s后失效...", reqBo.getUserName(), refreshOffset);
            }

            String tokenKey = "atp-" + abilityProvideOauthPo.getClusterId() + "-" + token;
            // The new token is cached for accessTokenValidity seconds, matching the JWT expiry.
            cacheClient.set(tokenKey, reqBo.getClientId(), Integer.parseInt(abilityProvideOauthPo.getAccessTokenValidity()));

            RefreshTokenRspBo rspBo = new RefreshTokenRspBo();
            rspBo.setSuccess(Boolean.TRUE);
            rspBo.setResultCode("0000");
            rspBo.setResultMessage("刷新成功");

            RefreshTokenRspBo.TokenRspBO tokenRspBo = new RefreshTokenRspBo.TokenRspBO();
            tokenRspBo.setAccess_token(token);
            // The same JWT is returned as both access and refresh token.
            tokenRspBo.setRefresh_token(token);
            tokenRspBo.setTime(DateUtil.getCurrentDateTime());
            tokenRspBo.setExpires_in(Long.parseLong(abilityProvideOauthPo.getAccessTokenValidity()));
            rspBo.setResult(tokenRspBo);

            return rspBo;
        } catch (ZTBusinessException zte) {
            // Business exceptions, such as the expired timestamp, return their own message; any
            // other exception returns a generic message.
            log.error(zte.getMessage(), zte);
            RefreshTokenRspBo rspBo = new RefreshTokenRspBo();
            rspBo.setSuccess(Boolean.FALSE);
            rspBo.setResultCode("9999");
            rspBo.setResultMessage(zte.getMessage());

            return rspBo;
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            RefreshTokenRspBo rspBo = new RefreshTokenRspBo();
            rspBo.setSuccess(Boolean.FALSE);
            rspBo.setResultCode("9999");
            rspBo.setResultMessage("系统异常!");

            return rspBo;
        }
    }

    /**
     * 查询用户列表
     *
     * @param reqBo 查询参数
     * @return 列表
     */
    @Override
    public RspBO<RspPage<AbilityProvideOauth2RspBo>> selectUserList(AbilityProvideOauth2ReqBo reqBo) {
        // 查询tenantId
        AuthorityUserInfoBO authorityUserInfoBO = authorityService.getUserInfoByUserId(UserHolder.getUserId());
        Long tenantId = Long.valueOf(authorityUserInfoBO.getTenantId());

        StringBuilder order = new StringBuilder();
        // The sort column is used only if it looks like an identifier (letter or underscore first,
        // then letters, digits, underscores or dots). The direction is used only if it is ASC or
        // DESC in any case. Example: USERNAME with desc gives "USERNAME desc". "user name", with
        // its space, fails the check and the default CREATED_TIME DESC applies. A valid column
        // with no direction is used alone.
        if (reqBo.getSortName() != null && reqBo.getSortName().matches("[A-Za-z_][A-Za-z0-9_.]*")) {
            order.append(reqBo.getSortName());
            if ("ASC".equalsIgnoreCase(reqBo.getSortOrder()) || "DESC".equalsIgnoreCase(reqBo.getSortOrder())) {
                order.append(" ");
                order.append(reqBo.getSortOrder());
            }
        } else {
            order.append("CREATED_TIME DESC");
        }

        // PageHelper applies page and order to the next mapper query on this thread, so
        // selectByAll must be the first query after this call. page.getTotal() is filled by that
        // query.
        Page<AbilityProvideOauth2RspBo> page = PageMethod.startPage(reqBo.getPageNo(), reqBo.getPageSize(), order.toString());

        AbilityProvideOauthPo po = BeanMapper.map(reqBo, AbilityProvideOauthPo.class);
        // Filters come from the request fields that BeanMapper copies onto the entity.
        List<AbilityProvideOauthPo> abilityProvideOauthPoList = abilityProvideOauthMapper.selectByAll(po);
        List<AbilityProvideOauth2RspBo> rspList = BeanMapper.mapList(abilityProvideOauthPoList, AbilityProvideOauth2RspBo.class);
        rspList.forEach(abilityProvideOauth2RspBo -> {
            // Same key format accessToken writes. A missing entry marks the token expired;
            // otherwise the remaining TTL in seconds is shown.
            String token = "atp-" + abilityProvideOauth2RspBo.getClusterId() + "-" + abilityProvideOauth2RspBo.getAccessToken();
            if (ObjectUtils.isEmpty(cacheClient.get(token))) {
                abilityProvideOauth2RspBo.setAccessTokenExpiresIn("已失效");
            } else {
                abilityProvideOauth2RspBo.setAccessTokenExpiresIn(cacheClient.getExpireTimeByKey(token) + "(秒)");
            }
            abilityProvideOauth2RspBo.setAppCode(abilityProvideOauth2RspBo.getClientId());

            // 获取appId
            AppBO appBo = appApi.queryAppByAppCode(tenantId, abilityProvideOauth2RspBo.getClientId());
            // Each row costs one remote app lookup; rows without a linked app keep a null appId.
            if (!ObjectUtils.isEmpty(appBo)) {
                abilityProvideOauth2RspBo.setAppId(appBo.getAppId());
            }
        });

        RspPage<AbilityProvideOauth2RspBo> rspPage = new RspPage<AbilityProvideOauth2RspBo>(reqBo.getPageSize(), reqBo.getPageNo(), rspList, page.getTotal());
        return RspBO.success(rspPage);
    }

    /**
     * 修改用户密码
     *
     * @param reqBo 密码参数
     * @return 返回结果
     */
    @Override
    public Oauth2ModifyUserRspBo modifyUserPassword(Oauth2ModifyUserReqBo reqBo) {
        // checkAuthId throws for an unknown id. That exception, like the mismatch below,
        // propagates to the caller instead of becoming a failure reply.
        AbilityProvideOauthPo judgePo = checkAuthId(reqBo.getOauthId());
        // Rebuilds the addUser key from the stored secret, cluster id and username, so the new
        // password is encrypted under the key accessToken will use.
        String clientSecretReal = StringUtils.leftPad(StringUtils.left((judgePo.getClientSecret() + judgePo.getClusterId() + judgePo.getUsername()), 16), 16, "@");
        SymmetricCrypto sm4 = SmUtil.sm4(clientSecretReal.getBytes(CharsetUtil.CHARSET_UTF_8));
        String password = sm4.encryptHex(reqBo.getOldPassword());
        // The old password is verified by encrypting it and comparing hex, which relies on the
        // same input and key giving the same ciphertext.
        if (!Objects.equals(password, judgePo.getPassword())) {
            throw new ZTBusinessException("历史密码不一致！");
        }
        password = sm4.encryptHex(reqBo.getNewPassword());

        AbilityProvideOauthPo modifyPo = new AbilityProvideOauthPo();
        modifyPo.setOauthId(reqBo.getOauthId());
        // Only the password column changes; the secret and token stay, so the cached token is
        // untouched.
        modifyPo.setPassword(password);

        abilityProvideOauthMapper.updateByPrimaryKeySelective(modifyPo);

        Oauth2ModifyUserRspBo rspBo = new Oauth2ModifyUserRspBo();
        rspBo.setSuccess(Boolean.TRUE);
        rspBo.setResultCode("0000");
        rspBo.setResultMessage("密码修改成功");

        return rspBo;
    }

    /**
     * 签退用户账号
     *
     * @param reqBo 账号参数
     * @return 返回结果
     */
    @Override
    public RspBO<String> checkOut(Oauth2ModifyUserReqBo reqBo) {
        // An unknown id throws here, before any update or cache change.
        checkAuthId(reqBo.getOauthId());

        // 查询tenantId
        AuthorityUserInfoBO authorityUserInfoBO = authorityService.getUserInfoByUserId(UserHolder.getUserId());
        Long tenantId = Long.valueOf(authorityUserInfoBO.getTenantId());

        AbilityProvideOauthPo modifyPo = new AbilityProvideOauthPo();
        modifyPo.setOauthId(reqBo.getOauthId());
        modifyPo.setStartSwitch(0);
        // The status is written before the reload because the reload filters on oauthId and
        // startSwitch 0.
        abilityProvideOauthMapper.updateByPrimaryKeySelective(modifyPo);
        modifyPo = abilityProvideOauthMapper.selectByAllOne(modifyPo);
        String token = "atp-" + modifyPo.getClusterId() + "-" + modifyPo.getAccessToken();
        // Removes only the latest token's cache entry; an older token still inside its
        // refreshOffset window has a different key and is not touched.
        cacheClient.delete(token);

        // 更新订购应用状态
        AppBO appBo = appApi.queryAppByAppCode(tenantId, modifyPo.getClientId());
        // If the tenant has no app with this client id, only the account is switched off.
        if (!ObjectUtils.isEmpty(appBo)) {
            List<Long> appIds = new ArrayList<>();
            appIds.add(appBo.getAppId());
            RspBO<Boolean> updateAttendOutRsp = appApi.updateAttendOut(appIds);
            log.info("用户订购应用签退 {}", updateAttendOutRsp);
        }

        return RspBO.success("签退成功");
    }

    /**
     * 签到用户账号
     *
     * @param reqBo 账号参数
     * @return 返回结果
     */
    @Override
    public RspBO<String> checkIn(Oauth2ModifyUserReqBo reqBo) {
        checkAuthId(reqBo.getOauthId());

        // 查询tenantId
        AuthorityUserInfoBO authorityUserInfoBO = authorityService.getUserInfoByUserId(UserHolder.getUserId());
        Long tenantId = Long.valueOf(authorityUserInfoBO.getTenantId());

        AbilityProvideOauthPo modifyPo = new AbilityProvideOauthPo();
        modifyPo.setOauthId(reqBo.getOauthId());
        // Setting 1 lets accessToken find the account again. No token is cached here, so the
        // client must request a new one.
        modifyPo.setStartSwitch(1);
        abilityProvideOauthMapper.updateByPrimaryKeySelective(modifyPo);
        // The reload filters on the startSwitch 1 just written and supplies the client id for the
        // app lookup.
        modifyPo = abilityProvideOauthMapper.selectByAllOne(modifyPo);

        // 更新订购应用状态
        AppBO appBo = appApi.queryAppByAppCode(tenantId, modifyPo.getClientId());
        if (!ObjectUtils.isEmpty(appBo)) {
            List<Long> appIds = new ArrayList<>();
            appIds.add(appBo.getAppId());
            RspBO<Boolean> updateAttendInRsp = appApi.updateAttendIn(appIds);
            log.info("用户订购应用签到 {}", updateAttendInRsp);
        }

        return RspBO.success("签到成功");
    }

    /**
     * 删除用户信息
     *
     * @param reqBo 用户账号参数
     * @return 返回结果
     */
    @Override
    public RspBO<String> deleteUser(Oauth2ModifyUserReqBo reqBo) {
        // 查询tenantId
        AuthorityUserInfoBO authorityUserInfoBO = authorityService.getUserInfoByUserId(UserHolder.getUserId());
        Long tenantId = Long.valueOf(authorityUserInfoBO.getTenantId());

        AbilityProvideOauthPo modifyPo = checkAuthId(reqBo.getOauthId());
        // Only checked-out accounts (startSwitch 0) may be deleted; any other value returns an
        // error reply with nothing changed.
        if (!Objects.equals(modifyPo.getStartSwitch(), 0)) {
            return RspBO.error("非签退状态不允许删除");
        }

        AppBO appBo = appApi.queryAppByAppCode(tenantId, modifyPo.getClientId());
        if (!ObjectUtils.isEmpty(appBo)) {
            JSONObject qryAppSubscribeListReq = new JSONObject();
            // Page 1 with Integer.MAX_VALUE as page size asks for every subscription of the app in
            // one call.
            qryAppSubscribeListReq.put("pageNo", 1);
            qryAppSubscribeListReq.put("pageSize", Integer.MAX_VALUE);
            qryAppSubscribeListReq.put("appId", appBo.getAppId());
            // 用户订购能力退订
            List<JSONObject> qryAppSubscribeListRspPage = appApi.qryAppSubscribeListPageByCond(qryAppSubscribeListReq);

            List<JSONObject> deleteAppSubscribeList = new ArrayList<>();

            // Each subscription is reduced to the two keys deleteAppSubscribe takes.
            qryAppSubscribeListRspPage.forEach(qryAppSubscribeRspBo -> {
                JSONObject one = new JSONObject();
                one.put("abilityAppId", qryAppSubscribeRspBo.get("abilityAppId"));
                one.put("subscribeDeployId", qryAppSubscribeRspBo.get("subscribeDeployId"));
                deleteAppSubscribeList.add(one);
            });

            // Subscriptions are removed before the app itself, and the unsubscribe call is skipped
            // when there are none.
            if (!CollectionUtils.isEmpty(deleteAppSubscribeList)) {
                RspBO<Boolean> rsp = appApi.deleteAppSubscribe(deleteAppSubscribeList);
                log.info("用户订购能力退订 {}", rsp);
            }

            // 用户订购应用删除
            RspBO<Boolean> deleteAppRsp = appApi.deleteApp(appBo.getAppId());
            log.info("用户订购应用删除 {}", deleteAppRsp);
        }

        // The row is deleted last whatever the app calls returned; their results are only logged.
        abilityProvideOauthMapper.deleteByPrimaryKey(reqBo.getOauthId());
        return RspBO.success("删除用户成功");
    }

    /**
     * Sets the username as subject, a roles claim, issued-at now and expiry now plus validityInMs,
     * then signs HS256 with secretKey.
     */
    private String createToken(String username, String secretKey, List<String> roles, long validityInMs) {
        Claims claims = Jwts.claims().setSubject(username);
        claims.put("roles", roles);
        Date now = new Date();
        Date validity = new Date(now.getTime() + validityInMs);
        return Jwts.builder()
                .setClaims(claims)
                .setIssuedAt(now)
                .setExpiration(validity)
                .signWith(SignatureAlgorithm.HS256, secretKey)
                .compact();
    }

    /**
     * Hutool's between gives the absolute gap in whole minutes, so past and future timestamps are
     * both limited. With the default 30, a 30 min 59 s gap counts as 30 and passes, while 31 min
     * fails. An unparseable timestamp throws from parse.
     */
    private Boolean checkTime(RefreshTokenReqBo reqBo) {
        Date reqTime = cn.hutool.core.date.DateUtil.parse(reqBo.getTimestamp());
        Date nowTime = new Date();
        long minute = cn.hutool.core.date.DateUtil.between(reqTime, nowTime, DateUnit.MINUTE);
        return minute > reqRefreshStandTime ? Boolean.FALSE : Boolean.TRUE;
    }

    /**
     * Looks the account up by oauthId alone and returns the full row for callers to use; an
     * unknown id throws ZTBusinessException.
     */
    private AbilityProvideOauthPo checkAuthId(String oauthId) {
        AbilityProvideOauthPo judgePo = new AbilityProvideOauthPo();
        judgePo.setOauthId(oauthId);
        judgePo = abilityProvideOauthMapper.selectByAllOne(judgePo);
        if (ObjectUtils.isEmpty(judgePo)) {
            throw new ZTBusinessException("账号查询异常！");
        }
        return judgePo;
    }
}
