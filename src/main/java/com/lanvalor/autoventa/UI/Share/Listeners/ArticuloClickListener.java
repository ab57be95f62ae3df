/*
 * Callback reporting which Articulo was selected and at what position.
 */
package com.lanvalor.autoventa.UI.Share.Listeners;

import com.lanvalor.autoventa.Model.Articulo;

public interface ArticuloClickListener {

    void onSelected(Articulo articulo, int pos);
}
