/*
 * Screen position plus docking side, written as "x_y_dockingState" by toString and read back by
 * parse. Integer.MIN_VALUE coordinates and a docking state of -1 mark an unset position.
 */
package com.misadex.ipspace.pd.model.bean;

import androidx.annotation.NonNull;

import java.security.InvalidParameterException;

public class Pos {
    public int x = Integer.MIN_VALUE;
    public int y = Integer.MIN_VALUE;

    //定义桌宠 为 附着哪边
    public int dockingState = -1;

    /**
     * Swallows every failure, including a null string, and returns defaultValue instead.
     */
    public static Pos parse(String data, Pos defaultValue) {
        try {
            return parse(data);
        } catch (Throwable e) {
            return defaultValue;
        }
    }

    public static Pos parse(String data) throws InvalidParameterException{
        if (data == null) {
            throw new InvalidParameterException("data is null");
        }

        // "120_-40_1" gives x 120, y -40, state 1. "10_20" fails the count, and because split
        // drops trailing empty strings, "1_2_" fails too.
        String[] fields = data.split("_");
        if (fields.length != 3) {
            throw new InvalidParameterException("invalid data format x_y_d. fields.length=" + fields.length);
        }

        try {
            Pos pos = new Pos();
            pos.x = Integer.parseInt(fields[0]);
            pos.y = Integer.parseInt(fields[1]);
            pos.dockingState = Integer.parseInt(fields[2]);
            return pos;
        } catch (Exception e) {
            throw new InvalidParameterException("invalid data " + e.getMessage());
        }
    }

    public Pos(){
    }

    public Pos(int x, int y, int displayType) {
        this.x = x;
        this.y = y;
        this.dockingState = displayType;
    }

    /**
     * A parsed "-2147483648_0_0" is still reported as not initialized.
     */
    public boolean isInited() {
        return x != Integer.MIN_VALUE && y != Integer.MIN_VALUE && dockingState != -1;
    }

    @NonNull
    @Override
    public String toString() {
        return x + "_" + y + "_" + dockingState;
    }
}
