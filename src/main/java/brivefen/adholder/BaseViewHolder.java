/*
 * Common holder type, so ad rows and file rows can share one adapter.
 */
package brivefen.adholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class BaseViewHolder extends RecyclerView.ViewHolder {
    public BaseViewHolder(View itemView) {
        super(itemView);
    }
}
