// Stand-in for the five-star rating library's dialog types: the listener told how the user answered.
package com.fiverate;

public interface RateImeDialog {
    interface OnRateListener {
        void onGoToStore();

        void onFeedback(int rating, String feedBack);

        void onRejectFeedback();

        void onRejectStore();

        void onClose();
    }
}
