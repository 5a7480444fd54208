/*
 * Holds the invoice settings of an activity as a mutable bean: two Integer codes for issuing
 * method and content, plus title, tax number, phone and email strings. The setters store values
 * exactly as passed, with no range or format checks, so callers must supply valid codes. Equality,
 * hashing and toString cover all six fields, so they suit use as map keys or test comparisons only
 * while no field changes.
 */
package com.quanovio.plugin.mock.api.activity.bo.jdm;

/**
 * 发票相关
 */
public class ActivityInvoiceJdSdkBo {

    public Integer getGeneralMethod() {
        return this.generalMethod;
    }

    public String getGeneralTitle() {
        return this.generalTitle;
    }

    public String getGeneralTaxId() {
        return this.generalTaxId;
    }

    public Integer getGeneralContent() {
        return this.generalContent;
    }

    public String getInvoicePhone() {
        return this.invoicePhone;
    }

    public String getInvoiceEmail() {
        return this.invoiceEmail;
    }

    public void setGeneralMethod(Integer generalMethod) {
        this.generalMethod = generalMethod;
    }

    public void setGeneralTitle(String generalTitle) {
        this.generalTitle = generalTitle;
    }

    public void setGeneralTaxId(String generalTaxId) {
        this.generalTaxId = generalTaxId;
    }

    public void setGeneralContent(Integer generalContent) {
        this.generalContent = generalContent;
    }

    public void setInvoicePhone(String invoicePhone) {
        this.invoicePhone = invoicePhone;
    }

    public void setInvoiceEmail(String invoiceEmail) {
        this.invoiceEmail = invoiceEmail;
    }

    /**
     * Checks the fields in a fixed order: method, content, title, tax ID, phone, then email. It
     * returns false at the first pair that differs, where a null matches only a null. The order
     * changes nothing about the result and only decides how soon the check stops.
     */
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof ActivityInvoiceJdSdkBo)) return false;
        ActivityInvoiceJdSdkBo other = (ActivityInvoiceJdSdkBo) o;
        if (!other.canEqual(this)) return false;
        // The Integer codes are compared with equals, not ==. That way two boxed values such as 4
        // and 4 match even when they are distinct objects.
        Object this$generalMethod = getGeneralMethod(), other$generalMethod = other.getGeneralMethod();
        if (this$generalMethod == null) { if (other$generalMethod != null) return false; } else if (!this$generalMethod.equals(other$generalMethod)) return false;
        Object this$generalContent = getGeneralContent(), other$generalContent = other.getGeneralContent();
        if (this$generalContent == null) { if (other$generalContent != null) return false; } else if (!this$generalContent.equals(other$generalContent)) return false;
        Object this$generalTitle = getGeneralTitle(), other$generalTitle = other.getGeneralTitle();
        if (this$generalTitle == null) { if (other$generalTitle != null) return false; } else if (!this$generalTitle.equals(other$generalTitle)) return false;
        Object this$generalTaxId = getGeneralTaxId(), other$generalTaxId = other.getGeneralTaxId();
        if (this$generalTaxId == null) { if (other$generalTaxId != null) return false; } else if (!this$generalTaxId.equals(other$generalTaxId)) return false;
        Object this$invoicePhone = getInvoicePhone(), other$invoicePhone = other.getInvoicePhone();
        if (this$invoicePhone == null) { if (other$invoicePhone != null) return false; } else if (!this$invoicePhone.equals(other$invoicePhone)) return false;
        Object this$invoiceEmail = getInvoiceEmail(), other$invoiceEmail = other.getInvoiceEmail();
        return this$invoiceEmail == null ? other$invoiceEmail == null : this$invoiceEmail.equals(other$invoiceEmail);
    }
    /**
     * The equals method calls this on the other object. A subclass that overrides it to demand its
     * own type therefore cannot compare equal to a plain instance from either side.
     */
    protected boolean canEqual(Object other) { return other instanceof ActivityInvoiceJdSdkBo; }
    /**
     * Folds the six fields in the same order as equals, giving each result = result*59 + hash,
     * where a null counts as 43. With every field null, the first two steps give 102 and 6061.
     * Later steps can pass the int range and wrap silently, which is harmless for hashing.
     */
    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        Object $generalMethod = getGeneralMethod();
        result = result * 59 + ($generalMethod == null ? 43 : $generalMethod.hashCode());
        Object $generalContent = getGeneralContent();
        result = result * 59 + ($generalContent == null ? 43 : $generalContent.hashCode());
        Object $generalTitle = getGeneralTitle();
        result = result * 59 + ($generalTitle == null ? 43 : $generalTitle.hashCode());
        Object $generalTaxId = getGeneralTaxId();
        result = result * 59 + ($generalTaxId == null ? 43 : $generalTaxId.hashCode());
        Object $invoicePhone = getInvoicePhone();
        result = result * 59 + ($invoicePhone == null ? 43 : $invoicePhone.hashCode());
        Object $invoiceEmail = getInvoiceEmail();
        return result * 59 + ($invoiceEmail == null ? 43 : $invoiceEmail.hashCode());
    }
    /**
     * Prints every field by name, null fields showing as the word null. Phone and email are
     * printed as they stand, so any logging of this object shows them in full.
     */
    public String toString() { return "ActivityInvoiceJdSdkBo(generalMethod=" + getGeneralMethod() + ", generalTitle=" + getGeneralTitle() + ", generalTaxId=" + getGeneralTaxId() + ", generalContent=" + getGeneralContent() + ", invoicePhone=" + getInvoicePhone() + ", invoiceEmail=" + getInvoiceEmail() + ")"; }
    /**  发票开具方式：1纸票； 4只开电票 5不开发票 **/
    private Integer generalMethod;

    /**  发票抬头**/
    private String generalTitle;

    /**  发票税号**/
    private String generalTaxId;

    /**  发票内容**/
    private Integer generalContent;

    /**  收票人手机号**/
    private String invoicePhone;

    /**  收票人邮箱**/
    private String invoiceEmail;
}
