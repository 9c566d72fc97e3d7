/*
 * Binds an airport cursor to list rows that show its "name" and "code" columns, and indexes the
 * rows A to Z so the first row of each letter group shows a header. changeCursor builds an
 * AlphabetIndexer on the "name_py" column from the first non-null cursor and rebinds it on every
 * later swap. getView asks that indexer whether its row is the first of its section. Until a
 * cursor arrives, the SectionIndexer methods fall back to section 0, position 0 and a plain A to Z
 * array.
 */
package com.talrobex.aps.flt.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.talrobex.aps.R;

public class AirportCursorAdapter extends SimpleCursorAdapter implements SectionIndexer {
    /**
     * Letters in this string become the indexer's section titles, in this order.
     */
    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    private AlphabetIndexer mAlphabetIndexer;

    public AirportCursorAdapter(Context context, Cursor c) {
        super(context, R.layout.flt_airport_list_item, c, new String[]{"name", "code"}, new int[]{R.id.text1, R.id.text2}, 0);
        // Called again so the indexer is set up from the initial cursor; flag 0 registers no
        // content observer.
        changeCursor(c);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);

        TextView header = (TextView) view.findViewById(R.id.header);
        
        int sectionIdx = getSectionForPosition(position);
        // With rows 0 to 2 starting with A and row 3 with B, row 3 maps to section 1, whose first
        // position is 3, so it shows "B" while rows 1 and 2 hide their header.
        boolean isShowSection = getPositionForSection(sectionIdx) == position;
        if (isShowSection) {
            header.setVisibility(View.VISIBLE);
            header.setText((String) getSections()[sectionIdx]);
        } else {
            // Recycled rows must have the header hidden explicitly or they keep the previous row's
            // header.
            header.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public int getPositionForSection(int section) {
        // Without an indexer every section maps to position 0.
        return mAlphabetIndexer != null ? mAlphabetIndexer.getPositionForSection(section) : 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        return mAlphabetIndexer != null ? mAlphabetIndexer.getSectionForPosition(position) : 0;
    }

    @Override
    public Object[] getSections() {
        if (mAlphabetIndexer != null) {
            return mAlphabetIndexer.getSections();
        }
        // one section per letter of the alphabet
        String[] sections = new String[ALPHABET.length()];
        for (int i = 0; i < ALPHABET.length(); i++) {
            sections[i] = String.valueOf(ALPHABET.charAt(i));
        }
        return sections;
    }

    @Override
    public void changeCursor(Cursor cursor) {
        super.changeCursor(cursor);

        if (mAlphabetIndexer == null && cursor != null) {
            // The indexer is built only from the first non-null cursor and keeps that column index.
            // Later cursors go through setCursor, so they must have "name_py" at the same index.
            mAlphabetIndexer = new AlphabetIndexer(cursor, cursor.getColumnIndex("name_py"), ALPHABET);
        }

        if (mAlphabetIndexer != null) {
            // A null cursor is passed on too, so the indexer drops its old cursor.
            mAlphabetIndexer.setCursor(cursor);
        }
    }
}
