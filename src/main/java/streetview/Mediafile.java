package streetview;

/**
 * One entry of the media gallery: the file path, the media path (equal for local files), the
 * kind given by the gallery and, for videos, the duration in milliseconds as text.
 */
public class Mediafile {

    private String direct_path;
    private String media_path;
    private int type;
    private String duration;

    public Mediafile(String directPath, String mediaPath, int type) {
        this.direct_path = directPath;
        this.media_path = mediaPath;
        this.type = type;
    }

    public String getDirect_path() {
        return direct_path;
    }

    public String getMedia_path() {
        return media_path;
    }

    public int getType() {
        return type;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }
}
