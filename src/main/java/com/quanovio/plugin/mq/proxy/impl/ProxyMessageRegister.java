/*
 * Spring calls startup once the properties and context are set. It resolves one strategy and turns
 * each ProxyMessageConsumer bean into a ConsumerRegisterInfo whose consumer set holds a single
 * proxy wrapper. It then finds a register that supports the strategy, registers and starts it, and
 * keeps it. shutdown stops the kept registers. The wrapper proxy answers needWrapper itself and
 * forwards every other call to the consumer, so a consumer's exceptions reach MQUtils.consume as
 * they were thrown.
 */
package com.quanovio.plugin.mq.proxy.impl;

import com.quanovio.plugin.mq.proxy.ProxyMessageConsumer;
import com.quanovio.plugin.mq.proxy.config.ApolloConfigVO;
import com.quanovio.plugin.mq.proxy.constants.LogUtils;
import com.quanovio.plugin.mq.proxy.constants.MessageConfigUtils;
import com.quanovio.plugin.mq.proxy.constants.Strategy;
import com.quanovio.plugin.mq.proxy.ext.aliyunmq.AliyunMqMessageConsumerRegister;
import com.quanovio.plugin.mq.proxy.ext.defaultmq.DefaultMqMessageConsumerRegister;
import com.quanovio.plugin.mq.proxy.ext.rabbitmq.RabbitMQMessageConsumerRegister;
import com.quanovio.plugin.mq.proxy.ext.redismq.RedisMQMessageConsumerRegister;
import com.quanovio.plugin.mq.proxy.ext.rocketmq.RocketMqMessageConsumerRegister;
import com.quanovio.plugin.mq.proxy.ext.sofamq.SofaMqMessageConsumerRegister;
import com.quanovio.plugin.mq.proxy.ext.tonglkq.TongLKQMessageConsumerRegister;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.util.StringUtils;

/**
 * Registers every {@link ProxyMessageConsumer} bean with the consumer register of the strategy (mq.strategy; empty
 * is RocketMQ, and DefaultMQ when mq.enable is false). A register keeps one consumer's state, so each consumer gets
 * its own.
 */
public class ProxyMessageRegister implements ApplicationContextAware {

    private static final Logger logger = LoggerFactory.getLogger(ProxyMessageRegister.class);

    /**
     * Order matters because newRegister takes the first register whose support accepts the
     * strategy. Each lookup builds fresh candidates, and the ones that do not match are discarded.
     */
    private static final List<Supplier<MQRegister>> REGISTERS = Arrays.asList(RocketMqMessageConsumerRegister::new,
            AliyunMqMessageConsumerRegister::new, RedisMQMessageConsumerRegister::new, RabbitMQMessageConsumerRegister::new,
            SofaMqMessageConsumerRegister::new, TongLKQMessageConsumerRegister::new, DefaultMqMessageConsumerRegister::new);

    private String strategy;

    private String enable;

    private ApplicationContext applicationContext;

    /**
     * Only registers that have started are kept here. shutdown works through them in the same
     * order.
     */
    private final List<MQRegister> registers = new ArrayList<>();

    public void setStrategy(String strategy) {
        this.strategy = strategy;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) {
        this.applicationContext = applicationContext;
    }

    public void startup() {
        String usedStrategy = MessageConfigUtils.isDisable(enable) ? Strategy.DEFAULT_MQ
                : (StringUtils.hasText(strategy) ? strategy : Strategy.ROCKET_MQ);
        // The ApolloConfigVO bean must exist. Spring's getBean throws if it is missing, and then
        // no consumer is registered.
        ApolloConfigVO apolloConfigVO = applicationContext.getBean(ApolloConfigVO.class);
        for (ProxyMessageConsumer consumer : applicationContext.getBeansOfType(ProxyMessageConsumer.class).values()) {
            Set<String> tags = new HashSet<>();
            // Duplicate tags are dropped, and a "*" collapses the set to {"*"}.
            ProxyProducerFactoryBean.trans2TagSet(tags, consumer.getTags());
            ConsumerRegisterInfo cri = new ConsumerRegisterInfo(consumer.getId(), consumer.getSubject(), tags,
                    consumer.supportMessageTypes(), Collections.singleton(wrap(consumer)), consumer.getProperties(),
                    consumer.getQueueName());
            MQRegister register = newRegister(usedStrategy);
            if (register instanceof ApplicationContextAware) {
                ((ApplicationContextAware) register).setApplicationContext(applicationContext);
            }
            // register, then startup, then add. If startup throws, that register is not kept and
            // the consumers after it are never registered.
            register.register(cri, apolloConfigVO);
            register.startup();
            registers.add(register);
            LogUtils.info(logger, "registered consumer [" + consumer.getId() + "] on " + usedStrategy, consumer.getSubject(), tags);
        }
    }

    public void shutdown() {
        registers.forEach(MQRegister::shutdown);
        // Clearing the list makes a second shutdown call do nothing.
        registers.clear();
    }

    private static MQRegister newRegister(String strategy) {
        for (Supplier<MQRegister> supplier : REGISTERS) {
            MQRegister register = supplier.get();
            if (register.support(strategy)) {
                return register;
            }
        }
        // Reached when no register in REGISTERS accepts the strategy. The exception escapes
        // startup and fails the bean's init.
        throw new IllegalStateException("mq.strategy[" + strategy + "] unsupported");
    }

    /**
     * The consumer as it is, plus needWrapper: whether it takes this subject and tag.
     */
    private static IProxyMessageConsumerWrapper wrap(ProxyMessageConsumer consumer) {
        return (IProxyMessageConsumerWrapper) Proxy.newProxyInstance(ProxyMessageRegister.class.getClassLoader(),
                new Class<?>[]{IProxyMessageConsumerWrapper.class}, (proxy, method, args) -> {
                    // needWrapper is answered here and never reaches the consumer. With subject
                    // "order" and tags ["a"], ("order","a") gives true and ("order","b") gives
                    // false. Tags ["*"] accept any tag of "order".
                    if ("needWrapper".equals(method.getName())) {
                        List<String> tags = consumer.getTags() == null ? Collections.emptyList() : Arrays.asList(consumer.getTags());
                        return consumer.getSubject().equals(args[0]) && (tags.contains("*") || tags.contains(args[1]));
                    }
                    try {
                        return method.invoke(consumer, args);
                    } catch (InvocationTargetException e) {
                        // Unwrapping the reflective wrapper lets callers see the consumer's own
                        // exception, such as the RuntimeException that MQUtils.consume catches.
                        throw e.getTargetException();
                    }
                });
    }
}
