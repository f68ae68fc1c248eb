/*
 * Center, radius and id are all strings, so callers must parse them before drawing the circle.
 */
package com.fennovel.app.entitys;

import java.io.Serializable;
import java.util.List;

/**
 * 电子围栏（GetFenceList）：以 lat / lng 为中心、radius 米为半径的圆，imeis 为关联的车辆
 */
public class Fence implements Serializable {

    public String id;
    public String name;
    public String lat;
    public String lng;
    public String radius;
    public List<String> imeis;
}
