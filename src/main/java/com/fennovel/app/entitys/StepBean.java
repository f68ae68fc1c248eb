/*
 * One step of a step bar, fixed at construction: the state number and name have getters but no
 * setters.
 */
package com.fennovel.app.entitys;

/**
 * 步骤条的一步：state 1 为当前（或已完成），0 为未开始
 */
public class StepBean {

    private int state;
    private String name;

    public StepBean(int state, String name) {
        this.state = state;
        this.name = name;
    }

    public int getState() {
        return state;
    }

    public String getName() {
        return name;
    }
}
