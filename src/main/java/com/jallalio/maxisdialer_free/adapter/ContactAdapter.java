/*
 * Binds rows of a contacts Cursor into a RecyclerView, showing each contact's display name and a
 * round icon. The icon is the contact's thumbnail when one exists, or else a tinted placeholder,
 * with the name's first letter when it is an ASCII letter. getItem moves the single shared cursor
 * to a row before each column read, so reads depend on call order. setContext must be called
 * before binding, because photo and placeholder loading use that context. A row tap passes the
 * contact's lookup key and id to OnItemClickListener.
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

public class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.ViewHolder> {

    private List<ContactPhone> dataSet = new ArrayList<ContactPhone>();
    private OnItemClickListener onItemClickListener;
    private Context context;
    /**
     * Supplied by swapCursor; each getItem call moves its current row.
     */
    Cursor cursor ;



    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }


    public void setContext(Context context) {
        this.context = context;
    }
    public void setDataSet(List<ContactPhone> dataSet) {
        this.dataSet = dataSet;
    }

    /**
     * Replaces the cursor without closing the old one, so the caller keeps ownership of it, and
     * redraws all rows; passing null empties the list.
     */
    public void swapCursor(Cursor cursor) {
        this.cursor = cursor;
        notifyDataSetChanged();
    }
    // Create new views (invoked by the layout manager)
    @Override
    public ContactAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                   int viewType) {
        // create a new view
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.contact_item, parent, false);
        ViewHolder vh = new ViewHolder(view);

        vh.textViewDislplayName= view.findViewById(R.id.contact_display_name);
        vh.textViewPrefixName=view.findViewById(R.id.contact_display_name_prefix);
        vh.imageViewContactPhoto=view.findViewById(R.id.imageViewContactIcon);
        vh.bound=view.findViewById(R.id.contact_item_linear);

        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onBindViewHolder(ContactAdapter.ViewHolder holder, int position) {

        // This read runs outside the try block, so the cursor must be open when rows are bound.
        // getItemCount returns 0 for a null cursor, so no row is bound while it is null.
        holder.textViewDislplayName.setText(getItem(position).getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME_PRIMARY)));
        // Clearing the drawable and the prefix first keeps a recycled row from showing the
        // previous contact's photo or letter if loading below fails.
        holder.imageViewContactPhoto.setImageDrawable(null);
        holder.textViewPrefixName.setVisibility(View.GONE);
        try {
            String uri=getItem(position).getString(cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_THUMBNAIL_URI));
            InputStream input;
            Bitmap bitmap=null;
            // A non-empty thumbnail URI is decoded straight through the content resolver, and any
            // earlier tint is removed.
            if (uri!= null && !uri.isEmpty()) {
                input = context.getContentResolver().openInputStream(Uri.parse(uri));
                bitmap =  BitmapFactory.decodeStream(input);
                input.close();
                holder.imageViewContactPhoto.setColorFilter(null);
                holder.textViewPrefixName.setVisibility(View.GONE);

            } else {
                String sname=getItem(position).getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME_PRIMARY));
                // A name starting with an ASCII letter gets that letter, upper-cased, over the
                // ic_mask_white backdrop. Any other name, such as one starting with a digit, gets
                // the person silhouette. A null or empty name throws here and is caught below,
                // which leaves the row's icon blank.
                if (sname.substring(0,1).matches("[a-zA-Z]")) {

                    holder.textViewPrefixName.setVisibility(View.VISIBLE);
                    holder.textViewPrefixName.setText(sname.substring(0,1).toUpperCase());
                    bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_mask_white);

                }else {
                    bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_person_white_48dp_2x);
                }

                // Context.getColor exists only from API 23, so older devices go through Resources.
                // Each position%4 branch applies c1 with SRC_OUT.
                if (Build.VERSION.SDK_INT < 23) {
                    if (position%4==0)
                    {
                        holder.imageViewContactPhoto.setColorFilter( context.getResources().getColor(R.color.c1), PorterDuff.Mode.SRC_OUT);

                    }else if (position%4==1)
                    {
                        holder.imageViewContactPhoto.setColorFilter( context.getResources().getColor(R.color.c1), PorterDuff.Mode.SRC_OUT );

                    }else if (position%4==2)
                    {
                        holder.imageViewContactPhoto.setColorFilter( context.getResources().getColor(R.color.c1), PorterDuff.Mode.SRC_OUT);

                    }else{
                        holder.imageViewContactPhoto.setColorFilter( context.getResources().getColor(R.color.c1), PorterDuff.Mode.SRC_OUT);

                    }

                } else {
                    if (position%4==0)
                    {
                        holder.imageViewContactPhoto.setColorFilter(context.getColor(R.color.c1), PorterDuff.Mode.SRC_OUT);

                    }else if (position%4==1)
                    {
                        holder.imageViewContactPhoto.setColorFilter(context.getColor(R.color.c1), PorterDuff.Mode.SRC_OUT);

                    }else if (position%4==2)
                    {
                        holder.imageViewContactPhoto.setColorFilter(context.getColor(R.color.c1), PorterDuff.Mode.SRC_OUT);

                    }else {
                        holder.imageViewContactPhoto.setColorFilter(context.getColor(R.color.c1), PorterDuff.Mode.SRC_OUT);

                    }
                }

            }
            // Both paths end by wrapping the bitmap in a circular, anti-aliased drawable.
            RoundedBitmapDrawable roundedBitmapDrawable;
            roundedBitmapDrawable= RoundedBitmapDrawableFactory.create(context.getResources(),bitmap);
            roundedBitmapDrawable.setCircular(true);
            roundedBitmapDrawable.setAntiAlias(true);

            holder.imageViewContactPhoto.setImageDrawable(roundedBitmapDrawable);

        } catch (Exception ex)
        {
            ex.printStackTrace();
        }

    }
    /**
     * Moves the shared cursor to position and returns the same field; a null or closed cursor is
     * returned unmoved.
     */
    private Cursor getItem(int position) {
        if (cursor != null &&!cursor.isClosed()) {
            cursor.moveToPosition(position);
        }
        return cursor;
    }
    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return (cursor != null) ? cursor.getCount() : 0;
    }


    /**
     * Receives the row view, the contact's LOOKUP_KEY and _ID as strings, and the adapter
     * position.
     */
    public interface OnItemClickListener {
        void onItemClick( View view,String lookupKey,String contactid, int position) ;



    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView textViewDislplayName;
        public TextView textViewPrefixName;
        public ImageView imageViewContactPhoto;

        public LinearLayout bound ;

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);

        }

        /**
         * Reads the key and the id from the row at the holder's current adapter position, and
         * ignores the tap when no listener is set. A cursor failure is printed, and the listener
         * is skipped.
         */
        @Override
        public void onClick(View v) {
            if(onItemClickListener!=null)
            {
                try {
                    String LOOKUP_KEY = getItem(getAdapterPosition()).getString(cursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
                    String CONTACT_ID = getItem(getAdapterPosition()).getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                    onItemClickListener.onItemClick(v,LOOKUP_KEY,CONTACT_ID,getAdapterPosition());
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }


            }

        }
    }
}
