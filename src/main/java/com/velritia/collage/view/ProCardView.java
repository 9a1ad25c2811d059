package com.velritia.collage.view;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.velritia.collage.ui.main.SubscriptionActivity;
import com.velritia.collagemaker.R;

/**
 * The card that offers the Pro subscription to users who are not VIP; a tap opens the subscription screen.
 */
public class ProCardView extends CardView {

    public ProCardView(Context context) {
        super(context);
        TextView text = new TextView(context);
        text.setText(R.string.pro_card_text);
        int pad = getResources().getDimensionPixelSize(R.dimen.pro_card_padding);
        text.setPadding(pad, pad, pad, pad);
        addView(text);
        // The cast needs the card to be built with an Activity context; any other context throws
        // ClassCastException on tap.
        setOnClickListener(v -> SubscriptionActivity.start((Activity) getContext()));
    }
}
