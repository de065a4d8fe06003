/*
 * Lists subtitle entries in a RecyclerView, one row per Subtitle showing its rating, language
 * flag, language name and file name. Binding colours the rating badge by the sign of the parsed
 * rating. It also turns the language name into a key for a flag drawable, which Picasso loads with
 * a generic flag placeholder. setSubtitles replaces the data and refreshes, and taps report the
 * row's adapter position to the listener set with setOnItemClickListener.
 */
package com.melberio.moviesubtitles.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.melberio.moviesubtitles.R;
import com.melberio.moviesubtitles.model.Subtitle;
import com.melberio.moviesubtitles.utils.SubtitleUtils;

import java.util.List;
import java.util.Locale;

public class SubtitleAdapter extends RecyclerView.Adapter<SubtitleAdapter.SubtitleViewHolder>{

    private OnItemClickListener listener;
    private List<Subtitle> subtitles;


    public void setSubtitles(List<Subtitle> subtitles){
        this.subtitles = subtitles;
        this.notifyDataSetChanged();
    }

    public Subtitle getItem(int position){
        return this.subtitles.get(position);
    }


    class SubtitleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        TextView ratingView;
        ImageView flagView;
        TextView languageView;
        TextView nameView;

        SubtitleViewHolder(View view){
            super(view);
            view.setOnClickListener(this);
            ratingView = view.findViewById(R.id.subRating);
            flagView = view.findViewById(R.id.flag);
            languageView = view.findViewById(R.id.language);
            nameView = view.findViewById(R.id.subtitleName);
        }

        @Override
        public void onClick(View view) {
            // Needs a listener to have been set before the first tap.
            listener.onItemClick(view, getAdapterPosition());
        }

    }

    public SubtitleAdapter(List<Subtitle> subtitles) {
        this.subtitles = subtitles;
    }

    @Override
    public SubtitleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.subtitle_layout, parent, false);
        return new SubtitleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SubtitleViewHolder holder, int position) {
        // Context taken from the bound view, used only to resolve the flag drawable.
        Context context = holder.nameView.getContext();
        Subtitle subtitle = subtitles.get(position);
        holder.ratingView.setText(subtitle.getRating());
        try {
            // The view keeps the rating text in its raw form; only the badge background depends on
            // the parsed value, for example "0" is neutral, "5" good and "-2" bad.
            int subRating = Integer.parseInt(subtitle.getRating());
            if (subRating == 0) {
                holder.ratingView.setBackgroundResource(R.drawable.rounded_corner);
            } else if (subRating > 0) {
                holder.ratingView.setBackgroundResource(R.drawable.rounded_corner_good);
            } else {
                holder.ratingView.setBackgroundResource(R.drawable.rounded_corner_bad);
            }
        } catch (Exception e) {
            // Non-numeric or missing ratings, such as "abc", fall back to the neutral badge and
            // are logged instead of failing the bind.
            holder.ratingView.setBackgroundResource(R.drawable.rounded_corner);
            Log.e("ParseException", "Unable to parse Subtitle Rating : " + subtitle.getRating());
        }
        // The default key is the lowercased name, so "English" becomes "english"; Locale.US keeps
        // the lowercasing independent of the device locale.
        String languageKey = subtitle.getLanguage().toLowerCase(Locale.US);
        // These two names would lowercase to keys containing a space or slash, which are not legal
        // Android resource names, so they are mapped to fixed keys.
        if (subtitle.getLanguage().equals("Brazilian Portuguese")) {
            languageKey = "brazilian_portuguese";
        } else if (subtitle.getLanguage().equals("Farsi/Persian")) {
            languageKey = "farsi";
        }

        // The flag placeholder stays visible until the drawable resolved from the key has loaded.
        Picasso.get().load(SubtitleUtils.getDrawableId(context, languageKey)).placeholder(R.drawable.flag).into(holder.flagView);
        holder.languageView.setText(subtitle.getLanguage());
        holder.nameView.setText(subtitle.getName());

    }



    @Override
    public int getItemCount() {
        return subtitles.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
