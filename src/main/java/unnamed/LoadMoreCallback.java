/*
 * Single-method callback whose holder invokes onLoadMore when more items should be fetched.
 */
package unnamed;

public interface LoadMoreCallback {
    void onLoadMore();
}
