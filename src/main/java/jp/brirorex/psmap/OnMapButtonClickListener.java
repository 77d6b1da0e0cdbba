package jp.brirorex.psmap;

import android.content.Context;
import android.view.View;

/**
 * Table を介して "map" ボタンをクリックした時の処理
 */

class OnMapButtonClickListener implements View.OnClickListener {
    Context mContext;
    /**
     * Index into mPokeSources as sorted when the row was bound.
     */
    int mIndex; // mPokeSources のインデックス

    @Override
    public void onClick(View v) {
        ((TableActivity) mContext).mapButtonClicked(mIndex); // mapButtonClicked は、ソート済みの mPokeSources に拠る
    }
}
