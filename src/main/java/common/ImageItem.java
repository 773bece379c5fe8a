package common;

import java.io.Serializable;

/** An illustration in the assets, by its asset path, with a copy of its favorite flag. */
public class ImageItem implements Serializable {
    /**
     * A fixed id keeps serialized items readable as long as the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private final String path;
    /**
     * A snapshot that starts false and is not updated when FavoritesStore changes.
     */
    private boolean favorite;

    public ImageItem(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }
}
