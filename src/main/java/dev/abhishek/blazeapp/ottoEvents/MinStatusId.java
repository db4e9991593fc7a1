/*
 * Holds two longs, min and subMin, set together by the constructor and changeable separately; no
 * relation between them, such as one being below the other, is checked.
 */
package dev.abhishek.blazeapp.ottoEvents;

public class MinStatusId
{
    long min;
    long subMin;

    public MinStatusId(long min, long subMin) {
        this.min = min;
        this.subMin = subMin;
    }

    public long getMin() {
        return min;
    }

    public void setMin(long min) {
        this.min = min;
    }

    public long getSubMin() {
        return subMin;
    }

    public void setSubMin(long subMin) {
        this.subMin = subMin;
    }
}
