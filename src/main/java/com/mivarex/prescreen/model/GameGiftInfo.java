package com.mivarex.prescreen.model;

import java.util.List;

/**
 * The app store's reply to request 10001 (parsed by Gson): giftsStatus 0 when there are gifts,
 * 1 when there are none, and per game its store entry and its list of gifts.
 */
public class GameGiftInfo {
    private int giftsStatus;
    private List<GameGiftsBean> gameGifts;

    public int getGiftsStatus() {
        return giftsStatus;
    }

    public List<GameGiftsBean> getGameGifts() {
        return gameGifts;
    }

    public static class GameGiftsBean {
        private GameBean game;
        private List<Object> gifts;

        public GameBean getGame() {
            return game;
        }

        public List<Object> getGifts() {
            return gifts;
        }
    }

    public static class GameBean {
        private String packagename;
        private String name;
        private int gid;
        private int source;

        public String getPackagename() {
            return packagename;
        }

        public String getName() {
            return name;
        }

        public int getGid() {
            return gid;
        }

        public int getSource() {
            return source;
        }
    }
}
