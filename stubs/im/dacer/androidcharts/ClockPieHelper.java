// Stand-in for im.dacer.androidcharts (outside chart library), written from the app's callers.
package im.dacer.androidcharts;

/** One span of a ClockPieView, from start hour:minute to end hour:minute on a 24-hour clock. */
public class ClockPieHelper {

    final int startHour;
    final int startMin;
    final int endHour;
    final int endMin;

    public ClockPieHelper(int startHour, int startMin, int endHour, int endMin) {
        this.startHour = startHour;
        this.startMin = startMin;
        this.endHour = endHour;
        this.endMin = endMin;
    }
}
