package com.mivarex.prescreen.model;

/**
 * One row of the game-statistics card: a game, the time it was played today and the day's total.
 */
public class GameStatisticsModel {
    private String packageName;
    private long totalTime;
    private long useTime;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }

    public long getUseTime() {
        return useTime;
    }

    public void setUseTime(long useTime) {
        this.useTime = useTime;
    }
}
