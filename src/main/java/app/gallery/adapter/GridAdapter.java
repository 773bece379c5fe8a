/*
 * Shows asset images in a grid ordered by the number in each file name, with a number label, a
 * favorite heart and a share icon on each row. Favorite flags are copied from a FavoritesStore
 * into the items after sorting. They are reloaded whenever a preference change arrives for
 * "favorite_images", which also redraws all rows. Opening a thumbnail records its path in the
 * "scroll_prefs" preferences before starting the fullscreen viewer. Sharing decodes the asset to a
 * bitmap, writes a PNG into the app cache and passes a FileProvider content URI to the system
 * chooser. The owner must call unregisterListener when done.
 */
package app.gallery.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.pribenix.FashionIllustrations.FullscreenImage;
import com.pribenix.FashionIllustrations.GridActivity;

import com.bumptech.glide.request.transition.Transition;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import common.FavoritesStore;
import common.ImageItem;
import com.pribenix.FashionIllustrations.R;

public class GridAdapter extends RecyclerView.Adapter<GridAdapter.GridViewHolder> {

    private final Context context;
    private final List<ImageItem> items;
    private final FavoritesStore favorites;
    /**
     * Held so that unregisterListener can remove the exact instance registered in the constructor.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;

    public GridAdapter(Context context, List<ImageItem> items) {
        this.context = context;
        this.items = items;
        this.favorites = new FavoritesStore(context);

        // Order and flags both depend only on the path, so sorting first does not change which
        // flags are set.
        sortItems();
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
     * Returns false when no network is active; otherwise true while it is connected or connecting.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    private BigInteger parseIndex(String path) {
        String number = path.substring(path.lastIndexOf("/") + 1).replaceAll("\\D+", "");
        // Digits in the file name only, for example "set/7b.png" gives 7; no digits gives 0, and
        // a BigInteger holds a name with any number of digits.
        return number.isEmpty() ? BigInteger.ZERO : new BigInteger(number);
    }

    private void sortItems() {
        // List.sort is available from API 24 (N); below that the branch is skipped and the list
        // keeps the order it was given in.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            items.sort(new Comparator<ImageItem>() {
                @Override
                public int compare(ImageItem a, ImageItem b) {
                    // BigInteger comparison orders by number, so "img_9.png" comes before
                    // "img_10.png", and names with no digits (index 0) come first.
                    return parseIndex(a.getPath()).compareTo(parseIndex(b.getPath()));
                }
            });
        }
    }

    /**
     * Does one store lookup per item; rows read these flags at bind time, not the store.
     */
    private void refreshFavoriteStates() {
        for (ImageItem item : items) {
            item.setFavorite(favorites.isFavorite(item.getPath()));
        }
    }

    private void shareImage(String imagePath) {
        Glide.with(context)
                .asBitmap()
                .load("file:///android_asset/" + imagePath)
                .into(new com.bumptech.glide.request.target.CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        // The share continues only when a network is active; otherwise a toast is
                        // shown and nothing is written.
                        if (isNetworkAvailable()) {
                            try {
                                File imagesFolder = new File(context.getCacheDir(), "shared_images");
                                // Creates the cache folder on first use; if it is missing and
                                // cannot be made, the share ends with a failure toast.
                                if (!imagesFolder.exists() && !imagesFolder.mkdirs()) {
                                    Log.e("ShareImageError", "Failed to create directory for shared images");
                                    Toast.makeText(context, R.string.shareFailed, Toast.LENGTH_SHORT).show();
                                    return;
                                }

                                // The cached copy uses the asset's file name, so sharing the same
                                // image twice overwrites the first copy.
                                String imageName = imagePath.substring(imagePath.lastIndexOf("/") + 1);
                                File imageFile = new File(imagesFolder, imageName);
                                FileOutputStream out = new FileOutputStream(imageFile);
                                // The quality value 100 is ignored for PNG, which is lossless.
                                resource.compress(Bitmap.CompressFormat.PNG, 100, out);
                                out.close();

                                // The authority is the package name plus ".provider". It must
                                // match a FileProvider declared in the manifest whose paths
                                // include this cache folder; otherwise this call throws
                                // IllegalArgumentException.
                                Uri contentUri = FileProvider.getUriForFile(context,
                                        context.getPackageName() + ".provider", imageFile);

                                String playStoreLink = "Download it now on Google Play:\n" +
                                        "https://play.google.com/store/apps/details?id=" + context.getPackageName();

                                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("image/png");
                                shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                                shareIntent.putExtra(Intent.EXTRA_TEXT, playStoreLink);
                                // Grants the receiving app read access to the URI for this share.
                                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                                context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.shareChooserTitle)));
                            } catch (IOException e) {
                                Log.e("ShareImageError", "Failed to share image", e);
                                Toast.makeText(context, R.string.shareFailed, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(context, R.string.noInternetConnection, Toast.LENGTH_SHORT).show();
                        }
                    }
                    // There is nothing to release, since the bitmap is used only within
                    // onResourceReady.
                    @Override public void onLoadCleared(Drawable placeholder) {}
                    @Override public void onLoadFailed(Drawable errorDrawable) {
                        Toast.makeText(context, R.string.imageLoadFailed, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @NonNull
    @Override
    public GridViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_image_grid, parent, false);
        return new GridViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull GridViewHolder holder, int position) {
        ImageItem item = items.get(position);

        RequestBuilder<Drawable> thumbRequest = Glide.with(context)
                .load("file:///android_asset/" + item.getPath())
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
        thumbRequest.into(holder.thumbnail);

        // Joins every digit in the file name, so "a1b2.png" is labeled "12" and a name without
        // digits gets "?".
        String number = item.getPath().substring(item.getPath().lastIndexOf("/") + 1).replaceAll("\\D+", "");
        holder.label.setText(number.isEmpty() ? "?" : number);

        holder.favoriteButton.setImageResource(item.isFavorite() ? R.drawable.heart_filled : R.drawable.heart_outline);

        holder.thumbnail.setOnClickListener(v -> {
            Intent intent = new Intent(context, FullscreenImage.class);
            // The viewer receives a copy of the list as it stands and the position captured at
            // this bind.
            intent.putExtra("imageList", new ArrayList<>(items));
            intent.putExtra("position", position);
            // apply writes the path in the background, so starting the viewer right after does not
            // wait on the disk.
            context.getSharedPreferences("scroll_prefs", Context.MODE_PRIVATE)
                    .edit()
                    .putString("last_image_path", item.getPath())
                    .apply();
            context.startActivity(intent);
            // Only a GridActivity context is told that an image was opened.
            if (context instanceof GridActivity) {
                ((GridActivity) context).onImageOpened();
            }
        });

        holder.favoriteButton.setOnClickListener(v -> {
            // Reads the old flag before flipping it. A false flag becomes true, the path is added
            // and the filled heart shown; a true flag becomes false, the path is removed and the
            // outline shown.
            boolean isFavorite = item.isFavorite();
            item.setFavorite(!isFavorite);

            if (!isFavorite) {
                favorites.addFavorite(item.getPath());
            } else {
                favorites.removeFavorite(item.getPath());
            }
            holder.favoriteButton.setImageResource(!isFavorite ? R.drawable.heart_filled : R.drawable.heart_outline);
        });

        // Each tap starts a new bitmap load and share for this row's path.
        holder.shareButton.setOnClickListener(v -> shareImage(item.getPath()));
    }

    public void unregisterListener() {
        favorites.unregisterListener(preferenceListener);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holds the four row views, found once per inflated row so binds don't search the layout
     * again.
     */
    public static class GridViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        TextView label;
        ImageView favoriteButton;
        ImageView shareButton;

        public GridViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.imageThumbnail);
            label = itemView.findViewById(R.id.imageNumber);
            favoriteButton = itemView.findViewById(R.id.favoriteIcon);
            shareButton = itemView.findViewById(R.id.shareIcon);
        }
    }
}
