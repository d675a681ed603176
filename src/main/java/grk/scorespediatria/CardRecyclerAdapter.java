/*
 * Binds CardScores entries to card views in a RecyclerView, draws a round coloured badge from each
 * entry's abbreviation, and forwards taps to the hosting MainActivity. setFilter can swap the
 * displayed list, and that triggers a full redraw. The Context given to the constructor is cast to
 * Activity when binding and to MainActivity on click, so it must be a MainActivity.
 */
package grk.scorespediatria;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;

import java.util.ArrayList;
import java.util.List;

public class CardRecyclerAdapter extends RecyclerView.Adapter<CardRecyclerAdapter.ViewHolder> {

    List<CardScores> elements;
    Context context;

    /**
     * A null list becomes an empty one, so getItemCount needs no null check. A non-null list is
     * kept by reference rather than copied.
     */
    public CardRecyclerAdapter(List<CardScores> items, Context context) {
        elements = items;
        if (elements == null) {
            elements = new ArrayList<>();
        }
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v =
                LayoutInflater.from(parent.getContext()).inflate(R.layout.card_layout, parent, false);
        // The holder receives the adapter's context instead of parent.getContext() because its
        // click handler casts it to MainActivity.
        return new ViewHolder(context, v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The badge is 130 wide, shrunk to 80 when the screen width from Comun.getAndroidWidth is
        // 480 or less. For example, 480 gives 80 and 481 gives 130. The check runs on every bind.
        int width = 130;
        int scrWidth = Comun.getAndroidWidth((Activity) context);

        if (scrWidth <= 480) {
            width = 80;
        }
        CardScores item = elements.get(position);

        // ColorGenerator.MATERIAL derives the colour from the key's hash, so cards sharing an
        // abbreviation get the same colour each time.
        int color = ColorGenerator.MATERIAL.getColor(item.getAbr());
        TextDrawable drawable = TextDrawable.builder().beginConfig().width(width).height(width)
                .endConfig().buildRound(item.getAbr(), color);
        holder.imagen.setImageDrawable(drawable);

        holder.name.setText(item.getName());
        holder.score.setText(item.getScore());
        holder.abr.setText(item.getAbr());
        holder.grupo.setText(item.getGrupo());
        holder.subgrupo.setText(item.getSubGrupo());
        holder.observaciones.setText(item.getObservaciones());
        holder.actividad.setText(item.getActividad());
    }

    @Override
    public int getItemCount() {
        return elements.size();
    }

    /**
     * Copies the filtered entries into a fresh list, so later changes to the caller's list do not
     * reach the adapter. notifyDataSetChanged then rebinds every row.
     */
    void setFilter(List<CardScores> filteredCards) {
        this.elements = new ArrayList<>();
        this.elements.addAll(filteredCards);
        notifyDataSetChanged();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView imagen;
        private TextView score;
        private TextView abr;
        private TextView name;
        private TextView grupo;
        private TextView subgrupo;
        private TextView observaciones;
        private TextView actividad;
        private Context context;

        ViewHolder(Context context, View v) {
            super(v);
            imagen = (ImageView) v.findViewById(R.id.imgScore);
            score = (TextView) v.findViewById(R.id.txtScore);
            abr = (TextView) v.findViewById(R.id.txtAbr);
            name = (TextView) v.findViewById(R.id.txtName);
            grupo = (TextView) v.findViewById(R.id.txtGrupo);
            subgrupo = (TextView) v.findViewById(R.id.txtSubGrupo);
            observaciones = (TextView) v.findViewById(R.id.txtObservaciones);
            actividad = (TextView) v.findViewById(R.id.txtActividad);

            this.context = context;
            // The whole card view is the click target, not only the badge or text.
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // actividad holds a simple class name. Prefixing the package gives a fully qualified
            // one, so "Foo" becomes "grk.scorespediatria.Foo", which is passed with the score text
            // to MainActivity.selectScore.
            String className = "grk.scorespediatria." + actividad.getText().toString();

            ((MainActivity) context).selectScore("" + score.getText(), className);
        }
    }

}
