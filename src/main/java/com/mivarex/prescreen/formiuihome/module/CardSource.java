/*
 * Mutable descriptor of one card: its id, resource id, view class, preference key, reload flag and
 * a rank id. Fields are package-private, so code in this package can read or write them without
 * the accessors.
 */
package com.mivarex.prescreen.formiuihome.module;

public class CardSource {
    int id;
    int resId;
    Class<?> viewClass;
    String prefKey;
    boolean isReLoad;
    /**
     * No constructor or setter here assigns rankid, so it stays 0 unless package code sets it
     * directly; toString still prints it.
     */
    int rankid;

    /**
     * Copies the five constructor fields; viewClass and prefKey are shared references.
     */
    public CardSource(CardSource cardSource) {
        this(cardSource.id, cardSource.resId, cardSource.viewClass, cardSource.prefKey, cardSource.isReLoad);
    }

    public CardSource(CardSource cardSource, boolean isReload) {
        // Non-short-circuit OR: the copy reloads if either the source or the argument says so,
        // e.g. source false plus argument true gives true. This constructor can set the flag but
        // never clear it.
        this(cardSource.id, cardSource.resId, cardSource.viewClass, cardSource.prefKey, cardSource.isReLoad | isReload);
    }

    /**
     * Nothing is null-checked; a null viewClass or prefKey is stored as given.
     */
    public CardSource(int id, int resId, Class<?> viewClass, String prefKey, boolean isReLoad) {
        this.id = id;
        this.resId = resId;
        this.prefKey = prefKey;
        this.isReLoad = isReLoad;
        this.viewClass = viewClass;
    }

    public void setCardId(int id) {
        this.id = id;
    }

    public int getCardId() {
        return id;
    }

    public void setViewClass(Class<?> viewClass) {
        this.viewClass = viewClass;
    }

    public Class<?> getViewClass() {
        return viewClass;
    }

    public void setResId(int id) {
        this.resId = id;
    }

    public int getResId() {
        return resId;
    }

    public void setPrefKey(String prefKey) {
        this.prefKey = prefKey;
    }

    public String getPrefKey() {
        return prefKey;
    }

    public void setReLoad(boolean isReLoad) {
        this.isReLoad = isReLoad;
    }

    public boolean getReLoad() {
        return this.isReLoad;
    }

    @Override
    public String toString() {
        return "CardSource{" +
                "id=" + id +
                ", resId=" + resId +
                ", viewClass=" + viewClass +
                ", prefKey='" + prefKey + '\'' +
                ", isReLoad=" + isReLoad +
                ", rankid=" + rankid +
                '}';
    }
}
