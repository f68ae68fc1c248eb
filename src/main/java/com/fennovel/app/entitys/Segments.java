/*
 * One day's trips: the segment list plus that day's total time and distance.
 */
package com.fennovel.app.entitys;

import java.util.List;

/**
 * 单日行程（SegmentByDay）：time 单位毫秒，distance 单位米
 */
public class Segments {

    public List<Segment> segment;
    public long time;
    public double distance;
}
