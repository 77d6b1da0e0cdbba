/*
 * Builds table rows for a list of PokeSources. getView reuses or inflates the row layout and fills
 * the remaining minutes, the distance text and the title. It then attaches a listener that passes
 * the row position to TableActivity's mapButtonClicked. The adapter keeps the very list it was
 * given, so sorting that list in place and calling notifyDataSetChanged reorders the rows.
 */
package jp.brirorex.psmap;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Standard Adaptor for ArrayAdapter to make the mPokeSources display on the listView.
 */

class PokeSourceAdaptor extends ArrayAdapter<PokeSource> {
    private LayoutInflater inflater;
    private int layout;
    private ArrayList<PokeSource> mPokeSources;

    PokeSourceAdaptor(Context context, int resource, ArrayList<PokeSource> objects) {
        super(context, resource, objects);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layout = resource;
        mPokeSources = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;

        if (convertView == null) view = inflater.inflate(layout, null);
        else view = convertView;

        PokeSource pokeSource = mPokeSources.get(position);

        TextView resting = (TextView) view.findViewById(R.id.table_row_rest);
        // Zero-padded to two digits, e.g. 5 shows as "05".
        resting.setText(String.format("%02d", pokeSource.remain));

        TextView distance = (TextView) view.findViewById(R.id.table_row_distance);
        distance.setText(pokeSource.distance_text);

        String title = pokeSource.title;
        // An empty title falls back to short_name.
        if(title.isEmpty()) title = pokeSource.short_name;
        ((TextView) view.findViewById(R.id.table_row_title)).setText(title);

        // Add onClick procedure to the "map" button.
        Button button_Map = (Button) view.findViewById(R.id.table_row_map_button);
        OnMapButtonClickListener listener = new OnMapButtonClickListener();
        listener.mIndex = position;
        // A new listener is set on every bind, so a recycled row's button carries its current
        // position. The context must be a TableActivity, because onClick casts it.
        listener.mContext = this.getContext();
        button_Map.setOnClickListener(listener);

        return view;
    }

}
