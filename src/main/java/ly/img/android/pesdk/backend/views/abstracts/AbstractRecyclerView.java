/*
 * A RecyclerView base that adds no behaviour; its one constructor passes the context, attributes
 * and default style on to RecyclerView.
 */
package ly.img.android.pesdk.backend.views.abstracts;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Base of the editor's lists.
 */
public abstract class AbstractRecyclerView extends RecyclerView {

  public AbstractRecyclerView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }
}
