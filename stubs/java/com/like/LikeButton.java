// A small stand-in for the LikeButton view of the com.like library, written from the app's calls.
package com.like;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import unnamed.LikeListener;

/**
 * A plain ImageView in this stub that only swaps its drawable on click, unlike the library's
 * LikeButton, a FrameLayout that also animates.
 */
public class LikeButton extends ImageView {
    private boolean liked;
    private int likeRes;
    private int unlikeRes;
    private LikeListener listener;

    public LikeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> {
            setLiked(!liked);
            if (listener == null) return;
            if (liked) listener.onLiked(this);
            else listener.onUnliked(this);
        });
    }

    public void setOnLikeListener(LikeListener listener) {
        this.listener = listener;
    }

    // Does not call the listener
    public void setLiked(Boolean liked) {
        this.liked = liked != null && liked;
        int res = this.liked ? likeRes : unlikeRes;
        if (res != 0) setImageResource(res);
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLikeDrawableRes(int res) {
        likeRes = res;
        setLiked(liked);
    }

    public void setUnlikeDrawableRes(int res) {
        unlikeRes = res;
        setLiked(liked);
    }
}
