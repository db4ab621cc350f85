/*
 * Callback interface that receives a clicked row's view and its position.
 */
package cn.teltaren.yzt.util.Corner;

import android.view.View;

public interface OnRowClickListener {
    void onRowClick(View rowView, int position);
}
