// Stand-in for the like listener of the com.like library, written from the app's calls.
package unnamed;

import com.like.LikeButton;

public interface LikeListener {
    void onLiked(LikeButton likeButton);

    void onUnliked(LikeButton likeButton);
}
