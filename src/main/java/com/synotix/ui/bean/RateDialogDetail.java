/*
 * Holds a dialog's call-to-action text, title, again text and a star value kept as a string, plus
 * a type taken from BSRateManager.RateType. Every field has a plain accessor and no validation.
 */
package com.synotix.ui.bean;

import com.synotix.ui.BSRateManager;

public class RateDialogDetail {
    private String cta;
    private String title;
    private String again;
    private String star;
    /**
     * Null until set; nothing here picks a default RateType.
     */
    private BSRateManager.RateType type;

    public String getAgain() {
        return again;
    }

    public String getCta() {
        return cta;
    }

    public String getStar() {
        return star;
    }

    public String getTitle() {
        return title;
    }

    public BSRateManager.RateType getType() {
        return type;
    }

    public void setAgain(String again) {
        this.again = again;
    }

    public void setCta(String cta) {
        this.cta = cta;
    }

    public void setStar(String star) {
        this.star = star;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(BSRateManager.RateType type) {
        this.type = type;
    }

    /**
     * Wraps type in quotes like the string fields, so an unset type prints as 'null'.
     */
    @Override
    public String toString() {
        return "RateDialogDetail{" +
                "type='" + type + '\'' +
                ", cta='" + cta + '\'' +
                ", title='" + title + '\'' +
                ", again='" + again + '\'' +
                ", star='" + star + '\'' +
                '}';
    }
}
