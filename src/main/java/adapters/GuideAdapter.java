/*
 * Adapts a GuideEntry list that the caller owns and may change to RecyclerView rows inflated from
 * item_guide, each showing a title in guide_title. The list is read by position on every bind, so
 * changes show only once the adapter is notified.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pribenix.FashionIllustrations.R;

import java.util.List;

import guides.GuideEntry;

/** Rows of guide titles over the list it is given; a tap hands the guide to the listener. */
public class GuideAdapter extends RecyclerView.Adapter<GuideAdapter.GuideViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(GuideEntry guide);
    }

    private final Context context;
    private final List<GuideEntry> guides;
    /**
     * Null until set, and a tap with no listener does nothing.
     */
    private OnItemClickListener listener;

    public GuideAdapter(Context context, List<GuideEntry> guides) {
        this.context = context;
        this.guides = guides;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public GuideViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        return new GuideViewHolder(LayoutInflater.from(context).inflate(R.layout.item_guide, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull GuideViewHolder holder, int position) {
        GuideEntry guide = guides.get(position);
        holder.title.setText(guide.getTitle());
        // The listener is read at tap time, so one set after binding still hears taps. The guide
        // passed on is the one bound to this row.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(guide);
            }
        });
    }

    @Override
    public int getItemCount() {
        return guides.size();
    }

    public static class GuideViewHolder extends RecyclerView.ViewHolder {
        final TextView title;

        GuideViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.guide_title);
        }
    }
}
