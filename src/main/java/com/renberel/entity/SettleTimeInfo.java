/*
 * Stores one time option as text with a flag for whether it is selected; the flag starts false.
 */
package com.renberel.entity;

/**
 * @des:结算时间选项
 */

public class SettleTimeInfo {
    private String time;
    private boolean ischoose;

    public SettleTimeInfo(String time) {
        this.time = time;
        ischoose = false;
    }

    /**
     * Leaves time null; ischoose is false by default.
     */
    public SettleTimeInfo() {

    }

    public boolean ischoose() {
        return ischoose;
    }

    public void setIschoose(boolean ischoose) {
        this.ischoose = ischoose;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
