package com.vmware.ovf.handler.rasd;

/**
 * Represents the minimum, normal and maximum bounds.
 * <p>
 * This is used when building the configured items from the collection of
 * {@code <Item>} elements.
 */
class Bound<T> {
    private T _min;
    private T _normal;
    private T _max;

    /**
     * Starts with all three bounds null; each one is filled when an item with that bound is added.
     */
    Bound() {}

    Bound(T min, T normal, T max) {
        _min = min;
        _normal = normal;
        _max = max;
    }

    T getMin() {
        return _min;
    }

    void setMin(T min) {
        _min = min;
    }

    T getNormal() {
        return _normal;
    }

    void setNormal(T normal) {
        _normal = normal;
    }

    T getMax() {
        return _max;
    }

    void setMax(T max) {
        _max = max;
    }
}
