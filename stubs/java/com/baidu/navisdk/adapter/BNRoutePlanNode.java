// Stand-in for the Baidu navigation SDK's BNRoutePlanNode: a start, via or end point of a route.
package com.baidu.navisdk.adapter;

public class BNRoutePlanNode {

    private final double mLongitude;
    private final double mLatitude;
    private final String mName;
    private final String mDescription;
    private final int mCoordinateType;

    public BNRoutePlanNode(double longitude, double latitude, String name, String description, int coordinateType) {
        mLongitude = longitude;
        mLatitude = latitude;
        mName = name;
        mDescription = description;
        mCoordinateType = coordinateType;
    }
}
