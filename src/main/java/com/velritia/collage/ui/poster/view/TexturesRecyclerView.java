/*
 * Shows the default patterns from BackgroundGridsManager in a five-column grid. Each cell is an
 * icon whose selected state follows selectedPosition. A tap stores the cell's current adapter
 * position, rebinds every cell so only that one is marked, and passes the chosen pattern to the
 * listener if one is set.
 */
package com.velritia.collage.ui.poster.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velritia.collage.model.PatternInfo;
import com.velritia.collage.service.material.BackgroundGridsManager;
import com.velritia.collage.view.StatusImageView;
import com.velritia.collagemaker.R;

import java.util.List;

/**
 * The poster background bar's grid of built-in textures; a tap marks the texture and reports it.
 */
public class TexturesRecyclerView extends RecyclerView {

    public interface TexturesItemClickListener {
        void onTextureSelected(PatternInfo patternInfo);
    }

    /**
     * Fetched once when the view is built; the adapter reads this same list for its count and its
     * binding.
     */
    private final List<PatternInfo> textures = BackgroundGridsManager.getInstance().getDefaultPatterns();
    private TexturesItemClickListener listener;
    /**
     * -1 means no cell is selected, so no icon is marked at first.
     */
    private int selectedPosition = -1;

    public TexturesRecyclerView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new GridLayoutManager(context, 5));
        setAdapter(new Adapter<ViewHolder>() {
            @NonNull
            @Override
            public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_collage_bg, parent, false);
                return new ViewHolder(view) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
                StatusImageView imageView = holder.itemView.findViewById(R.id.collage_bg_view);
                imageView.setImageBitmap(textures.get(position).getIconBitmap());
                imageView.setSelected(position == selectedPosition);
                imageView.setOnClickListener(v -> {
                    // The position is read when the click happens, not taken from the bind,
                    // because the holder may have moved since it was bound.
                    int adapterPosition = holder.getAdapterPosition();
                    // NO_POSITION occurs while the item is being removed or a layout is pending;
                    // the click is then ignored.
                    if (adapterPosition == RecyclerView.NO_POSITION) {
                        return;
                    }
                    selectedPosition = adapterPosition;
                    // A full rebind clears the mark on the old cell and sets it on the new one.
                    notifyDataSetChanged();
                    if (listener != null) {
                        listener.onTextureSelected(textures.get(selectedPosition));
                    }
                });
            }

            @Override
            public int getItemCount() {
                return textures.size();
            }
        });
    }

    public void setTexturesItemClickListener(TexturesItemClickListener listener) {
        this.listener = listener;
    }
}
