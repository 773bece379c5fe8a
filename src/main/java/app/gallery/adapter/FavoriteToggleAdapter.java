/*
 * Shows a list of asset images, each with a heart that marks or unmarks it as a favorite, and
 * keeps the items' favorite flags in step with a FavoritesStore. The constructor loads every flag
 * from the store before the first bind. It then subscribes to preference changes, so a change
 * under the key "favorite_images" reloads all flags and redraws the rows. Items keep the order of
 * the list passed in. The owner must call unregisterListener when done, because the store holds
 * the listener.
 */
package app.gallery.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.util.List;

import common.FavoritesStore;
import common.ImageItem;
import com.pribenix.FashionIllustrations.R;

public class FavoriteToggleAdapter extends RecyclerView.Adapter<FavoriteToggleAdapter.FavoriteToggleViewHolder> {
    private final Context context;
    private final List<ImageItem> items;
    private final FavoritesStore favorites;
    /**
     * Kept in a field so unregisterListener can pass the same instance that was registered.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;

    public FavoriteToggleAdapter(Context context, List<ImageItem> items) {
        this.context = context;
        this.items = items;
        this.favorites = new FavoritesStore(context);
        // Runs before any bind, so the first icons drawn already match the store.
        refreshFavoriteStates();
        preferenceListener = (sharedPreferences, key) -> {
            if ("favorite_images".equals(key)) {
                refreshFavoriteStates();
                notifyDataSetChanged();
            }
        };
        favorites.registerListener(preferenceListener);
    }

    /**
     * Does one store lookup per item path; rows read these flags at bind time, not the store.
     */
    private void refreshFavoriteStates() {
        for (ImageItem item : items) {
            item.setFavorite(favorites.isFavorite(item.getPath()));
        }
    }

    private void setHeartIcon(ImageView heartIcon, boolean isFavorite) {
        heartIcon.setImageResource(isFavorite ? R.drawable.heart_filled : R.drawable.heart_outline);
    }

    public void unregisterListener() {
        favorites.unregisterListener(preferenceListener);
    }

    @NonNull
    @Override
    public FavoriteToggleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_favorite_toggle, parent, false);
        return new FavoriteToggleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FavoriteToggleViewHolder holder, int position) {
        ImageItem item = items.get(position);
        String assetPath = item.getPath();
        RequestBuilder<Drawable> drawableRequest = Glide.with(context)
                .load("file:///android_asset/" + assetPath)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
        drawableRequest.into(holder.thumbnail);
        setHeartIcon(holder.favoriteButton, item.isFavorite());
        // The lambda captures this bind's item and path; on a recycled holder, the next bind
        // replaces this listener with a new one.
        holder.favoriteButton.setOnClickListener(v -> {
            // Flips the item flag rather than rereading the store: a false flag becomes true, the
            // path is added, and the filled heart shows at once.
            boolean nowFavorite = !item.isFavorite();
            item.setFavorite(nowFavorite);
            if (nowFavorite) {
                favorites.addFavorite(assetPath);
            } else {
                favorites.removeFavorite(assetPath);
            }
            setHeartIcon(holder.favoriteButton, nowFavorite);
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holds the thumbnail and heart views, found once per inflated row so binds don't search the
     * layout again.
     */
    public static class FavoriteToggleViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        ImageView favoriteButton;

        public FavoriteToggleViewHolder(@NonNull View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.toggleImage);
            favoriteButton = itemView.findViewById(R.id.favoriteIcon);
        }
    }
}
