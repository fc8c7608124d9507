/*
 * An immutable pair of x and y coordinates, both doubles.
 */
package com.quadarix.core;

class Point2D {
    final double x;
    final double y;

    Point2D(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
