/*
 * Describes a catalogue of selectable entries, each backed by a bundled resource or by a file
 * downloaded into the app's private remote directory. The constructors derive the offer, love,
 * special and remote flags from the numeric id, which several entries share. isMovieExist checks
 * that a remote entry's file is on disk.
 */
package org.evnelia.callerscreen.flashlight.camera;

import android.text.TextUtils;

import brightest.flashlight.ringtone.theme.alert.R;

import com.garletia.zzzz.ApplicationLike;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class Movie {
    public int id;
    public String name;
    public int iconRes;
    public String remoteUrl;
    public String fileName;
    public int thumbnailRes;
    public String remoteThumbUrl;
    public int rawRes;
    public boolean isOffer;
    public boolean isLove;
    public boolean isRemote;
    public boolean isSpecial;

    /**
     * A fixed-size list from Arrays.asList, shared by every getMovies caller. The id works as a
     * category code, not a unique key; for example three entries use -2.
     */
    static List<Movie> movies = Arrays.asList(
            new Movie(-1, "shining", R.drawable.ic_gradient_off, R.raw.shining),
            new Movie(-2, "iphone", R.drawable.ico_dazzle, R.raw.rotate),
            new Movie(-2, "matrix", R.drawable.ico_matrix, R.raw.matrix),
            new Movie(-2, "particles", R.drawable.ico_particles, R.raw.video_particles),

            new Movie(-3, "rock", R.drawable.ico_ray, "ray.jpg", "ray.mp4"),
            new Movie(-3, "heart", R.drawable.video_flash_heart, R.drawable.lovelove, "video_flash_heart.mp4"),
            new Movie(-1, "rooster", R.drawable.ico_rooster_off, R.drawable.gif_rooster),
            new Movie(4, "love", R.drawable.ic_love_off, 0),

            new Movie(-3, "tunnel", R.drawable.video_tunnel2, "video_tunnel.jpg", "video_tunnel.mp4"),
            new Movie(0, "stream", R.drawable.ic_streamer_off, 0),

            new Movie(5, "rose", R.drawable.ic_rose_off, 0),
            new Movie(-3, "cube", R.drawable.cube, "cube.jpg", "cube.mp4"),

            new Movie(1, "bloom", R.drawable.ic_bloom_off, 0),
            new Movie(2, "gradient", R.drawable.ic_gradient_off, 0),
            new Movie(3, "neon", R.drawable.ic_neon_off, 0)
    );

    /**
     * For bundled entries. No remoteUrl is set, so isMovieExist returns true for them. rawRes
     * holds whatever resource id is passed, a drawable id in the rooster entry.
     */
    public Movie(int id, String name, int iconRes, int rawRes) {
        this.id = id;
        this.name = name;
        this.iconRes = iconRes;
        this.rawRes = rawRes;
        this.isOffer = this.id == -1;
        this.isLove = this.id == 5 || this.id == 4;
        this.isSpecial = this.id == -2 || this.id == -3;
    }

    /**
     * A remote file with a bundled thumbnail. remoteUrl is a fixed base address plus fileName, and
     * isRemote holds for ids -3 and -4, as in the heart entry.
     */
    public Movie(int id, String name, int iconRes, int thumbnailRes, String fileName) {
        this.id = id;
        this.name = name;
        this.iconRes = iconRes;
        this.isOffer = this.id == -1 || this.id == -4;
        this.isLove = this.id == 5 || this.id == 4;
        this.isSpecial = this.id == -2 || this.id == -3;
        this.remoteUrl = "https://media.example/medias/" + fileName;
        this.fileName = fileName;
        this.thumbnailRes = thumbnailRes;
        this.isRemote = this.id == -4 || this.id == -3;
    }

    /**
     * A remote file with a remote thumbnail; both URLs use the same base address, as with cube.jpg
     * and cube.mp4.
     */
    public Movie(int id, String name, int iconRes, String remoteThumbFileName, String fileName) {
        this.id = id;
        this.name = name;
        this.iconRes = iconRes;
        this.isOffer = this.id == -1 || this.id == -4;
        this.isLove = this.id == 5 || this.id == 4;
        this.isSpecial = this.id == -2 || this.id == -3;
        this.remoteUrl = "https://media.example/medias/" + fileName;
        this.fileName = fileName;
        this.remoteThumbUrl = "https://media.example/medias/" + remoteThumbFileName;
        this.isRemote = this.id == -4 || this.id == -3;
    }

    /**
     * Builds the download target in the private directory named remote, so cube.mp4 becomes that
     * directory plus /cube.mp4; getDir creates the directory if it is missing.
     */
    public static String getLocalMoviePath(String fileName) {
        return ApplicationLike.getInstance().getDir("remote", 0).getAbsolutePath() + "/" + fileName;
    }

    public static List<Movie> getMovies() {
        return movies;
    }

    /**
     * An entry counts as present when it has no remoteUrl, or when its local file exists and is
     * not empty, so a zero-byte partial download returns false.
     */
    public boolean isMovieExist() {
        if (!TextUtils.isEmpty(this.remoteUrl)) {
            File file = new File(getLocalMoviePath(this.fileName));
            if (!file.exists() || file.length() <= 0) {
                return false;
            }
        }
        return true;
    }
}
