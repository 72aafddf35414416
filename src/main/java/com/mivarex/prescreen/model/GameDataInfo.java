package com.mivarex.prescreen.model;

/**
 * One app's usage for a period: package, total time used (ms), how many uses, its share of the
 * period (time share or count share), when it was last used and the traffic it used (bytes).
 */
public class GameDataInfo {
    private String packageName;
    private long usedTotalTime;
    private int usedCount;
    private double percentage;
    private long lastUsedTime;
    private long useDataFlow;

    public GameDataInfo() {
    }

    public GameDataInfo(long usedTotalTime, String packageName, int usedCount) {
        this.usedTotalTime = usedTotalTime;
        this.packageName = packageName;
        this.usedCount = usedCount;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public long getUsedTotalTime() {
        return usedTotalTime;
    }

    public void setUsedTotalTime(long usedTotalTime) {
        this.usedTotalTime = usedTotalTime;
    }

    public int getUsedCount() {
        return usedCount;
    }

    public void addCount() {
        usedCount++;
    }

    public double getPercentage() {
        return percentage;
    }

    public void setPercentage(double percentage) {
        this.percentage = percentage;
    }

    public long getLastUsedTime() {
        return lastUsedTime;
    }

    public void setLastUsedTime(long lastUsedTime) {
        this.lastUsedTime = lastUsedTime;
    }

    public long getUseDataFlow() {
        return useDataFlow;
    }

    public void setUseDataFlow(long useDataFlow) {
        this.useDataFlow = useDataFlow;
    }
}
