/*
 * One month's riding totals with a per-day breakdown in detail; both levels have getters only, so
 * the values are whatever was deserialized.
 */
package com.fennovel.app.entitys;

import java.util.List;

/**
 * 月度骑行汇总（QueryTrackSummary）：yearMonth 为 "yyyy-MM"，totalMileage 单位米
 */
public class TrackMonSummary {

    private String yearMonth;
    private int totalTimes;
    private double totalMileage;
    /**
     * detail is null when never filled, so check it before iterating.
     */
    private List<DetailBean> detail;

    public String getYearMonth() {
        return yearMonth;
    }

    public int getTotalTimes() {
        return totalTimes;
    }

    public double getTotalMileage() {
        return totalMileage;
    }

    public List<DetailBean> getDetail() {
        return detail;
    }

    /**
     * 每日骑行：date 为 "yyyy-MM-dd"，cost 为骑行秒数，times 为骑行次数，mileage 单位米
     */
    public static class DetailBean {

        private String date;
        /**
         * cost counts seconds as an int, e.g. 1800 is half an hour of riding, while mileage stays
         * a double.
         */
        private int cost;
        private int times;
        private double mileage;

        public String getDate() {
            return date;
        }

        public double getMileage() {
            return mileage;
        }

        public int getCost() {
            return cost;
        }

        public int getTimes() {
            return times;
        }
    }
}
