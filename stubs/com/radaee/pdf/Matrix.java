// Stand-in for the Radaee PDF engine library, which can't be had here.
package com.radaee.pdf;

/** Maps a PDF point (x, y) to bitmap pixels (x0 + sx*x, y0 + sy*y). */
public class Matrix {
    final float sx, sy, x0, y0;

    public Matrix(float sx, float sy, float x0, float y0) {
        this.sx = sx;
        this.sy = sy;
        this.x0 = x0;
        this.y0 = y0;
    }

    public void Destroy() {
    }
}
