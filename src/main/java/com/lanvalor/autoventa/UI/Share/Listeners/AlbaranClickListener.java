/*
 * Callback that reports a selected Albaran and its position in the list.
 */
package com.lanvalor.autoventa.UI.Share.Listeners;

import com.lanvalor.autoventa.Model.Albaran;

public interface AlbaranClickListener {

    void onSelected(Albaran modelData, int pos);
}
