package com.bradanor.velocityweather.Core;

import java.util.Date;

/**
 * One time step of a graphical product. The time string is the instance's key: it names the
 * instance in tile requests, and two instances are equal when their times are.
 */
public class ProductInstance {
    private final String time;
    private final Date date;

    public ProductInstance(String time, Date date) {
        this.time = time;
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public Date getDate() {
        return date;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ProductInstance && time != null && time.equals(((ProductInstance) o).time);
    }

    @Override
    public int hashCode() {
        return time == null ? 0 : time.hashCode();
    }

    @Override
    public String toString() {
        return time;
    }
}
