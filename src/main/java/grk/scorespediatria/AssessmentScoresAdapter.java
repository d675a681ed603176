/*
 * Turns a list of Assessment records into ListView rows built from item_assessment. getView reuses
 * recycled rows through a ViewHolder stored in the view's tag, draws a round avatar showing the
 * entry id, and fills the id, patient, date, score, result, content, note and color texts.
 * AssessmentFragment reads the content text back from a tapped row. setFilter swaps in a new
 * backing list and redraws the rows.
 */
package grk.scorespediatria;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class AssessmentScoresAdapter extends BaseAdapter {

    /**
     * Colors applied to the result text in place of three specific stored color values.
     */
    public static final int naranja = Color.parseColor("#ffa500");
    public static final int verde = Color.parseColor("#7bc343");
    public static final int rojo = 0xffff0000;

    private Context context;
    private LayoutInflater mLayoutInflater;
    /**
     * At first the same list instance the fragment passed in; after setFilter it is the adapter's
     * own copy.
     */
    private ArrayList<Assessment> mAssetsItems;

    AssessmentScoresAdapter(Context context, ArrayList<Assessment> items) {
        this.context = context;
        mAssetsItems = items;
        mLayoutInflater = (LayoutInflater) this.context.getSystemService(Context.
                LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mAssetsItems.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View view, ViewGroup arg2) {
        AssessmentScoresAdapter.ViewHolder mViewHolder;

        // A new row is inflated and its views looked up once; a recycled row takes its holder from
        // the tag instead of searching again.
        if (view == null) {
            mViewHolder = new AssessmentScoresAdapter.ViewHolder();
            view = mLayoutInflater.inflate(R.layout.item_assessment, arg2, false);

            mViewHolder.imgId = view.findViewById(R.id.imgId);

            mViewHolder.id = view.findViewById(R.id.txtId);

            mViewHolder.patient = view.findViewById(R.id.txtPatient);

            mViewHolder.fecha = view.findViewById(R.id.txtFecha);

            mViewHolder.score = view.findViewById(R.id.txtScore);

            mViewHolder.total = view.findViewById(R.id.txtTotal);

            mViewHolder.valor = view.findViewById(R.id.txtValor);

            mViewHolder.content = view.findViewById(R.id.txtContent);

            mViewHolder.note = view.findViewById(R.id.txtNote);

            mViewHolder.color = view.findViewById(R.id.txtColor);

            view.setTag(mViewHolder);

        } else {
            mViewHolder = (AssessmentScoresAdapter.ViewHolder) view.getTag();
        }


        final int DEFAULT_AVATAR_SIZE;

        // The context is cast to Activity here, so the adapter must be created with an Activity; a
        // width above 480 gives an avatar size of 130, otherwise 80.
        int width = Comun.getAndroidWidth((Activity) context);
        if (width > 480)
            DEFAULT_AVATAR_SIZE = 130;
        else
            DEFAULT_AVATAR_SIZE = 80;


        final Assessment items = mAssetsItems.get(position);

        if (items != null) {
            TextDrawable.IBuilder mDrawableBuilder = TextDrawable.builder().beginConfig()
                    .width(DEFAULT_AVATAR_SIZE)
                    .height(DEFAULT_AVATAR_SIZE)
                    .endConfig();
            int mColor;
            TextDrawable mAvatarDrawable;

            // The color is picked from the id text, so the same id gets the same color on every
            // redraw; id 12 gives a circle showing "12".
            mColor = ColorGenerator.MATERIAL.getColor(String.valueOf(items.id));
            mAvatarDrawable = mDrawableBuilder.buildRound(String.valueOf(items.id), mColor);
            mViewHolder.imgId.setImageDrawable(mAvatarDrawable);

            mViewHolder.id.setText(String.valueOf(items.id));
            mViewHolder.patient.setText(items.patient);
            mViewHolder.fecha.setText(items.created_at);
            mViewHolder.score.setText(items.score);
            // An entry with id 0 shows no total and no result.
            if (items.id == 0) {
                mViewHolder.total.setText("");
                mViewHolder.valor.setText("");
            } else {
                mViewHolder.total.setText(String.valueOf(items.total));
                final DecimalFormat formatter = new DecimalFormat("#.##");
                // "#.##" keeps up to two decimals and drops trailing zeros: a total of 7.456 gives
                // "(7.46) " followed by valor, and 5.0 gives "(5) ".
                final String total = "(" + formatter.format(items.total) + ") " + items.valor;
                mViewHolder.valor.setText(total);

                // Three specific stored colors are shown with the adapter's own constants; any
                // other stored value is used as it is.
                if (items.color == 0xff4caf50) mViewHolder.valor.setTextColor(verde);
                else if (items.color == 0xffff9800) mViewHolder.valor.setTextColor(naranja);
                else if (items.color == 0xfff44336) mViewHolder.valor.setTextColor(rojo);
                else {
                    mViewHolder.valor.setTextColor(items.color);
                }

            }
            mViewHolder.content.setText(items.content);
            mViewHolder.note.setText(items.note);
            mViewHolder.color.setText(String.valueOf(items.color));
        } else {
            // A null entry becomes a placeholder row with id "0" and the historial_record text in
            // the score field.
            mViewHolder.id.setText("0");
            mViewHolder.fecha.setText("");
            mViewHolder.patient.setText("");
            mViewHolder.score.setText(R.string.historial_record);
            mViewHolder.total.setText("");
            mViewHolder.valor.setText("");
            mViewHolder.content.setText("");
            mViewHolder.note.setText("");
            mViewHolder.color.setText("");
        }
        return view;
    }

    /**
     * Copies the given list, so later changes to the caller's list do not change the rows until
     * setFilter is called again; notifyDataSetChanged then redraws the ListView.
     */
    void setFilter(ArrayList<Assessment> filteredCountryModel) {
        mAssetsItems = new ArrayList<>();
        mAssetsItems.addAll(filteredCountryModel);
        notifyDataSetChanged();
    }

    /**
     * Holds the row's views so recycled rows skip the findViewById lookups.
     */
    private class ViewHolder {
        ImageView imgId;
        TextView fecha;
        protected TextView id;
        protected TextView content;
        protected TextView color;
        protected TextView note;
        protected TextView patient;
        protected TextView score;
        protected TextView total;
        protected TextView valor;

    }
}
