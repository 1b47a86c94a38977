package voicemail;

/**
 * Time conversions between player positions in milliseconds, seek bar progress in percent and
 * the labels shown beside them.
 */
public class Utilities {

    /**
     * Formats milliseconds as "m:ss", or "h:mm:ss" from one hour: 65000 gives "1:05".
     */
    public String milliSecondsToTimer(long milliseconds) {
        int hours = (int) (milliseconds / (1000 * 60 * 60));
        int minutes = (int) (milliseconds % (1000 * 60 * 60)) / (1000 * 60);
        int seconds = (int) ((milliseconds % (1000 * 60 * 60)) % (1000 * 60) / 1000);
        String secondsString = seconds < 10 ? "0" + seconds : "" + seconds;
        if (hours > 0) {
            String minutesString = minutes < 10 ? "0" + minutes : "" + minutes;
            return hours + ":" + minutesString + ":" + secondsString;
        }
        return minutes + ":" + secondsString;
    }

    /**
     * Percentage of total reached at current, truncated: 15000 of 60000 gives 25.
     */
    public int getProgressPercentage(long currentDuration, long totalDuration) {
        return (int) (currentDuration * 100.0 / totalDuration);
    }

    /**
     * Position in milliseconds that a percentage of totalDuration stands for: 25 of 60000 gives
     * 15000.
     */
    public int progressToTimer(int progress, int totalDuration) {
        return (int) (progress / 100.0 * totalDuration);
    }
}
