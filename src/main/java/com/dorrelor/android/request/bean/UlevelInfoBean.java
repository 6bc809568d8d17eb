package com.dorrelor.android.request.bean;

import java.util.List;

/**
 * The user's level, the progress to the next one (percent as a fraction, 0.4 for 40%) and the
 * table of levels (four columns c1-c4 a row).
 */
public class UlevelInfoBean extends BaseBean {
    private String level;
    private String title;
    private String title1;
    private String curlevelInfo;
    private String nextlevelInfo;
    private String levelInfoTile;
    private float percent;
    private List<LevelListBean> levelList;

    public String getLevel() {
        return level;
    }

    public String getTitle() {
        return title;
    }

    public String getTitle1() {
        return title1;
    }

    public String getCurlevelInfo() {
        return curlevelInfo;
    }

    public String getNextlevelInfo() {
        return nextlevelInfo;
    }

    public String getLevelInfoTile() {
        return levelInfoTile;
    }

    public float getPercent() {
        return percent;
    }

    public List<LevelListBean> getLevelList() {
        return levelList;
    }

    /**
     * One row of the level table.
     */
    public static class LevelListBean {
        private String c1;
        private String c2;
        private String c3;
        private String c4;

        public String getC1() {
            return c1;
        }

        public String getC2() {
            return c2;
        }

        public String getC3() {
            return c3;
        }

        public String getC4() {
            return c4;
        }
    }
}
