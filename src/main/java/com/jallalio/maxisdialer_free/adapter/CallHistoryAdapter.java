/*
 * Binds rows of a call-log Cursor into a RecyclerView. Each row shows the contact name resolved by
 * ContactInfo, a type and date label, a round contact icon and a direction indicator. Every read
 * goes through getItem, which first moves the one shared cursor to the requested row, so a column
 * read always depends on the last getItem call. swapCursor replaces the data and redraws the list,
 * and a null cursor gives zero items. A row click builds a full ContactInfo for OnItemClikListner,
 * while a tap on the call button passes only the number to OnItemSelectedListener.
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
import android.provider.CallLog;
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
import com.jallalio.maxisdialer_free.component.ContactInfo;

import java.io.InputStream;

public class CallHistoryAdapter extends RecyclerView.Adapter<CallHistoryAdapter.ViewHolder> {

    private OnItemClikListner onItemClikListner;
    private OnItemSelectedListener onItemSelectedListener;
    /**
     * Set only by swapCursor. Every getItem call moves its current row, so each column read must
     * follow the getItem call for the row it wants.
     */
    Cursor cursor ;
    private Context context;
    public void setOnItemClikListner(OnItemClikListner onItemClikListner) {
        this.onItemClikListner = onItemClikListner;
    }
    public CallHistoryAdapter(Context context) {
        this.context = context;
    }
    /**
     * Holds the row's views, which onCreateViewHolder fills in, and listens for taps on the whole
     * row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder   implements View.OnClickListener  {
        public TextView textViewName;
        public TextView textViewCallTime;
        public ImageView imageViewCallAction ;
        public ImageView imageViewContactIcon;
        public TextView textViewNamePrefix;
        public ImageView imageViewCallIndicator;
        public LinearLayout linearLayoutBound;


        public ViewHolder(View itemView ) {
            super(itemView);
            itemView.setOnClickListener(this);

        }

        /**
         * Rebuilds the call details from the cursor row at the holder's current adapter position,
         * not from the text on screen. It looks up the contact name for the number before handing
         * everything to the listener. Nothing happens when no row-click listener is set.
         */
        @Override
        public void onClick(View v) {
            if(onItemClikListner!=null)
            {
                try {
                    ContactInfo contactInfo = new ContactInfo(v.getContext());
                    int position = getAdapterPosition();
                    contactInfo.phonenumber = getItem(position).getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
                    contactInfo.getContactNameFromNumber(contactInfo.phonenumber);
                    contactInfo.callTime = getItem(position).getString(cursor.getColumnIndex(CallLog.Calls.DATE));
                    contactInfo.call_type = getItem(position).getInt(cursor.getColumnIndex(CallLog.Calls.TYPE));
                    contactInfo.duration = getItem(position).getInt(cursor.getColumnIndex(CallLog.Calls.DURATION));
                    onItemClikListner.onItemClick(v, contactInfo, position);
                }
                catch (Exception ex)
                {
                    // Any failure, such as a closed cursor or a position that no longer maps to a
                    // row, is printed, and the listener is not called.
                    ex.printStackTrace();
                }


            }

        }
    }


    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    /**
     * The adapter does not close the previous cursor, so the caller keeps ownership of it. Every
     * row is redrawn, and passing null empties the list through getItemCount.
     */
    public void swapCursor(Cursor cursor) {
        this.cursor = cursor;
        notifyDataSetChanged();
    }

    // Create new views (invoked by the layout manager)
    @Override
    public CallHistoryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                         int viewType) {
        // create a new view
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.call_history_item, parent, false);
        ViewHolder vh = new ViewHolder(view);

        // The child views are looked up once here and cached on the holder, so binding does not
        // search the layout again for each row.
        vh.textViewName = view.findViewById(R.id.contact_name);
        vh.textViewCallTime = view.findViewById(R.id.contact_time);
        vh.imageViewCallAction = view.findViewById(R.id.call_action);
        vh.imageViewContactIcon = view.findViewById(R.id.imageViewContactIcon);
        vh.textViewNamePrefix = view.findViewById(R.id.contact_display_name_prefix);
        vh.imageViewCallIndicator=view.findViewById(R.id.call_indicator) ;
        vh.linearLayoutBound =view.findViewById(R.id.call_item_bound) ;
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onBindViewHolder(CallHistoryAdapter.ViewHolder holder, int position) {

        // A null or closed cursor leaves the holder as it was, so the row keeps whatever it showed
        // before.
        if (cursor!=null&&!cursor.isClosed())
        {
            final String number=getItem(position).getString(cursor.getColumnIndex(android.provider.CallLog.Calls.NUMBER));

            // Look for the name based on the number
            ContactInfo contactInfo = new ContactInfo(context);
            // contactName, type, photoUri, thumb and isAdded are read from this object after the
            // lookup to build the label and the icon.
            contactInfo.getContactNameFromNumber(number);

            contactInfo.phonenumber=number;
            holder.textViewName.setText(contactInfo.contactName);
            String miliseconds=getItem(position).getString(cursor.getColumnIndex(CallLog.Calls.DATE));

            // The label joins contactInfo.type with the call date, formatted with the pattern "MMM
            // dd, HH:mm" from the DATE column read as a string of milliseconds.
            holder.textViewCallTime.setText(contactInfo.type+ ", " + ContactInfo.caculateShortDateFromMiliSeconds("MMM dd, HH:mm", miliseconds));
            // The letter prefix is hidden first, so a recycled row shows a letter only when the
            // branch below sets it again.
            holder.textViewNamePrefix.setVisibility(View.GONE);
            try {
                InputStream input;
                Bitmap bitmap=null;
                // When photoUri is present, the bitmap is decoded from the thumb URI and any tint
                // left on a recycled row is removed. Otherwise a placeholder bitmap is tinted.
                if (contactInfo.photoUri != null && !contactInfo.photoUri.isEmpty()) {
                    input = context.getContentResolver().openInputStream(Uri.parse(contactInfo.thumb));
                     bitmap =  BitmapFactory.decodeStream(input);
                    input.close();
                    holder.imageViewContactIcon.setColorFilter(null);
                    holder.textViewNamePrefix.setVisibility(View.GONE);
                } else {
                    // Saved contacts whose name starts with an ASCII letter get that letter,
                    // upper-cased, drawn over the icon. An empty contactName makes substring
                    // throw; the catch below prints it, and the icon from the recycled row stays.
                    if (contactInfo.isAdded && contactInfo.contactName.substring(0, 1).matches("[a-zA-Z]")) {
                        holder.textViewNamePrefix.setVisibility(View.VISIBLE);
                        holder.textViewNamePrefix.setText(contactInfo.contactName.substring(0, 1).toUpperCase());
                    }
                    // Saved contacts get the ic_mask_white backdrop behind the letter, while
                    // numbers not in contacts get the person silhouette.
                    if (contactInfo.isAdded) {
                        bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_mask_white);
                    } else {

                        bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_person_white_48dp_2x);

                    }

                    // Context.getColor exists only from API 23, so older devices read the color
                    // through Resources. Every position%4 case applies color c1 with SRC_OUT.
                    if (Build.VERSION.SDK_INT < 23) {
                        switch (position%4)
                        {
                            case 0:
                                holder.imageViewContactIcon.setColorFilter( context.getResources().getColor(R.color.c1), PorterDuff.Mode.SRC_OUT);

                                break;
                            case 1:
                                holder.imageViewContactIcon.setColorFilter( context.getResources().getColor(R.color.c1), PorterDuff.Mode.SRC_OUT );

                                break;
                            case 2:
                                holder.imageViewContactIcon.setColorFilter( context.getResources().getColor(R.color.c1), PorterDuff.Mode.SRC_OUT);

                                break;
                            case 3:
                                holder.imageViewContactIcon.setColorFilter( context.getResources().getColor(R.color.c1), PorterDuff.Mode.SRC_OUT);

                                break;
                        }



                    } else {
                        switch (position%4)
                        {
                            case 0:
                                holder.imageViewContactIcon.setColorFilter(context.getColor(R.color.c1), PorterDuff.Mode.SRC_OUT);

                                break;
                            case 1:
                                holder.imageViewContactIcon.setColorFilter(context.getColor(R.color.c1), PorterDuff.Mode.SRC_OUT);
                                break;
                            case 2:
                                holder.imageViewContactIcon.setColorFilter(context.getColor(R.color.c1), PorterDuff.Mode.SRC_OUT);

                                break;
                            case 3:
                                holder.imageViewContactIcon.setColorFilter(context.getColor(R.color.c1), PorterDuff.Mode.SRC_OUT);

                                break;
                        }

                       }

                }
                RoundedBitmapDrawable roundedBitmapDrawable;
                // Both paths end here, where the chosen bitmap is wrapped in a circular,
                // anti-aliased drawable.
                roundedBitmapDrawable= RoundedBitmapDrawableFactory.create(context.getResources(),bitmap);
                roundedBitmapDrawable.setCircular(true);
                roundedBitmapDrawable.setAntiAlias(true);

                holder.imageViewContactIcon.setImageDrawable(roundedBitmapDrawable);

            } catch (Exception ex)
            {
                ex.printStackTrace();
            }




            // The click listener captures this row's number, so the call button passes the number
            // bound here even after the shared cursor moves. onItemSelectedListener must be set
            // before any tap, since it is called without a check.
            holder.imageViewCallAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  onItemSelectedListener.onItemCallClicked(number);
                }
            });

            // Picks the direction icon from the CallLog type. Types not listed hide the indicator,
            // so a recycled row does not keep the previous row's icon.
            contactInfo.call_type=getItem(position).getInt(cursor.getColumnIndex(CallLog.Calls.TYPE));
            switch (contactInfo.call_type)
            {

                case CallLog.Calls.INCOMING_TYPE:
                    holder.imageViewCallIndicator.setVisibility(View.VISIBLE);
                    holder.imageViewCallIndicator.setImageResource(R.drawable.ic_communication_call_received_24);

                    break;
                case CallLog.Calls.OUTGOING_TYPE:
                    holder.imageViewCallIndicator.setVisibility(View.VISIBLE);
                    holder.imageViewCallIndicator.setImageResource(R.drawable.ic_communication_call_made_24);

                    break;
                case CallLog.Calls.MISSED_TYPE:
                    holder.imageViewCallIndicator.setVisibility(View.VISIBLE);
                    holder.imageViewCallIndicator.setImageResource(R.drawable.ic_communication_call_missed_24);

                    break;
                default:
                    holder.imageViewCallIndicator.setVisibility(View.GONE);
                    break;
            }
            contactInfo.duration= getItem(position).getInt(cursor.getColumnIndex(CallLog.Calls.DURATION));



        }


    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // A null cursor gives zero rows, so nothing is bound before swapCursor supplies data.
        return (cursor != null) ? cursor.getCount() : 0;
    }


    /**
     * Moves the shared cursor to position and returns it. The result is always the field itself,
     * so a column index can be taken from either. A null or closed cursor is returned unmoved. A
     * position out of range leaves the cursor before the first or after the last row, which makes
     * the next read throw.
     */
    private Cursor getItem(int position) {
        if (cursor != null &&!cursor.isClosed()) {
            cursor.moveToPosition(position);
        }
        return cursor;
    }
    /**
     * Receives the row view, a ContactInfo rebuilt from the clicked row, and that row's adapter
     * position.
     */
    public interface OnItemClikListner {
        void onItemClick( View view,ContactInfo contactInfo, int position) ;

    }

    /**
     * Receives the raw number of the row whose call button was tapped.
     */
    public interface OnItemSelectedListener {

        void onItemCallClicked( String number) ;

    }
}
