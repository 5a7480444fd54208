/*
 * Holds one plugin route row as a mutable bean: two ids, two name strings, a logic string, a
 * priority and four argument strings. The setters store values unchecked and every field starts
 * null, priority included, since it is a boxed Integer. equals, hashCode and toString all cover
 * all ten fields in declaration order. equals consults the other side's canEqual so a subclass can
 * refuse equality, and hashCode mixes the same fields so equal objects hash alike.
 */
package com.quanovio.plugin.model.po;

import java.io.Serializable;

/**
 * 插件路由信息
 */
public class PluginRoutePO implements Serializable {

    /**
     * Stays 1 across field changes, so a stream written before a field was added still reads, with
     * that field null.
     */
    private static final long serialVersionUID = 1L;
    private Long routeId;

    private Long pluginId;

    private String routePluginName;

    private String routePluginEname;

    private String routeLogic;

    /**
     * Boxed, so it can be null, and unboxing it without a null check throws NullPointerException.
     */
    private Integer priority;

    /**
     * The four args fields are separate strings with no shared structure; each one feeds equals
     * and hashCode, so changing any of them changes the object's identity.
     */
    private String argsFirst;

    private String argsSecond;

    private String argsThird;

    private String argsFourth;

    public Long getRouteId() {
        return routeId;
    }

    public Long getPluginId() {
        return pluginId;
    }

    public String getRoutePluginName() {
        return routePluginName;
    }

    public String getRoutePluginEname() {
        return routePluginEname;
    }

    public String getRouteLogic() {
        return routeLogic;
    }

    /**
     * Returns the stored box unchanged, null included.
     */
    public Integer getPriority() {
        return priority;
    }

    public String getArgsFirst() {
        return argsFirst;
    }

    public String getArgsSecond() {
        return argsSecond;
    }

    public String getArgsThird() {
        return argsThird;
    }

    public String getArgsFourth() {
        return argsFourth;
    }

    public void setRouteId(final Long routeId) {
        this.routeId = routeId;
    }

    public void setPluginId(final Long pluginId) {
        this.pluginId = pluginId;
    }

    public void setRoutePluginName(final String routePluginName) {
        this.routePluginName = routePluginName;
    }

    public void setRoutePluginEname(final String routePluginEname) {
        this.routePluginEname = routePluginEname;
    }

    public void setRouteLogic(final String routeLogic) {
        this.routeLogic = routeLogic;
    }

    /**
     * Takes null or any int, negatives included; no range is enforced here.
     */
    public void setPriority(final Integer priority) {
        this.priority = priority;
    }

    public void setArgsFirst(final String argsFirst) {
        this.argsFirst = argsFirst;
    }

    public void setArgsSecond(final String argsSecond) {
        this.argsSecond = argsSecond;
    }

    public void setArgsThird(final String argsThird) {
        this.argsThird = argsThird;
    }

    public void setArgsFourth(final String argsFourth) {
        this.argsFourth = argsFourth;
    }

    /**
     * Ten null-safe comparisons in declaration order that fail fast on the first mismatch. routeId
     * counts like any other field, so two rows with the same content but different ids are
     * unequal, while two rows with identical values and null ids are equal.
     */
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof PluginRoutePO)) return false;
        final PluginRoutePO other = (PluginRoutePO) o;
        // Lets a subclass that narrows canEqual reject this comparison, so the result stays the
        // same whichever side equals is called on.
        if (!other.canEqual(this)) return false;
        final Object this$routeId = this.getRouteId();
        final Object other$routeId = other.getRouteId();
        if (this$routeId == null ? other$routeId != null : !this$routeId.equals(other$routeId)) return false;
        final Object this$pluginId = this.getPluginId();
        final Object other$pluginId = other.getPluginId();
        if (this$pluginId == null ? other$pluginId != null : !this$pluginId.equals(other$pluginId)) return false;
        final Object this$routePluginName = this.getRoutePluginName();
        final Object other$routePluginName = other.getRoutePluginName();
        if (this$routePluginName == null ? other$routePluginName != null : !this$routePluginName.equals(other$routePluginName))
            return false;
        final Object this$routePluginEname = this.getRoutePluginEname();
        final Object other$routePluginEname = other.getRoutePluginEname();
        if (this$routePluginEname == null ? other$routePluginEname != null : !this$routePluginEname.equals(other$routePluginEname))
            return false;
        final Object this$routeLogic = this.getRouteLogic();
        final Object other$routeLogic = other.getRouteLogic();
        if (this$routeLogic == null ? other$routeLogic != null : !this$routeLogic.equals(other$routeLogic))
            return false;
        // Integer.equals compares values rather than references, so two separately boxed 1000s are
        // still equal here, unlike with ==.
        final Object this$priority = this.getPriority();
        final Object other$priority = other.getPriority();
        if (this$priority == null ? other$priority != null : !this$priority.equals(other$priority)) return false;
        final Object this$argsFirst = this.getArgsFirst();
        final Object other$argsFirst = other.getArgsFirst();
        if (this$argsFirst == null ? other$argsFirst != null : !this$argsFirst.equals(other$argsFirst)) return false;
        final Object this$argsSecond = this.getArgsSecond();
        final Object other$argsSecond = other.getArgsSecond();
        if (this$argsSecond == null ? other$argsSecond != null : !this$argsSecond.equals(other$argsSecond))
            return false;
        final Object this$argsThird = this.getArgsThird();
        final Object other$argsThird = other.getArgsThird();
        if (this$argsThird == null ? other$argsThird != null : !this$argsThird.equals(other$argsThird)) return false;
        final Object this$argsFourth = this.getArgsFourth();
        final Object other$argsFourth = other.getArgsFourth();
        if (this$argsFourth == null ? other$argsFourth != null : !this$argsFourth.equals(other$argsFourth))
            return false;
        return true;
    }

    /**
     * Hook for equals: the argument's canEqual decides, so a subclass must override it together
     * with equals to keep equality symmetric.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof PluginRoutePO;
    }

    public int hashCode() {
        final int PRIME = 59;
        // With all ten fields null the int wraps several times and the result is 739008925; the
        // running value goes 437864549 after six steps, then 64204658, then 158117686 after the
        // ninth.
        int result = 1;
        final Object $routeId = this.getRouteId();
        result = result * PRIME + ($routeId == null ? 43 : $routeId.hashCode());
        final Object $pluginId = this.getPluginId();
        result = result * PRIME + ($pluginId == null ? 43 : $pluginId.hashCode());
        final Object $routePluginName = this.getRoutePluginName();
        result = result * PRIME + ($routePluginName == null ? 43 : $routePluginName.hashCode());
        final Object $routePluginEname = this.getRoutePluginEname();
        result = result * PRIME + ($routePluginEname == null ? 43 : $routePluginEname.hashCode());
        final Object $routeLogic = this.getRouteLogic();
        result = result * PRIME + ($routeLogic == null ? 43 : $routeLogic.hashCode());
        final Object $priority = this.getPriority();
        // Integer.hashCode is the value itself, so priority 43 and a null priority add the same
        // number at this step; equals still tells them apart.
        result = result * PRIME + ($priority == null ? 43 : $priority.hashCode());
        final Object $argsFirst = this.getArgsFirst();
        result = result * PRIME + ($argsFirst == null ? 43 : $argsFirst.hashCode());
        final Object $argsSecond = this.getArgsSecond();
        result = result * PRIME + ($argsSecond == null ? 43 : $argsSecond.hashCode());
        final Object $argsThird = this.getArgsThird();
        result = result * PRIME + ($argsThird == null ? 43 : $argsThird.hashCode());
        final Object $argsFourth = this.getArgsFourth();
        result = result * PRIME + ($argsFourth == null ? 43 : $argsFourth.hashCode());
        return result;
    }

    /**
     * Builds one line with all ten fields, strings printed raw, so a comma or parenthesis inside
     * an argument makes the text ambiguous to split back into fields.
     */
    public String toString() {
        return "PluginRoutePO(routeId=" + this.getRouteId() + ", pluginId=" + this.getPluginId() + ", routePluginName=" + this.getRoutePluginName() + ", routePluginEname=" + this.getRoutePluginEname() + ", routeLogic=" + this.getRouteLogic() + ", priority=" + this.getPriority() + ", argsFirst=" + this.getArgsFirst() + ", argsSecond=" + this.getArgsSecond() + ", argsThird=" + this.getArgsThird() + ", argsFourth=" + this.getArgsFourth() + ")";
    }
}
