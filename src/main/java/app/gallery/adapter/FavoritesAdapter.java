/*
 * Shows the favorited asset images in a grid ordered by the number in each file name, with a
 * filled heart on every row. Tapping a thumbnail opens the fullscreen viewer on a copy of the
 * list. Tapping the heart disables it and asks for confirmation, and only the confirm button
 * removes the row and the stored favorite. A preference listener drops items no longer in the
 * store when favorites change elsewhere, while the removing flag keeps it quiet during the
 * adapter's own removal. The owner calls unregisterListener when done.
 */
package app.gallery.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.pribenix.FashionIllustrations.FavoritesActivity;
import com.pribenix.FashionIllustrations.FullscreenImage;
import com.pribenix.FashionIllustrations.GridActivity;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import common.FavoritesStore;
import common.ImageItem;
import com.pribenix.FashionIllustrations.R;

public class FavoritesAdapter extends RecyclerView.Adapter<FavoritesAdapter.FavoritesViewHolder> {
    /**
     * True only while the confirm handler runs; the listener skips its rebuild while it is set.
     */
    private boolean removing = false;
    private final Context context;
    private final List<ImageItem> items;
    private final FavoritesStore favorites;
    private final SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;

    public FavoritesAdapter(Context context, List<ImageItem> items) {
        this.context = context;
        this.items = items;
        this.favorites = new FavoritesStore(context);
        // Only sorts; the constructor does not filter, so every item passed in is shown with a
        // filled heart.
        sortItems();
        preferenceListener = (sharedPreferences, key) -> {
            // If a change notice for the key arrives while the confirm handler runs, the row is
            // already gone and the screen already updated, so the flag keeps the list from being
            // rebuilt a second time.
            if ("favorite_images".equals(key) && !removing) {
                removeUnfavorited();
                notifyDataSetChanged();
                // The empty view is updated only when the context is a FavoritesActivity; with any
                // other context this step is skipped.
                if (context instanceof FavoritesActivity) {
                    ((FavoritesActivity) context).updateEmptyView();
                }
            }
        };
        favorites.registerListener(preferenceListener);
    }

    private BigInteger parseIndex(String path) {
        // Takes the digits of the file name only, so "art/img_12.png" gives 12; a name with no
        // digits gives 0, and a BigInteger holds a name with any number of digits.
        String number = path.substring(path.lastIndexOf("/") + 1).replaceAll("\\D+", "");
        return number.isEmpty() ? BigInteger.ZERO : new BigInteger(number);
    }

    /**
     * The button passed in is the heart that was disabled on tap; confirm, cancel, back and
     * outside taps each enable it again.
     */
    private void confirmRemove(String path, int position, ImageView button) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.removeFavoriteTitle);
        builder.setMessage(R.string.removeFavoriteMessage);
        builder.setPositiveButton(R.string.confirmRemove, (dialog, which) -> {
            removing = true;
            try {
                // The position was captured at bind time, so the removal goes ahead only if that
                // slot still holds the same path. For example, if an earlier row was removed and
                // this one moved up, the check fails and nothing changes.
                if (items.isEmpty() || position < 0 || position >= items.size() || !items.get(position).getPath().equals(path)) return;
                items.remove(position);
                notifyItemRemoved(position);
                // Rows after the removed one shifted up by one, and their click handlers captured
                // old positions, so they are rebound to pick up current ones.
                notifyItemRangeChanged(position, items.size());
                favorites.removeFavorite(path);
                sortItems();
                if (context instanceof FavoritesActivity) {
                    ((FavoritesActivity) context).updateEmptyView();
                }
            } finally {
                // In finally so that both the early return and any exception still clear the flag
                // and re-enable the heart.
                removing = false;
                button.setEnabled(true);
            }
        });
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> {
            button.setEnabled(true);
            dialog.dismiss();
        });
        // Back or a tap outside cancels the dialog without either button, so the heart is
        // re-enabled here too.
        builder.setOnCancelListener(dialog -> button.setEnabled(true));
        AlertDialog alertDialog = builder.create();
        // The dialog's buttons can be fetched only once it is shown, so the colors are set in the
        // show listener.
        alertDialog.setOnShowListener(dialog -> {
            Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            Button negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            positiveButton.setTextColor(Color.GREEN);
            negativeButton.setTextColor(Color.RED);
        });
        alertDialog.show();
    }

    private void sortItems() {
        items.sort(new Comparator<ImageItem>() {
            @Override
            public int compare(ImageItem first, ImageItem second) {
                // Equal numbers keep their relative order because List.sort is stable.
                return parseIndex(first.getPath()).compareTo(parseIndex(second.getPath()));
            }
        });
    }

    /**
     * Keeps only the paths the store still reports as favorites, then restores number order.
     */
    private void removeUnfavorited() {
        items.removeIf(item -> !favorites.isFavorite(item.getPath()));
        sortItems();
    }

    public void unregisterListener() {
        favorites.unregisterListener(preferenceListener);
    }

    @NonNull
    @Override
    public FavoritesViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_image_grid, parent, false);
        return new FavoritesViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FavoritesViewHolder holder, int position) {
        ImageItem item = items.get(position);
        RequestBuilder<Drawable> drawableRequest = Glide.with(context)
                .load("file:///android_asset/" + item.getPath())
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
        drawableRequest.into(holder.thumbnail);
        // Joins all the digits of the file name, so "a1b2.png" shows "12"; a name without digits
        // shows "?".
        String number = item.getPath().substring(item.getPath().lastIndexOf("/") + 1).replaceAll("\\D+", "");
        holder.label.setText(number.isEmpty() ? "?" : number);
        // Every row here is a favorite, so the heart is always filled.
        holder.favoriteButton.setImageResource(R.drawable.heart_filled);
        holder.thumbnail.setOnClickListener(view -> {
            Intent intent = new Intent(context, FullscreenImage.class);
            intent.putExtra("imageList", new ArrayList<>(items));
            intent.putExtra("position", position);
            context.startActivity(intent);
            GridActivity.notifyImageOpened(context);
        });
        holder.favoriteButton.setOnClickListener(view -> {
            holder.favoriteButton.setEnabled(false);
            // Guards against a position that is out of range or now holds a different item; in
            // that case the heart is just re-enabled.
            if (position < items.size() && items.get(position).equals(item)) {
                confirmRemove(item.getPath(), position, holder.favoriteButton);
            } else {
                holder.favoriteButton.setEnabled(true);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class FavoritesViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        TextView label;
        ImageView favoriteButton;

        public FavoritesViewHolder(@NonNull View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.imageThumbnail);
            label = itemView.findViewById(R.id.imageNumber);
            favoriteButton = itemView.findViewById(R.id.favoriteIcon);
        }
    }
}
