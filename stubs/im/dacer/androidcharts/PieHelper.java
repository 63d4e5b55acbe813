// Stand-in for im.dacer.androidcharts (outside chart library), written from the app's callers.
package im.dacer.androidcharts;

/** One slice of a PieView: its share in percent (0-100) and its colour. */
public class PieHelper {

    final float percent;
    final int color;

    public PieHelper(float percent, int color) {
        this.percent = percent;
        this.color = color;
    }
}
