/*
 * Pairs a Date with a toggleable isActual flag and leaves the formatting of its labels to
 * DateUtil.
 */
package net.ralvavan.noe.model.entity.schedule;

import java.util.Date;

import net.ralvavan.noe.utils.DateUtil;

public class DayName {

    /**
     * Can change through setActual, while date is fixed once constructed.
     */
    private boolean isActual;
    private Date date;

    public DayName(Date date, boolean isActual) {
        this.isActual = isActual;
        this.date = date;
    }

    public String getDay() {
        // DateUtil computes the name from the stored date, with the two extra arguments always
        // false and 0.
        return DateUtil.getDayNameByDayCount(date, false, 0);
    }

    public boolean isActual() {
        return isActual;
    }

    public void setActual(boolean actual) {
        isActual = actual;
    }

    public Date getDate() {
        return date;
    }

    public String getScheduleDateName() {
        return DateUtil.getScheduleDateName(date);
    }
}
