package com.obrelix.eb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrelix.eb.R;
import com.obrelix.eb.model.Page;

import java.util.List;

/**
 * Adapter für unsere Menu Items.
 * Zeigt Bild, Nummer und Titel einer {@link Page} an.
 */
public class MenuAdapter extends ArrayAdapter<Page> {

    private int resource;
    private final boolean isMenu;

    public MenuAdapter(Context context, int resource, List<Page> objects, boolean isMenu) {
        super(context, resource, objects);
        this.resource = resource;
        this.isMenu = isMenu;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View mainView = null;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // Inflating with the parent but without attaching gives the row the parent's layout
            // params.
            mainView = inflater.inflate(this.resource, parent, false);
        } else {
            mainView = convertView;
        }


        Page item = getItem(position);

        /*
            Hier könnte man auch den Aufwand sparen, die jeweiligen
            Resourcen in einem Holder zu speichern. Umd dies schneller
            zu gestallten.
            ---
            Aber wozu?
         */
        ImageView imageView = (ImageView) mainView.findViewById(R.id.item_marker);
        TextView numbers    = (TextView)  mainView.findViewById(R.id.menu_number);
        TextView text       = (TextView)  mainView.findViewById(R.id.menu_item);

        // Menu lists show menuResource and other lists imageResource for the same page.
        if (isMenu)
            imageView.setImageResource(item.menuResource);
        else
            imageView.setImageResource(item.imageResource);
        // The number always gets a leading zero, so 3 shows as "03" but 12 shows as "012".
        numbers.setText("0" + String.valueOf(item.number));
        text.setText(item.titleResource);

        return mainView;
    }
}
