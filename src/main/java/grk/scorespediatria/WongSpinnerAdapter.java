/*
 * Supplies the face images for the Wong spinner, drawing both the closed spinner and its drop-down
 * list as an image taken from the resource ids given to the constructor.
 */
package grk.scorespediatria;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

public class WongSpinnerAdapter extends ArrayAdapter<Integer> {
        private Integer[] images;
        private LayoutInflater mInflater;

        static class ViewHolder {
            ImageView imageView;
        }

        /**
         * objects holds drawable resource ids, kept so each position can look up its image.
         */
        WongSpinnerAdapter(Context context, int textViewResourceId, Integer[] objects) {
            super(context, textViewResourceId, objects);
            images = objects;
            mInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getImageView(position, convertView, parent);
        }

        /**
         * The closed spinner uses the same image layout as the drop-down rows.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getImageView(position, convertView, parent);
        }

        /**
         * Recycled rows keep their ImageView in a ViewHolder tag, so findViewById runs once per
         * inflated row.
         */
        private View getImageView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.wong_spinner_item, null, true);

                holder = new ViewHolder();
                holder.imageView = (ImageView) convertView.findViewById(R.id.spnFace);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The position must be within images, which has the same length as the adapter's list.
            Integer model = images[position];
            holder.imageView.setImageResource(model);

            return convertView;
        }
    }
