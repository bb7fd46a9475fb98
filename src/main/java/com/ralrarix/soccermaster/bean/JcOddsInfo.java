/*
 * Stores one set of Jc odds values for a match: a Handicap int, a float each for win, draw and
 * loss, an int Change field beside each float, and an UpdateTime string. It only holds and returns
 * these values; nothing relates a Change field to its float or parses UpdateTime.
 */
package com.ralrarix.soccermaster.bean;

public class JcOddsInfo {
    private int Handicap;
    /**
     * A float stores the nearest binary value, so 1.85 widened to double reads 1.850000023841858,
     * and printing or comparing such values may show extra digits.
     */
    private float Win;
    private float Draw;
    private float Loss;
    private int ChangeWin;
    private int ChangeDraw;
    private int ChangeLoss;
    private String UpdateTime;

    public int getHandicap() {
        return Handicap;
    }

    public void setHandicap(int handicap) {
        Handicap = handicap;
    }

    public float getWin() {
        return Win;
    }

    public void setWin(float win) {
        Win = win;
    }

    public float getDraw() {
        return Draw;
    }

    public void setDraw(float draw) {
        Draw = draw;
    }

    public float getLoss() {
        return Loss;
    }

    public void setLoss(float loss) {
        Loss = loss;
    }

    public int getChangeWin() {
        return ChangeWin;
    }

    public void setChangeWin(int changeWin) {
        ChangeWin = changeWin;
    }

    public int getChangeDraw() {
        return ChangeDraw;
    }

    public void setChangeDraw(int changeDraw) {
        ChangeDraw = changeDraw;
    }

    public int getChangeLoss() {
        return ChangeLoss;
    }

    public void setChangeLoss(int changeLoss) {
        ChangeLoss = changeLoss;
    }

    public String getUpdateTime() {
        return UpdateTime;
    }

    public void setUpdateTime(String updateTime) {
        UpdateTime = updateTime;
    }
}
