/*
 * Holds the after-sales service order detail returned by a query, as a Jackson-bound bean whose
 * fields and setters carry the same JSON key, plus a nested list of tracking entries. Jackson
 * fills an instance through the annotated setters, and callers then read it through the getters.
 * equals, hashCode and toString each cover the same sixteen properties through those getters. The
 * nested ServiceTrackInfo type follows the same pattern for its four properties. Comparing,
 * hashing or printing a whole response therefore also does so for each track entry, through the
 * list's own methods.
 */
package com.quanovio.plugin.mock.api.order.bo.fjdm;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * 售后详情查询返回包体参数
 */
public class ServiceOrderRspBO {
    /**
     * 服务单号
     */
    @JsonProperty("serviceId")
    private String serviceId;
    /**
     * 客户期望 10退货 20换货 30维修
     */
    @JsonProperty("customerExpect")
    private Integer customerExpect;
    /**
     * 申请时间
     */
    @JsonProperty("applyTime")
    private String applyTime;
    /**
     * 对应的订单号
     */
    @JsonProperty("orderId")
    private String orderId;
    /**
     * 是否收到包裹: 0未收到, 1已收到
     */
    @JsonProperty("isHasPackage")
    private Integer isHasPackage;
    /**
     * 是否收到发票: 0未收到, 1已收到
     */
    @JsonProperty("isHasInvoice")
    private Integer isHasInvoice;
    /**
     * 是否需要检测报告: 0不需要, 1需要
     */
    @JsonProperty("isNeedDetectionReport")
    private Integer isNeedDetectionReport;
    /**
     * 返回客户上传的商品图片链接
     */
    @JsonProperty("questionPic")
    private String questionPic;
    /**
     * 服务单服务环节:10客户申请11客服待审核12客服审核超时21事业部审核22事业部审核超时30配件审核31配件审核超时32配件反审核42财务审核超时43财务已审核50现场处理51现场处理超时52现场驳回61完成72取消审核拒绝         81客服审核拒绝
     */
    @JsonProperty("serviceStep")
    private Integer serviceStep;
    /**
     * 服务单服务环节名称
     */
    @JsonProperty("serviceStepName")
    private String serviceStepName;
    /**
     * 批注
     */
    @JsonProperty("approveNotes")
    private String approveNotes;
    /**
     * 审核结果
     */
    @JsonProperty("approvedResult")
    private Integer approvedResult;
    /**
     * 审核结果名称
     */
    @JsonProperty("approvedResultName")
    private String approvedResultName;
    /**
     * 处理结果
     */
    @JsonProperty("processResult")
    private Integer processResult;
    /**
     * 处理结果名称
     */
    @JsonProperty("processResultName")
    private String processResultName;
    /**
     * 返回服务单追踪信息
     */
    @JsonProperty("serviceTrackInfo")
    private List<ServiceTrackInfo> serviceTrackInfo;

    /**
     * Each getter here returns its field directly, so a property the JSON left out, or sent as
     * null, comes back as null.
     */
    public String getServiceId() {
        return serviceId;
    }

    /**
     * Returns the raw integer code, not a label; nothing here checks that it is one of the listed
     * codes, so any integer the JSON held comes back.
     */
    public Integer getCustomerExpect() {
        return customerExpect;
    }

    /**
     * Kept as a plain string, so no time parsing or format check happens when it is read or
     * written.
     */
    public String getApplyTime() {
        return applyTime;
    }

    public String getOrderId() {
        return orderId;
    }

    /**
     * Returned boxed; a caller that compares it with == against an int unboxes it and gets a
     * NullPointerException when the value is null.
     */
    public Integer getIsHasPackage() {
        return isHasPackage;
    }

    public Integer getIsHasInvoice() {
        return isHasInvoice;
    }

    public Integer getIsNeedDetectionReport() {
        return isNeedDetectionReport;
    }

    /**
     * Returned exactly as received; nothing here validates the text or splits it.
     */
    public String getQuestionPic() {
        return questionPic;
    }

    /**
     * The step code and serviceStepName are set independently, so nothing keeps the name in line
     * with the code; changing one leaves the other as it was.
     */
    public Integer getServiceStep() {
        return serviceStep;
    }

    public String getServiceStepName() {
        return serviceStepName;
    }

    public String getApproveNotes() {
        return approveNotes;
    }

    /**
     * Like the step code, this result code is not tied to approvedResultName; the two are set and
     * compared separately.
     */
    public Integer getApprovedResult() {
        return approvedResult;
    }

    public String getApprovedResultName() {
        return approvedResultName;
    }

    /**
     * Set separately from processResultName, so a response can hold a code and a name that
     * disagree, and equals would still compare both as given.
     */
    public Integer getProcessResult() {
        return processResult;
    }

    public String getProcessResultName() {
        return processResultName;
    }

    /**
     * Returns the list itself, not a copy, so adding or removing entries through it changes this
     * object and also its equals and hashCode results.
     */
    public List<ServiceTrackInfo> getServiceTrackInfo() {
        return serviceTrackInfo;
    }

    /**
     * Repeats the field's JSON key, so deserialisation goes through this setter under the same
     * name as the field.
     */
    @JsonProperty("serviceId")
    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    /**
     * Accepts any Integer, including null or a code outside the listed ones, with no check.
     */
    @JsonProperty("customerExpect")
    public void setCustomerExpect(Integer customerExpect) {
        this.customerExpect = customerExpect;
    }

    @JsonProperty("applyTime")
    public void setApplyTime(String applyTime) {
        this.applyTime = applyTime;
    }

    @JsonProperty("orderId")
    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    @JsonProperty("isHasPackage")
    public void setIsHasPackage(Integer isHasPackage) {
        this.isHasPackage = isHasPackage;
    }

    @JsonProperty("isHasInvoice")
    public void setIsHasInvoice(Integer isHasInvoice) {
        this.isHasInvoice = isHasInvoice;
    }

    @JsonProperty("isNeedDetectionReport")
    public void setIsNeedDetectionReport(Integer isNeedDetectionReport) {
        this.isNeedDetectionReport = isNeedDetectionReport;
    }

    @JsonProperty("questionPic")
    public void setQuestionPic(String questionPic) {
        this.questionPic = questionPic;
    }

    @JsonProperty("serviceStep")
    public void setServiceStep(Integer serviceStep) {
        this.serviceStep = serviceStep;
    }

    @JsonProperty("serviceStepName")
    public void setServiceStepName(String serviceStepName) {
        this.serviceStepName = serviceStepName;
    }

    @JsonProperty("approveNotes")
    public void setApproveNotes(String approveNotes) {
        this.approveNotes = approveNotes;
    }

    @JsonProperty("approvedResult")
    public void setApprovedResult(Integer approvedResult) {
        this.approvedResult = approvedResult;
    }

    @JsonProperty("approvedResultName")
    public void setApprovedResultName(String approvedResultName) {
        this.approvedResultName = approvedResultName;
    }

    @JsonProperty("processResult")
    public void setProcessResult(Integer processResult) {
        this.processResult = processResult;
    }

    @JsonProperty("processResultName")
    public void setProcessResultName(String processResultName) {
        this.processResultName = processResultName;
    }

    /**
     * Stores the given list reference as is, so a later change to the caller's list shows up in
     * this object.
     */
    @JsonProperty("serviceTrackInfo")
    public void setServiceTrackInfo(List<ServiceTrackInfo> serviceTrackInfo) {
        this.serviceTrackInfo = serviceTrackInfo;
    }

    /**
     * Compares all sixteen properties null-safely: two nulls count as equal, a null against a
     * non-null does not, and otherwise the value's own equals decides. The Integer fields come
     * before the strings and the list, which only affects how early a mismatch returns false.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof ServiceOrderRspBO)) return false;
        final ServiceOrderRspBO other = (ServiceOrderRspBO) o;
        // Asks the other object whether it accepts this one, so a subclass that overrides canEqual
        // to reject plain instances keeps equals symmetric.
        if (!other.canEqual((Object) this)) return false;
        final Object this$customerExpect = this.getCustomerExpect();
        final Object other$customerExpect = other.getCustomerExpect();
        // Integer.equals compares values, so two boxed codes of 10 match even when they are
        // different objects; == would not reliably do so for values outside the small cached
        // range.
        if (this$customerExpect == null ? other$customerExpect != null : !this$customerExpect.equals(other$customerExpect))
            return false;
        final Object this$isHasPackage = this.getIsHasPackage();
        final Object other$isHasPackage = other.getIsHasPackage();
        if (this$isHasPackage == null ? other$isHasPackage != null : !this$isHasPackage.equals(other$isHasPackage))
            return false;
        final Object this$isHasInvoice = this.getIsHasInvoice();
        final Object other$isHasInvoice = other.getIsHasInvoice();
        if (this$isHasInvoice == null ? other$isHasInvoice != null : !this$isHasInvoice.equals(other$isHasInvoice))
            return false;
        final Object this$isNeedDetectionReport = this.getIsNeedDetectionReport();
        final Object other$isNeedDetectionReport = other.getIsNeedDetectionReport();
        if (this$isNeedDetectionReport == null ? other$isNeedDetectionReport != null : !this$isNeedDetectionReport.equals(other$isNeedDetectionReport))
            return false;
        final Object this$serviceStep = this.getServiceStep();
        final Object other$serviceStep = other.getServiceStep();
        if (this$serviceStep == null ? other$serviceStep != null : !this$serviceStep.equals(other$serviceStep))
            return false;
        final Object this$approvedResult = this.getApprovedResult();
        final Object other$approvedResult = other.getApprovedResult();
        if (this$approvedResult == null ? other$approvedResult != null : !this$approvedResult.equals(other$approvedResult))
            return false;
        final Object this$processResult = this.getProcessResult();
        final Object other$processResult = other.getProcessResult();
        if (this$processResult == null ? other$processResult != null : !this$processResult.equals(other$processResult))
            return false;
        final Object this$serviceId = this.getServiceId();
        final Object other$serviceId = other.getServiceId();
        // String.equals is case-sensitive, so ids that differ only in letter case make two
        // responses unequal.
        if (this$serviceId == null ? other$serviceId != null : !this$serviceId.equals(other$serviceId)) return false;
        final Object this$applyTime = this.getApplyTime();
        final Object other$applyTime = other.getApplyTime();
        if (this$applyTime == null ? other$applyTime != null : !this$applyTime.equals(other$applyTime)) return false;
        final Object this$orderId = this.getOrderId();
        final Object other$orderId = other.getOrderId();
        if (this$orderId == null ? other$orderId != null : !this$orderId.equals(other$orderId)) return false;
        final Object this$questionPic = this.getQuestionPic();
        final Object other$questionPic = other.getQuestionPic();
        if (this$questionPic == null ? other$questionPic != null : !this$questionPic.equals(other$questionPic))
            return false;
        final Object this$serviceStepName = this.getServiceStepName();
        final Object other$serviceStepName = other.getServiceStepName();
        if (this$serviceStepName == null ? other$serviceStepName != null : !this$serviceStepName.equals(other$serviceStepName))
            return false;
        final Object this$approveNotes = this.getApproveNotes();
        final Object other$approveNotes = other.getApproveNotes();
        if (this$approveNotes == null ? other$approveNotes != null : !this$approveNotes.equals(other$approveNotes))
            return false;
        final Object this$approvedResultName = this.getApprovedResultName();
        final Object other$approvedResultName = other.getApprovedResultName();
        if (this$approvedResultName == null ? other$approvedResultName != null : !this$approvedResultName.equals(other$approvedResultName))
            return false;
        final Object this$processResultName = this.getProcessResultName();
        final Object other$processResultName = other.getProcessResultName();
        if (this$processResultName == null ? other$processResultName != null : !this$processResultName.equals(other$processResultName))
            return false;
        final Object this$serviceTrackInfo = this.getServiceTrackInfo();
        final Object other$serviceTrackInfo = other.getServiceTrackInfo();
        // List equality goes element by element in order, so the same track entries in a different
        // order make two responses unequal; each pair of entries is compared by
        // ServiceTrackInfo.equals.
        if (this$serviceTrackInfo == null ? other$serviceTrackInfo != null : !this$serviceTrackInfo.equals(other$serviceTrackInfo))
            return false;
        return true;
    }

    /**
     * A subclass that adds state can override this to return false for plain instances; equals
     * calls it on the other object.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof ServiceOrderRspBO;
    }

    @Override
    public int hashCode() {
        // Folds each property into result as result*59 plus that property's hash, using 43 for
        // null, over the same sixteen properties as equals, so equal objects get equal hashes.
        // With every property null, the first step gives 1*59+43=102 and the next gives
        // 102*59+43=6061; int arithmetic wraps silently once the value passes the int range.
        final int PRIME = 59;
        int result = 1;
        final Object $customerExpect = this.getCustomerExpect();
        result = result * PRIME + ($customerExpect == null ? 43 : $customerExpect.hashCode());
        final Object $isHasPackage = this.getIsHasPackage();
        result = result * PRIME + ($isHasPackage == null ? 43 : $isHasPackage.hashCode());
        final Object $isHasInvoice = this.getIsHasInvoice();
        result = result * PRIME + ($isHasInvoice == null ? 43 : $isHasInvoice.hashCode());
        final Object $isNeedDetectionReport = this.getIsNeedDetectionReport();
        result = result * PRIME + ($isNeedDetectionReport == null ? 43 : $isNeedDetectionReport.hashCode());
        final Object $serviceStep = this.getServiceStep();
        result = result * PRIME + ($serviceStep == null ? 43 : $serviceStep.hashCode());
        final Object $approvedResult = this.getApprovedResult();
        result = result * PRIME + ($approvedResult == null ? 43 : $approvedResult.hashCode());
        final Object $processResult = this.getProcessResult();
        result = result * PRIME + ($processResult == null ? 43 : $processResult.hashCode());
        final Object $serviceId = this.getServiceId();
        result = result * PRIME + ($serviceId == null ? 43 : $serviceId.hashCode());
        final Object $applyTime = this.getApplyTime();
        result = result * PRIME + ($applyTime == null ? 43 : $applyTime.hashCode());
        final Object $orderId = this.getOrderId();
        result = result * PRIME + ($orderId == null ? 43 : $orderId.hashCode());
        final Object $questionPic = this.getQuestionPic();
        result = result * PRIME + ($questionPic == null ? 43 : $questionPic.hashCode());
        final Object $serviceStepName = this.getServiceStepName();
        result = result * PRIME + ($serviceStepName == null ? 43 : $serviceStepName.hashCode());
        final Object $approveNotes = this.getApproveNotes();
        result = result * PRIME + ($approveNotes == null ? 43 : $approveNotes.hashCode());
        final Object $approvedResultName = this.getApprovedResultName();
        result = result * PRIME + ($approvedResultName == null ? 43 : $approvedResultName.hashCode());
        final Object $processResultName = this.getProcessResultName();
        result = result * PRIME + ($processResultName == null ? 43 : $processResultName.hashCode());
        final Object $serviceTrackInfo = this.getServiceTrackInfo();
        // Hashing the list hashes every track entry, so a longer list costs more, and changing any
        // entry changes this result.
        result = result * PRIME + ($serviceTrackInfo == null ? 43 : $serviceTrackInfo.hashCode());
        return result;
    }

    /**
     * Concatenates every property; nulls print as the text null and the track list prints through
     * each entry's toString, so the output grows with the list and includes the picture link and
     * notes exactly as stored.
     */
    public String toString() {
        return "ServiceOrderRspBO(serviceId=" + this.getServiceId() + ", customerExpect=" + this.getCustomerExpect() + ", applyTime=" + this.getApplyTime() + ", orderId=" + this.getOrderId() + ", isHasPackage=" + this.getIsHasPackage() + ", isHasInvoice=" + this.getIsHasInvoice() + ", isNeedDetectionReport=" + this.getIsNeedDetectionReport() + ", questionPic=" + this.getQuestionPic() + ", serviceStep=" + this.getServiceStep() + ", serviceStepName=" + this.getServiceStepName() + ", approveNotes=" + this.getApproveNotes() + ", approvedResult=" + this.getApprovedResult() + ", approvedResultName=" + this.getApprovedResultName() + ", processResult=" + this.getProcessResult() + ", processResultName=" + this.getProcessResultName() + ", serviceTrackInfo=" + this.getServiceTrackInfo() + ")";
    }

    /**
     * 返回服务单追踪信息
     */

    public static class ServiceTrackInfo {
        /**
         * 服务单号
         */
        @JsonProperty("serviceId")
        private String serviceId;
        /**
         * 返回服务单进度备注
         */
        @JsonProperty("context")
        private String context;
        /**
         * 服务单进度日期
         */
        @JsonProperty("createDate")
        private String createDate;
        /**
         * 环节名称
         */
        @JsonProperty("createName")
        private String createName;

        /**
         * Each getter returns the stored string unchanged; createDate is kept as text, so no date
         * parsing or format check happens here.
         */
        public String getServiceId() {
            return serviceId;
        }

        public String getContext() {
            return context;
        }

        public String getCreateDate() {
            return createDate;
        }

        public String getCreateName() {
            return createName;
        }

        /**
         * The setters carry the same JSON keys as their fields, so Jackson fills each track entry
         * through them when it reads the list.
         */
        @JsonProperty("serviceId")
        public void setServiceId(String serviceId) {
            this.serviceId = serviceId;
        }

        @JsonProperty("context")
        public void setContext(String context) {
            this.context = context;
        }

        @JsonProperty("createDate")
        public void setCreateDate(String createDate) {
            this.createDate = createDate;
        }

        @JsonProperty("createName")
        public void setCreateName(String createName) {
            this.createName = createName;
        }

        /**
         * Null-safe comparison of the four string properties, with the same canEqual handshake as
         * the outer class.
         */
        @Override
        public boolean equals(final Object o) {
            if (o == this) return true;
            if (!(o instanceof ServiceOrderRspBO.ServiceTrackInfo)) return false;
            final ServiceOrderRspBO.ServiceTrackInfo other = (ServiceOrderRspBO.ServiceTrackInfo) o;
            if (!other.canEqual((Object) this)) return false;
            final Object this$serviceId = this.getServiceId();
            final Object other$serviceId = other.getServiceId();
            if (this$serviceId == null ? other$serviceId != null : !this$serviceId.equals(other$serviceId))
                return false;
            final Object this$context = this.getContext();
            final Object other$context = other.getContext();
            if (this$context == null ? other$context != null : !this$context.equals(other$context)) return false;
            final Object this$createDate = this.getCreateDate();
            final Object other$createDate = other.getCreateDate();
            if (this$createDate == null ? other$createDate != null : !this$createDate.equals(other$createDate))
                return false;
            final Object this$createName = this.getCreateName();
            final Object other$createName = other.getCreateName();
            if (this$createName == null ? other$createName != null : !this$createName.equals(other$createName))
                return false;
            return true;
        }

        protected boolean canEqual(final Object other) {
            return other instanceof ServiceOrderRspBO.ServiceTrackInfo;
        }

        @Override
        public int hashCode() {
            // Uses the same 59-and-43 scheme; with all four properties null, result runs 1, 102,
            // 6061 and 357642 and ends at 21100921, so every all-null entry hashes to that value.
            final int PRIME = 59;
            int result = 1;
            final Object $serviceId = this.getServiceId();
            result = result * PRIME + ($serviceId == null ? 43 : $serviceId.hashCode());
            final Object $context = this.getContext();
            result = result * PRIME + ($context == null ? 43 : $context.hashCode());
            final Object $createDate = this.getCreateDate();
            result = result * PRIME + ($createDate == null ? 43 : $createDate.hashCode());
            final Object $createName = this.getCreateName();
            result = result * PRIME + ($createName == null ? 43 : $createName.hashCode());
            return result;
        }

        /**
         * Prints all four properties prefixed with the outer class name; null values print as the
         * text null.
         */
        public String toString() {
            return "ServiceOrderRspBO.ServiceTrackInfo(serviceId=" + this.getServiceId() + ", context=" + this.getContext() + ", createDate=" + this.getCreateDate() + ", createName=" + this.getCreateName() + ")";
        }
    }
}
