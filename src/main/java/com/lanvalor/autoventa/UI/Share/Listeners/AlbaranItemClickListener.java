/*
 * Callback for both short and long selection of an AlbaranItem at a list position.
 */
package com.lanvalor.autoventa.UI.Share.Listeners;

import com.lanvalor.autoventa.Model.AlbaranItem;

public interface AlbaranItemClickListener {

    void onSelected(AlbaranItem modelData, int pos);

    void onLongSelected(AlbaranItem modelData, int pos);
}
