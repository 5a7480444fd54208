/*
 * Bean holding remote-service settings, with every value kept as an unparsed, nullable string and
 * exposed through a getter and a setter. Equality and hashing use only four fields: consumer scan
 * path, provider scan path, version and group. Two instances that differ only in, say, timeout or
 * registry address therefore compare equal and share a hash. toString, by contrast, prints all
 * twenty fields.
 */
package com.quanovio.remote;

public class ServiceProperties {

    /**
     * 服务对外提供服务路径
     */
    private String providerScanPath;

    /**
     * 服务消费者需要消费的服务路径
     */
    private String consumerScanPath;

    /**
     * 应用名称
     */
    private String applicationName;

    /**
     * 注册中心地址
     */
    private String registryAddress;

    /**
     * 协议名称
     */
    private String protocolName;

    // dubbo port
    private String protocolPort;

    /**
     * dubbo 线程池类型
     */
    private String protocolThreadPool;

    /**
     * 线程池的线程数量
     */
    private String threadSize;

    /**
     * 启动延迟
     */
    private String delay;

    /**
     * 服务版本号
     */
    private String version;

    /**
     * 服务分组
     */
    private String group;

    /**
     * 服务重试次数
     */
    private String retries;

    /**
     * 超时时间
     */
    private String timeout;

    /**
     * 是否延迟加载
     */
    private String lazy;

    /**
     * Free text; nothing in this class checks it against any list of algorithm names.
     */
    private String loadBalance;

    /**
     * Kept as a string rather than a boolean, so any text or null can be stored and must be
     * interpreted by the reader of this value.
     */
    private String consumerCheck;

    /**
     * hsf 最大拉的数量
     */
    private String maxPoolSize;

    private String serializeType;

    /**
     * hsf target
     */
    private String hsfTarget;

    /**
     * HSF-Num
     */
    private String hsfNum;

    /**
     * Checks the four identity fields in a fixed order and returns false at the first mismatch. A
     * null argument fails the instanceof test and returns false. Because instanceof is used rather
     * than getClass, a subclass instance can compare equal to a base instance.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof ServiceProperties)) return false;
        final ServiceProperties other = (ServiceProperties) o;
        /*
         * for consumer service register
         */
        String thisParam = this.getConsumerScanPath();
        String otherParam = other.getConsumerScanPath();
        if (paramUnequal(thisParam, otherParam)) return false;
        /*
         * for provider service register
         */
        thisParam = this.getProviderScanPath();
        otherParam = other.getProviderScanPath();
        if (paramUnequal(thisParam, otherParam)) return false;
        /*
         * for version,group
         */
        thisParam = this.getVersion();
        otherParam = other.getVersion();
        if (paramUnequal(thisParam, otherParam)) return false;
        thisParam = this.getGroup();
        otherParam = other.getGroup();
        if (paramUnequal(thisParam, otherParam)) return false;
        return true;
    }

    /**
     * Null-safe inequality test. Two nulls count as equal, and null against a value counts as
     * unequal; otherwise String.equals decides. For example, ("1.0", "1.0") gives false, while
     * (null, "1.0") and ("1.0", "2.0") give true.
     */
    private boolean paramUnequal(String thisParam, String otherParam) {
        if (thisParam != null) {
            return !thisParam.equals(otherParam);
        } else {
            return otherParam != null;
        }
    }

    /**
     * Folds the same four fields that equals compares, so equal objects always get equal hashes. A
     * null field adds the constant 43 in place of its hash.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object consumerScanPath = this.getConsumerScanPath();
        // Starting from 1 with all four fields null, the running result goes 102, 6061, 357642 and
        // finally 21100921. With real string hashes the int multiplication can wrap silently,
        // which is harmless for hashing.
        result = result * PRIME + (consumerScanPath == null ? 43 : consumerScanPath.hashCode());
        final Object providerScanPath = this.getProviderScanPath();
        result = result * PRIME + (providerScanPath == null ? 43 : providerScanPath.hashCode());
        final Object version = this.getVersion();
        result = result * PRIME + (version == null ? 43 : version.hashCode());
        final Object group = this.getGroup();
        result = result * PRIME + (group == null ? 43 : group.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Lists every field in declaration order; a null field appears as the text null inside the
        // quotes.
        return "ServiceProperties{" +
                "providerScanPath='" + providerScanPath + '\'' +
                ", consumerScanPath='" + consumerScanPath + '\'' +
                ", applicationName='" + applicationName + '\'' +
                ", registryAddress='" + registryAddress + '\'' +
                ", protocolName='" + protocolName + '\'' +
                ", protocolPort='" + protocolPort + '\'' +
                ", protocolThreadPool='" + protocolThreadPool + '\'' +
                ", threadSize='" + threadSize + '\'' +
                ", delay='" + delay + '\'' +
                ", version='" + version + '\'' +
                ", group='" + group + '\'' +
                ", retries='" + retries + '\'' +
                ", timeout='" + timeout + '\'' +
                ", lazy='" + lazy + '\'' +
                ", loadBalance='" + loadBalance + '\'' +
                ", consumerCheck='" + consumerCheck + '\'' +
                ", maxPoolSize='" + maxPoolSize + '\'' +
                ", serializeType='" + serializeType + '\'' +
                ", hsfTarget='" + hsfTarget + '\'' +
                ", hsfNum='" + hsfNum + '\'' +
                '}';
    }

    public String getApplicationName() {
        return applicationName;
    }

    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }

    public String getRegistryAddress() {
        return registryAddress;
    }

    public void setRegistryAddress(String registryAddress) {
        this.registryAddress = registryAddress;
    }

    public String getProtocolName() {
        return protocolName;
    }

    public void setProtocolName(String protocolName) {
        this.protocolName = protocolName;
    }

    public String getProtocolPort() {
        return protocolPort;
    }

    public void setProtocolPort(String protocolPort) {
        this.protocolPort = protocolPort;
    }

    public String getProtocolThreadPool() {
        return protocolThreadPool;
    }

    public void setProtocolThreadPool(String protocolThreadPool) {
        this.protocolThreadPool = protocolThreadPool;
    }

    public String getThreadSize() {
        return threadSize;
    }

    public void setThreadSize(String threadSize) {
        this.threadSize = threadSize;
    }

    public String getDelay() {
        return delay;
    }

    public void setDelay(String delay) {
        this.delay = delay;
    }

    public String getVersion() {
        return version;
    }

    /**
     * Version, group and the two scan paths feed equals and hashCode. Changing any of them while
     * the object is a HashMap key or HashSet member leaves it filed under its old hash.
     */
    public void setVersion(String version) {
        this.version = version;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getRetries() {
        return retries;
    }

    public void setRetries(String retries) {
        this.retries = retries;
    }

    public String getTimeout() {
        return timeout;
    }

    public void setTimeout(String timeout) {
        this.timeout = timeout;
    }

    public String getLazy() {
        return lazy;
    }

    public void setLazy(String lazy) {
        this.lazy = lazy;
    }

    public String getLoadBalance() {
        return loadBalance;
    }

    public void setLoadBalance(String loadBalance) {
        this.loadBalance = loadBalance;
    }

    public String getConsumerCheck() {
        return consumerCheck;
    }

    public void setConsumerCheck(String consumerCheck) {
        this.consumerCheck = consumerCheck;
    }

    public String getMaxPoolSize() {
        return maxPoolSize;
    }

    public void setMaxPoolSize(String maxPoolSize) {
        this.maxPoolSize = maxPoolSize;
    }

    public String getSerializeType() {
        return serializeType;
    }

    public void setSerializeType(String serializeType) {
        this.serializeType = serializeType;
    }

    public String getHsfTarget() {
        return hsfTarget;
    }

    public void setHsfTarget(String hsfTarget) {
        this.hsfTarget = hsfTarget;
    }

    public String getHsfNum() {
        return hsfNum;
    }

    public void setHsfNum(String hsfNum) {
        this.hsfNum = hsfNum;
    }

    public String getProviderScanPath() {
        return providerScanPath;
    }

    /**
     * Changing this after the object is stored in a hash-based collection makes later lookups miss
     * it, since the scan path is part of the hash.
     */
    public void setProviderScanPath(String providerScanPath) {
        this.providerScanPath = providerScanPath;
    }

    public String getConsumerScanPath() {
        return consumerScanPath;
    }

    public void setConsumerScanPath(String consumerScanPath) {
        this.consumerScanPath = consumerScanPath;
    }

}
