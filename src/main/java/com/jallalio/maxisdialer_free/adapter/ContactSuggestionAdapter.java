/*
 * Fills RecyclerView rows with contact suggestions read from a Cursor handed in through
 * swapCursor. The row count is the cursor's row count, and each bind moves that one shared cursor
 * to the row's position before it reads the display name, number and photo thumbnail URI columns.
 * The avatar is either the decoded thumbnail or a bundled image with the name's first letter
 * overlaid, and either one is shown as a circle. Tapping a row passes the number shown in it to
 * the OnItemSelectedListener. setContext must be called before any bind, because loading photos
 * and resources goes through that context, and the listener must be set before a tap.
 */
package com.jallalio.maxisdialer_free.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallalio.maxisdialer_free.R;
import com.jallalio.maxisdialer_free.component.ContactPhone;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ContactSuggestionAdapter extends RecyclerView.Adapter<ContactSuggestionAdapter.ViewHolder> {


    /**
     * Shared by getItemCount, getItem and onBindViewHolder; every bind changes its current row.
     */
    private Cursor cursor;

    List<ContactPhone> dataSet = new ArrayList<>();

    private OnItemSelectedListener onItemSelectedListener;

    private Context context;

    public void setDataSet(List<ContactPhone> dataSet) {
        this.dataSet = dataSet;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }


    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Replaces the cursor and redraws every row; the previous cursor is not closed here.
     */
    public void swapCursor(Cursor cursor) {
        this.cursor = cursor;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.contact_suggestion_item, parent, false);
        ViewHolder vh = new ViewHolder(view);

        // Views are looked up once per holder and reused on every later bind of that holder.
        vh.textViewDisplayName = view.findViewById(R.id.contact_display_name);
        vh.textViewNumber = view.findViewById(R.id.contact_number);
        vh.textViewPrefixName = view.findViewById(R.id.contact_display_name_prefix);
        vh.imageViewIcon = view.findViewById(R.id.imageViewContactIcon);
        vh.linearLayoutBound = view.findViewById(R.id.suggestion_contact_bound);
        return vh;
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // getItem moves the cursor to this position, so the name and the number both come from the
        // same row.
        holder.textViewDisplayName.setText(getItem(position).getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));
        holder.textViewNumber.setText(getItem(position).getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
        // Cleared first so a recycled row does not keep the previous contact's avatar if the
        // loading below fails.
        holder.imageViewIcon.setImageDrawable(null);

        // Any failure here is printed and leaves the row with its name and number but no avatar.
        // Failures include a missing column, an unreadable stream, or an empty or null name at the
        // substring call.
        try {
            String uriString = getItem(position).getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI));
            Bitmap bitmap;

            // Hidden by default because rows are recycled; only the letter branch below shows it
            // again.
            holder.textViewPrefixName.setVisibility(View.GONE);
            if (uriString != null && !uriString.isEmpty()) {
                InputStream iStream = context.getContentResolver().openInputStream(Uri.parse(uriString));
                bitmap = BitmapFactory.decodeStream(iStream);
                iStream.close();
                // Removes a tint left on a recycled row by the placeholder branch, so the photo
                // shows in its own colours.
                holder.imageViewIcon.setColorFilter(null);
            } else {

                // Takes the first character of the name, for example "Alice" gives "A".
                String initial = getItem(position).getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)).substring(0, 1);

                // Only a single ASCII letter gets the overlay. Names such as "Élodie" or "123
                // Taxi" fall through to the generic person icon.
                if (initial.matches("[a-zA-Z]")) {
                    holder.textViewPrefixName.setVisibility(View.VISIBLE);
                    holder.textViewPrefixName.setText(initial);
                    bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_mask_white);
                } else {
                    bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_person_white_48dp_2x);
                }

                // Context.getColor exists only from API 23, so older devices read the colour
                // through Resources. position % 4 picks the branch; for example, row 6 takes the
                // third one. With SRC_OUT the colour is drawn only where the bitmap is
                // transparent.
                if (Build.VERSION.SDK_INT < 23) {
                    if (position % 4 == 0) {
                        holder.imageViewIcon.setColorFilter(context.getResources().getColor(R.color.c1), PorterDuff.Mode.SRC_OUT);
                    } else if (position % 4 == 1) {
                        holder.imageViewIcon.setColorFilter(context.getResources().getColor(R.color.c1), PorterDuff.Mode.SRC_OUT);
                    } else if (position % 4 == 2) {
                        holder.imageViewIcon.setColorFilter(context.getResources().getColor(R.color.c1), PorterDuff.Mode.SRC_OUT);
                    } else {
                        holder.imageViewIcon.setColorFilter(context.getResources().getColor(R.color.c1), PorterDuff.Mode.SRC_OUT);
                    }
                } else {
                    if (position % 4 == 0) {
                        holder.imageViewIcon.setColorFilter(context.getColor(R.color.c1), PorterDuff.Mode.SRC_OUT);
                    } else if (position % 4 == 1) {
                        holder.imageViewIcon.setColorFilter(context.getColor(R.color.c1), PorterDuff.Mode.SRC_OUT);
                    } else if (position % 4 == 2) {
                        holder.imageViewIcon.setColorFilter(context.getColor(R.color.c1), PorterDuff.Mode.SRC_OUT);
                    } else {
                        holder.imageViewIcon.setColorFilter(context.getColor(R.color.c1), PorterDuff.Mode.SRC_OUT);
                    }
                }
            }


            // Wraps whichever bitmap was chosen and clips it to a circle; anti-aliasing smooths
            // the edge.
            RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
            roundedBitmapDrawable.setAntiAlias(true);
            roundedBitmapDrawable.setCircular(true);
            holder.imageViewIcon.setImageDrawable(roundedBitmapDrawable);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Set again on every bind. It reads the number from the holder's TextView rather than from
        // the cursor, because later binds move the shared cursor.
        holder.linearLayoutBound.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                onItemSelectedListener.onItemSelected(holder.textViewNumber.getText().toString());
            }
        });

    }

    @Override
    public int getItemCount() {
        // With no cursor the list is empty, so no bind runs.
        return cursor != null ? cursor.getCount() : 0;
    }

    /**
     * Moves the shared cursor to the position and returns it. A closed cursor is returned without
     * being moved.
     */
    private Cursor getItem(int position) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.moveToPosition(position);
        }
        return cursor;
    }


    /**
     * The fields are filled in onCreateViewHolder, not in the constructor.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView textViewNumber;
        public TextView textViewDisplayName;

        public TextView textViewPrefixName;

        public ImageView imageViewIcon;

        public LinearLayout linearLayoutBound;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Receives the phone number text exactly as shown in the tapped row.
     */
    public interface OnItemSelectedListener {
        void onItemSelected(String number);
    }
}
