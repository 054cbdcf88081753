package my.photo.lab.app.free;

import java.util.ArrayList;

/**
 * The reminder configuration: whether it runs, how many a day, and at which hours.
 */
public class ConfigModel {

    private boolean isServiceEnabled;
    private int totalInDay;
    private ArrayList<String> timeRollout;

    public ConfigModel(boolean isServiceEnabled, int totalInDay, ArrayList<String> timeRollout) {
        this.isServiceEnabled = isServiceEnabled;
        this.totalInDay = totalInDay;
        this.timeRollout = timeRollout;
    }

    public boolean isServiceEnabled() {
        return isServiceEnabled;
    }

    public int getTotalInDay() {
        return totalInDay;
    }

    public ArrayList<String> getTimeRollout() {
        return timeRollout;
    }
}
