/*
 * Shows the full set of asset images in number order, each row with a number label, a heart and a
 * share icon. The favorite flags on the items are loaded from a FavoritesStore at construction.
 * They are reloaded whenever a preference change arrives for "favorite_images", so the hearts
 * follow changes made on other screens. The heart toggles both the item flag and the store. The
 * share icon decodes the asset to a bitmap, writes it as a PNG into the app cache and hands a
 * FileProvider content URI to the system share chooser. The owner must call unregisterListener
 * when done.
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

import com.bumptech.glide.request.target.CustomTarget;

import com.bumptech.glide.request.transition.Transition;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.pribenix.FashionIllustrations.FullscreenImage;
import com.pribenix.FashionIllustrations.GalleryActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import common.FavoritesStore;
import common.ImageItem;
import com.pribenix.FashionIllustrations.R;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.GalleryViewHolder> {
    private final Context context;
    private final List<ImageItem> items;
    private final FavoritesStore favorites;
    /**
     * The same instance must be passed to unregisterListener.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;

    public GalleryAdapter(Context context, List<ImageItem> items) {
        this.context = context;
        this.items = items;
        this.favorites = new FavoritesStore(context);
        refreshFavoriteStates();
        // Flags are set before sorting; both depend only on the path, so the order of these two
        // calls does not change the result.
        sortItems();
        preferenceListener = (sharedPreferences, key) -> {
            if ("favorite_images".equals(key)) {
                refreshFavoriteStates();
                notifyDataSetChanged();
            }
        };
        favorites.registerListener(preferenceListener);
    }

    private void sortItems() {
        // Compares int indexes, so "img_2.png" (2) sorts before "img_10.png" (10), which a plain
        // text compare would reverse.
        Collections.sort(items, (a, b) -> Integer.compare(parseIndex(a.getPath()), parseIndex(b.getPath())));
    }

    // Helper method to extract the number from the file name for sorting
    private int parseIndex(String path) {
        // A digit run too long for an int makes parseInt throw; the catch turns that into 0, so
        // such a name sorts with the names that have no digits.
        try {
            String number = path.substring(path.lastIndexOf("/") + 1).replaceAll("\\D+", "");
            return number.isEmpty() ? 0 : Integer.parseInt(number);
        } catch (Exception e) {
            return 0;
        }
    }

    public void unregisterListener() {
        favorites.unregisterListener(preferenceListener);
    }

    private void refreshFavoriteStates() {
        for (ImageItem item : items) {
            item.setFavorite(favorites.isFavorite(item.getPath()));
        }
    }

    /**
     * Returns false when there is no active network; otherwise true while it is connected or
     * connecting.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    @NonNull
    @Override
    public GalleryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_gallery_image, parent, false);
        return new GalleryViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull GalleryViewHolder holder, int position) {
        ImageItem item = items.get(position);
        RequestBuilder<Drawable> drawableRequest = Glide.with(context)
                .load("file:///android_asset/" + item.getPath())
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
        drawableRequest.into(holder.thumbnail);
        // Digits are taken from the whole file name and joined, so "a1b2.png" shows "12"; a name
        // with no digits shows "?".
        String number = item.getPath().substring(item.getPath().lastIndexOf("/") + 1).replaceAll("\\D+", "");
        holder.label.setText(number.isEmpty() ? "?" : number);
        holder.favoriteButton.setImageResource(item.isFavorite() ? R.drawable.heart_filled : R.drawable.heart_outline);
        holder.thumbnail.setOnClickListener(v2 -> {
            Intent intent = new Intent(context, FullscreenImage.class);
            // The viewer gets a copy of the list as it is now, plus the tapped position, so later
            // changes here don't alter what it received.
            intent.putExtra("imageList", new ArrayList<>(items));
            intent.putExtra("position", position);
            context.startActivity(intent);
            // The opened notice reaches the activity only when the context is a GalleryActivity.
            if (context instanceof GalleryActivity) {
                ((GalleryActivity) context).onImageOpened();
            }
        });
        holder.favoriteButton.setOnClickListener(v1 -> {
            // Reads the old state first. If it was false, the path is added and the filled heart
            // shown; if true, the path is removed and the outline shown.
            boolean isFavorite = item.isFavorite();
            item.setFavorite(!isFavorite);
            if (!isFavorite) {
                favorites.addFavorite(item.getPath());
            } else {
                favorites.removeFavorite(item.getPath());
            }
            holder.favoriteButton.setImageResource(!isFavorite ? R.drawable.heart_filled : R.drawable.heart_outline);
        });
        holder.shareButton.setOnClickListener(v12 -> shareImage(item.getPath()));
    }

    /**
     * The share goes ahead only once the bitmap is decoded and a network is available; otherwise a
     * toast explains why nothing happened.
     */
    private void shareImage(String imagePath) {
        Glide.with(context).asBitmap().load("file:///android_asset/" + imagePath).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                if (isNetworkAvailable()) {
                    try {
                        File imagesFolder = new File(context.getCacheDir(), "shared_images");
                        // The folder is created on first use; if it is missing and cannot be made,
                        // the share stops with a failure toast.
                        if (!imagesFolder.exists() && !imagesFolder.mkdirs()) {
                            Log.e("ShareImageError", "Failed to create directory for shared images");
                            Toast.makeText(context, R.string.shareFailed, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The cached file takes the asset's own file name, so sharing the same
                        // image again overwrites the earlier copy.
                        String imageName = imagePath.substring(imagePath.lastIndexOf("/") + 1);
                        File imageFile = new File(imagesFolder, imageName);
                        FileOutputStream out = new FileOutputStream(imageFile);
                        // PNG is lossless, so the quality value 100 has no effect on the output.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                        out.close();

                        // The authority is the package name plus ".provider". It must match a
                        // FileProvider declared in the manifest whose paths cover this cache
                        // folder, or this call throws.
                        Uri contentUri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", imageFile);

                        String playStoreLink = "Download it now on Google Play:\n" + "https://play.google.com/store/apps/details?id=" + context.getPackageName();
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("image/png");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                        shareIntent.putExtra(Intent.EXTRA_TEXT, playStoreLink);
                        // Lets the app picked in the chooser read the content URI without holding
                        // any storage permission.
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

            // The bitmap is used only inside onResourceReady, so there is nothing to release when
            // the load is cleared.
            @Override public void onLoadCleared(Drawable placeholder) {}
            @Override public void onLoadFailed(Drawable errorDrawable) {
                Toast.makeText(context, R.string.imageLoadFailed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class GalleryViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        TextView label;
        ImageView favoriteButton;
        ImageView shareButton;

        public GalleryViewHolder(@NonNull View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.imageThumbnail);
            label = itemView.findViewById(R.id.imageNumber);
            favoriteButton = itemView.findViewById(R.id.favoriteIcon);
            shareButton = itemView.findViewById(R.id.shareIcon);
        }
    }
}
